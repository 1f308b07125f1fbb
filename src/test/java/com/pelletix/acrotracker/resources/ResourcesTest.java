/*
 * Drives the Resources tab and its screens under Robolectric, building each screen from the very
 * intent the previous click started. resourcesTab() must run before any read of started intents
 * from the tab host, because it sets the tabs field whose shadow collects what the embedded
 * Resources screen starts. The menu checks share MENU and assertOpened, which maps each menu id to
 * the screen or web page it should open. The page checks use swipe and assertStep. The analytics
 * check reads the in-memory GA hit list through gaHits and the Adobe library's logged request
 * queue through adobeHit, which polls until the hit appears or about ten seconds pass.
 */
package com.pelletix.acrotracker.resources;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.mobile.Config;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pelletix.acrotracker.SplashActivity;
import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resources tab, the settings menu and popup, the step dots, and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/**
	 * Only the end of the URL is compared, so the sixth list entry and menu_PSI may point at any
	 * host as long as the address ends with this.
	 */
	private static final String PI_PAGE = "ShowLabeling.aspx?id=643";
	/**
	 * The same four ids are tried on every screen, in this order; assertOpened decides what each
	 * one must start.
	 */
	private static final int[] MENU = {R.id.menu_ISI, R.id.menu_PSI, R.id.menu_alerts, R.id.menu_utilities};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by resourcesTab(); clicks in the embedded Resources list are read from this activity's
	 * shadow, not from the list screen's own.
	 */
	private TabNavigationActivity tabs;

	@Test
	public void eachOfTheEightEntriesOpensItsScreen() {
		ResourceHomeActivity home = resourcesTab();
		ListView list = home.findViewById(R.id.listView1);
		// getChildAt below returns a row only because setup() and idle() have laid the list out.
		assertEquals(8, list.getCount());
		assertEquals("Important Safety Information", ((TextView) list.getChildAt(0).findViewById(R.id.resourceitem_tv)).getText().toString());

		// Indexes match list positions; null marks the entry that opens a web page rather than a
		// screen, and the last two entries both open TermsAndPrivacyActivity, told apart by the
		// URL it loads.
		Class<?>[] screens = {ImportantSafetyInfoActivity.class, AboutSomavertActivity.class,
				TreatingWithSomavertActivity.class, PfizerBridgeProgramActivity.class, UsingAcroTrackerActivity.class,
				null, TermsAndPrivacyActivity.class, TermsAndPrivacyActivity.class};
		// Only screens are added, so after the null at position 5 the indexes shift: opened.get(5)
		// is list entry 6 and opened.get(6) is entry 7.
		List<Activity> opened = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			// The row view comes fresh from the adapter, and position and id are both i.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent of its own click.
			Intent started = shadowOf(tabs).getNextStartedActivity();
			if (screens[i] == null) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertTrue(started.getDataString().endsWith(PI_PAGE));
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
				// Building from the started intent hands its extras to the screen, which is how
				// the two TermsAndPrivacyActivity entries load different pages.
				opened.add(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get());
			}
		}
		assertTrue(((TextView) opened.get(0).findViewById(R.id.wv_safeyinfo)).getText().length() > 0);
		// opened.get(2) is the third entry's screen, with six pages; opened.get(4) is the fifth
		// entry's, with five.
		assertEquals(6, ((ViewFlipper) opened.get(2).findViewById(R.id.view_flipper)).getChildCount());
		assertEquals(5, ((ViewFlipper) opened.get(4).findViewById(R.id.view_flipper_acro)).getChildCount());
		assertEquals("file:///android_asset/terms.html", lastUrl(opened.get(5)));
		assertEquals("file:///android_asset/privacy.html", lastUrl(opened.get(6)));
	}

	/** Every screen here: the options menu, and the settings icon's popup where there is one, open the same four. */
	@Test
	public void settingsMenuAndPopupOpenTheSameFourEverywhere() {
		ResourceHomeActivity home = resourcesTab();
		// This first popup is only counted; the loop below opens a new one for each id.
		home.findViewById(R.id.resource_list_iv_settings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(4, popup.getMenu().size());
		for (int id : MENU) {
			// The icon is clicked again for each id, and getLatestPopupMenu then returns the popup
			// that click just made.
			home.findViewById(R.id.resource_list_iv_settings).performClick();
			ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
			assertOpened(id, shadowOf(tabs).getNextStartedActivity());
		}

		// Each row pairs a screen with its settings icon id; 0 means only the options menu is
		// tried on that screen.
		Object[][] screens = {{ResourceHomeActivity.class, 0},
				{AboutSomavertActivity.class, R.id.about_somavert_iv_settings},
				{TreatingWithSomavertActivity.class, R.id.treating_iv_settings},
				{PfizerBridgeProgramActivity.class, R.id.pfizer_bridge_program_iv_settings},
				{UsingAcroTrackerActivity.class, R.id.using_acro_iv_settings},
				{ImportantSafetyInfoActivity.class, 0}, {AlertsActivity.class, 0}};
		for (Object[] screen : screens) {
			Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
			// Built on its own, outside the tab host, so its started intents are read from its own
			// shadow.
			Activity a = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
			for (int id : MENU) {
				// menu_ISI is not checked on the screen that menu item would open.
				if (type == ImportantSafetyInfoActivity.class && id == R.id.menu_ISI) {
					continue;
				}
				shadowOf(a).clickMenuItem(id);
				assertOpened(id, shadowOf(a).getNextStartedActivity());
				// The popup path runs only for screens that list an icon id.
				if ((Integer) screen[1] != 0) {
					a.findViewById((Integer) screen[1]).performClick();
					ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
					assertOpened(id, shadowOf(a).getNextStartedActivity());
				}
			}
		}
	}

	/** The step dots and arrows of the treating (6 steps) and using (5 steps) screens, and swipes on their pages. */
	@Test
	public void stepDotsArrowsAndSwipesMoveThePagesTogether() {
		TreatingWithSomavertActivity treating = Robolectric.buildActivity(TreatingWithSomavertActivity.class,
				new Intent(app, TreatingWithSomavertActivity.class)).setup().get();
		ViewFlipper pages = treating.findViewById(R.id.view_flipper);
		// A new screen starts on the first page with only the first dot selected.
		assertStep(treating, pages, 0, R.drawable.radio_on);
		treating.findViewById(R.id.iv_arrow_left).performClick();
		// The left arrow on the first page does nothing: steps do not wrap from 0 to 5.
		assertStep(treating, pages, 0, R.drawable.radio_on);
		treating.findViewById(R.id.iv_group_4).performClick();
		// A dot jumps straight to its page: the fourth dot gives index 3.
		assertStep(treating, pages, 3, R.drawable.radio_on);
		treating.findViewById(R.id.iv_arrow_right).performClick();
		treating.findViewById(R.id.iv_arrow_right).performClick();
		treating.findViewById(R.id.iv_arrow_right).performClick();
		// Three right arrows go 3, 4, 5.
		assertStep(treating, pages, 5, R.drawable.radio_on);
		// A swipe from x 300 to x 50 moves left, which goes to the next page; on the last page (5)
		// it stays put.
		swipe(pages, 300, 50);
		assertStep(treating, pages, 5, R.drawable.radio_on);
		// A swipe to the right goes back one page: 5 becomes 4.
		swipe(pages, 50, 300);
		assertStep(treating, pages, 4, R.drawable.radio_on);
		treating.findViewById(R.id.iv_group_1).performClick();
		swipe(pages, 50, 300);
		// After the first dot is tapped, a backward swipe cannot go below 0.
		assertStep(treating, pages, 0, R.drawable.radio_on);
		swipe(pages, 300, 50);
		assertStep(treating, pages, 1, R.drawable.radio_on);

		UsingAcroTrackerActivity using = Robolectric.buildActivity(UsingAcroTrackerActivity.class,
				new Intent(app, UsingAcroTrackerActivity.class)).setup().get();
		pages = using.findViewById(R.id.view_flipper_acro);
		// Only five steps here, so the sixth dot is hidden and assertStep skips it.
		assertEquals(View.GONE, using.findViewById(R.id.iv_group_6).getVisibility());
		// Five right arrows from page 0 give 1, 2, 3, 4; the fifth is absorbed on the last page.
		for (int i = 0; i < 5; i++) {
			using.findViewById(R.id.iv_arrow_right).performClick();
		}
		assertStep(using, pages, 4, R.drawable.pag2_dot_on);
		swipe(pages, 300, 50);
		assertStep(using, pages, 4, R.drawable.pag2_dot_on);
		swipe(pages, 50, 300);
		assertStep(using, pages, 3, R.drawable.pag2_dot_on);
	}

	/** Screen views reach the GA stand-in; states and actions reach the real Adobe library's queue. */
	@Test
	public void screenViewsAndActionsAreSentToAnalytics() throws Exception {
		// Earlier hits are cleared so that the contains checks below can only match hits from this
		// test.
		GoogleAnalytics.getInstance(app).getHits().clear();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The splash screen is started with the app's own launch intent.
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// adobeHit finds hits only in log lines, so debug logging is turned on before the screens
		// below record anything.
		Config.setDebugLogging(true);
		// gaHits writes an event hit as "event:" plus its action.
		assertTrue(gaHits().contains("event:Application launched"));

		ResourceHomeActivity home = resourcesTab();
		assertTrue(gaHits().contains("screenview:Resources List"));
		// A state hit is matched on pageName; its country, appname and platform values are checked
		// in the same map.
		Map<String, String> state = adobeHit("pageName", "Resources List");
		assertEquals("US", state.get("country"));
		assertEquals("AcroTracker", state.get("appname"));
		assertEquals("Android", state.get("platform"));

		ListView list = home.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The action hit carries lower-case pagename, a different key from the state's pageName.
		assertEquals("Resources", adobeHit("action", "Treating with Somavert").get("pagename"));
		// The list click started this intent through the tab host, so the intent is taken from
		// tabs.
		Activity treating = Robolectric.buildActivity(TreatingWithSomavertActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		// One forward swipe moves to step two, which records the step-two screen view.
		swipe(treating.findViewById(R.id.view_flipper), 300, 50);
		assertTrue(gaHits().contains("screenview:Resources Treating Step Two"));
		adobeHit("pageName", "Resources Treating Step Two");
		assertEquals("Treating W Somavert", adobeHit("action", "0").get("pagename"));

		Activity using = Robolectric.buildActivity(UsingAcroTrackerActivity.class,
				new Intent(app, UsingAcroTrackerActivity.class)).setup().get();
		swipe(using.findViewById(R.id.view_flipper_acro), 300, 50);
		swipe(using.findViewById(R.id.view_flipper_acro), 300, 50);
		assertEquals("Using Acro Tracker", adobeHit("action", "Injections").get("pagename"));
	}

	/** Opens the tabs as the app does and taps the Resources tab; returns its screen. */
	private ResourceHomeActivity resourcesTab() {
		tabs = Robolectric.buildActivity(TabNavigationActivity.class,
				new Intent(app, TabNavigationActivity.class)).setup().get();
		TabHost tabHost = tabs.findViewById(R.id.main_tabhost);
		tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		idle();
		// The current tab's content view has the embedded activity as its context, which is how
		// the cast reaches the Resources screen.
		return (ResourceHomeActivity) tabHost.getCurrentView().findViewById(R.id.listView1).getContext();
	}

	private void assertOpened(int menuId, Intent started) {
		// menu_PSI opens the same web page as the sixth list entry, not a screen.
		if (menuId == R.id.menu_PSI) {
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertTrue(started.getDataString().endsWith(PI_PAGE));
		} else {
			// Any id other than menu_ISI and menu_alerts is expected to open UtilitiesActivity.
			Class<?> screen = menuId == R.id.menu_ISI ? ImportantSafetyInfoActivity.class
					: menuId == R.id.menu_alerts ? AlertsActivity.class : UtilitiesActivity.class;
			assertEquals(screen.getName(), started.getComponent().getClassName());
		}
	}

	private static String lastUrl(Activity terms) {
		return shadowOf((WebView) terms.findViewById(R.id.wv_terms)).getLastLoadedUrl();
	}

	/** The page shown is step, and of the shown dots only that one shows the selected image. */
	private static void assertStep(Activity a, ViewFlipper pages, int step, int onImage) {
		assertEquals(step, pages.getDisplayedChild());
		int[] dots = {R.id.iv_group_1, R.id.iv_group_2, R.id.iv_group_3, R.id.iv_group_4, R.id.iv_group_5, R.id.iv_group_6};
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = a.findViewById(dots[i]);
			// Read as GONE || ((i == step) == same image): a shown dot must show onImage exactly
			// when it is the current step. For step 3, dot 3 must match and dots 0, 1, 2, 4 and 5
			// must not. ConstantState is compared because each getDrawable call returns a new
			// drawable that shares the resource's state.
			assertTrue(dot.getVisibility() == View.GONE || (i == step)
					== (dot.getDrawable().getConstantState() == a.getDrawable(onImage).getConstantState()));
		}
	}

	private static void swipe(View pages, float fromX, float toX) {
		// Only a down and an up, 50 ms apart at the same y, are sent, with no moves between, so
		// the page change must come from these two events alone.
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private List<String> gaHits() {
		List<String> hits = new ArrayList<>();
		for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getHits()) {
			// A hit becomes "type:value", where value is the action "ea" for events and the screen
			// name "cd" otherwise; a screen view on "Resources List" gives "screenview:Resources
			// List".
			hits.add(hit.get("t") + ":" + ("event".equals(hit.get("t")) ? hit.get("ea") : hit.get("cd")));
		}
		return hits;
	}

	/**
	 * Waits for the Adobe library to queue a hit whose key has the value, and returns the hit's
	 * parameters (nested context-data keys by their last part).
	 */
	private static Map<String, String> adobeHit(String key, String value) throws Exception {
		// Up to 100 rounds, each advancing the main looper 10 ms and sleeping 100 ms, so the wait
		// ends after about ten seconds of real time.
		for (int wait = 0; wait < 100; wait++) {
			// Every round scans the whole log again from the start, so the first matching hit in
			// log order is returned, even an older one.
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				String msg = String.valueOf(item.msg);
				int start = msg.indexOf("Request Queued (");
				if (start < 0) {
					continue;
				}
				Map<String, String> hit = new HashMap<>();
				// 16 is the length of "Request Queued (", and the last character, the closing
				// bracket, is dropped: "Request Queued (a=1&b=x%20y)" gives a=1 and b="x y".
				for (String pair : msg.substring(start + 16, msg.length() - 1).split("&")) {
					// Limit 2 keeps any further "=" inside the value; pieces with no "=" are
					// skipped, and a repeated key keeps its last value.
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						hit.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
					}
				}
				if (value.equals(hit.get(key))) {
					return hit;
				}
			}
			// Advancing the looper lets work posted to the main thread run between scans.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(100);
		}
		throw new AssertionError("no Adobe hit with " + key + "=" + value);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

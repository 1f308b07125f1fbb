/*
 * Covers the terms agreement, reached with fromActivity "splash", and the read-only terms and
 * privacy pages opened from the Legal tab and from the resources list. The helpers open the screen
 * with a chosen origin, read the acceptance flag from preferences, read the last URL loaded into
 * the wv_terms WebView, and press the agreement button to get the dialog it shows. The agreement
 * dialog's buttons run against their labels: OK is the negative button and Cancel the positive
 * one. Only OK sets is_terms_accepted, and only on the agreement screen does the button ask
 * anything.
 */
package com.pelletix.acrotracker.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.resources.ResourceHomeActivity;
import com.pelletix.acrotracker.resources.TermsAndPrivacyActivity;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms: the agreement (OK accepts and offers a passcode, Cancel rejects) and the terms/privacy pages and their two tabs. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	/**
	 * The fromActivity extra picks the mode: "splash" is the agreement flow here, and the
	 * resources list passes "terms".
	 */
	private static TermsAndPrivacyActivity open(String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsAndPrivacyActivity.class)
				.putExtra("fromActivity", from);
		return Robolectric.buildActivity(TermsAndPrivacyActivity.class, intent).setup().get();
	}

	private static boolean accepted() {
		// A missing flag reads as false, the default given here.
		return (Boolean) PreferenceUtility.getPreferenceValue(RuntimeEnvironment.getApplication(), "is_terms_accepted", false);
	}

	private static String page(Activity activity) {
		return page(activity.getWindow().getDecorView());
	}

	private static String page(View root) {
		// Reads the URL last handed to the WebView, so it shows which asset is on screen.
		return shadowOf((WebView) root.findViewById(R.id.wv_terms)).getLastLoadedUrl();
	}

	private static AlertDialog tapAgree(Activity activity) {
		activity.findViewById(R.id.btn_agreement).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns whatever dialog is newest; on a screen that shows none, this can be an older one
		// or null.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void agreeThenOkAcceptsAndOffersPasscode() {
		TermsAndPrivacyActivity terms = open("splash");
		AlertDialog dialog = tapAgree(terms);
		assertTrue(dialog.isShowing());
		// The dialog's "OK" is its negative button.
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the acceptance, starts the Passcode offer and closes the terms screen.
		assertTrue(accepted());
		assertEquals(Passcode.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
		assertTrue(terms.isFinishing());
	}

	@Test
	public void agreeThenCancelRejectsAndStays() {
		TermsAndPrivacyActivity terms = open("splash");
		AlertDialog dialog = tapAgree(terms);
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Cancel, the positive button, leaves the flag false and stays on this screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(accepted());
		assertNull(shadowOf(terms).getNextStartedActivity());
		assertFalse(terms.isFinishing());
		// The next tap asks again.
		assertTrue(tapAgree(terms) != dialog);
	}

	@Test
	public void tabsSwitchPagesAndAgreementScreenHidesAlertsAndUtilities() throws Exception {
		TermsAndPrivacyActivity terms = open("splash");
		for (String asset : new String[] {"terms.html", "privacy.html"}) {
			// Both assets must exist and be non-empty, so a matching URL is not pointing at a
			// missing page.
			assertTrue(asset, terms.getAssets().open(asset).available() > 0);
		}
		assertEquals("file:///android_asset/terms.html", page(terms));
		terms.findViewById(R.id.tv_tab_privacy).performClick();
		assertEquals("file:///android_asset/privacy.html", page(terms));
		terms.findViewById(R.id.tv_tab_terms).performClick();
		assertEquals("file:///android_asset/terms.html", page(terms));

		// A blank RoboMenu is filled by create and then prepare, in the order the framework uses;
		// visibility is checked after both.
		Menu menu = new RoboMenu(terms);
		terms.onCreateOptionsMenu(menu);
		terms.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_alerts).isVisible());
		assertFalse(menu.findItem(R.id.menu_utilities).isVisible());
		assertTrue(menu.findItem(R.id.menu_ISI).isVisible());
	}

	@Test
	public void legalTabAndResourcesOpenTheReadOnlyPages() {
		// Accepted beforehand, so the later assert shows the Legal tab's button leaves the flag as
		// it was.
		PreferenceUtility.updatePreferenceValue(RuntimeEnvironment.getApplication(), "is_terms_accepted", true);
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class).setup().get();
		TabHost host = tabs.findViewById(R.id.main_tabhost);
		// Tab index 4 is the Legal tab, as the tag check confirms.
		host.getTabWidget().getChildTabViewAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Legal", host.getCurrentTabTag());
		assertEquals("file:///android_asset/terms.html", page(host.getCurrentView()));
		// Outside the agreement flow the button asks nothing and changes nothing.
		host.getCurrentView().findViewById(R.id.btn_agreement).performClick();
		// No dialog at all is expected, since none was shown earlier in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(accepted());

		ResourceHomeActivity resources = Robolectric.buildActivity(ResourceHomeActivity.class).setup().get();
		ListView list = resources.findViewById(R.id.listView1);
		// List item 7 yields the intent for the privacy page, which is built and checked by its
		// loaded URL.
		list.performItemClick(null, 7, 7);
		Intent privacy = shadowOf(resources).getNextStartedActivity();
		TermsAndPrivacyActivity page = Robolectric.buildActivity(TermsAndPrivacyActivity.class, privacy).setup().get();
		assertEquals("file:///android_asset/privacy.html", page(page));
		list.performItemClick(null, 6, 6);
		// Item 6 opens the terms with fromActivity "terms", not "splash", so that page is
		// read-only.
		assertEquals("terms", shadowOf(resources).getNextStartedActivity().getStringExtra("fromActivity"));
	}
}

/*
 * Drives the injection map (BodyMap views inside InjectionActivity on the tabs), the
 * SelectedPartActivity log screen with its wheel picker, and InjectionBL's storage. store writes
 * history as the Save button does, relative to today, so each test can set up past injections.
 * rows dumps the Injections table in insert order as pipe-separated lines for exact comparison.
 * Dates come from the current calendar through day(), so the assertions hold on whatever day the
 * tests run. Taps are sent in bitmap coordinates through the image matrix, or in raw view
 * coordinates with touch.
 */
package com.pelletix.acrotracker.injection;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The injection map, logging an injection, and the injection rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

	/**
	 * Offset in days from now, in the default locale and time zone; for example day(-1, "EEEE") is
	 * yesterday's weekday name.
	 */
	private static String day(int offset, String format) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat(format).format(cal.getTime());
	}

	/** Stores an injection the way SelectedPartActivity's Save does. */
	private static void store(int dayOffset, String time, String site) {
		// For example, offset -2 with "08:00" gives two days ago at 08:00 as "dd/MM/yyyy HH:mm";
		// dateLong comes from that same string through the app's own converter.
		String date = day(dayOffset, "dd/MM/yyyy") + " " + time;
		ContentValues values = new ContentValues();
		values.put("Date", date);
		values.put("Day", day(dayOffset, "EEEE"));
		values.put("location", site);
		values.put("position", "Front");
		values.put("dateLong", AppUtils.convertDateStringToLong(date));
		new InjectionBL(RuntimeEnvironment.getApplication()).insertInjection(values);
	}

	/** Taps the map at a point of its image (bitmap pixels), as a finger would. */
	private static void tap(BodyMap map, float x, float y) {
		float[] pt = {x, y};
		// mapPoints turns bitmap pixels into view coordinates, so this is only correct once the
		// map is laid out.
		map.getImageMatrix().mapPoints(pt);
		// Down and up at the same point, 10 ms apart, form a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
	}

	@Test
	public void injectionMap() {
		store(-2, "08:00", "Left Arm");
		store(-1, "08:00", "Right Buttock");
		// The "launch" extra opens the tabs on the injection page; the idle lets the tab's child
		// activity settle.
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class,
				new Intent().putExtra("launch", "SelectedPartActivity")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((TabHost) tabs.findViewById(R.id.main_tabhost)).getCurrentView();
		BodyMap front = page.findViewById(R.id.map_front);
		BodyMap back = page.findViewById(R.id.map_back);
		// The map's context is the tab's child activity, so started intents are recorded on it and
		// not on the tabs.
		InjectionActivity injection = (InjectionActivity) front.getContext();

		assertEquals(View.VISIBLE, front.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
		// Past sites show as selected: id 2 (Left Arm, two days ago) on the front map and id 12 on
		// the back, while their neighbours stay unselected.
		assertTrue(front.getAreaInfo(2).isSelected());
		assertFalse(front.getAreaInfo(1).isSelected());
		assertTrue(back.getAreaInfo(12).isSelected());
		assertFalse(back.getAreaInfo(11).isSelected());

		// btn_back swaps the maps: front becomes GONE and back VISIBLE.
		page.findViewById(R.id.btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		// Bitmap point (125,330) on the back map falls inside Left Buttock.
		tap(back, 125, 330);
		Intent next = shadowOf(injection).getNextStartedActivity();
		assertEquals(SelectedPartActivity.class.getName(), next.getComponent().getClassName());
		// The tapped area travels to the log screen as a serializable extra, with its side and
		// name.
		SelectedPartInfo area = (SelectedPartInfo) next.getSerializableExtra("area");
		assertEquals(BodyPosition.BACK, area.getBodyPosition());
		assertEquals("Left Buttock", area.getName());
	}

	/** Opens the log screen for a site as the map's tap does, picks a day and time on the wheels, saves. */
	private static SelectedPartActivity logInjection(String site, int wheelDay, int hour, int minute, int ampm) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedPartActivity.class)
				.putExtra("area", new SelectedPartInfo(BodyPosition.FRONT, site));
		SelectedPartActivity screen = Robolectric.buildActivity(SelectedPartActivity.class, intent).setup().get();
		screen.findViewById(R.id.rel_datePicker).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(wheelDay);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour - 1);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(minute);
		((WheelView) picker.findViewById(R.id.ampm)).setCurrentItem(ampm);
		picker.findViewById(R.id.bn_choose).performClick();
		// The picker's choose button fills the date and time before Save reads them.
		screen.findViewById(R.id.btn_save).performClick();
		return screen;
	}

	private static String rows() {
		// Opens the database file read-only, without the app's helpers, so rows shows exactly what
		// was stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ACROTRACKER_DB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder out = new StringBuilder();
		try (Cursor c = db.rawQuery("SELECT Date, Day, location, position, dateLong FROM Injections ORDER BY rowid", null)) {
			while (c.moveToNext()) {
				out.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2))
						.append('|').append(c.getString(3)).append('|').append(c.getLong(4)).append('\n');
			}
		}
		db.close();
		return out.toString();
	}

	@Test
	public void logAnInjection() {
		// Day wheel 29 gives yesterday here, and 9:05 with PM gives 21:05 in storage and "09:05
		// PM" on screen.
		SelectedPartActivity screen = logInjection("Left Arm", 29, 9, 5, 1);
		TextView when = screen.findViewById(R.id.tv_current_date_time);
		assertEquals(day(-1, "EEE, MMM dd") + " at 09:05 PM", when.getText().toString());
		String date = day(-1, "dd/MM/yyyy");
		assertEquals(date + " 21:05|" + day(-1, "EEEE") + "|Left Arm|Front|"
				+ AppUtils.convertDateStringToLong(date + " 21:05") + "\n", rows());
		// the close-up shows the chosen site, marked as injected
		BodyMap closeUp = (BodyMap) ((ViewGroup) screen.findViewById(R.id.rl_selected_part_container)).getChildAt(0);
		// In the close-up, area id 21 carries the chosen site.
		assertEquals("Left Arm", closeUp.getAreaInfo(21).getName());
		assertTrue(closeUp.getAreaInfo(21).isSelected());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_after_save_click).getVisibility());
		// After Save the save bar is GONE and the follow-up actions are shown.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_save).getVisibility());
		// a second save that day updates the day's row: here at 12:00 AM, midnight
		screen = logInjection("Right Leg", 29, 12, 0, 0);
		// 12:00 AM is stored as 00:00, and the table still holds one row for that day.
		assertEquals(date + " 00:00|" + day(-1, "EEEE") + "|Right Leg|Front|"
				+ AppUtils.convertDateStringToLong(date + " 00:00") + "\n", rows());
		screen.findViewById(R.id.btn_track_symptoms).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Each follow-up button starts the tabs with a "launch" extra naming its page, apart from
		// Set alert, which starts AlertsActivity.
		assertEquals("SymptomsTracker", next.getStringExtra("launch"));
		screen.findViewById(R.id.btn_view_reports).performClick();
		assertEquals("ReportMonth", shadowOf(screen).getNextStartedActivity().getStringExtra("launch"));
		screen.findViewById(R.id.tv_set_alert).performClick();
		assertEquals(AlertsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneInjectionPerDayAndLastDistinctSites() {
		InjectionBL bl = new InjectionBL(RuntimeEnvironment.getApplication());
		// With no rows this is null, not an empty list.
		assertNull(bl.getPreviouslySelectedParts());
		store(-5, "08:00", "Left Arm");
		store(-4, "08:00", "Right Arm");
		store(-3, "08:00", "Left Leg");
		store(-2, "08:00", "Left Abdomen");
		store(-2, "20:00", "Right Leg");
		// the second save on day -2 replaced the first
		assertTrue(rows().contains(day(-2, "dd/MM/yyyy") + " 20:00|" + day(-2, "EEEE") + "|Right Leg|"));
		// Five stores over four days leave four rows.
		assertEquals(4, rows().split("\n").length);
		StringBuilder sites = new StringBuilder();
		for (SelectedPartInfo info : bl.getPreviouslySelectedParts()) {
			sites.append(info.getName()).append(',');
		}
		// Newest first with three entries: Right Leg (day -2), Left Leg (-3) and Right Arm (-4);
		// Left Arm from day -5 is left out, and the replaced Left Abdomen does not appear.
		assertEquals("Right Leg,Left Leg,Right Arm,", sites.toString());
	}

	@Test
	public void bodyMapHitTest() {
		BodyMap map = new BodyMap(RuntimeEnvironment.getApplication());
		map.loadMap("front");
		map.setImageBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
		// 700x1200 fits the 300x600 image at scale 2, centred 50 px from the left
		map.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 700, 1200);
		List<Integer> hits = new ArrayList<>();
		// Each tap that hits a site appends its id, so the list records which touches counted.
		map.addOnImageMapClickedHandler((view, id) -> hits.add(id));

		touch(map, 502, 410, 502, 410); // image (226,205): inside Left Arm
		touch(map, 350, 200, 350, 200); // image (150,100): the head, no site
		touch(map, 470, 410, 470, 410); // image (210,205): on Left Arm's edge, outside
		// Down at x 502 and up at x 530, 28 px apart, counts as a drag and reports nothing.
		touch(map, 502, 410, 530, 410); // a drag, not a tap
		// Only the first touch reports an id, namely 2, Left Arm.
		assertEquals(Arrays.asList(2), hits);
		// A counted tap also marks its area selected.
		assertTrue(map.getAreaInfo(2).isSelected());

		// every site of both maps names the close-up it opens
		map.loadMap("back");
		for (int id : new int[]{1, 2, 3, 4, 5, 6, 11, 12}) {
			String name = map.getAreaInfo(id).getName();
			// Upper case with spaces as underscores must give the BodyPart name, for example "Left
			// Buttock" to LEFT_BUTTOCK.
			assertEquals(name.toUpperCase().replace(' ', '_'), BodyPart.getBodyPart(name).name());
		}
	}

	/**
	 * Coordinates are raw view pixels, not mapped through the image matrix as in tap.
	 */
	private static void touch(View view, float downX, float downY, float upX, float upY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	@Test
	public void helpBannerShowsOnce() {
		ActivityController<TabNavigationActivity> tabs = Robolectric.buildActivity(TabNavigationActivity.class,
				new Intent().putExtra("launch", "SelectedPartActivity")).setup();
		View page = ((TabHost) tabs.get().findViewById(R.id.main_tabhost)).getCurrentView();
		View banner = page.findViewById(R.id.rl_injection_message);
		View top = page.findViewById(R.id.rl_top_lay);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, top.getVisibility());
		// The shown flag is stored as soon as the banner first appears, before it hides.
		assertTrue((Boolean) PreferenceUtility.getPreferenceValue(tabs.get(), "is_injection_help_shown", false));
		// After five seconds of looper time the banner hides and the top bar returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());

		tabs.pause().resume();
		// Resuming does not bring the banner back, because the flag is already set.
		assertEquals(View.GONE, banner.getVisibility());
		page.findViewById(R.id.iv_popdown_menu).performClick();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Opened from the menu, the banner hides the top bar as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, top.getVisibility());
		page.findViewById(R.id.tv_close).performClick();
		// Close hides the banner and shows the top bar again.
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());
	}
}

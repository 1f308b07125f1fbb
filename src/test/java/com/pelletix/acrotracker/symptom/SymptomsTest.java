/*
 * Checks the symptom tracker end to end: the welcome screen, five score sliders with their smiley
 * images, day navigation, saving to DataBaseHelper, and the summary screen started with the saved
 * date and the "ampm" extra. A second test pins how fetchSymptomsData picks one row per day and
 * what it returns when a day has none. A third drives pause and resume to show the welcome screen
 * once and the help banner once. Dates are compared through day(), which formats today plus an
 * offset, so expected strings follow the clock and locale of the run.
 */
package com.pelletix.acrotracker.symptom;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tracking symptoms (the sliders and the summary screen) and the symptom rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SymptomsTest {

	/**
	 * The date is today shifted by offset days, formatted in the default locale and time zone:
	 * day(-1, "dd/MM/yyyy") gives yesterday as a day key.
	 */
	private static String day(int offset, String format) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat(format).format(cal.getTime());
	}

	@Test
	public void trackSymptoms() throws Exception {
		// The empty intent opens the tab host on its first tab, the symptom screen.
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost host = tabs.findViewById(R.id.main_tabhost);
		View page = host.getCurrentView();
		// The symptom layout's context is the embedded SymptomsActivity, which is used for
		// drawables and database access below.
		SymptomsActivity symptoms = (SymptomsActivity) page.findViewById(R.id.rl_symptom_layout).getContext();

		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_welcome_screen).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_symptom_layout).getVisibility());
		// a touch on the Symptoms tab leaves the welcome screen for the tracker
		View tab = host.getTabWidget().getChildTabViewAt(0);
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, page.findViewById(R.id.rl_welcome_screen).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_symptom_layout).getVisibility());

		TextView date = page.findViewById(R.id.tv_skirt_date);
		assertEquals(day(0, "EEEEEE, MMM dd, yyyy"), date.getText().toString());
		SeekBar swelling = page.findViewById(R.id.sb_swelling);
		int[] bars = {R.id.sb_swelling, R.id.sb_sweating, R.id.sb_headache, R.id.sb_fatigue, R.id.sb_joint_pain};
		// Scores 1 to 5 in bar order: swelling 1 and joint pain 5, which the smiley checks below
		// rely on.
		for (int i = 0; i < bars.length; i++) {
			((SeekBar) page.findViewById(bars[i])).setProgress(i + 1);
		}
		ImageView smiley = page.findViewById(R.id.iv_swelling);
		assertSame(symptoms.getDrawable(R.drawable.symptoms_smiley_1).getConstantState(), smiley.getDrawable().getConstantState());
		assertSame(symptoms.getDrawable(R.drawable.symptoms_smiley_5).getConstantState(),
				((ImageView) page.findViewById(R.id.iv_jointpain)).getDrawable().getConstantState());

		// back a day: that day's (empty) scores; forward twice: today, and no further
		page.findViewById(R.id.iv_date_navigator_left).performClick();
		assertEquals(day(-1, "EEEEEE, MMM dd, yyyy"), date.getText().toString());
		// Yesterday has no stored row, so its scores load as 0.
		assertEquals(0, swelling.getProgress());
		page.findViewById(R.id.iv_date_navigator_right).performClick();
		// The first right arrow returns to today; the second is ignored, since days after today
		// are not reachable.
		page.findViewById(R.id.iv_date_navigator_right).performClick();
		assertEquals(day(0, "EEEEEE, MMM dd, yyyy"), date.getText().toString());

		// Moving between days reloaded today's empty scores, dropping the 2 to 5 set earlier, so
		// only swelling 3 is saved and joint pain stays 0.
		swelling.setProgress(3);
		page.findViewById(R.id.bn_save_tracker).performClick();
		// Rows are looked up by their "dd/MM/yyyy" day, while the stored date also holds the time.
		Symptoms saved = new DataBaseHelper(symptoms).fetchSymptomsData(day(0, "dd/MM/yyyy"));
		assertEquals(3, saved.getSwelling());
		assertEquals(0, saved.getJointPain());
		Intent summary = shadowOf(symptoms).getNextStartedActivity();
		assertEquals(SymptomTrackerActivity.class.getName(), summary.getComponent().getClassName());
		// The summary screen receives the stored date string as its "date" extra.
		assertEquals(saved.getSymptomsDate(), summary.getStringExtra("date"));

		// reset brings back the stored scores
		swelling.setProgress(5);
		page.findViewById(R.id.iv_reset).performClick();
		assertEquals(3, swelling.getProgress());

		SymptomTrackerActivity tracker = Robolectric.buildActivity(SymptomTrackerActivity.class, summary).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the time shows in 12-hour form, its AM/PM from the "ampm" extra
		assertEquals("Symptoms tracked " + day(0, "EEE, MMM dd") + " at "
				+ new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(saved.getSymptomsDate())),
				((TextView) tracker.findViewById(R.id.tv_skirt_date)).getText().toString());
		// after noon and just after midnight, whatever the time of this run
		DataBaseHelper db = new DataBaseHelper(symptoms);
		// Fixed dates make the 12-hour output independent of the run: 18:27 shows as 06:27 PM, and
		// 00:10 as 12:10 AM, since "hh" writes hour 0 as 12.
		db.insertSymptomsStatus(scores("15/12/2026 18:27", 1));
		db.insertSymptomsStatus(scores("16/12/2026 00:10", 1));
		assertEquals("Symptoms tracked Tue, Dec 15 at 06:27 PM", summaryLine("15/12/2026 18:27", Calendar.PM));
		assertEquals("Symptoms tracked Wed, Dec 16 at 12:10 AM", summaryLine("16/12/2026 00:10", Calendar.AM));
		// a bar's length is its score in fifths of the room beside the label (less 10 px); 0 hides it
		View bar = tracker.findViewById(R.id.pb_swelling);
		ViewGroup row = (ViewGroup) bar.getParent();
		int room = row.getWidth() - row.getChildAt(0).getWidth();
		// The division comes first, in integers: with a 500 px room, (500 - 10) / 5 = 98 per
		// point, so a swelling score of 3 gives 294 px.
		assertEquals((room - 10) / 5 * 3, bar.getWidth());
		// A score of 0 makes the bar INVISIBLE, so it still takes up its space in the row.
		assertEquals(View.INVISIBLE, tracker.findViewById(R.id.pb_joint_pain).getVisibility());
		tracker.findViewById(R.id.btn_track_injections).performClick();
		Intent next = shadowOf(tracker).getNextStartedActivity();
		assertEquals(TabNavigationActivity.class.getName(), next.getComponent().getClassName());
		// The "launch" extra tells the tab host which screen to show.
		assertEquals("SelectedPartActivity", next.getStringExtra("launch"));
		tracker.findViewById(R.id.btn_view_reports).performClick();
		assertEquals("ReportMonth", shadowOf(tracker).getNextStartedActivity().getStringExtra("launch"));
	}

	@Test
	public void symptomRowPerDay() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// A day with no row yields a Symptoms object with -1 scores and a null date, not null.
		Symptoms none = db.fetchSymptomsData("01/01/2020");
		assertEquals(-1, none.getSwelling());
		assertNull(none.getSymptomsDate());

		db.insertSymptomsStatus(scores("10/03/2024 08:00", 1));
		db.insertSymptomsStatus(scores("09/03/2024 23:59", 4));
		db.insertSymptomsStatus(scores("10/03/2024 21:30", 2));
		// Of the two rows on the tenth, the 21:30 row (score 2) is returned, and the 09/03 23:59
		// row stays on its own day.
		Symptoms day = db.fetchSymptomsData("10/03/2024");
		assertEquals("10/03/2024 21:30", day.getSymptomsDate());
		assertEquals(2, day.getFatigue());
		assertEquals(2, day.getSwelling());
		assertEquals(4, db.fetchSymptomsData("09/03/2024").getJointPain());
	}

	private static String summaryLine(String date, int ampm) {
		Intent intent = new Intent().putExtra("date", date).putExtra("ampm", ampm);
		// Each screen is built from only the date and the AM/PM flag, so the line depends on
		// nothing else in the intent.
		SymptomTrackerActivity tracker = Robolectric.buildActivity(SymptomTrackerActivity.class, intent).setup().get();
		return ((TextView) tracker.findViewById(R.id.tv_skirt_date)).getText().toString();
	}

	/**
	 * All five scores are set to the same value, so any field can be checked against it.
	 */
	private static Symptoms scores(String date, int score) {
		Symptoms s = new Symptoms();
		s.setSymptomsDate(date);
		s.setFatigue(score);
		s.setHeadAche(score);
		s.setJointPain(score);
		s.setSweating(score);
		s.setSwelling(score);
		return s;
	}

	@Test
	public void welcomeThenHelpBannerOnce() {
		// The controller is kept so the test can drive pause and resume itself.
		ActivityController<TabNavigationActivity> tabs = Robolectric.buildActivity(TabNavigationActivity.class, new Intent()).setup();
		View page = ((TabHost) tabs.get().findViewById(R.id.main_tabhost)).getCurrentView();
		View banner = page.findViewById(R.id.rl_symptoms_message);
		View top = page.findViewById(R.id.rl_top_lay);
		View welcome = page.findViewById(R.id.rl_welcome_screen);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());

		// leaving the screen counts as having seen the welcome; the next visit shows the help once
		tabs.pause().resume();
		assertEquals(View.GONE, welcome.getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, top.getVisibility());
		// The banner hides itself through a delayed task, which runs once five seconds of
		// main-looper time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());
		tabs.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());
		// The flag stored in preferences is what keeps the banner from showing again on the second
		// resume.
		assertTrue((Boolean) PreferenceUtility.getPreferenceValue(tabs.get(), "is_symptom_help_shown", false));
	}
}

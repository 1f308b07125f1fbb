/*
 * Checks the date arithmetic, range queries, grid layout, permission branches and PDF geometry
 * that both report screens depend on. It reuses the static helpers of ReportsTest to write rows
 * straight into the database and to drive activities under Robolectric. Each test logs injections
 * or symptoms at instants computed from today's date. It then reads grid adapter items, shown
 * dialogs, started intents or the PDF written to the external files dir. Clicks always idle the
 * main looper before assertions, and the @Before step clears the FileProvider cache so sharing
 * resolves against this test's files dir.
 */
package com.pelletix.acrotracker.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Injections;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import static com.pelletix.acrotracker.report.ReportsTest.answerStorageRequest;
import static com.pelletix.acrotracker.report.ReportsTest.app;
import static com.pelletix.acrotracker.report.ReportsTest.at;
import static com.pelletix.acrotracker.report.ReportsTest.cell;
import static com.pelletix.acrotracker.report.ReportsTest.click;
import static com.pelletix.acrotracker.report.ReportsTest.idle;
import static com.pelletix.acrotracker.report.ReportsTest.images;
import static com.pelletix.acrotracker.report.ReportsTest.logInjection;
import static com.pelletix.acrotracker.report.ReportsTest.logSymptoms;
import static com.pelletix.acrotracker.report.ReportsTest.markedCell;
import static com.pelletix.acrotracker.report.ReportsTest.openWeekly;
import static com.pelletix.acrotracker.report.ReportsTest.reportFile;
import static com.pelletix.acrotracker.report.ReportsTest.sameColour;
import static com.pelletix.acrotracker.report.ReportsTest.sharedReport;
import static com.pelletix.acrotracker.report.ReportsTest.text;
import static com.pelletix.acrotracker.report.ReportsTest.weekDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the reports rest on: week/month bounds and queries, grid cells, date helpers, permission branches, PDF content. */
@RunWith(RobolectricTestRunner.class)
public class ReportsRulesTest {

	/** A day of the month monthOffset months from now (day 0 = its last day) at hour:min. */
	static Calendar monthDay(int monthOffset, int day, int hour, int min) {
		Calendar c = Calendar.getInstance();
		// Starting from day 1 makes the month shift independent of today's day of the month, so
		// the following set of the day always lands in the target month.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, monthOffset);
		// getActualMaximum is read after the shift, so day 0 sizes the target month, e.g. 28 or 29
		// for February, 31 for March.
		c.set(Calendar.DATE, day == 0 ? c.getActualMaximum(Calendar.DATE) : day);
		// at zeroes seconds and milliseconds, so the instant equals what its minute-precision text
		// parses back to.
		return at(c, hour, min);
	}

	@Before
	public void forgetFileProviderRoots() throws Exception {
		// A fresh ReportsTest instance is used only to run its cache-clearing step, since JUnit
		// runs @Before methods of this class alone.
		new ReportsTest().forgetFileProviderRoots();
	}

	@Test
	public void weeksAndMonthsShowTheirFirstAndLastDayAtAnyHour() {
		// The edges of the week: Sunday just after midnight and Saturday just before midnight,
		// both of which must fall inside the week's range.
		logInjection(weekDay(0, 0, 5));
		logInjection(weekDay(6, 23, 55));
		logSymptoms(weekDay(0, 0, 0), 1, 1, 1, 1, 1);
		logSymptoms(weekDay(6, 23, 59), 4, 4, 4, 4, 4);
		ReportsActivity weekly = openWeekly(new TabNavigationActivity[1]);
		// The symptom grid is stored row by row with seven columns, so index 0 is Sunday's first
		// score and index 6 is Saturday's.
		assertEquals("1", cell(weekly, R.id.gv_symptoms, 0));
		assertEquals("4", cell(weekly, R.id.gv_symptoms, 6));
		// The injection grid is filled when its title is clicked, so the click precedes reading
		// gv_injection.
		click(weekly, R.id.tv_injections_title);
		assertEquals("1", cell(weekly, R.id.gv_injection, 0));
		// Injection cells are indexed hour * 7 + day: Saturday 23:55 is row 23, column 6, index
		// 167, the last of the 168 cells.
		assertEquals("1", cell(weekly, R.id.gv_injection, 23 * 7 + 6));

		// Month edges: the 1st at 00:00 and the last day at 23:59, both of which must fall inside
		// the current month.
		logInjection(monthDay(0, 1, 0, 0));
		logInjection(monthDay(0, 0, 23, 59));
		logSymptoms(monthDay(0, 1, 0, 0), 2, 2, 2, 2, 2);
		logSymptoms(monthDay(0, 0, 23, 59), 3, 3, 3, 3, 3);
		// The month's length sets the width of every monthly grid row.
		int days = monthDay(0, 1, 0, 0).getActualMaximum(Calendar.DATE);
		ReportsMonthlyActivity monthly = Robolectric.buildActivity(ReportsMonthlyActivity.class,
				new Intent(app(), ReportsMonthlyActivity.class)).setup().get();
		idle();
		assertEquals("2", cell(monthly, R.id.gv_symptoms, 0));
		assertEquals("3", cell(monthly, R.id.gv_symptoms, days - 1));
		click(monthly, R.id.tv_injections_title);
		assertEquals("1", cell(monthly, R.id.gv_injection, 0));
		// Monthly injection cells are hour * days + day: in a 30-day month the last day at 23:59
		// is 23 * 30 + 29 = 719, the final cell.
		assertEquals("1", cell(monthly, R.id.gv_injection, 23 * days + days - 1));
	}

	@Test
	public void rangeQueriesTakeInclusiveMinuteBoundsOnTheLongDate() {
		// The outsiders sit one minute either side of the month (the previous month's last minute
		// and the next month's first) plus the 15th of next month; the range must exclude them
		// all.
		logInjection(monthDay(-1, 0, 23, 59));
		logInjection(monthDay(0, 1, 0, 0));
		logInjection(monthDay(0, 15, 12, 0));
		logInjection(monthDay(0, 0, 23, 59));
		logInjection(monthDay(1, 1, 0, 0));
		logInjection(monthDay(1, 15, 12, 0));
		logSymptoms(monthDay(-1, 0, 23, 59), 1, 1, 1, 1, 1);
		logSymptoms(monthDay(0, 1, 0, 0), 1, 1, 1, 1, 1);
		logSymptoms(monthDay(0, 0, 23, 59), 1, 1, 1, 1, 1);
		logSymptoms(monthDay(1, 1, 0, 0), 1, 1, 1, 1, 1);
		DataBaseHelper db = new DataBaseHelper(app());
		// first and last are the month's first and last minute as dd/MM/yyyy HH:mm text.
		String first = text(monthDay(0, 1, 0, 0));
		String last = text(monthDay(0, 0, 23, 59));

		// Of the six injections only the current month's 1st at 00:00, 15th at 12:00 and last day
		// at 23:59 fall inside, so three return, with both bounds included and ordered by time.
		ArrayList<Injections> injections = db.fetchInjectionsDataForWeekByLongDate(first, last);
		assertEquals(3, injections.size());
		assertEquals(first, injections.get(0).getInjectionsDate());
		assertEquals(last, injections.get(2).getInjectionsDate());
		// The two in-month symptom entries sit exactly on the bounds, so this count fails if
		// either bound is exclusive.
		assertEquals(2, db.fetchSymptomsDataForWeek(first, last).size());
		assertEquals(first, db.fetchSymptomsDataForWeek(first, last).get(0).getSymptomsDate());
		// A day's injections are found by its dd/MM/yyyy prefix.
		assertEquals(text(monthDay(0, 15, 12, 0)), db.fetchInjectionsDataForDay(text(monthDay(0, 15, 0, 0)).substring(0, 10)).get(0).getInjectionsDate());
	}

	@Test
	public void dateHelpersCountWeeksMonthsAndMatchDaysIgnoringTheTime() {
		String f = "dd/MM/yyyy HH:mm";
		// addDays moves a date six days later at the same time, e.g. a Sunday to the following
		// Saturday.
		assertEquals(DateUtils.getDateFromString("19/12/2026 08:00", f), DateUtils.addDays(DateUtils.getDateFromString("13/12/2026 08:00", f)));
		// addMonths adds one month clamped to the shorter month's end, so the 31st of January
		// becomes the 29th of February in a leap year.
		assertEquals(DateUtils.getDateFromString("29/02/2028 08:00", f), DateUtils.addMonths(DateUtils.getDateFromString("31/01/2028 08:00", f)));
		// Week counts for the weekly PDF: whole calendar days, partial weeks count as whole.
		assertEquals(1, DateUtils.findWeeksDiff(DateUtils.getDateFromString("13/12/2026 00:00", f), DateUtils.getDateFromString("19/12/2026 23:59", f)));
		// Fourteen days from a Sunday to the second Saturday count as 2 weeks.
		assertEquals(2, DateUtils.findWeeksDiff(DateUtils.getDateFromString("06/12/2026 00:00", f), DateUtils.getDateFromString("19/12/2026 23:59", f)));
		// Reversed arguments give a negative count.
		assertEquals(-1, DateUtils.findWeeksDiff(DateUtils.getDateFromString("19/12/2026 23:59", f), DateUtils.getDateFromString("13/12/2026 00:00", f)));
		// Two times on the same day give 0, not 1.
		assertEquals(0, DateUtils.findWeeksDiff(DateUtils.getDateFromString("13/12/2026 00:00", f), DateUtils.getDateFromString("13/12/2026 23:00", f)));
		// Month differences for the monthly PDF wrap over the new year.
		assertEquals(3, DateUtils.findMonthDiff("Nov 01, 2026 00:00", "Feb 28, 2027 23:59", "MMM dd, yyyy HH:mm"));
		// Start and end in the same month give 0.
		assertEquals(0, DateUtils.findMonthDiff("Dec 01, 2026 00:00", "Dec 31, 2026 23:59", "MMM dd, yyyy HH:mm"));
		// The year change adds 12, so January to March of the next year is 14.
		assertEquals(14, DateUtils.findMonthDiff("Jan 01, 2026 00:00", "Mar 31, 2027 23:59", "MMM dd, yyyy HH:mm"));
		// The later date comes first. 47 hours apart, spread over two calendar days, count as 1
		// day.
		assertEquals(1, DateUtils.getDaysDifference(DateUtils.getDateFromString("14/12/2026 23:00", f), DateUtils.getDateFromString("13/12/2026 00:00", f)));
		assertEquals("15/12/2026", DateUtils.convertDateFormat("15/12/2026 22:52", f, "dd/MM/yyyy"));
		// Text that does not match the input format gives null rather than an exception.
		assertNull(DateUtils.convertDateFormat("Dec 15", f, "dd/MM/yyyy"));
		assertNull(DateUtils.getDateFromString("", f));

		assertEquals("01/03/2026 00:00", AppUtils.convertDateLongToString(AppUtils.convertDateStringToLong("01/03/2026 00:00")));
		// The long form is the epoch milliseconds of the same text parsed in the default time
		// zone.
		assertEquals(DateUtils.getDateFromString("31/12/2026 23:59", f).getTime(), AppUtils.convertDateStringToLong("31/12/2026 23:59"));
		// Text in another format converts to 0L rather than failing.
		assertEquals(0L, AppUtils.convertDateStringToLong("2026-12-31"));
		Symptoms logged = new Symptoms();
		logged.setSymptomsDate("15/12/2026 22:52");
		logged.setSwelling(4);
		// The match is by day alone: a 06:00 query finds the 22:52 entry, skipping an undated
		// Symptoms placed before it.
		assertEquals(4, AppUtils.findLoggedSymptoms("15/12/2026 06:00", new ArrayList<>(Arrays.asList(new Symptoms(), logged))).getSwelling());
		// No match gives a Symptoms whose swelling reads -1, the value the grids hold for
		// untracked cells.
		assertEquals(-1, AppUtils.findLoggedSymptoms("16/12/2026 06:00", new ArrayList<>(Arrays.asList(logged))).getSwelling());
		Injections injection = new Injections();
		injection.setInjectionsDate("15/12/2026 22:52");
		// A same-day match returns the stored date text, time included.
		assertEquals("15/12/2026 22:52", AppUtils.findLoggedInjection("15/12/2026 00:00", new ArrayList<>(Arrays.asList(injection))));
		// Without a match the result is the string "0".
		assertEquals("0", AppUtils.findLoggedInjection("15/11/2026 22:52", new ArrayList<>(Arrays.asList(injection))));
	}

	@Test
	public void storagePermissionBranchesOfTheReportButton() {
		String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		ReportsMonthlyActivity monthly = Robolectric.buildActivity(ReportsMonthlyActivity.class).setup().get();
		// With nothing logged the button shows only a toast and requests no permission.
		click(monthly, R.id.btn_create_month_report);
		assertEquals("Sorry! No data is logged to generate a report", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(monthly).getLastRequestedPermission());

		logInjection(monthDay(0, 3, 9, 0));
		click(monthly, R.id.btn_create_month_report);
		// The monthly screen asks with request code 200 on itself, unlike the weekly flow, which
		// asks with 100 through the tab host.
		assertEquals(200, shadowOf(monthly).getLastRequestedPermission().requestCode);
		answerStorageRequest(monthly, PackageManager.PERMISSION_DENIED);
		// Refused without a rationale: the next tap leads to the app's settings page.
		click(monthly, R.id.btn_create_month_report);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent details = shadowOf(app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:" + app().getPackageName()), details.getData());

		// With a rationale due, the same button shows an explanation instead of the settings
		// dialog.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
		click(monthly, R.id.btn_create_month_report);
		AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.permission_storage), shadowOf(why).getMessage().toString());
		// Accepting the explanation requests the storage permission again.
		why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(monthly).getLastRequestedPermission().requestedPermissions));
		// A granted answer goes straight on to the month picker.
		answerStorageRequest(monthly, PackageManager.PERMISSION_GRANTED);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		assertNotNull(picker.findViewById(R.id.month));
	}

	/** A cell hidden for a zero score shows its icon again when the grid recycles it for another day. */
	@Test
	public void recycledSymptomCellShowsItsValue() {
		// The adapter is given three cell values: a zero score, a score of 3 and the untracked
		// marker -1.
		SymptomsGridViewAdapter grid = new SymptomsGridViewAdapter(app(), R.layout.row_grid_symptoms, Arrays.asList("0", "3", "-1"), 3);
		FrameLayout parent = new FrameLayout(app());
		View cell = grid.getView(0, null, parent);
		// INVISIBLE keeps the cell's space in the grid while hiding the zero score's icon.
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.iv_item).getVisibility());
		// Passing the hidden cell back as convertView for score 3 must make its icon visible
		// again.
		assertEquals(View.VISIBLE, grid.getView(1, cell, parent).findViewById(R.id.iv_item).getVisibility());
		// This hides the icon again, so the next call starts from a hidden view.
		grid.getView(0, cell, parent);
		// The untracked value -1 also shows the icon, so of these three values only "0" hides it.
		assertEquals(View.VISIBLE, grid.getView(2, cell, parent).findViewById(R.id.iv_item).getVisibility());
	}

	@Test
	public void monthPickerListsEachMonthWithDataOnce() {
		// The same calendar month twelve months earlier must be listed as a separate month.
		logInjection(monthDay(-12, 20, 9, 0));
		logSymptoms(monthDay(0, 2, 9, 0), 1, 1, 1, 1, 1);
		logInjection(monthDay(0, 3, 9, 0));
		// With the permission already granted, the button opens the picker without a request.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ReportsMonthlyActivity monthly = Robolectric.buildActivity(ReportsMonthlyActivity.class).setup().get();
		click(monthly, R.id.btn_create_month_report);
		// The same month a year apart is listed twice; two dates in one month once.
		WheelView from = ShadowDialog.getLatestDialog().findViewById(R.id.month);
		// Index 2 is out of range for a two-item list, so the wheel stays at 0.
		from.setCurrentItem(2);
		assertEquals(0, from.getCurrentItem());
		from.setCurrentItem(1);
		assertEquals(1, from.getCurrentItem());
	}

	@Test
	public void monthlyPdfDrawsEachDayInItsColumnAndEachInjectionAtItsHour() throws Exception {
		// The last minute of the month's last day must land in the injection page's last column
		// and last row.
		logInjection(monthDay(0, 0, 23, 59));
		// Day 1 gets swelling 5 and four zero scores.
		logSymptoms(monthDay(0, 1, 0, 0), 5, 0, 0, 0, 0);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ReportsMonthlyActivity monthly = Robolectric.buildActivity(ReportsMonthlyActivity.class).setup().get();
		click(monthly, R.id.btn_create_month_report);
		// bn_choose accepts the picker's default month.
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_choose).performClick();
		idle();
		// Open file descriptors are counted through the Linux /proc listing before the report is
		// written.
		int openFiles = new File("/proc/self/fd").list().length;
		// The confirm dialog's negative button is the one that goes on to write and share the PDF.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Each drawn cell reads its image from a file; writing the report leaves none of them open.
		assertTrue(new File("/proc/self/fd").list().length - openFiles < 5);

		int days = monthDay(0, 1, 0, 0).getActualMaximum(Calendar.DATE);
		try (PDDocument doc = PDDocument.load(reportFile())) {
			// The month's symptom page and its injection page.
			assertEquals(2, doc.getNumberOfPages());
			// Both page layouts split the page width less 70 into equal columns.
			float width = doc.getPage(0).getMediaBox().getWidth() - 70;
			// The symptom page has days + 4 columns, and day columns start after the first four.
			float symptomCell = width / (days + 4);
			List<Integer> perDay = new ArrayList<>();
			for (float[] image : images(doc.getPage(0))) {
				// Only images 12 units tall are taken as symptom cells.
				if (Math.abs(image[3] - 12) < 0.1f) {
					// With a usable width of 340 in a 30-day month each cell is 10 wide, so an
					// image at x = 35 + 40 + 10 = 85 maps to day 1.
					int day = (int) ((image[0] - 35 - 4 * symptomCell) / symptomCell);
					perDay.add(day);
					if (day == 0) {
						// Day 1's only drawn cell must match the colour of the swelling level 5
						// icon.
						assertTrue(sameColour(image[4], R.drawable.swelling_week_5));
					}
				}
			}
			// Day 1 logged swelling 5 and four zeros (left blank); every other day shows 5 untracked cells.
			assertEquals(1 + 5 * (days - 1), perDay.size());
			// The four zero scores of day 1 draw nothing, so that column holds a single image.
			assertEquals(1, perDay.stream().filter(d -> d == 0).count());
			// The last day has no symptoms, so all five of its rows show untracked cells.
			assertEquals(5, perDay.stream().filter(d -> d == days - 1).count());
			// The injection page has days + 5 columns, and day columns start after the first five.
			float injectionCell = width / (days + 5);
			// Injection cells are at most 3 units tall.
			int[] cell = markedCell(images(doc.getPage(1)), R.drawable.injection_tracked, 35 + 5 * injectionCell, injectionCell, 3);
			assertEquals(days - 1, cell[0]);
			// 23 cells above the marked one put it in the hour-23 row.
			assertEquals(23, cell[1]);
		}
		// Only one PDF is attached to the share intent.
		assertEquals(1, sharedReport().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}
}

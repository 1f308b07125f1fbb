/*
 * Runs the weekly and monthly report screens end to end under Robolectric and holds the static
 * helpers that ReportsRulesTest also imports. Symptom rows go in through
 * DataBaseHelper.insertSymptomsStatus and injection rows through raw ContentValues. Calendar
 * instants are built relative to the current week or month, so every test follows today's date.
 * Clicks idle the main looper so posted work finishes, and grid adapters are read item by item.
 * For PDF checks, images() turns a page's content stream into the position, size and centre colour
 * of each drawn image, and markedCell finds one coloured cell of a grid among them.
 */
package com.pelletix.acrotracker.report;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports run as the user runs them: weekly report in the tabs, monthly report, emailing a report as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	static Application app() {
		// The application context the activities and the helpers' DataBaseHelper instances share,
		// so they see the same database.
		return RuntimeEnvironment.getApplication();
	}

	/** A day of the current Sunday-to-Saturday week (0 = Sunday, negative = earlier weeks) at hour:min. */
	static Calendar weekDay(int fromSunday, int hour, int min) {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK is 1 on Sunday, so this goes back to this week's Sunday, then forward
		// fromSunday days; on a Wednesday (4), 1 - 4 + 2 moves back one day to Tuesday.
		c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK) + fromSunday);
		return at(c, hour, min);
	}

	/**
	 * Changes the given Calendar in place and returns it, so callers that reuse a Calendar clone
	 * it first.
	 */
	static Calendar at(Calendar c, int hour, int min) {
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		// Zero seconds and milliseconds keep the instant equal to its minute-precision text.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static String text(Calendar c) {
		// The same dd/MM/yyyy HH:mm text the date columns hold and the report queries compare.
		return DateUtils.getDateInString(c.getTime(), "dd/MM/yyyy HH:mm");
	}

	/** Saves symptoms as the symptom screen does. */
	static void logSymptoms(Calendar when, int swelling, int sweating, int headache, int fatigue, int jointPain) {
		Symptoms s = new Symptoms();
		s.setSwelling(swelling);
		s.setSweating(sweating);
		s.setHeadAche(headache);
		s.setFatigue(fatigue);
		s.setJointPain(jointPain);
		s.setSymptomsDate(text(when));
		// A new helper for each insert still opens the one database under the application context.
		new DataBaseHelper(app()).insertSymptomsStatus(s);
	}

	/** Saves an injection with the columns the injection screen writes. */
	static void logInjection(Calendar when) {
		ContentValues values = new ContentValues();
		// Date holds the minute text and Day the weekday name. dateLong comes from the same text,
		// so it is always a whole minute.
		values.put("Date", text(when));
		values.put("Day", DateUtils.getDateInString(when.getTime(), "EEEE"));
		values.put("location", "Left Arm");
		values.put("position", "FRONT");
		values.put("dateLong", AppUtils.convertDateStringToLong(text(when)));
		new DataBaseHelper(app()).insertInjection(values);
	}

	static void idle() {
		// Runs every task queued on the main looper, so work the app posts after a click has
		// finished before the test reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		// Every click is followed by an idle, so callers never read half-updated screens.
		a.findViewById(id).performClick();
		idle();
	}

	static String cell(Activity a, int gridId, int index) {
		// Grid items are Strings indexed row * columns + day; the cast fails if an adapter holds
		// anything else.
		return (String) ((GridView) a.findViewById(gridId)).getAdapter().getItem(index);
	}

	static int count(Activity a, int gridId) {
		return ((GridView) a.findViewById(gridId)).getAdapter().getCount();
	}

	/** The tab host as the app opens it on the Reports tab, and the weekly screen inside it. */
	static ReportsActivity openWeekly(TabNavigationActivity[] host) {
		// The "ReportMonth" launch extra opens the tabs on tab index 2, which the assertion below
		// checks.
		Intent intent = new Intent(app(), TabNavigationActivity.class).putExtra("launch", "ReportMonth");
		// The host array is an out-parameter, so a caller gets both the tab host and the weekly
		// screen; the host is needed to answer permission prompts.
		host[0] = Robolectric.buildActivity(TabNavigationActivity.class, intent).setup().get();
		idle();
		TabHost tabHost = host[0].findViewById(R.id.main_tabhost);
		assertEquals(2, tabHost.getCurrentTab());
		// The weekly activity is reached through a view's context because the tab host runs it as
		// embedded content.
		ReportsActivity weekly = (ReportsActivity) tabHost.getCurrentView().findViewById(R.id.tv_week_name).getContext();
		return weekly;
	}

	static String title(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user answers the system's storage prompt; the result reaches the asking activity as Android delivers it. */
	static void answerStorageRequest(Activity asker, int result) {
		// Robolectric records the system permission prompt as a started activity, and this
		// consumes it from the queue.
		Intent prompt = shadowOf(app()).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
		// Granting first keeps later permission checks consistent with the answer delivered below.
		if (result == PackageManager.PERMISSION_GRANTED) {
			shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		// The extras carry the permission names and their results, matching the asked permission
		// to the answer.
		Intent answer = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
		// The result is matched to the prompt's request code and reaches the activity that asked.
		shadowOf(asker).receiveResult(prompt, Activity.RESULT_OK, answer);
		idle();
	}

	/** Host setting: FileProvider keeps each authority's roots in a static cache, which would outlive this test's files dir. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// The cache is a private static field of FileProvider, reached by reflection and cleared
		// for every authority.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** The share intent inside the chooser the report screen started last. */
	static Intent sharedReport() {
		// The started-activity queue is consumed, so the chooser must be the next activity started
		// after any earlier reads.
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(app().getString(R.string.report_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	static File reportFile() {
		// The fixed path the report screens write the PDF to under the external files dir.
		return new File(app().getExternalFilesDir(null), "report/AcroTrackerReport.pdf");
	}

	/** Each image the page draws: x, y, width, height and the RGB of its centre pixel. */
	static List<float[]> images(PDPage page) throws IOException {
		// All tokens are gathered first because an operator's operands come before it in the
		// stream.
		List<Object> tokens = new ArrayList<>();
		PDFStreamParser parser = new PDFStreamParser(page);
		for (Object token = parser.parseNextToken(); token != null; token = parser.parseNextToken()) {
			tokens.add(token);
		}
		// Equal JPEG bytes are decoded once.
		Map<Integer, Integer> colours = new HashMap<>();
		List<float[]> images = new ArrayList<>();
		for (int i = 0; i < tokens.size(); i++) {
			// Do is the operator that paints an XObject.
			if (tokens.get(i) instanceof Operator && ((Operator) tokens.get(i)).getName().equals("Do")) {
				// PDFBox draws an image as "w 0 0 h x y cm /Name Do".
				PDImageXObject image = (PDImageXObject) page.getResources().getXObject((COSName) tokens.get(i - 1));
				// The key is a hash of the image's raw stream bytes, so identical images share one
				// decoded colour.
				int key = Arrays.hashCode(IOUtils.toByteArray(image.getCOSObject().createRawInputStream()));
				if (!colours.containsKey(key)) {
					BufferedImage decoded = image.getImage();
					// The centre pixel's RGB is kept with alpha masked off.
					colours.put(key, decoded.getRGB(decoded.getWidth() / 2, decoded.getHeight() / 2) & 0xFFFFFF);
				}
				float[] m = new float[6];
				for (int k = 0; k < 6; k++) {
					// Tokens i-8 to i-3 are w 0 0 h x y; i-2 is cm and i-1 the image name.
					m[k] = ((COSNumber) tokens.get(i - 8 + k)).floatValue();
				}
				// Each entry is {x, y, width, height, rgb}. A float holds 24-bit RGB exactly,
				// since its mantissa covers integers up to 2^24.
				images.add(new float[]{m[4], m[5], m[0], m[3], colours.get(key)});
			}
		}
		return images;
	}

	static boolean sameColour(float rgb, int drawable) {
		// The expected colour is the drawable's own centre pixel.
		Bitmap bitmap = BitmapFactory.decodeResource(app().getResources(), drawable);
		int expected = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// The cast back to int is exact because images() stores 24-bit values.
		int actual = (int) rgb;
		// Shifts 0, 8 and 16 pick blue, green and red, and each channel may differ by up to 40.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) > 40) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Grid cells are the images no taller than maxHeight right of firstDayX. Returns the day column and
	 * the row (cells above it in its column) of the one cell in the drawable's colour.
	 */
	static int[] markedCell(List<float[]> images, int drawable, float firstDayX, float cellWidth, float maxHeight) {
		List<float[]> cells = new ArrayList<>();
		List<float[]> marked = new ArrayList<>();
		Map<Float, Boolean> same = new HashMap<>();
		for (float[] image : images) {
			if (image[3] <= maxHeight && image[0] >= firstDayX) {
				cells.add(image);
				// The colour match is cached per RGB value, so each distinct colour decodes the
				// drawable once.
				if (same.computeIfAbsent(image[4], rgb -> sameColour(rgb, drawable))) {
					marked.add(image);
				}
			}
		}
		// Exactly one cell may match, or the row and column would be ambiguous.
		assertEquals(1, marked.size());
		// The column is the x offset from the first day column divided by the cell width,
		// truncated.
		int column = (int) ((marked.get(0)[0] - firstDayX) / cellWidth);
		int row = 0;
		for (float[] cell : cells) {
			// PDF y grows upward, so larger y means higher on the page; the 0.5 slack keeps cells
			// in the same row from counting.
			if ((int) ((cell[0] - firstDayX) / cellWidth) == column && cell[1] > marked.get(0)[1] + 0.5f) {
				row++;
			}
		}
		return new int[]{column, row};
	}

	@Test
	public void weeklyReportShowsTheWeekGridsStepsWeeksAndSwitchesToMonthly() {
		// Monday (day 1) at 09:15 with five distinct scores, so each row can be told apart.
		logSymptoms(weekDay(1, 9, 15), 3, 0, 5, 1, 2);
		logInjection(weekDay(2, 14, 30));
		// The previous week's Saturday at 08:00 must show only after stepping back a week.
		logInjection(weekDay(-1, 8, 0));
		TabNavigationActivity[] host = new TabNavigationActivity[1];
		ReportsActivity weekly = openWeekly(host);

		assertEquals("Week of " + DateUtils.getDateInString(weekDay(0, 0, 0).getTime(), "MMMM dd, yyyy"),
				title(weekly, R.id.tv_week_name));
		// Seven date cells, one per day from Sunday.
		assertEquals(7, count(weekly, R.id.gv_week_dates));
		assertEquals(DateUtils.getDateInString(weekDay(6, 0, 0).getTime(), "dd"), cell(weekly, R.id.gv_week_dates, 6));
		// Symptom grid: 5 rows (swelling, sweating, headache, fatigue, joint pain) by 7 days.
		assertEquals(35, count(weekly, R.id.gv_symptoms));
		String[] monday = {"3", "0", "5", "1", "2"};
		for (int row = 0; row < 5; row++) {
			// Row r, Monday: index r * 7 + 1.
			assertEquals(monday[row], cell(weekly, R.id.gv_symptoms, row * 7 + 1));
			// Tuesday has no symptoms, so each of its rows holds -1.
			assertEquals("-1", cell(weekly, R.id.gv_symptoms, row * 7 + 2));
		}

		// Injection grid: 24 hours by 7 days; the day's column is marked, its hour shows the injection.
		click(weekly, R.id.tv_injections_title);
		assertEquals(168, count(weekly, R.id.gv_injection));
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.gv_injection).getVisibility());
		// Tuesday 14:30 sits at row 14, column 2.
		assertEquals("1", cell(weekly, R.id.gv_injection, 14 * 7 + 2));
		// Other hours of the injection's day hold "2", and other days hold "-1" at the same hour.
		assertEquals("2", cell(weekly, R.id.gv_injection, 13 * 7 + 2));
		assertEquals("-1", cell(weekly, R.id.gv_injection, 14 * 7 + 3));

		click(weekly, R.id.iv_left_arrow);
		assertEquals("Week of " + DateUtils.getDateInString(weekDay(-7, 0, 0).getTime(), "MMMM dd, yyyy"),
				title(weekly, R.id.tv_week_name));
		// Stepping back shows the Saturday 08:00 injection at 8 * 7 + 6.
		assertEquals("1", cell(weekly, R.id.gv_injection, 8 * 7 + 6));
		// This week's injection is gone from the previous week's grid.
		assertEquals("-1", cell(weekly, R.id.gv_injection, 14 * 7 + 2));

		click(weekly, R.id.iv_right_arrow);
		click(weekly, R.id.tv_symptoms_title);
		assertEquals("3", cell(weekly, R.id.gv_symptoms, 1));
		// Selecting symptoms hides the injection grid with GONE.
		assertEquals(View.GONE, weekly.findViewById(R.id.gv_injection).getVisibility());

		click(weekly, R.id.iv_week_month_switch);
		Intent monthly = shadowOf(app()).getNextStartedActivity();
		assertEquals(ReportsMonthlyActivity.class.getName(), monthly.getComponent().getClassName());
		// The switch starts the monthly screen and finishes the weekly one.
		assertTrue(weekly.isFinishing());
	}

	@Test
	public void monthlyReportShowsTheMonthGridsStepsMonthsAndSwitchesBack() {
		Calendar tenth = Calendar.getInstance();
		tenth.set(Calendar.DATE, 10);
		logSymptoms(at(tenth, 9, 0), 1, 2, 3, 4, 5);
		// A clone is used because at changes its argument, and tenth must keep 09:00 for the lines
		// below.
		logInjection(at((Calendar) tenth.clone(), 7, 45));
		Calendar lastMonth = (Calendar) tenth.clone();
		lastMonth.add(Calendar.MONTH, -1);
		// The previous month's 10th at 20:00 must show only after stepping back a month.
		logInjection(at(lastMonth, 20, 0));

		// The intent the weekly screen's switch sends.
		Intent intent = new Intent(app(), ReportsMonthlyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ReportsMonthlyActivity monthly = Robolectric.buildActivity(ReportsMonthlyActivity.class, intent).setup().get();
		idle();
		int days = tenth.getActualMaximum(Calendar.DATE);
		assertEquals("Month of " + DateUtils.getDateInString(tenth.getTime(), "MMMM yyyy"), title(monthly, R.id.tv_month_name));
		assertEquals(days, count(monthly, R.id.gv_week_dates));
		// Index 9 holds the 10th.
		assertEquals("10", cell(monthly, R.id.gv_week_dates, 9));
		assertEquals(5 * days, count(monthly, R.id.gv_symptoms));
		for (int row = 0; row < 5; row++) {
			// Row r of the 10th holds the score r + 1.
			assertEquals("" + (row + 1), cell(monthly, R.id.gv_symptoms, row * days + 9));
			assertEquals("-1", cell(monthly, R.id.gv_symptoms, row * days + 10));
		}

		click(monthly, R.id.tv_injections_title);
		assertEquals(24 * days, count(monthly, R.id.gv_injection));
		// The 7:45 injection sits in row 7 of column 9.
		assertEquals("1", cell(monthly, R.id.gv_injection, 7 * days + 9));
		// Row 20 of the same column holds "2", the other-hours marker, and the 9th holds "-1".
		assertEquals("2", cell(monthly, R.id.gv_injection, 20 * days + 9));
		assertEquals("-1", cell(monthly, R.id.gv_injection, 20 * days + 8));

		click(monthly, R.id.iv_left_arrow);
		int prevDays = lastMonth.getActualMaximum(Calendar.DATE);
		assertEquals("Month of " + DateUtils.getDateInString(lastMonth.getTime(), "MMMM yyyy"), title(monthly, R.id.tv_month_name));
		assertEquals(24 * prevDays, count(monthly, R.id.gv_injection));
		// In the previous month the 20:00 injection is "1", and row 7 of its column becomes "2".
		assertEquals("1", cell(monthly, R.id.gv_injection, 20 * prevDays + 9));
		assertEquals("2", cell(monthly, R.id.gv_injection, 7 * prevDays + 9));
		assertEquals("-1", cell(monthly, R.id.gv_injection, 7 * prevDays + 8));

		click(monthly, R.id.iv_right_arrow);
		// Stepping forward brings back the current month's grid.
		assertEquals("1", cell(monthly, R.id.gv_injection, 7 * days + 9));

		click(monthly, R.id.iv_week_month_switch);
		Intent back = shadowOf(app()).getNextStartedActivity();
		assertEquals(TabNavigationActivity.class.getName(), back.getComponent().getClassName());
		// The monthly switch returns to the tabs with the same launch extra the weekly screen was
		// opened with.
		assertEquals("ReportMonth", back.getStringExtra("launch"));
		assertTrue(monthly.isFinishing());
		// Starting the tabs from that intent lands on tab index 2 again.
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class, back).setup().get();
		assertEquals(2, ((TabHost) tabs.findViewById(R.id.main_tabhost)).getCurrentTab());
	}

	@Test
	public void emailingAWeeklyReportAsksForStorageWritesThePdfAndSharesIt() throws Exception {
		// Six days before this week's Sunday is last week's Monday, so the report spans two weeks.
		logSymptoms(weekDay(-6, 10, 0), 2, 2, 2, 2, 2);
		logInjection(weekDay(3, 18, 5));
		TabNavigationActivity[] host = new TabNavigationActivity[1];
		ReportsActivity weekly = openWeekly(host);

		click(weekly, R.id.btn_create_report);
		// The weekly screen asks through the tab host, which hands the answer back to it.
		assertEquals(100, shadowOf(host[0]).getLastRequestedPermission().requestCode);
		answerStorageRequest(host[0], PackageManager.PERMISSION_GRANTED);

		Dialog picker = ShadowDialog.getLatestDialog();
		// The wheel named week picks the first week of the range and the wheel named year picks
		// the last.
		WheelView from = picker.findViewById(R.id.week);
		WheelView to = picker.findViewById(R.id.year);
		// Weeks with data: last week and this one; pick from the first to the second.
		picker.findViewById(R.id.iv_down_year).performClick();
		assertEquals(0, from.getCurrentItem());
		assertEquals(1, to.getCurrentItem());
		picker.findViewById(R.id.bn_choose).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.report_email_pop_up_text), shadowOf(confirm).getMessage().toString());
		// The negative button goes on to write and share the PDF.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		File pdf = reportFile();
		assertTrue(pdf.exists());
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Two weeks, each with a symptom page and an injection page.
			assertEquals(4, doc.getNumberOfPages());
			// Page 4 is the second week's injections: 24 hour rows by 7 day columns after the hour column.
			float column = (doc.getPage(3).getMediaBox().getWidth() - 70) / 8;
			int[] cell = markedCell(images(doc.getPage(3)), R.drawable.injection_tracked, 35 + column, column, 12);
			// The Wednesday 18:05 injection lands in column 3, with 18 cells above it, which is
			// the hour-18 row.
			assertEquals(3, cell[0]);
			assertEquals(18, cell[1]);
		}
		Intent send = sharedReport();
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, streams.size());
		// The stream is a content URI from the app's FileProvider authority.
		assertEquals("com.pelletix.us.acrotracker.provider", streams.get(0).getAuthority());
		// Opening it resolves against the cleared FileProvider cache and this test's files dir.
		assertNotNull(app().getContentResolver().openInputStream(streams.get(0)));
	}
}

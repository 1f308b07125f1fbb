/*
 * Robolectric tests that run AlertsActivity by taps. The time picker is driven through its arrow
 * buttons, the confirm dialog through its buttons, and list rows through their toggle sides and a
 * long-press popup. After each step the test reads the alerts table through DataBaseHelper and the
 * host's AlarmManager shadow, so each case checks the stored row and the scheduled alarm together.
 * The reboot test follows the boot broadcast through alarm and notification to the screen the
 * notification's tap opens.
 */
package com.pelletix.acrotracker.alerts;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Alert;
import com.pelletix.acrotracker.injection.InjectionActivity;
import com.pelletix.acrotracker.utility.AlertService;
import com.pelletix.us.acrotracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts and reminders: the wheel picker, list, toggle, edit, delete, alarms, notification, reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/**
	 * Item indexes of the AM/PM wheel: 0 is AM and 1 is PM.
	 */
	private static final int AM = 0, PM = 1;

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The activity keeps the AlarmManager in a static field; each test has a new host and so a new one.
		Field f = AlertsActivity.class.getDeclaredField("alarmManager");
		f.setAccessible(true);
		// The first argument is null because the field is static.
		f.set(null, null);
	}

	@Test
	public void addListToggleEditDeleteSetOrCancelTheAlarm() {
		AlertsActivity a = open().get();
		ListView list = a.findViewById(R.id.lv_alerts);
		// With an empty table, the no-alert placeholder is visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_alert).getVisibility());
		a.findViewById(R.id.btn_add_new_alert).performClick();
		setTime(7, 30, PM);
		// Negative on the confirm dialog discards the picked time, leaving no row and no alarm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(0, new DataBaseHelper(app).getAlerts().size());
		assertAlarms(0, 0, 0);

		a.findViewById(R.id.btn_add_new_alert).performClick();
		setTime(7, 30, PM);
		// The confirm dialog shows the alert_pop_up_text message before anything is saved.
		assertEquals(a.getString(R.string.alert_pop_up_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		Alert alert = new DataBaseHelper(app).getAlerts().get(0);
		// Hour 7, minute 30 and PM are stored as zero-padded 12-hour text.
		assertEquals("07:30 PM", alert.getAlertTime());
		assertEquals("1", alert.getAlertIsActive());
		assertEquals("07:30 PM", ((TextView) row(list, 0).findViewById(R.id.tv_alert_time)).getText().toString());
		// The alarm uses the 24-hour clock: 7:30 PM is hour 19.
		assertAlarms(alert.getAlertId(), 19, 30);

		// btn_back is the row toggle's off side: it cancels the alarm and writes "0", and
		// btn_front sets both back.
		row(list, 0).findViewById(R.id.btn_back).performClick();
		assertAlarms(0, 0, 0);
		assertEquals("0", new DataBaseHelper(app).getAlerts().get(0).getAlertIsActive());
		row(list, 0).findViewById(R.id.btn_front).performClick();
		assertAlarms(alert.getAlertId(), 19, 30);
		assertEquals("1", new DataBaseHelper(app).getAlerts().get(0).getAlertIsActive());

		// Edit reopens the picker at the stored time and keeps the same id, so the alarm is
		// replaced rather than added.
		longPress(a, 0, R.id.edit);
		assertWheels(7, 30, PM);
		setTime(8, 15, AM);
		confirm();
		List<Alert> rows = new DataBaseHelper(app).getAlerts();
		assertEquals(1, rows.size());
		assertEquals(alert.getAlertId(), rows.get(0).getAlertId());
		assertEquals("08:15 AM", rows.get(0).getAlertTime());
		assertAlarms(alert.getAlertId(), 8, 15);

		// Delete removes the row and the alarm, and the placeholder shows again.
		longPress(a, 0, R.id.delete);
		assertEquals(0, new DataBaseHelper(app).getAlerts().size());
		assertAlarms(0, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_alert).getVisibility());
	}

	@Test
	public void rebootRearmsActiveRemindersWhoseNotificationOpensInjections() throws Exception {
		DataBaseHelper db = new DataBaseHelper(app);
		// The ids tell the rows apart in the alarm and in the notification; only 4101 is active.
		db.insertAlert(alert(4101, "12:00 AM", "1"));
		db.insertAlert(alert(4102, "12:00 AM", "0"));

		// A plain broadcast reaches BootReceiver through the manifest, as a real boot would.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Only the active reminder is set again; its time has passed today, so it starts tomorrow.
		List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ScheduledAlarm alarm = alarms.get(0);
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DATE, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		// Compared in whole seconds so the milliseconds between scheduling and this check do not
		// matter.
		assertEquals(midnight.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		// The alarm's intent carries the id as the AlertId extra; 0 is the default when the extra
		// is absent.
		assertEquals(4101, shadowOf(alarm.operation).getSavedIntent().getIntExtra("AlertId", 0));

		shadowOf(alarmManager()).fireAlarm(alarm);
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		// The notification is posted under the alert id, so each reminder has its own.
		Notification n = shadowOf(nm).getNotification(4101);
		assertEquals("AcroTracker", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Reminder", n.extras.getString(Notification.EXTRA_TEXT));

		// The tap intent is started as a real TabNavigationActivity to see which tab it opens.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class, tap).setup().get();
		idle();
		TabHost tabHost = tabs.findViewById(R.id.main_tabhost);
		// Tab index 1 is Injections, whose embedded content is an InjectionActivity.
		assertEquals(1, tabHost.getCurrentTab());
		View content = ((ViewGroup) tabHost.getCurrentView().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content.getContext() instanceof InjectionActivity);
	}

	/** Twelve o'clock: "12:xx PM" is noon and "12:xx AM" midnight on every path that reads the stored time. */
	@Test
	public void twelveOClockIsNoonOrMidnight() {
		AlertsActivity a = open().get();
		ListView list = a.findViewById(R.id.lv_alerts);
		a.findViewById(R.id.btn_add_new_alert).performClick();
		// Hour 12 is the last item of the hour wheel, index 11.
		setTime(12, 0, PM);
		confirm();
		Alert alert = new DataBaseHelper(app).getAlerts().get(0);
		assertEquals("12:00 PM", alert.getAlertTime());
		// 12 PM maps to hour 12, not 24.
		assertAlarms(alert.getAlertId(), 12, 0);

		row(list, 0).findViewById(R.id.btn_back).performClick();
		// Toggling off and on reads the stored text again, a second path that must parse 12 PM as
		// noon.
		row(list, 0).findViewById(R.id.btn_front).performClick();
		assertAlarms(alert.getAlertId(), 12, 0);

		longPress(a, 0, R.id.edit);
		assertWheels(12, 0, PM);
		setTime(12, 5, AM);
		confirm();
		assertEquals("12:05 AM", new DataBaseHelper(app).getAlerts().get(0).getAlertTime());
		// 12:05 AM maps to hour 0, minute 5.
		assertAlarms(alert.getAlertId(), 0, 5);
	}

	/** A reminder added on another Alerts screen shows when this one comes back, and long-press acts on the row shown. */
	@Test
	public void listIsReloadedOnReturn() {
		ActivityController<AlertsActivity> first = open();
		// The menu's Alerts entry starts a second AlertsActivity; the first is then paused and
		// stopped, as if covered by it.
		shadowOf(first.get()).clickMenuItem(R.id.menu_alerts);
		Intent again = shadowOf(first.get()).getNextStartedActivity();
		first.pause().stop();
		AlertsActivity second = Robolectric.buildActivity(AlertsActivity.class, again).setup().get();
		second.findViewById(R.id.btn_add_new_alert).performClick();
		setTime(6, 45, AM);
		confirm();
		second.finish();
		// The first screen must reload from the table when it comes back, or its list stays empty.
		first.restart().start().resume();

		ListView list = first.get().findViewById(R.id.lv_alerts);
		idle();
		assertEquals(1, list.getCount());
		assertEquals("06:45 AM", ((TextView) row(list, 0).findViewById(R.id.tv_alert_time)).getText().toString());
		// Delete acts on the row now shown, so the newly loaded reminder is the one removed.
		longPress(first.get(), 0, R.id.delete);
		assertEquals(0, new DataBaseHelper(app).getAlerts().size());
		assertAlarms(0, 0, 0);
	}

	/** DataBaseHelper's alert rows: insert, update by id, remove by id, and the active-only query. */
	@Test
	public void alertQueries() {
		DataBaseHelper db = new DataBaseHelper(app);
		db.insertAlert(alert(1, "07:00 AM", "1"));
		db.insertAlert(alert(2, "08:00 AM", "0"));
		db.insertAlert(alert(3, "09:00 PM", "1"));
		// Updates match by id, so row 3 takes the new time and flag.
		db.updateAlert(alert(3, "09:30 PM", "0"));
		// Removal also matches by id, so time and flag may be null.
		db.removeAlert(alert(1, null, null));

		// The two remaining rows, compared through Alert.toString and List's bracketed,
		// comma-joined form.
		assertEquals("[Alert [alertId=2, alertTime=08:00 AM, alertIsActive=0], "
				+ "Alert [alertId=3, alertTime=09:30 PM, alertIsActive=0]]", db.getAlerts().toString());
		// Both remaining rows are inactive, so the active-only query is empty.
		assertEquals(0, db.getAllActiveAlerts().size());
		db.updateAlert(alert(2, "08:00 AM", "1"));
		assertEquals("[Alert [alertId=2, alertTime=08:00 AM, alertIsActive=1]]", db.getAllActiveAlerts().toString());
	}

	private ActivityController<AlertsActivity> open() {
		ActivityController<AlertsActivity> c = Robolectric.buildActivity(AlertsActivity.class,
				new Intent(app, AlertsActivity.class)).setup();
		idle();
		return c;
	}

	/** Turns the wheels of the open time picker with its arrows, then taps its button. */
	private void setTime(int hour, int minute, int ampm) {
		Dialog picker = ShadowDialog.getLatestDialog();
		// The hour wheel starts at 1 on index 0, so hour 7 is index 6.
		turn(picker, R.id.hour, R.id.iv_hour_up, R.id.iv_hour_down, hour - 1);
		turn(picker, R.id.mins, R.id.iv_mins_up, R.id.iv_mins_down, minute);
		turn(picker, R.id.ampm, R.id.iv_ampm_up, R.id.iv_ampm_down, ampm);
		// bn_choose closes the picker; the confirm dialog read by confirm() follows it.
		picker.findViewById(R.id.bn_choose).performClick();
	}

	private static void turn(Dialog picker, int wheelId, int upId, int downId, int index) {
		WheelView wheel = picker.findViewById(wheelId);
		// Taps down while below the target and up while above, one item per tap; e.g. from index 0
		// to 6 it taps down six times. Each tap must move the wheel, or this loop never ends.
		while (wheel.getCurrentItem() != index) {
			picker.findViewById(wheel.getCurrentItem() < index ? downId : upId).performClick();
		}
	}

	private static void assertWheels(int hour, int minute, int ampm) {
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(hour - 1, ((WheelView) picker.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(minute, ((WheelView) picker.findViewById(R.id.mins)).getCurrentItem());
		assertEquals(ampm, ((WheelView) picker.findViewById(R.id.ampm)).getCurrentItem());
	}

	private void confirm() {
		// Positive saves the picked time; the idle then lets the list and the alarm update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static View row(ListView list, int position) {
		// Idle first so the adapter has laid out its rows; getChildAt counts only visible rows,
		// which match positions while the list is scrolled to the top.
		idle();
		return list.getChildAt(position);
	}

	private static void longPress(AlertsActivity a, int position, int itemId) {
		ListView list = a.findViewById(R.id.lv_alerts);
		// The listener is called directly instead of through a touch, with the position doubling
		// as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		// Runs the chosen entry of the popup that the long press just showed, by its id.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
		idle();
	}

	/**
	 * With id 0: no alarm is set. Otherwise exactly one: a daily RTC alarm at the next hour:minute to
	 * come (tomorrow once today's has passed) that broadcasts to AlertService with the alert id.
	 */
	private ScheduledAlarm assertAlarms(int alertId, int hourOfDay, int minute) {
		List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		// Id 0 therefore means no alarm, and no test alert uses it.
		assertEquals(alertId == 0 ? 0 : 1, alarms.size());
		if (alertId == 0) {
			return null;
		}
		ScheduledAlarm alarm = alarms.get(0);
		// A plain RTC alarm repeating every INTERVAL_DAY.
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hourOfDay);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		// Next occurrence: e.g. at 20:00, 19:30 moves to tomorrow's 19:30, while 21:00 stays
		// today.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DATE, 1);
		}
		assertEquals(next.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The alarm reaches AlertService through an explicit component.
		assertEquals(AlertService.class.getName(), fired.getComponent().getClassName());
		assertEquals(alertId, fired.getIntExtra("AlertId", 0));
		return alarm;
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(AlarmManager.class);
	}

	private static Alert alert(int id, String time, String active) {
		Alert alert = new Alert();
		alert.setAlertId(id);
		alert.setAlertTime(time);
		alert.setAlertIsActive(active);
		return alert;
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

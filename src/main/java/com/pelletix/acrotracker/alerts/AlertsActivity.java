/*
 * Lists the saved daily reminder alerts and lets the user add, edit, delete and switch them on or
 * off. Each active alert is scheduled as a repeating AlarmManager broadcast to AlertService. After
 * every schedule or cancel, the activity reloads alertsList from the database and hands it to the
 * adapter. Alert times travel as text such as "08:01 PM": pad builds that text, and it is parsed
 * again whenever an alarm is set. Adding or editing opens a wheel dialog, then a confirmation
 * dialog whose OK button uses isEditingAlert to choose create or update, and a static entry point
 * schedules the stored alerts again after a reboot.
 */
package com.pelletix.acrotracker.alerts;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.TrackingHelper.LinkName;
import com.pelletix.acrotracker.TrackingHelper.PageName;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Alert;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AlertService;
import com.pelletix.acrotracker.utility.AlertsListAdapter;
import com.pelletix.acrotracker.utility.ToggleListener;
import com.pelletix.us.acrotracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Also serves as the ToggleListener of the list rows, so switching a row's toggle schedules or
 * cancels that alert's alarm.
 */
public class AlertsActivity extends MyActivity implements OnClickListener, ToggleListener {
	
	/**
	 * Shown by the list view in place of the rows while the adapter has no alerts.
	 */
	private LinearLayout llNoAlert;
	
	private TextView tvPrescribingInformation;
	private TextView tvImportantSafetyInfo;
	
	private ListView lvAlertsList;
	private Button btnAddNewAlert;
	
	private AlertsListAdapter alertsListAdapter;	
	/**
	 * Static so the reboot path, which has no activity instance, uses the same lazily fetched
	 * system service; each method that uses it first fetches it if it is still null.
	 */
	private static AlarmManager alarmManager;
	private static final String ALARM_ACTION_NAME = "com.bytefoundry.broadcast.ALARM";
	/**
	 * The three wheels of the time dialog; they are reassigned each time the dialog is built and
	 * read back by createAlert and updateAlert after the user confirms.
	 */
	private WheelView mins, hours, ampm;
	/**
	 * Hour items run 1 to 12 and minute items 0 to 59, so the selected index is the hour minus one
	 * and the minute itself.
	 */
	private NumericWheelAdapter minAdapter, hourAdapter;
	private ArrayWheelAdapter<String> ampmAdapter; 
	/**
	 * Set true only when Edit is chosen on a row, and cleared by Add, Cancel or the OK path of an
	 * update; showAlert reads it to choose between updateAlert and createAlert.
	 */
	private boolean isEditingAlert;
	/**
	 * The alert picked for editing; updateAlert changes and saves this same object.
	 */
	private Alert alertToEdit;
	/**
	 * Rows shown by the adapter; long-press positions index into it, and a fresh database read
	 * replaces it after each schedule or cancel.
	 */
	private ArrayList<Alert> alertsList;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features must be set before any content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.alerts);
	    
	    tvPrescribingInformation = findViewById(R.id.tv_prescribing_info);
	    tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);
	    llNoAlert = findViewById(R.id.ll_no_alert);	   
	    
	    tvPrescribingInformation.setOnClickListener(this);
	    tvImportantSafetyInfo.setOnClickListener(this);
	    
	    lvAlertsList = findViewById(R.id.lv_alerts);
	    // A long press opens a popup built from the alerts menu and passes the row position on to
	    // menuItemClicked.
	    lvAlertsList.setOnItemLongClickListener(new OnItemLongClickListener() {
	    	
	    	public boolean onItemLongClick(android.widget.AdapterView<?> adapter, View view, final int position, long id) {
	    		PopupMenu popup = new PopupMenu(AlertsActivity.this, view);
	    	    MenuInflater inflater = popup.getMenuInflater();
	    	    inflater.inflate(R.menu.alerts_menu, popup.getMenu());
	    	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {		        
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return menuItemClicked(item, position);						
					}
				});	      
	    	    popup.show();
	    	    // Returning true consumes the long press, so no ordinary click follows it.
	    	    return true;
            }
		});
	    
	    btnAddNewAlert = findViewById(R.id.btn_add_new_alert);
	    btnAddNewAlert.setOnClickListener(this);
	    
	    isEditingAlert = false;
	    
	    TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.AlertsMain));
		AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.AlertsMain), null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The empty view is bound before the adapter is set, so an empty database shows the
		// no-alert layout at once.
		lvAlertsList.setEmptyView(llNoAlert);
		refreshAdapter();
	}
	
	/**
	 * refresh adapter
	 */
	private void refreshAdapter() {
		// The alert list is reloaded from the database on every resume. The adapter is only built
		// the first time; later it is handed the reloaded list.
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
		alertsList = dataBaseHelper.getAlerts();
		
		if (alertsListAdapter == null) {
			alertsListAdapter = new AlertsListAdapter(this, alertsList);
		}
		alertsListAdapter.refreshAdapterDataSet(alertsList);
		
		lvAlertsList.setAdapter(alertsListAdapter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onClick(View v) {
		
		// Views are compared by identity against the fields set in onCreate; any other view is
		// ignored.
		if (v.equals(tvPrescribingInformation)) {
			
			TrackingHelper.trackProp(PageName.Footer, LinkName.PrescribingInformation);
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
			startActivity(it);
			
		} else if (v.equals(tvImportantSafetyInfo)) {
			
			Intent intent = new Intent(this, ImportantSafetyInfoActivity.class);
			startActivity(intent);
			
		} else if (v.equals(btnAddNewAlert)) {
			
			// Cleared so that confirming after Add always creates a new alert, even if an earlier
			// edit dialog was dismissed without a choice.
			isEditingAlert = false;
			addNewAlert();
		}
	}
	
	/**
	 * to know which menu item is tapped
	 * @param item      tapped menu item
	 * @param position  position of the long-pressed alert
	 * @return true if the item was handled
	 */
	private boolean menuItemClicked(MenuItem item, final int position) {
		
		// Returning true for Edit and Delete tells the popup the item was handled; any other item
		// returns false.
		switch (item.getItemId()) {
			case R.id.edit:
				
				// position is the long-pressed row, which matches alertsList as long as the
				// adapter shows that same list.
				alertToEdit = alertsList.get(position);
				
				if(alertToEdit != null) {
					isEditingAlert = true;
					editAlert();
				} else {
					isEditingAlert = false;
					Toast.makeText(this, "Please select the alert", Toast.LENGTH_LONG).show();
				}				
				return true;
				
			case R.id.delete:
				
				// disableAlert cancels the alarm and marks the alert inactive before the row is
				// removed, so no scheduled broadcast remains for it.
				Alert alert = alertsList.get(position);				
				disableAlert(alert);
								
				DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
				// alertsList here is the list disableAlert just reloaded from the database, so the
				// same position is applied to the new list; this relies on getAlerts returning
				// alerts in a stable order.
				dataBaseHelper.removeAlert(alertsList.get(position));
				alertsList.remove(position);	
				
				alertsListAdapter.refreshAdapterDataSet(alertsList);
				alertsListAdapter.notifyDataSetChanged();
				
				return true;
		}
		
		return false;
	}
	
	/**
	 * edit alert
	 */
	private void editAlert() {
		
		// Turns the stored text back into a time for the wheels. For "08:01 PM", the split on the
		// space gives "08:01" and "PM", so isAM is false, and the split on the colon gives hour 8
		// and minute 1. The calendar is then set to HOUR 8, MINUTE 1 and PM, and its millis seed
		// the dialog.
		String timeWithAMPM = alertToEdit.getAlertTime();
		//----08:01 PM
		String[] timeParts = timeWithAMPM.split(" ");
		// 08:01
		Log.d("----editAlert", " timeWithAMPM : " + timeParts[0]);
		// PM
		Log.d("----editAlert", " timeWithAMPM : " + timeParts[1]);
		
		boolean isAM = timeParts[1].equalsIgnoreCase("AM") ? true : false;
		
		String timeInHoursMins = timeParts[0];
		//----08:01
		String[] hourMinParts = timeInHoursMins.split(":");		
		int hours = Integer.parseInt(hourMinParts[0]);
		int mins = Integer.parseInt(hourMinParts[1]);
		
		Log.d("----editAlert", " timeInHoursMins : " + hours);
		Log.d("----editAlert", " timeInHoursMins : " + mins);
		
		Calendar cal = Calendar.getInstance();
		// HOUR holds 0 to 11, so a stored 12 becomes 0; with AM_PM this gives noon for "12:.. PM"
		// and midnight for "12:.. AM".
		cal.set(Calendar.HOUR, hours % 12); 
		cal.set(Calendar.MINUTE, mins);
		cal.set(Calendar.SECOND, 0);	
		if(isAM) {						//Calendar.AM				
			cal.set(Calendar.AM_PM, Calendar.AM);
		} else {						//Calendar.PM
			cal.set(Calendar.AM_PM, Calendar.PM);
		}
		
		initialiseTimePickerWheel(cal.getTimeInMillis());
	}
	
	/**
	 * add a new alert
	 */
	private void addNewAlert() {
		// A new alert starts the wheels at the current time of day.
		initialiseTimePickerWheel(System.currentTimeMillis());
	}
	
	
	/**
	 * initialise time picker dialog
	 * @param alertTime
	 */
	private void initialiseTimePickerWheel(final long alertTime) {
		
		// Builds and shows the picker dialog without saving anything; its choose button only leads
		// on to the confirmation dialog.
		final Dialog dialog = new Dialog(this);
		// The no-title feature is requested before setContentView, the same ordering rule as for
		// the activity window.
		Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_time2_layout);		
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		
		hours = dialog.findViewById(R.id.hour);
		hourAdapter = new NumericWheelAdapter(this,1, 12, "%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);
		
		mins = dialog.findViewById(R.id.mins);
		minAdapter = new NumericWheelAdapter(this, 00,59, "%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minAdapter);
        mins.setCyclic(true);       
        
        ampm = dialog.findViewById(R.id.ampm);
        ampmAdapter = new ArrayWheelAdapter<String>(this, new String[] {"AM", "PM"});
        ampmAdapter.setItemResource(R.layout.wheel_text_item);
        ampmAdapter.setItemTextResource(R.id.text);
        ampm.setViewAdapter(ampmAdapter);        
		
        // Only the hour, minute and AM/PM fields of alertTime place the wheels; the date part is
        // ignored.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTimeInMillis(alertTime);
        hours.setCurrentItem(calendar.get(Calendar.HOUR) - 1);
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));
        // Calendar.AM is 0 and Calendar.PM is 1, which matches the order of the "AM" and "PM"
        // items.
        ampm.setCurrentItem(calendar.get(Calendar.AM_PM));
        
        OnWheelChangedListener hoursListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		OnWheelChangedListener minsListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		hours.addChangingListener(hoursListener);
        mins.addChangingListener(minsListener);
        
		dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {}
        });

        dialog.show();
        
        // These listeners are attached after show(). The up arrows step to the previous item and
        // stop at the first one, while the down arrows step to the next item.
        dialog.findViewById(R.id.iv_hour_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(hours.getCurrentItem() > 0) {
					hours.setCurrentItem(hours.getCurrentItem() - 1, true);
				}
			}
		});
        
        dialog.findViewById(R.id.iv_mins_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				if(mins.getCurrentItem() > 0) {
					mins.setCurrentItem(mins.getCurrentItem() - 1, true);
				}
			}
		});
        
        dialog.findViewById(R.id.iv_ampm_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(ampm.getCurrentItem() > 0) {
					ampm.setCurrentItem(ampm.getCurrentItem() - 1, true);
				}
			}
		});
        
        dialog.findViewById(R.id.iv_hour_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hours.setCurrentItem(hours.getCurrentItem() + 1, true);
			}
		});
        
        dialog.findViewById(R.id.iv_mins_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mins.setCurrentItem(mins.getCurrentItem() + 1, true);
			}
		});
        
        dialog.findViewById(R.id.iv_ampm_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ampm.setCurrentItem(ampm.getCurrentItem() + 1, true);				
			}
		});
		
		// Opens the confirmation dialog and closes the picker; the wheel fields still refer to
		// these wheels, whose positions the confirmation handlers read afterwards.
		dialog.findViewById(R.id.bn_choose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert();
				dialog.dismiss();				
			}
		});
	}
	
	/**
	 * to edit previously created alert
	 */
	private void updateAlert() {
		
		// Reads the chosen hour, minute and AM/PM back as text from the wheel adapters and parses
		// them, so hour is 1 to 12 and minute 0 to 59. For example, hour 7, minute 5 and PM are
		// stored as "07:05 PM".
		Calendar calendar = Calendar.getInstance(Locale.US);
		
		int hour = Integer.parseInt(hourAdapter.getItemText(hours.getCurrentItem()) + "");		
		calendar.set(Calendar.AM_PM, Calendar.PM);		
		boolean isAM = ampmAdapter.getItemText(ampm.getCurrentItem()).toString().equalsIgnoreCase("AM") ? true : false;		
		int minute = Integer.parseInt(minAdapter.getItemText(mins.getCurrentItem()) + "");
		
		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, minute);

		String alertTime = pad(hour) + ":" + pad(minute) + " " + (isAM ? "AM" : "PM");
		
		alertToEdit.setAlertId(alertToEdit.getAlertId());
		// An edited alert is saved as active and scheduled again, even if it was switched off
		// before.
		alertToEdit.setAlertIsActive("1");
		alertToEdit.setAlertTime(alertTime);		
		
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
		dataBaseHelper.updateAlert(alertToEdit);
		
		// The request code is the unchanged alert id, so with FLAG_UPDATE_CURRENT the new alarm
		// takes the place of the old one for this alert.
		enableAlert(alertToEdit, hour, minute, isAM);			
	}
	
	/**
	 * create new alert
	 */
	private void createAlert() {
		
		// Reads the wheels the same way as updateAlert, but builds a fresh Alert with a new id,
		// inserts it and schedules it.
		Calendar calendar = Calendar.getInstance(Locale.US);
		int hour = Integer.parseInt(hourAdapter.getItemText(hours.getCurrentItem()) + "");
		calendar.set(Calendar.AM_PM, Calendar.PM);
		boolean isAM = ampmAdapter.getItemText(ampm.getCurrentItem()).toString().equalsIgnoreCase("AM") ? true : false;
		int minute = Integer.parseInt(minAdapter.getItemText(mins.getCurrentItem()) + "");

		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, minute);
		
		// alert id is taken from digits of the current time in millis
		String id = Calendar.getInstance().getTimeInMillis() + "";		
		// Takes the six digits that end one before the last digit of the current time in millis;
		// for a value ending in 1234567 the id is 123456. The id also serves as the PendingIntent
		// request code, which keeps the alarms of different alerts apart.
		int alertId = Integer.valueOf(id.substring(id.length() - 7, id.length() - 1));
		
		String alertTime = this.pad(hour) + ":" + this.pad(minute) + " " + (isAM ? "AM" : "PM");
		
		Alert alert = new Alert();
		alert.setAlertId(alertId);
		alert.setAlertIsActive("1");
		alert.setAlertTime(alertTime);
		
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());	
		dataBaseHelper.insertAlert(alert);
				
		// enableAlert reloads alertsList from the database right after this, so the read replaces
		// this local add.
		alertsList.add(alert);
				
		enableAlert(alert, hour, minute, isAM);			
	}
	
	/**
	 * to pad 0 before a single digit in time.
	 * @param c  single digit time in int
	 * @return   padded time in string
	 */
	private String pad(int c) {		
		// Values 0 to 9 gain a leading zero, so 5 gives "05" and 12 stays "12"; this keeps the
		// "hh:mm" shape that the parsers split.
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * confirmation dialog before adding a time to alert set
	 */
	private void showAlert() {
		
		// OK commits the wheel values as a create or an update; Cancel leaves the database
		// unchanged and clears the edit flag.
		AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		ad.setMessage(getApplicationContext().getResources().getString(R.string.alert_pop_up_text));
		
		ad.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
								
				if(isEditingAlert) {
					updateAlert();
					isEditingAlert = false;
				} else {
					createAlert();
				}
			}
		});
		
		ad.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {						
				isEditingAlert = false;
				dialog.cancel();
			}
		});
		
		ad.show();
	}
	
	/**
	 * enableAlert when toggle button is switched on
	 * @param alert
	 */
	private void enableAlert(Alert alert) {
		
		// Parses the stored text without splitting on the space first. For "08:01 PM", the colon
		// split gives "08" and "01 PM"; dropping the last three characters leaves minute "01", and
		// the PM suffix adds 12 to give 20.
		String alertTime[] = alert.getAlertTime().split(":");		
		int hours = Integer.valueOf(alertTime[0]);
		int mins = Integer.valueOf(alertTime[1].substring(0, alertTime[1].length() - 3));
		
		if(alertTime[1].endsWith("PM")) {
			hours += 12;
		}
		
		if(alarmManager == null){
 			alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
 		}
		
		Intent intent = new Intent(AlertsActivity.this, AlertService.class);
		intent.putExtra("AlertId", alert.getAlertId());	
		intent.putExtra("title", "AcroTracker");
		intent.putExtra("msg", "Reminder");
		
		PendingIntent pintent = PendingIntent.getBroadcast(this, alert.getAlertId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		try{
			Calendar calendar = Calendar.getInstance();
			// The 12 added for PM is taken back off here, because HOUR holds 0 to 11 and AM_PM
			// carries the half. So 20 % 12 gives 8 with PM, and "12:30 PM" gives 24 % 12 = 0 with
			// PM, which is 12:30 noon.
			calendar.set(Calendar.HOUR, hours  % 12);
			calendar.set(Calendar.MINUTE, mins);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.AM_PM, alertTime[1].endsWith("PM") ? Calendar.PM : Calendar.AM);
			// A time that has already passed today starts tomorrow, or the alarm would fire at once.
			if(calendar.getTimeInMillis() <= System.currentTimeMillis()) {
				calendar.add(Calendar.DATE, 1);
			}
			
			// RTC fires at wall-clock time without waking the device, and the alarm repeats every
			// INTERVAL_DAY from its first trigger.
			alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pintent);
			alert.setAlertIsActive("1");
			
			DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
			dataBaseHelper.updateAlert(alert);	
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// The list is read again from the database so the rows show the saved active flag.
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
		alertsList = dataBaseHelper.getAlerts();
		
		alertsListAdapter.refreshAdapterDataSet(alertsList);
		alertsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * disableAlert when toggle button change state and
	 * on delete    also
	 * @param alert
	 */
	private void disableAlert(Alert alert) {
		
		// The intent is built as it is when scheduling, with the alert id as request code, so
		// getBroadcast returns a matching PendingIntent and cancel removes that alarm. The extras
		// play no part in this match.
		Intent intent = new Intent(AlertsActivity.this, AlertService.class);
		intent.putExtra("AlertId", alert.getAlertId());	
		intent.putExtra("title", "AcroTracker");
		intent.putExtra("msg", "Reminder");
		
		if(alarmManager == null){
 			alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
 		}
		
		PendingIntent pintent = PendingIntent.getBroadcast(this, alert.getAlertId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pintent);
		
		// The inactive flag is saved before the reload below, so the list read back carries it.
		alert.setAlertIsActive("0");		
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
		dataBaseHelper.updateAlert(alert);
		
		alertsList = dataBaseHelper.getAlerts();
		
		alertsListAdapter.refreshAdapterDataSet(alertsList);
		alertsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void toggleListener(View view, boolean isOn) {
		
		// The toggled view's tag must hold the Alert that the row shows.
		Alert alert = (Alert) view.getTag(); 
		if(isOn) {
			enableAlert(alert);
		} else {
			disableAlert(alert);
		}		
	}
	
	/**
	 * schedule the daily alarm of an alert at the given time
	 * @param alert
	 * @param hours  hour on the 12-hour clock
	 * @param mins
	 * @param isAM
	 */
	private void enableAlert(Alert alert, int hours, int mins, boolean isAM) {
		
		// Takes the time already split into a 12-hour hour, a minute and a half of the day, as
		// read from the wheels. Otherwise it schedules, saves and reloads in the same way as
		// enableAlert(Alert).
		if(alarmManager == null){
 			alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
 		}
		
		Intent intent = new Intent(AlertsActivity.this, AlertService.class);
		intent.putExtra("AlertId", alert.getAlertId());	
		intent.putExtra("title", "AcroTracker");
		intent.putExtra("msg", "Reminder");
		
		PendingIntent pintent = PendingIntent.getBroadcast(this, alert.getAlertId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		try{
			Calendar calendar = Calendar.getInstance();
			// hours is 1 to 12 here, so % 12 maps 12 to 0, and AM_PM below makes that noon or
			// midnight.
			calendar.set(Calendar.HOUR, hours % 12);
			calendar.set(Calendar.MINUTE, mins);
			calendar.set(Calendar.SECOND, 0);
			
			if(isAM) {						//Calendar.AM				
				calendar.set(Calendar.AM_PM, Calendar.AM);
			} else {						//Calendar.PM
				calendar.set(Calendar.AM_PM, Calendar.PM);
			}
			// A time that has already passed today starts tomorrow, or the alarm would fire at once.
			if(calendar.getTimeInMillis() <= System.currentTimeMillis()) {
				calendar.add(Calendar.DATE, 1);
			}
			
			alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pintent);
			alert.setAlertIsActive("1");
			
			DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
			dataBaseHelper.updateAlert(alert);	
		} catch(Exception e){
			e.printStackTrace();
		}
		
		DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
		alertsList = dataBaseHelper.getAlerts();
		
		alertsListAdapter.refreshAdapterDataSet(alertsList);
		alertsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * setreminderreboot after reboot
	 * @param mContext
	 * 
	 */
	public static void setreminderreboot(Context mContext){
		
		// Static so it can run from a context that is not this activity. Alarms set with
		// AlarmManager do not survive a reboot, so each alert returned by getAllActiveAlerts is
		// parsed and scheduled again.
		DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
		ArrayList<Alert> activeAlerts = dataBaseHelper.getAllActiveAlerts();
		
		for( int i =0; i < activeAlerts.size(); i++) {
			Alert alert = activeAlerts.get(i);
					
			String timeWithAMPM = alert.getAlertTime();
			//08:01 PM
			String[] timeParts = timeWithAMPM.split(" ");
			//08:01
			Log.d("setreminderreboot", "----timeWithAMPM : " + timeParts[0]);
			//PM
			Log.d("setreminderreboot", "----timeWithAMPM : " + timeParts[1]);
			
			boolean isAM = timeParts[1].equalsIgnoreCase("AM") ? true : false;
			
			String timeInHoursMins = timeParts[0];
			// 08:01
			String[] hourMinParts = timeInHoursMins.split(":");		
			int hours = Integer.parseInt(hourMinParts[0]);
			int mins = Integer.parseInt(hourMinParts[1]);
			
			Log.d("setreminderreboot", "----timeInHoursMins : " + hours);
			Log.d("setreminderreboot", "----timeInHoursMins : " + mins);
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR, hours); 
			cal.set(Calendar.MINUTE, mins);
			cal.set(Calendar.SECOND, 0);	
			if(isAM) {						//Calendar.AM				
				cal.set(Calendar.AM_PM, Calendar.AM);
			} else {						//Calendar.PM
				cal.set(Calendar.AM_PM, Calendar.PM);
			}
			
			// Only hours, mins and isAM are passed on; setRebootAlarms builds its own calendar
			// from them.
			setRebootAlarms(mContext, alert, hours, mins, isAM);
		}
	}
	
	/**
	 * Schedules the same way as enableAlert, but takes the Context as a parameter and does not
	 * write to the database.
	 */
	private static void setRebootAlarms(Context mContext, Alert alert, int hours, int mins, boolean isAM){
		
		if(alarmManager == null){
 			alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
 		}
		
		Intent intent = new Intent(mContext, AlertService.class);
		intent.putExtra("AlertId", alert.getAlertId());	
		intent.putExtra("title", "AcroTracker");
		intent.putExtra("msg", "Reminder");
		
		// Uses the same request code and intent as the activity, so a later cancel from
		// disableAlert finds this alarm.
		PendingIntent pintent = PendingIntent.getBroadcast(mContext, alert.getAlertId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		try{
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR, hours % 12);
			calendar.set(Calendar.MINUTE, mins);
			calendar.set(Calendar.SECOND, 0);
			if(isAM) {						//Calendar.AM				
				calendar.set(Calendar.AM_PM, Calendar.AM);
			} else {						//Calendar.PM
				calendar.set(Calendar.AM_PM, Calendar.PM);
			}
			long currTime = System.currentTimeMillis();
			long alarmTime = calendar.getTimeInMillis();
			// an alarm whose time has already passed today starts tomorrow
			if(alarmTime <= currTime ) {
				calendar.add(Calendar.DATE, 1);
			}
			alarmManager.setRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pintent);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The items of this menu are handled in onOptionsItemSelected below.
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
			case R.id.menu_ISI: {
				TrackingHelper.trackProp(PageName.Footer, LinkName.ImportantSafetyInfo);
				Intent isiIntent = new Intent(AlertsActivity.this, ImportantSafetyInfoActivity.class);
				startActivity(isiIntent);
				return true;
			}
			
			case R.id.menu_PSI: {
				TrackingHelper.trackProp(PageName.Footer, LinkName.PrescribingInformation);
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
				startActivity(it);
				return true;
			}
			
			case R.id.menu_alerts: {
				// Starts another instance of this same activity on top of the current one.
				Intent alertsIntent = new Intent(AlertsActivity.this, AlertsActivity.class);
				startActivity(alertsIntent);
				return true;
			}
			
			case R.id.menu_utilities: {
				TrackingHelper.trackProp(PageName.Header, LinkName.Tools);
				Intent utilititesIntent = new Intent(AlertsActivity.this, UtilitiesActivity.class);
				startActivity(utilititesIntent);
				return true;
			}
			default:
				// Any other item is handed to the base class.
				return super.onOptionsItemSelected(item);
		}
	}
	
}

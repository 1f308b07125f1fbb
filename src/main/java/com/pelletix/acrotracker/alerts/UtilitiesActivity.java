/*
 * Settings screen that turns a passcode lock on or off, opens passcode changing, and opens the
 * Tell a Friend screen. The on/off flag lives in shared preferences through AppUtils, while the
 * passcode itself is read from the database by getSavedPassward. Turning the lock on with no
 * stored passcode shows a dialog that sends the user to PasscodeActivity to create one instead of
 * saving the flag. onResume reapplies the stored flag to the toggle and the change-passcode row on
 * every resume, so the screen reflects whatever PasscodeActivity saved. onClick and toggleListener
 * run the same enable/disable steps.
 */
package com.pelletix.acrotracker.alerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.TrackingHelper.LinkName;
import com.pelletix.acrotracker.TrackingHelper.PageName;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.authentication.PasscodeActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.CustomToggleButton;
import com.pelletix.acrotracker.utility.ToggleListener;
import com.pelletix.us.acrotracker.R;

public class UtilitiesActivity extends MyActivity implements View.OnClickListener,
		ToggleListener {

	private CustomToggleButton ctbPasscodeLockOn;
	/**
	 * Visible and clickable only while the lock flag is on; its listener is attached and removed
	 * together with its visibility.
	 */
	private RelativeLayout rlChangePasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.utilities);

		TrackingHelper.trackScreenViewInfo(this,
				getResources().getString(R.string.ResourcesUtilities));

		AdobeUtil.getInstance().trackStates(this,
				getResources().getString(R.string.ResourcesUtilities), null);

		ctbPasscodeLockOn = findViewById(R.id.tb_passcode_on);
		ctbPasscodeLockOn.inflateLayout(this);
		// Starts unchecked; the real state is applied in onResume, which runs after onCreate.
		ctbPasscodeLockOn.toggle(false);
		rlChangePasscode = findViewById(R.id.rl_change_pass_lock);

		RelativeLayout rlTellAFriend = findViewById(R.id.rl_tell_a_friend);

		ctbPasscodeLockOn.setOnClickListener(this);
		rlTellAFriend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tb_passcode_on:
				if (ctbPasscodeLockOn.isChecked()) {
					// "-1" means no passcode row exists, so the flag is not saved and the dialog
					// offers to create one.
					if (getSavedPassward().equalsIgnoreCase("-1")) {
						showAlert();
					} else {
						AppUtils
								.savePasscodeStatusToSharedPrefrence(this, true);
						rlChangePasscode.setOnClickListener(this);
						rlChangePasscode.setVisibility(View.VISIBLE);

					}
				} else {
					AppUtils.savePasscodeStatusToSharedPrefrence(this, false);
					rlChangePasscode.setOnClickListener(null);
					rlChangePasscode.setVisibility(View.INVISIBLE);
				}
				break;
	
			case R.id.rl_change_pass_lock:
				// The extras select change mode: set and reset are false, change is true.
				Intent i = new Intent(this, PasscodeActivity.class);
				i.putExtra("setpasscode", false);
				i.putExtra("resetpasscode", false);
				i.putExtra("changepasscode", true);
				startActivity(i);
				break;
	
			case R.id.rl_tell_a_friend:
				Intent intent = new Intent(this, TellAFriend.class);
				startActivity(intent);
				break;
		}
	}

	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog));
		// Not cancelable, so the user must pick OK or CANCEL. OK opens PasscodeActivity in set
		// mode with fromActivity "utility"; neither button writes the preference.
		builder.setMessage(getResources().getString(R.string.PassCodeAlert))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(UtilitiesActivity.this,
								PasscodeActivity.class);
						i.putExtra("setpasscode", true);
						i.putExtra("resetpasscode", false);
						i.putExtra("changepasscode", false);
						i.putExtra("fromActivity", "utility");
						startActivity(i);
						dialog.cancel();
					}
				})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// No passcode exists and the flag was not saved, so the toggle is
								// unchecked again to match.
								ctbPasscodeLockOn.toggle(false);
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the database, walks every row of the passcode cursor and keeps the last passcodedb
	 * value, closing the cursor and database before returning; example: one row "1234" gives
	 * "1234", no rows give "-1".
	 */
	private String getSavedPassward() {
		DataBaseHelper dataBaseHelper = new DataBaseHelper(
				getApplicationContext());
		dataBaseHelper.open();
		Cursor cursor = dataBaseHelper.getPassCode();
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// "-1" is returned.
		cursor.moveToFirst();
		String passcode = "-1";
		while (!cursor.isAfterLast()) {
			passcode = cursor.getString(cursor
					.getColumnIndex("passcodedb"));
			cursor.moveToNext();
		}
		cursor.close();
		dataBaseHelper.close();
		return passcode;
	}

	@Override
	protected void onResume() {
		// Runs on each resume, including the return from PasscodeActivity, so a passcode set there
		// shows the lock as on.
		if (AppUtils.getPasscodeStatusFromSharedPrefrence(this)) {
			ctbPasscodeLockOn.toggle(true);
			rlChangePasscode.setOnClickListener(this);
			rlChangePasscode.setVisibility(View.VISIBLE);
		} else {
			ctbPasscodeLockOn.toggle(false);
			rlChangePasscode.setOnClickListener(null);
			rlChangePasscode.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	@Override
	public void toggleListener(View v, boolean isChecked) {
		if (isChecked) {
			if (getSavedPassward().equalsIgnoreCase("-1")) {
				showAlert();
			} else {
				AppUtils.savePasscodeStatusToSharedPrefrence(this, true);
				rlChangePasscode.setOnClickListener(this);
				rlChangePasscode.setVisibility(View.VISIBLE);

			}
		} else {
			AppUtils.savePasscodeStatusToSharedPrefrence(this, false);
			rlChangePasscode.setOnClickListener(null);
			rlChangePasscode.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * Inflates the Action Bar menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Same routing as the Tell a Friend menu; menu_utilities starts another instance of this
		// screen on top of the current one.
		switch (item.getItemId()) {
			case R.id.menu_ISI:
				TrackingHelper.trackProp(PageName.Footer,
						LinkName.ImportantSafetyInfo);
				intent = new Intent(this, ImportantSafetyInfoActivity.class);
				startActivity(intent);
				return true;

			case R.id.menu_PSI:
				TrackingHelper.trackProp(PageName.Footer,
						LinkName.PrescribingInformation);
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
				startActivity(intent);
				return true;

			case R.id.menu_alerts:
				intent = new Intent(this, AlertsActivity.class);
				startActivity(intent);
				return true;

			case R.id.menu_utilities:
				TrackingHelper.trackProp(PageName.Header,
						LinkName.Tools);
				intent = new Intent(this, UtilitiesActivity.class);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}

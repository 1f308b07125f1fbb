/*
 * Base activity that locks the app behind PassCodeCheck after time away. Leaving through the home
 * key stores a flag and a start time in shared preferences. The next resume measures the gap and
 * opens the lock screen when a passcode is enabled and either the gap is long enough or the app
 * has just launched. It also forwards permission results to a registered PermissionHandler.
 */
package com.pelletix.acrotracker.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.PermissionHandler;

public class MyActivity extends Activity {
	private PermissionHandler permissionHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    }
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		recordAppLeftTime();
	}
	
	private void recordAppLeftTime(){
		// Flag 1 marks that the user left the app; only onResume sets it back to 0.
		AppUtils.saveHomeButtonPressedStatusToSharedPrefrence(MyActivity.this,1);
		AppUtils.resetTimers();
		AppUtils.timer_start = System.currentTimeMillis();
		AppUtils.saveStartTimeToSharedPrefrence(MyActivity.this,AppUtils.timer_start);
	}

		@Override
		protected void onResume() {
			super.onResume();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if(AppUtils.getHomeButtonPressedStatusSharedPrefrence(this)==1){
				AppUtils.saveHomeButtonPressedStatusToSharedPrefrence(this,0);
				AppUtils.timer_start = AppUtils.getStartTimeFromSharedPrefrence(this);
				AppUtils.timer_end = System.currentTimeMillis();
				// Example: left at 1,000,000 ms and back at 1,045,000 ms gives 45,000 ms, which
				// the integer division below turns into 45 seconds for the timeout test.
				AppUtils.time_Difference = AppUtils.timer_end - AppUtils.timer_start;

				// Ask for the passcode when the app was in the background for more than 10 seconds or is just launched
				if(AppUtils.getPasscodeStatusFromSharedPrefrence(this) && (AppUtils.time_Difference/1000>AppUtils.PASSCODE_TIME_OUT || AppUtils.isAppLaunch )){
					AppUtils.isAppLaunch = false;
					Intent lock = new Intent(this, PassCodeCheck.class);
					startActivity(lock);
					AppUtils.resetTimers();
				}
			}
		}
	/**
	 * Must be called before any permission result arrives, since onRequestPermissionsResult hands
	 * the result straight to the stored handler.
	 */
	public void setChildActivity(PermissionHandler activity){
		this.permissionHandler=activity;
	}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions,
				int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			permissionHandler.setPermissionResult(requestCode,grantResults);
		}
		@Override
		public void onStop() {
			super.onStop();

		}
	@Override
	protected void onPause() {
		// Every pause refreshes the stored start time, so the gap measured on resume runs from the
		// last pause and not only from onUserLeaveHint.
		AppUtils.saveStartTimeToSharedPrefrence(this,System.currentTimeMillis());
		super.onPause();

	}
	}

package com.pelletix.acrotracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.pelletix.acrotracker.resources.TermsAndPrivacyActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

public class SplashActivity extends Activity {
	
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		TrackingHelper.trackLaunchApplication(getApplicationContext());
		AdobeUtil mAdobeUtil = AdobeUtil.getInstance();
    	mAdobeUtil.initializeAdobe(SplashActivity.this, getString(R.string.ADOBE_CONFIG_FILE_NAME_PROD));
		mAdobeUtil.trackStates(SplashActivity.this, "Application launched", null);
		
		// After 2000 ms, opens the tabs if the terms were accepted, otherwise the terms screen.
		// Either way the splash then finishes, so Back does not return to it. Leaving the splash
		// before then cancels it in onDestroy.
		handler.postDelayed(new Runnable() {				
			@Override
			public void run() {			
				Intent intent;
				
				// With no stored value the default is false, so a first launch always goes to the
				// terms screen.
				boolean isTermsAccepted = (Boolean)PreferenceUtility.getPreferenceValue(SplashActivity.this, 
    					"is_terms_accepted", false);
				
				if (isTermsAccepted) {					
					intent = new Intent(SplashActivity.this, TabNavigationActivity.class);
					startActivity(intent);	
					
				} else {					
					intent = new Intent(SplashActivity.this, TermsAndPrivacyActivity.class).
							putExtra("fromActivity", "splash");
					startActivity(intent);
				}
				finish();
			}
		}, 2000);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_splash, menu);
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on first creation.
		AppUtils.isAppLaunch = true;
		AppUtils.saveHomeButtonPressedStatusToSharedPrefrence(this, 1);
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

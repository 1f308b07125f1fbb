/*
 * Hosts the app's main screen as a row of five tabs, each running a whole activity inside this one
 * through a LocalActivityManager. onCreate wires the manager into the TabHost, adds the tabs in a
 * fixed order and then picks the starting tab from the "launch" intent extra. onPause and onResume
 * forward the host's lifecycle to the embedded activities. The Symptoms tab also gets a touch hook
 * that, the first time, tells the embedded SymptomsActivity to show its welcome screen.
 */
package com.pelletix.acrotracker;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.injection.InjectionActivity;
import com.pelletix.acrotracker.report.ReportsActivity;
import com.pelletix.acrotracker.resources.ResourceHomeActivity;
import com.pelletix.acrotracker.resources.TermsAndPrivacyActivity;
import com.pelletix.acrotracker.symptom.SymptomsActivity;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

public class TabNavigationActivity extends MyActivity{

	private TabHost tabHost;
	private LocalActivityManager localActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_main);
		tabHost = findViewById(R.id.main_tabhost);
		// The second argument puts the manager in single mode, so only the activity of the
		// selected tab is kept resumed. dispatchCreate must run before setup, which needs the
		// manager to host intent-based tab content.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(this.localActivityManager);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.getTabWidget().setStripEnabled(false);

		// The order of these addTab calls fixes the tab indexes used below: Symptoms 0, Injections
		// 1, Reports 2, Resources 3, Legal 4.
		addTab("Symptoms", R.drawable.symptoms_tab_selector, new Intent()
		.setClass(this, SymptomsActivity.class));

		addTab("Injections", R.drawable.injections_tab_selector, new Intent()
		.setClass(this, InjectionActivity.class));

		addTab("Reports", R.drawable.reports_tab_selector, new Intent()
		.setClass(this, ReportsActivity.class));

		addTab("Resources", R.drawable.resources_tab_selector, new Intent()
		.setClass(this, ResourceHomeActivity.class));

		Intent intent = new Intent().setClass(this, TermsAndPrivacyActivity.class);
		intent.putExtra("fromActivity", "terms");
		addTab("Legal", R.drawable.legal_tab_selector, intent);

		tabHost.setCurrentTab(0);

		// Matching ignores case, so "reportmonth" opens tab 2; a missing or unknown value leaves
		// tab 0 selected.
		String launch = getIntent().getStringExtra("launch");
		if(launch!=null){
			if(launch.equalsIgnoreCase("ReportMonth")){
				tabHost.setCurrentTab(2);
			}else if(launch.equalsIgnoreCase("SymptomsTracker")){
				tabHost.setCurrentTab(0);
			}else if(launch.equalsIgnoreCase("SelectedPartActivity")){
				tabHost.setCurrentTab(1);
			}else if(launch.equalsIgnoreCase("ResourcesTab")){
				tabHost.setCurrentTab(3);
			}
		}
	}

	@Override
	public void onPause() {	     
		// Passing isFinishing lets the embedded activities finish along with the host.
		localActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any error while resuming the embedded activities is only printed, so the host stays up.
		try {
			localActivityManager.dispatchResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addTab(String label, int drawableId, Intent intent) {
		Intent tabIntent = new Intent(intent);
		TabHost.TabSpec spec = tabHost.newTabSpec(label);		
		// The tab widget is passed as parent only to get matching layout params; attachToRoot is
		// false because TabHost adds the indicator itself.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
		TextView title = tabIndicator.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		title.setText(label);
		// The cast requires the title's parent in tab_indicator to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)title.getLayoutParams();
		params.setMargins(0, 0, 0, 10);
		title.setLayoutParams(params);
		
		ImageView icon = tabIndicator.findViewById(R.id.icon);  
		icon.setBackgroundResource(drawableId);
		icon.setAdjustViewBounds(true);
		
        spec.setIndicator(tabIndicator);
        spec.setContent(tabIntent);
		if("Symptoms".equalsIgnoreCase(label)){
	        tabIndicator.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The preference is read again on every touch until it is false.
					// getCurrentActivity is the tab shown before this touch, so the welcome screen
					// is called only when Symptoms is already selected. Removing the listener
					// makes this happen once. Returning false lets the touch still switch tabs.
					boolean isOnBoardingScreenDisplayed = (Boolean)PreferenceUtility.getPreferenceValue(TabNavigationActivity.this, 
			    			"is_welcome_screen_displayed", false);
					if(!isOnBoardingScreenDisplayed){
						Activity activity = localActivityManager.getCurrentActivity();
						if(activity instanceof SymptomsActivity){
							((SymptomsActivity)activity).displayWelcomeScreen(false);
						}
						tabIndicator.setOnTouchListener(null);		
					}
					return false;
				}
			});
		}
		tabHost.addTab(spec);
	}

}

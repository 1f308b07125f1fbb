/*
 * Shows a resource screen with two tappable text links and a settings icon. onCreate reports the
 * screen title to both tracking helpers, then registers the activity as the shared click listener
 * for all three views and keeps them in fields. onClick matches the clicked view against those
 * fields. The prescribing link records a footer event and opens an external page via ACTION_VIEW,
 * the safety link starts ImportantSafetyInfoActivity, and the settings icon shows a QuickAction.
 */
package com.pelletix.acrotracker.resources;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

public class PfizerBridgeProgramActivity extends MyActivity implements View.OnClickListener {

	/**
	 * The three fields are kept so that onClick can tell the views apart by identity instead of by
	 * id.
	 */
	private TextView tvPrescribingInformation;
	private TextView tvImportantSafetyInfo;
	private ImageView ivSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pfizerbridgeprogram);
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesPfizerBridgeProgram));
		AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.ResourcesPfizerBridgeProgram), null);
		tvPrescribingInformation = findViewById(R.id.tv_prescribing_info);
		tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);
		tvPrescribingInformation.setOnClickListener(this);
		tvImportantSafetyInfo.setOnClickListener(this);
		ivSettings = findViewById(R.id.pfizer_bridge_program_iv_settings);
		ivSettings.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	/**
	 * Returns true for the four handled menu ids; anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent in = null;
		switch (item.getItemId()) {
		case R.id.menu_alerts:
			in = new Intent(this, AlertsActivity.class);
			startActivity(in);
			return true;
		case R.id.menu_ISI:
			in = new Intent(this, ImportantSafetyInfoActivity.class);
			startActivity(in);
			return true;
		case R.id.menu_PSI:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.vendor.example/ShowLabeling.aspx?id=643"));
			startActivity(in);
			return true;
		case R.id.menu_utilities:
			in = new Intent(this, UtilitiesActivity.class);
			startActivity(in);
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {
		// View does not override equals, so this compares references; a click from any view other
		// than the three fields does nothing.
		if (v.equals(tvPrescribingInformation)) {
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.vendor.example/ShowLabeling.aspx?id=643"));
			startActivity(in);
		} else if (v.equals(tvImportantSafetyInfo)) {
			Intent in = new Intent(this, ImportantSafetyInfoActivity.class);
			startActivity(in);
		} else if (v.equals(ivSettings)) {
			// A new popup is built from the tapped icon on each tap.
			new QuickAction(v).show();
		}

	}

}

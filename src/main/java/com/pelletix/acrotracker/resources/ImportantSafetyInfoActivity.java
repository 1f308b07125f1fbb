/*
 * Displays the safety text as HTML inside a scrolling TextView with tappable links, and closes
 * itself when the done button is tapped. The HTML string comes from AppUtils.getHTMLDataBuffer and
 * is parsed with Html.fromHtml, using the flagged overload from API 24 on and the one-argument
 * form below it. Creation records the footer link and the screen title with the tracking helpers.
 * Its options menu mirrors the other resource screens but hides the entry that would open this
 * same screen.
 */
package com.pelletix.acrotracker.resources;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

public class ImportantSafetyInfoActivity extends MyActivity{ 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.importantsafetyinfo);
		TextView tvSafetyInfo = findViewById(R.id.wv_safeyinfo);
		// LinkMovementMethod, set below, extends ScrollingMovementMethod, so the later call
		// replaces this one while keeping scrolling.
		tvSafetyInfo .setMovementMethod(ScrollingMovementMethod.getInstance());
		tvSafetyInfo.setBackgroundColor(Color.TRANSPARENT);
		// Html.FROM_HTML_MODE_LEGACY exists only from API 24, which is why older devices take the
		// one-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvSafetyInfo.setText(Html.fromHtml(AppUtils.getHTMLDataBuffer(this),Html.FROM_HTML_MODE_LEGACY));
			tvSafetyInfo.setMovementMethod(LinkMovementMethod.getInstance());
		}else {
			tvSafetyInfo.setText(Html.fromHtml(AppUtils.getHTMLDataBuffer(this)));
			tvSafetyInfo.setMovementMethod(LinkMovementMethod.getInstance());
		}
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.SafetyInformationPortrait));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.SafetyInformationPortrait), null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No case below handles menu_ISI, and it is hidden here every time the menu is about to be
		// shown.
		MenuItem mnu = menu.findItem(R.id.menu_ISI);
		mnu.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent in = null;
		switch (item.getItemId()) {
		case R.id.menu_alerts:
			in = new Intent(this, AlertsActivity.class);
			startActivity(in);
			return true;
		case R.id.menu_PSI:
			// Unlike the other items, this one is also reported through trackProp before the
			// browser opens.
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			in = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://labeling.vendor.example/ShowLabeling.aspx?id=643"));
			startActivity(in);
			return true;
		case R.id.menu_utilities:
			in = new Intent(this, UtilitiesActivity.class);
			startActivity(in);
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

}

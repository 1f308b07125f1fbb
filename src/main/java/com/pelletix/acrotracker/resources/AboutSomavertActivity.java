/*
 * Shows an information screen whose safety text is loaded from a bundled HTML asset into a
 * WebView, with a tappable header that toggles a message panel. Opening the screen passes its
 * title string to both tracking helpers, and onResume scrolls the WebView back to the top each
 * time the screen returns. The options menu and the click handler open other activities or an
 * external labeling page in a browser via ACTION_VIEW.
 */
package com.pelletix.acrotracker.resources;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

public class AboutSomavertActivity extends MyActivity implements View.OnClickListener{

	private WebView wvSafetyInfo ;
	private LinearLayout llSomavertMessage ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.aboutsomavert);
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesAbout));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.ResourcesAbout), null);
		
		wvSafetyInfo = findViewById(R.id.webView1);
		wvSafetyInfo.loadUrl("file:///android_asset/isi_without_header.html");
		llSomavertMessage = findViewById(R.id.ll_soma_message) ;
		findViewById(R.id.about_somavert_iv_settings). setOnClickListener(this) ;
		findViewById(R.id.ll_important_safety_info). setOnClickListener(this) ;
		findViewById(R.id.ll_bottom_panel). setOnClickListener(this) ;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets to the top so that returning from another screen does not leave the text scrolled
		// part way.
		wvSafetyInfo.scrollTo(0, 0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each handled item starts its activity and returns true to consume the event; unknown ids
		// fall through to the superclass.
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

	@Override
	public void onClick(View view){
		switch (view. getId ()){
			case R. id. about_somavert_iv_settings :
				new QuickAction(view).show() ;
				break;
			case R. id. ll_important_safety_info :
				// Each tap flips the panel between VISIBLE and GONE; GONE also frees its layout
				// space, unlike INVISIBLE.
				if (llSomavertMessage. getVisibility () == View. VISIBLE )
					llSomavertMessage. setVisibility (View. GONE );
				else llSomavertMessage. setVisibility (View. VISIBLE );
				break;
			case R. id. ll_bottom_panel :
				Intent in = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://labeling.vendor.example/ShowLabeling.aspx?id=643"));
				startActivity(in);
		}
	}
}

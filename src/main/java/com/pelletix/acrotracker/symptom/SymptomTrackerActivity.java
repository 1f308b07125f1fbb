/*
 * Shows the symptom levels saved for one day as a read-only summary. onCreate builds the views in
 * initUI, then fetchSymptomsData reads the "date" and "ampm" extras, loads the matching Symptoms
 * record through DataBaseHelper, fills the "Symptoms tracked" label and turns each of five buttons
 * into a horizontal bar through modifyWidth. Taps and options-menu items start the safety-info
 * screen, an external labeling page, TabNavigationActivity with a "launch" extra, the utilities
 * screen, the alerts screen or a QuickAction popup.
 */
package com.pelletix.acrotracker.symptom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SymptomTrackerActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Set only when the stored symptoms date parses; otherwise it keeps whatever text the layout
	 * gives it.
	 */
	private TextView tvSkirtDate;
	/**
	 * These five buttons serve as bars, and each one's width is set by modifyWidth from one level
	 * of the fetched record.
	 */
	private Button pbSwelling;
	private Button pbSweating;
	private Button pbHeadAche;
	private Button pbFatigue;
	private Button pbJointPain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.symptoms_tracker);
		// initUI must run first, because fetchSymptomsData writes to the fields that initUI
		// assigns.
		initUI();
		fetchSymptomsData();
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.SymptomsTrackerDisplay));
		AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.SymptomsTrackerDisplay), null);
		
	}

	/**
	 * Treats value as a count of fifths of the button's measured width and shrinks the button by
	 * giving it a right margin. Example: width 500 and value 3 give padding 10, assignedWidth
	 * ((490/5)*3)+10 = 304 and rightMargin 500-304+10 = 206. Value 0 gives assignedWidth 0 and
	 * hides the button.
	 */
	private void modifyWidth(final Button view, final int value) {
		
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Runs after layout, so getMeasuredWidth returns a real width. The listener
					// removes itself first because setLayoutParams starts another layout pass, and
					// a listener still registered would measure the already shrunk button and
					// shrink it again.
					public void onGlobalLayout() {
						// Remove the listener before proceeding
						
						view.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Measure the views and set the desired width
						int width = view.getMeasuredWidth();
						int padding=0;
						if(value==0)
							padding=0;
						else
							 padding=10;
						// The division is integer division, so any remainder of (width-padding)/5
						// is dropped before it is multiplied.
						int assignedWidth=(((width-padding)/5)*value)+padding;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams(); 
						params.rightMargin=width-assignedWidth+padding;
						view.setLayoutParams(params);
						// INVISIBLE rather than GONE, so an empty bar still keeps its place in the
						// row.
						if(assignedWidth==0)
							view.setVisibility(View.INVISIBLE);
						else
							view.setVisibility(View.VISIBLE);
						
							
					}

				});
	}

	private void initUI() {

		TextView tvPrescribingInfo = findViewById(R.id.tv_prescribing_info);
		TextView tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);
		
		tvPrescribingInfo.setOnClickListener(this);
		tvImportantSafetyInfo.setOnClickListener(this);
		
		tvSkirtDate = findViewById(R.id.tv_skirt_date);
		
		Button btnTrackInjection=findViewById(R.id.btn_track_injections);
		Button btnViewReport=findViewById(R.id.btn_view_reports);
		
		btnTrackInjection.setOnClickListener(this);
		btnViewReport.setOnClickListener(this);
		
		pbSwelling = findViewById(R.id.pb_swelling);
		pbSweating = findViewById(R.id.pb_sweating);
		pbHeadAche = findViewById(R.id.pb_headache);
		pbFatigue = findViewById(R.id.pb_fatigue);
		pbJointPain = findViewById(R.id.pb_joint_pain);
		ImageView ivHeaderTools=findViewById(R.id.symptoms_tracker_iv_settings);
		ivHeaderTools.setOnClickListener(this);
		
	}

	/**
	 * Looks up the record by the day part of the "date" extra and uses the record's own stored
	 * date for the label.
	 */
	private void fetchSymptomsData() {

		Symptoms symptoms;
		Date date = null;
		String dateFromIntent=getIntent().getStringExtra("date");
		// If the "ampm" extra is missing, the default Calendar.AM makes the label end in " AM".
		int ampm=getIntent().getIntExtra("ampm", Calendar.AM);
		 DataBaseHelper dataBaseHelper=new DataBaseHelper(this);
		 // The extra arrives as "dd/MM/yyyy HH:mm" and is cut down to "dd/MM/yyyy", so the lookup
		 // ignores the time of day.
		 symptoms= dataBaseHelper.fetchSymptomsData(DateUtils.convertDateFormat(dateFromIntent, "dd/MM/yyyy HH:mm", "dd/MM/yyyy"));
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm");
		try {
			date = dateFormat.parse(symptoms.getSymptomsDate());
		} catch (ParseException e) {
			// On a parse failure date stays null, so the label is skipped but the bars below are
			// still sized.
			e.printStackTrace();
		}
		if (date != null) {
			
			String day = new SimpleDateFormat("EEE, MMM dd").format(date);
			
			String time = new SimpleDateFormat("hh:mm").format(date);
			if (!TextUtils.isEmpty(day)) {
				// The time is formatted in 12-hour form (hh:mm). The AM/PM suffix comes from the
				// "ampm" extra, not from the parsed time.
				tvSkirtDate.setText("Symptoms tracked "+day+" at "+time + (ampm == Calendar.AM ? " AM" : " PM"));
			}

		}
		// Each call only registers a layout listener, so the widths are applied on the next layout
		// pass and not here.
		modifyWidth(pbSwelling,symptoms.getSwelling());
		modifyWidth(pbSweating,symptoms.getSweating());
		modifyWidth(pbHeadAche,symptoms.getHeadAche());
		modifyWidth(pbFatigue,symptoms.getFatigue());
		modifyWidth(pbJointPain,symptoms.getJointPain());
		
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_ISI:
        	TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
			Intent mImportantSafetyIntent=new Intent(this, ImportantSafetyInfoActivity.class);
			startActivity(mImportantSafetyIntent);
            return true;
        case R.id.menu_PSI:
        	TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			Intent mExternalGuidIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
	    	startActivity(mExternalGuidIntent);
            return true;
        case R.id.menu_utilities:
        	TrackingHelper.trackProp(TrackingHelper.PageName.Header, TrackingHelper.LinkName.Tools);
        	Intent utilitiesIntent = new Intent(this,UtilitiesActivity.class);
	        startActivity(utilitiesIntent);
        	return true;
        case R.id.menu_alerts:
        	Intent alertsIntent = new Intent(this,AlertsActivity.class);
	        startActivity(alertsIntent);
        	return true;
        default:
            return super.onOptionsItemSelected(item );
        }
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_important_safety_info:
    		Intent isiInternalGuidIntent=new Intent(this, ImportantSafetyInfoActivity.class);
	    	startActivity(isiInternalGuidIntent);
    		
			break;
		case R.id.tv_prescribing_info:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
    		Intent externalGuidIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
	    	startActivity(externalGuidIntent);
			break;
		case R.id.btn_track_injections:
			TrackingHelper.trackProp(TrackingHelper.PageName.SymptomTracker, TrackingHelper.LinkName.TrackInjections);
			Intent trackInjectionsIntent = new Intent(this
					,TabNavigationActivity.class);
			// CLEAR_TOP brings back an existing TabNavigationActivity in this task and finishes
			// the activities above it, instead of stacking a new copy.
			trackInjectionsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The "launch" value is the only difference between this start and the View Reports
			// start.
			trackInjectionsIntent.putExtra("launch", "SelectedPartActivity");
			this.startActivity(trackInjectionsIntent);
			break;
		case R.id.btn_view_reports:
			TrackingHelper.trackProp(TrackingHelper.PageName.SymptomTracker, TrackingHelper.LinkName.ViewReports);
			Intent reportsIntent = new Intent(this,
					TabNavigationActivity.class);
			reportsIntent.putExtra("launch", "ReportMonth");
			reportsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(reportsIntent);
			break;
		case R.id.symptoms_tracker_iv_settings:
			TrackingHelper.trackProp(TrackingHelper.PageName.Header, TrackingHelper.LinkName.Tools);
			// The popup is anchored to the tapped header icon.
			QuickAction symptomsQuickAction = new QuickAction(v);
			symptomsQuickAction.show();

			break;
		default:
			break;
		}
		
	}
}

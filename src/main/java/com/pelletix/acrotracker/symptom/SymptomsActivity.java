/*
 * Lets the user rate five symptoms for one day on seek bars, each paired with a smiley image. The
 * user can step the day backward or forward and save the ratings to the database. currDate and cal
 * hold the day being edited and are shared by the navigation, reload and save code. Saving inserts
 * a Symptoms record and opens SymptomTrackerActivity with the saved date and AM/PM flag. Each
 * onResume decides from two preference flags whether to show the welcome layout or a one-time help
 * overlay, then reloads the bars from the database for currDate.
 */
package com.pelletix.acrotracker.symptom;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.us.acrotracker.R;

import java.util.Calendar;
import java.util.Date;

public class SymptomsActivity extends MyActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private TextView tvSkirtDate;
	/**
	 * Day being edited, kept in step with cal; cal's AM_PM field is what the save passes as the
	 * "ampm" extra.
	 */
	private Date currDate;
	private Calendar cal;
	private SeekBar sbSwelling;
	private SeekBar sbSweating;
	private SeekBar sbHeadache;
	private SeekBar sbFatigue;
	private SeekBar sbJointPain;
	private RelativeLayout rlTopLay;
	private RelativeLayout rlSymptomsMessage;	
	/**
	 * Indexed directly by seek bar progress; the six entries cover progress 0 to 5.
	 */
	private final Integer[] smileysDrawables = { R.drawable.symptoms_smiley_0,
			R.drawable.symptoms_smiley_1, R.drawable.symptoms_smiley_2,
			R.drawable.symptoms_smiley_3, R.drawable.symptoms_smiley_4,
			R.drawable.symptoms_smiley_5 };
	private final String SYMPTOMS_DATE_FORMAT = "EEEEEE, MMM dd, yyyy";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom);
		initUI();
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.SymptomsTrackerInput));
		AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.SymptomsTrackerInput), null);
	}

	private void initUI() {
		tvSkirtDate = findViewById(R.id.tv_skirt_date);
		// currDate starts at the current moment, time of day included, and day navigation keeps
		// that time because it only adds whole days.
		cal = Calendar.getInstance();
		currDate = cal.getTime();
		tvSkirtDate.setText(DateUtils.getDateInString(currDate,
				SYMPTOMS_DATE_FORMAT));

		TextView tvPrescribingInfo = findViewById(R.id.tv_prescribing_info);
		TextView tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);

		tvPrescribingInfo.setOnClickListener(this);
		tvImportantSafetyInfo.setOnClickListener(this);

		ImageView ivDateNavigatorLeft = findViewById(R.id.iv_date_navigator_left);
		ImageView ivDateNavigatorRight = findViewById(R.id.iv_date_navigator_right);

		ivDateNavigatorLeft.setOnClickListener(this);
		ivDateNavigatorRight.setOnClickListener(this);

		ImageView ivReset = findViewById(R.id.iv_reset);
		ImageView ivSetting = findViewById(R.id.symptom_iv_settings);
		View ivSetting2=findViewById(R.id.iv_settings_symptom);
		ImageView ivPopDownMenu=findViewById(R.id.iv_popdown_menu);
		ImageView ivPopUpMenu=findViewById(R.id.iv_pop_up_menu);
		findViewById(R.id.tv_close).setOnClickListener(this);

		ivReset.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		ivSetting2.setOnClickListener(this);
		ivPopDownMenu.setOnClickListener(this);
		ivPopUpMenu.setOnClickListener(this);

		Button btnSave = findViewById(R.id.bn_save_tracker);
		btnSave.setOnClickListener(this);

		sbSwelling = findViewById(R.id.sb_swelling);
		sbSweating = findViewById(R.id.sb_sweating);
		sbHeadache = findViewById(R.id.sb_headache);
		sbFatigue = findViewById(R.id.sb_fatigue);
		sbJointPain = findViewById(R.id.sb_joint_pain);

		sbSwelling.setOnSeekBarChangeListener(this);
		sbSweating.setOnSeekBarChangeListener(this);
		sbHeadache.setOnSeekBarChangeListener(this);
		sbFatigue.setOnSeekBarChangeListener(this);
		sbJointPain.setOnSeekBarChangeListener(this);
		rlSymptomsMessage=findViewById(R.id.rl_symptoms_message);
		rlTopLay=findViewById(R.id.rl_top_lay);
		TextView tvMsg=findViewById(R.id.tv_msg); 
		// The two-argument fromHtml exists only from API 24. With the legacy mode both
		// branches render the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvMsg.setText(Html.fromHtml(getResources().getString(R.string.symptoms_message), Html.FROM_HTML_MODE_LEGACY));
		}else{
			tvMsg.setText(Html.fromHtml(getResources().getString(R.string.symptoms_message)));
		}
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
	
	//@formatter:off
	@Override
	public void onClick(final View v) {
		// Each branch handles one tappable view; the seek bars report through onProgressChanged
		// instead.
		switch (v.getId()) {
		case R.id.tv_important_safety_info:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
    		Intent isiInternalGuidIntent=new Intent(this, ImportantSafetyInfoActivity.class);
    		startActivity(isiInternalGuidIntent);
			break;
		case R.id.tv_prescribing_info:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
    		Intent externalGuidIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
	    	startActivity(externalGuidIntent);
			break;
		// Both settings views share one handler, which also calls displayWelcomeScreen(false) and
		// so hides the welcome layout and marks it as displayed.
		case R.id.iv_settings_symptom:
		case R.id.symptom_iv_settings:
			TrackingHelper.trackProp(TrackingHelper.PageName.Header, TrackingHelper.LinkName.Tools);
			QuickAction symptomsQuickAction = new QuickAction(v);
			symptomsQuickAction.show();
			displayWelcomeScreen(false);
			break;
		case R.id.iv_reset:
			TrackingHelper.trackProp(TrackingHelper.PageName.Header, TrackingHelper.LinkName.Refresh);
			// "Reset" reloads the values stored for currDate, so a day with saved data returns to
			// those values and not to zero.
			resetSeekBars();
			break;
		case R.id.iv_date_navigator_left:
			getPrevDate();
			break;
		case R.id.iv_date_navigator_right:
			getNextDate();
			break;
		case R.id.bn_save_tracker:
			TrackingHelper.trackProp(TrackingHelper.PageName.SymptomTracker, TrackingHelper.LinkName.Save);
			// Each symptom level goes to tracking separately, before the record is built from the
			// same progress values.
			TrackingHelper.trackProp(TrackingHelper.PageName.ST_Fatigue, sbFatigue.getProgress());
			TrackingHelper.trackProp(TrackingHelper.PageName.ST_Headache, sbHeadache.getProgress());
			TrackingHelper.trackProp(TrackingHelper.PageName.ST_JointPain, sbJointPain.getProgress());
			TrackingHelper.trackProp(TrackingHelper.PageName.ST_Sweating, sbSweating.getProgress());
			TrackingHelper.trackProp(TrackingHelper.PageName.ST_Swelling, sbSwelling.getProgress());
			Symptoms symptoms = new Symptoms();
			symptoms.setFatigue(sbFatigue.getProgress());
			symptoms.setHeadAche(sbHeadache.getProgress());
			symptoms.setJointPain(sbJointPain.getProgress());
			symptoms.setSweating(sbSweating.getProgress());
			symptoms.setSwelling(sbSwelling.getProgress());
			// Stored as "dd/MM/yyyy HH:mm"; SymptomTrackerActivity cuts this to "dd/MM/yyyy" for
			// its lookup, the same key format setSymptomsForDate uses.
			symptoms.setSymptomsDate(DateUtils.getDateInString(currDate, "dd/MM/yyyy HH:mm"));
			DataBaseHelper dataBaseHelper=new DataBaseHelper(this);
			dataBaseHelper.insertSymptomsStatus(symptoms);
			// AM_PM is passed separately because the target shows the time in 12-hour form and
			// adds the suffix from this extra.
			Intent i = new Intent(this,SymptomTrackerActivity.class).putExtra("date", symptoms.getSymptomsDate()).putExtra("ampm", cal.get(Calendar.AM_PM));
			// CLEAR_TOP reuses an existing SymptomTrackerActivity in the task and finishes
			// whatever sits above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.iv_popdown_menu:
			
			rlSymptomsMessage.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the top layout's space, while the close path and onResume use GONE,
			// which frees it.
			rlTopLay.setVisibility(View.INVISIBLE);
			break;
		case R.id.iv_pop_up_menu:
		case R.id.tv_close:
			rlSymptomsMessage.setVisibility(View.GONE);
			rlTopLay.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	//@formatter:on
	private void resetSeekBars() {
		// Delegates to setSymptomsForDate, which also rewrites the heading with the same date.
		setSymptomsForDate();
	}

	/**
	 * Moves forward one day only while DateUtils.getDaysDifference(now, currDate) is positive;
	 * otherwise the tap does nothing.
	 */
	private void getNextDate() {
		// avoid to pick future date
		if (DateUtils.getDaysDifference(new Date(), currDate) > 0) {
			cal.setTime(currDate);
			cal.add(Calendar.DATE, 1);
			currDate = cal.getTime();
			setSymptomsForDate();
		}
	}

	private void getPrevDate() {
		cal.setTime(currDate);
		// Adding to DATE carries across months and years; for example, stepping back from 1 March
		// lands on the last day of February.
		cal.add(Calendar.DATE, -1);
		currDate = cal.getTime();
		setSymptomsForDate();

	}

	/**
	 * Shows currDate in the heading, fetches the record keyed by "dd/MM/yyyy" and pushes each
	 * level into its seek bar.
	 */
	private void setSymptomsForDate() {
		tvSkirtDate.setText(DateUtils.getDateInString(currDate,
				SYMPTOMS_DATE_FORMAT));
		DataBaseHelper dataBaseHelper=new DataBaseHelper(this);
		Symptoms symptoms = dataBaseHelper.fetchSymptomsData(DateUtils
				.getDateInString(currDate,
						"dd/MM/yyyy"));
		// Each setProgress call fires onProgressChanged, which updates the matching smiley, so the
		// images follow the loaded values.
		sbSwelling.setProgress(symptoms.getSwelling());
		sbSweating.setProgress(symptoms.getSweating());
		sbHeadache.setProgress(symptoms.getHeadAche());
		sbFatigue.setProgress(symptoms.getFatigue());
		sbJointPain.setProgress(symptoms.getJointPain());

	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		seekBar.setProgress(progress);
		// Maps each seek bar id to the id of its smiley ImageView.
		switch (seekBar.getId()) {
		case R.id.sb_swelling:
			setSmiley(R.id.iv_swelling, progress);
			break;
		case R.id.sb_sweating:
			setSmiley(R.id.iv_sweating, progress);
			break;
		case R.id.sb_headache:
			setSmiley(R.id.iv_headache, progress);
			break;
		case R.id.sb_fatigue:
			setSmiley(R.id.iv_fatigue, progress);
			break;
		case R.id.sb_joint_pain:
			setSmiley(R.id.iv_jointpain, progress);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: progress 3 selects symptoms_smiley_3; progress outside 0 to 5 would index past the
	 * array.
	 */
	private void setSmiley(final int viewId, final int progress) {
		ImageView ivSmiley = findViewById(viewId);
		ivSmiley.setImageResource(smileysDrawables[progress]);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The help overlay appears only when the welcome screen has been displayed and the help
		// has not yet been shown.
		if((Boolean)PreferenceUtility.getPreferenceValue(this, "is_welcome_screen_displayed", false) && !(Boolean)PreferenceUtility.getPreferenceValue(this, "is_symptom_help_shown", false)) {
			rlSymptomsMessage.setVisibility(View.VISIBLE);
			rlTopLay.setVisibility(View.GONE);
			// The flag is saved when the overlay appears, so it shows on at most one resume even
			// if the app leaves before the timer runs.
			PreferenceUtility.updatePreferenceValue(this, "is_symptom_help_shown", true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// After 5000 ms the overlay closes only if it is still visible, leaving things
					// as they are if the user already closed it.
					if(rlSymptomsMessage.getVisibility() == View.VISIBLE) {
						rlSymptomsMessage.setVisibility(View.GONE);
						rlTopLay.setVisibility(View.VISIBLE);
					}
				}
			}, 5000);
		}
		else {
			rlTopLay.setVisibility(View.VISIBLE);
			rlSymptomsMessage.setVisibility(View.GONE);
		}
		// Until the welcome flag is set, the welcome layout covers the symptom layout.
		if((Boolean)PreferenceUtility.getPreferenceValue(this, "is_welcome_screen_displayed", false)) {	
			displayWelcomeScreen(false);
		}
		else {
			displayWelcomeScreen(true);
		} 
		// Runs on every resume, so the bars always match the database for currDate, including
		// after returning from another screen.
		setSymptomsForDate();
		TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.Symptoms);
	}
	
	/**
	 * true shows the welcome layout and tracks a Welcome screen view; false shows the symptom
	 * layout and saves is_welcome_screen_displayed as true.
	 */
	public void displayWelcomeScreen(boolean isWelcomeScreenDisplayed) {
		if(isWelcomeScreenDisplayed) {
			findViewById(R.id.rl_symptom_layout).setVisibility(View.GONE);
			findViewById(R.id.rl_welcome_screen).setVisibility(View.VISIBLE);
			TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.Welcome));
			AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.Welcome), null);
		}
		else {
			findViewById(R.id.rl_symptom_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_welcome_screen).setVisibility(View.GONE);
			PreferenceUtility.updatePreferenceValue(this, "is_welcome_screen_displayed", true);
		}	
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always switches back to the symptom layout and sets the flag, so the
		// welcome layout is shown until the first pause and the help overlay can appear on the
		// next resume.
		displayWelcomeScreen(false);
	}
}

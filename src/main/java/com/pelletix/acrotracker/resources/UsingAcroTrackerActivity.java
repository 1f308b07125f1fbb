/*
 * Shows a guide in a ViewFlipper whose pages the code indexes 0 to 4. The user can page through it
 * by horizontal swipes in onTouch or by the CustomRadioButton indicator through
 * onRadioButtonSelected, and each keeps the other in step. onCreate sets up the indicator with its
 * dot and arrow drawables and a count of 5, and wires the footer links and settings icon to
 * onClick. initUI fills the page texts from HTML string resources and puts a cog image into the
 * alert text. Swipes report the page being left before moving; the options menu and footer links
 * open other screens or the external labeling page.
 */
package com.pelletix.acrotracker.resources;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.CustomRadioButton;
import com.pelletix.acrotracker.utility.QuickAction;
import com.pelletix.acrotracker.utility.RadioButtonSelectedListener;
import com.pelletix.us.acrotracker.R;

/**
 * Using AcroTracker page
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class UsingAcroTrackerActivity extends MyActivity implements OnClickListener, RadioButtonSelectedListener,
		OnTouchListener {
	/**
	 * The displayed child is meant to equal crbTreating's selected option; each swipe or indicator
	 * change moves one to match the other.
	 */
	private ViewFlipper vf;
	private CustomRadioButton crbTreating;
	// x position for touch event on screen
	private float lastX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which would otherwise make this call throw
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usingacrotracker);
		// Only the paging screen is reported here; single pages are reported only when onTouch
		// sees a swipe away from them.
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesUsingAcroTrackerPaging));
		AdobeUtil.getInstance().trackStates(UsingAcroTrackerActivity.this,
				getResources().getString(R.string.ResourcesUsingAcroTrackerPaging), null);

		vf = findViewById(R.id.view_flipper_acro);
		vf.setOnTouchListener(this);

		crbTreating = findViewById(R.id.crb_treating);
		// The final 5 matches the swipe bound in onTouch, where index 4 blocks forward swipes.
		crbTreating.inflateLayout(this, R.drawable.pag2_dot_on, R.drawable.pag2_dot_off, R.drawable.left_arrow_white,
				R.drawable.right_arrow_white, 5);

		TextView tvPrescInfo = findViewById(R.id.tv_prescribing_info);
		TextView tvImportantSafetyInfo = findViewById(R.id.tv_important_safety_info);

		tvPrescInfo.setOnClickListener(this);
		tvImportantSafetyInfo.setOnClickListener(this);

		final ImageView ivSettings = findViewById(R.id.using_acro_iv_settings);
		ivSettings.setOnClickListener(this);
		initUI();
	}

	private void initUI() {
		TextView tvSymptomsTracking = findViewById(R.id.tvSymptomsTracker);
		TextView tvInjectionsTracking = findViewById(R.id.tvInjectionsTracker);
		TextView tvSetAlertTitle = findViewById(R.id.tvSetAlertTitle);
		TextView tvSetAlert = findViewById(R.id.tvSetAlert);
		TextView tvReports = findViewById(R.id.tvReports);
		// Each text uses the mode-flag Html.fromHtml from API 24 (N) and the single-argument form
		// on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvSymptomsTracking.setText(Html.fromHtml(getResources().getString(R.string.resource_symptoms_tracking), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvSymptomsTracking.setText(Html.fromHtml(getResources().getString(R.string.resource_symptoms_tracking)));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvInjectionsTracking.setText(Html.fromHtml(getResources().getString(R.string.resource_injections_tracking), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvInjectionsTracking.setText(Html.fromHtml(getResources().getString(R.string.resource_injections_tracking)));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvSetAlertTitle.setText(Html.fromHtml(getResources().getString(R.string.resource_set_alert_title), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvSetAlertTitle.setText(Html.fromHtml(getResources().getString(R.string.resource_set_alert_title)));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvReports.setText(Html.fromHtml(getResources().getString(R.string.resource_report), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvReports.setText(Html.fromHtml(getResources().getString(R.string.resource_report)));
		}
		// ALIGN_BASELINE puts the bottom of the cog image on the text baseline.
		ImageSpan isSpan = new ImageSpan(getApplicationContext(), R.drawable.greycog, ImageSpan.ALIGN_BASELINE);
		// put the cog icon into the alert text
		SpannableString ss = new SpannableString(getResources().getString(R.string.resource_set_alert));
		// The span replaces the single character at index 98 with the cog, so the string resource
		// must hold at least 99 characters or setSpan throws IndexOutOfBoundsException; editing
		// that text means moving these offsets too.
		ss.setSpan(isSpan, 98, 99, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvSetAlert.setText(ss);
	}

	/**
	 * Create option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	/**
	 * Menu functionality
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true to consume the selection; any other id goes to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_ISI:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
			startActivity(new Intent(UsingAcroTrackerActivity.this, ImportantSafetyInfoActivity.class));
			return true;
		case R.id.menu_PSI:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			// Hands the labeling link to whatever app handles ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
			startActivity(i);
			return true;
		case R.id.menu_alerts:
			startActivity(new Intent(UsingAcroTrackerActivity.this, AlertsActivity.class));
			return true;
		case R.id.menu_utilities:
			startActivity(new Intent(UsingAcroTrackerActivity.this, UtilitiesActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.view_flipper_acro) {
			// Read before any move, so select(currentPosition ± 1) stays right only while
			// indicator and flipper already agree.
			int currentPosition = crbTreating.getSelectedOption();
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start x is kept until the finger lifts; move events in between are
					// ignored.
					lastX = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					float currentX = event.getX();
					int iCurrentViewFlipper = vf.getDisplayedChild(); // now need to track what page we are on
					// Tracking runs before the move and names the page being left; page 4 has no
					// case, so swipes from it send nothing. Swiping left on page 1 sends
					// Injections, then shows page 2.
					switch (iCurrentViewFlipper) {
					case 0:
						TrackingHelper.trackProp(TrackingHelper.PageName.UsingAcroTracker, TrackingHelper.LinkName.Symptoms);
						break;
					case 1:
						TrackingHelper.trackProp(TrackingHelper.PageName.UsingAcroTracker, TrackingHelper.LinkName.Injections);
						break;
					case 2:
						TrackingHelper.trackProp(TrackingHelper.PageName.UsingAcroTracker, TrackingHelper.LinkName.SetAlerts);
						break;
					case 3:
						TrackingHelper.trackProp(TrackingHelper.PageName.UsingAcroTracker, TrackingHelper.LinkName.Reports);
						break;
					}

					// Finger moved right, so go back one page, except on page 0, where break
					// leaves the outer switch after tracking has already run.
					if (lastX < currentX) {
						if (iCurrentViewFlipper == 0) {
							break;
						}
						// Previous screen comes in from left.
						vf.setInAnimation(this, R.anim.in_from_left);
						// Current screen goes out to the right.
						vf.setOutAnimation(this, R.anim.out_to_right);
						vf.showPrevious();
						crbTreating.select(currentPosition - 1);
					} else if (lastX > currentX && iCurrentViewFlipper != 4) {
						// Next screen comes in from right.
						vf.setInAnimation(this, R.anim.in_from_right);
						// Current screen goes out to the left.
						vf.setOutAnimation(this, R.anim.out_to_left);
						// Display next screen
						vf.showNext();
						// Forward swipes stop at index 4, the last of the five pages given to
						// inflateLayout; equal x values move nothing.
						crbTreating.select(currentPosition + 1);
					}
					break;
				}

			} catch (OutOfMemoryError | Exception e) {
				// An exception or OutOfMemoryError during a swipe is printed and the activity
				// closes rather than crashing.
				e.printStackTrace();
				finish();
			}
		}
		// Consuming ACTION_DOWN here is what lets the flipper receive the ACTION_UP that performs
		// the swipe.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tracked like the menu item; the safety-information link below opens its screen without a
		// tracking call.
		case R.id.tv_prescribing_info:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
			startActivity(i);
			break;
		case R.id.tv_important_safety_info:
			startActivity(new Intent(UsingAcroTrackerActivity.this, ImportantSafetyInfoActivity.class));
			break;
		case R.id.using_acro_iv_settings:
			// A new QuickAction is created from the tapped view on every tap.
			QuickAction qaTreat = new QuickAction(v);
			qaTreat.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRadioButtonSelected() {
		// flip forward or back until the selected page is shown
		if (vf.getDisplayedChild() < crbTreating.getSelectedOption()) {
			vf.setInAnimation(this, R.anim.in_from_right);
			vf.setOutAnimation(this, R.anim.out_to_left);
			// Example: showing page 0 with option 3 selected gives 3 - 0 = 3 calls to showNext.
			int iMoves = crbTreating.getSelectedOption() - vf.getDisplayedChild();
			for (int i = 0; i < iMoves; i++)
				vf.showNext();
		} else {
			vf.setInAnimation(this, R.anim.in_from_left);
			vf.setOutAnimation(this, R.anim.out_to_right);
			// Also reached when both indexes are equal, giving 0 moves; showing 4 with option 1
			// gives 3 calls to showPrevious.
			int iMoves = -crbTreating.getSelectedOption() + vf.getDisplayedChild();
			for (int i = 0; i < iMoves; i++)
				vf.showPrevious();
		}
	}
}

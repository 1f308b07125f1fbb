/*
 * Shows a step guide in a ViewFlipper whose pages the code indexes 0 to 5. The user can page
 * through it by horizontal swipes or by the CustomRadioButton page indicator, and each keeps the
 * other in step. Swipes are handled in onTouch, which moves one page, updates the indicator with
 * select and reports the shown page to both tracking helpers. Indicator selections arrive in
 * onRadioButtonSelected, which flips as many pages as needed. The activity also loads a local
 * safety-information HTML asset into a WebView, toggles a collapsible panel, opens the external
 * labeling page and hides a message banner after five seconds or on a tap of iv_pop_up_menu.
 */
package com.pelletix.acrotracker.resources;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Treating with Somavert page
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class TreatingWithSomavertActivity extends MyActivity implements OnClickListener, RadioButtonSelectedListener,
		OnTouchListener {
	/**
	 * The flipper's displayed child is meant to equal crbTreating's selected option, because
	 * onTouch reads the indicator to move it and onRadioButtonSelected reads the flipper to move
	 * toward the indicator.
	 */
	private ViewFlipper vf;
	private CustomRadioButton crbTreating;
	// x position for touch event on screen
	private float lastX;
	// shows the important safety information
	private WebView wvSafetyInfo;
	/**
	 * Collapsible panel shown or hidden by each tap on ll_important_safety_info in onClick.
	 */
	private LinearLayout llUserGuide;
	/**
	 * Banner hidden either by the delayed runnable posted in onCreate or by a tap on
	 * iv_pop_up_menu.
	 */
	private RelativeLayout rlTreatingMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since requesting a window feature after content is set
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.treatingwithsomavert);
		// Both the paging screen and step one are reported at start-up, because the flipper opens
		// on its first child and onTouch only reports a page after a swipe.
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingPaging));
		AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
				getResources().getString(R.string.ResourcesTreatingPaging), null);
		TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepOne));
		AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
				getResources().getString(R.string.ResourcesTreatingStepOne), null);

		vf = findViewById(R.id.view_flipper);
		vf.setOnTouchListener(this);

		crbTreating = findViewById(R.id.crb_treating);
		// Passes this activity, which also implements RadioButtonSelectedListener.
		crbTreating.inflateLayout(this);
		
		wvSafetyInfo = findViewById(R.id.webView1);
		wvSafetyInfo.loadUrl("file:///android_asset/isi_without_header.html");

		final ImageView ivSettings = findViewById(R.id.treating_iv_settings);
		ivSettings.setOnClickListener(this);

		llUserGuide = findViewById(R.id.ll_user_guide);
		View llSafetyInfo = findViewById(R.id.ll_important_safety_info);
		llSafetyInfo.setOnClickListener(this);
		findViewById(R.id.ll_bottom_panel).setOnClickListener(this);

		ImageView ivPopUpMenu = findViewById(R.id.iv_pop_up_menu);
		ivPopUpMenu.setOnClickListener(this);

		rlTreatingMessage = findViewById(R.id.rl_treating_message);
		
		TextView tvStep3 = findViewById(R.id.tv_res_treating_step3);
		// Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
		// single-argument form, which is deprecated on newer ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    tvStep3.setText(Html.fromHtml(getResources().getString(R.string.resource_treating_step3), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvStep3.setText(Html.fromHtml(getResources().getString(R.string.resource_treating_step3)));
		}
		TextView tvStep6 = findViewById(R.id.tv_res_treating_step6);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvStep6.setText(Html.fromHtml(getResources().getString(R.string.resource_treating_step6), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvStep6.setText(Html.fromHtml(getResources().getString(R.string.resource_treating_step6)));
		}
		// The Handler is created on the main thread here, so the runnable runs there after 5000
		// ms; the visibility check leaves a banner already closed by iv_pop_up_menu alone.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// hide the message after 5 seconds
				if (rlTreatingMessage.getVisibility() == View.VISIBLE)
					rlTreatingMessage.setVisibility(View.GONE);
			}
		}, 5000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns the safety text to its top each time the activity comes back to the foreground,
		// not only on first load.
		wvSafetyInfo.scrollTo(0, 0);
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
		// Each handled item returns true to mark the selection consumed; any other id goes to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_ISI:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
			startActivity(new Intent(TreatingWithSomavertActivity.this, ImportantSafetyInfoActivity.class));
			return true;
		case R.id.menu_PSI:
			TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
			// Hands the link to whatever app handles ACTION_VIEW; ll_bottom_panel in onClick opens
			// the same page without a tracking call.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
			startActivity(i);
			return true;
		case R.id.menu_alerts:
			startActivity(new Intent(TreatingWithSomavertActivity.this, AlertsActivity.class));
			return true;
		case R.id.menu_utilities:
			startActivity(new Intent(TreatingWithSomavertActivity.this, UtilitiesActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_important_safety_info:
			if (llUserGuide.getVisibility() == View.VISIBLE)
				llUserGuide.setVisibility(View.GONE);
			else
				llUserGuide.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_bottom_panel:
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
			startActivity(i);
			break;
		case R.id.treating_iv_settings:
			// A new QuickAction is created from the tapped view on every tap.
			QuickAction qaTreat = new QuickAction(v);
			qaTreat.show();
			break;
		case R.id.iv_pop_up_menu:
			rlTreatingMessage.setVisibility(View.GONE);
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
			// Example: showing page 1 with option 4 selected gives 4 - 1 = 3 calls to showNext,
			// each animated in from the right.
			int iMoves = crbTreating.getSelectedOption() - vf.getDisplayedChild();
			for (int i = 0; i < iMoves; i++)
				vf.showNext();
		} else {
			vf.setInAnimation(this, R.anim.in_from_left);
			vf.setOutAnimation(this, R.anim.out_to_right);
			// Also reached when option and displayed child are equal, where iMoves is 0 and only
			// the animations change; showing 5 with option 2 gives 3 calls to showPrevious.
			int iMoves = -crbTreating.getSelectedOption() + vf.getDisplayedChild();
			for (int i = 0; i < iMoves; i++)
				vf.showPrevious();
		}
	}

	/**
	 * switch between views
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.view_flipper) {
			// Read before any move, so select(currentPosition ± 1) below keeps the indicator right
			// only while it already matches the flipper.
			int currentPosition = crbTreating.getSelectedOption();
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start x stays in lastX until the finger lifts; move events in between
					// are ignored.
					lastX = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					float currentX = event.getX();
					int iCurrentViewFlipper = vf.getDisplayedChild();
					// Finger moved right, so go back one page; on page 0 the break leaves the
					// outer switch, so no tracking runs either.
					if (lastX < currentX) {
						if (iCurrentViewFlipper == 0) {
							break;
						}
						vf.setInAnimation(this, R.anim.in_from_left);
						vf.setOutAnimation(this, R.anim.out_to_right);
						vf.showPrevious();
						crbTreating.select(currentPosition - 1);
					}
					// Finger moved left, so go forward, except on page 5 where break again skips
					// tracking; equal x values move nothing but still reach the tracking below.
					if (lastX > currentX) {
						if (iCurrentViewFlipper == 5) {
							break;
						}
						vf.setInAnimation(this, R.anim.in_from_right);
						vf.setOutAnimation(this, R.anim.out_to_left);
						vf.showNext();
						crbTreating.select(currentPosition + 1);
					}
					// Sends the index from before the swipe, while the switch below reports the
					// page now shown; swiping left from page 2 sends 2 here, then the step-four
					// screen.
					TrackingHelper.trackProp(TrackingHelper.PageName.TreatingWSomavert, iCurrentViewFlipper);
					
					switch (vf.getDisplayedChild()) {
					case 0:
						TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepOne));
						AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
								getResources().getString(R.string.ResourcesTreatingStepOne), null);
						break;
					case 1:
						TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepTwo));
						AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
								getResources().getString(R.string.ResourcesTreatingStepTwo), null);
						break;
					case 2:
						TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepThree));
						AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
								getResources().getString(R.string.ResourcesTreatingStepThree), null);
						break;
					case 3:
						TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepFour));
						AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
								getResources().getString(R.string.ResourcesTreatingStepFour), null);
						break;
					case 4:
						TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepFive));
						AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
								getResources().getString(R.string.ResourcesTreatingStepFive), null);
						break;
					case 5:
						TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.ResourcesTreatingStepSix));
						AdobeUtil.getInstance().trackStates(TreatingWithSomavertActivity.this,
								getResources().getString(R.string.ResourcesTreatingStepSix), null);
						break;
					}
					break;
				}

			} catch (OutOfMemoryError | Exception e) {
				// An exception or OutOfMemoryError while flipping or tracking is printed and the
				// activity closes rather than crashing.
				e.printStackTrace();
				finish();
			}
		}
		// Returning true for ACTION_DOWN is what makes the flipper receive the matching ACTION_UP
		// that performs the swipe.
		return true;
	}

}

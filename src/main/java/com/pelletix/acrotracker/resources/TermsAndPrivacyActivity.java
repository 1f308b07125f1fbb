/*
 * Shows the terms and privacy pages from the app's assets in one web view with two tabs. When
 * opened from the splash flow, it also collects the user's acceptance of the terms. The
 * fromActivity extra decides the starting tab and whether the screen runs in agreement mode, and
 * it is read again when the agreement button is tapped. In agreement mode the button toggles
 * isAgreed and writes is_terms_accepted to preferences; agreeing opens a dialog whose OK choice
 * moves on to Passcode and closes this screen. isEULAScreen, set in onCreate, also hides the
 * alerts and utilities menu items in agreement mode.
 */
package com.pelletix.acrotracker.resources;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.authentication.Passcode;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

import java.util.Objects;

public class TermsAndPrivacyActivity extends MyActivity implements View.OnClickListener {
    private LinearLayout llTermsPrivacyTab;
    private TextView tvTabTerms, tvTabPrivacy;
    private Button btn_agreement;
    /**
     * Tracks the button's checked state in agreement mode only, and starts false each time the
     * activity is created.
     */
    private boolean isAgreed = false;
    /**
     * Stays true until onCreate sets it from the extra; onPrepareOptionsMenu reads it.
     */
    private boolean isEULAScreen = true;
    private WebView wvTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms_and_privacy);
        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.EndUserAgreement));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.EndUserAgreement), null);

        wvTerms = findViewById(R.id.wv_terms);

        wvTerms.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
        wvTerms.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        llTermsPrivacyTab = findViewById(R.id.ll_terms_and_privacy_tab);
        tvTabTerms = findViewById(R.id.tv_tab_terms);
        tvTabPrivacy = findViewById(R.id.tv_tab_privacy);
        btn_agreement = findViewById(R.id.btn_agreement);
        btn_agreement.setOnClickListener(this);
        tvTabTerms.setOnClickListener(this);
        tvTabPrivacy.setOnClickListener(this);
        // The extra is required, so a launch without it throws NullPointerException here. Values
        // are compared without case, so "Splash" matches too.
        String activityName = Objects.requireNonNull(getIntent().getStringExtra("fromActivity"));
        // "splash" opens on the terms tab just like "terms". The active tab's listener is removed
        // so tapping it again does nothing, while an unknown value loads no page and leaves both
        // tabs responding.
        if (activityName.equalsIgnoreCase("terms") || activityName.equalsIgnoreCase("splash")) {
            loadPage("file:///android_asset/terms.html");
            llTermsPrivacyTab.setBackgroundResource(R.drawable.tabs_leftactive);
            tvTabTerms.setOnClickListener(null);
        } else if (activityName.equalsIgnoreCase("privacy")) {
            loadPage("file:///android_asset/privacy.html");
            llTermsPrivacyTab.setBackgroundResource(R.drawable.tabs_rightactive);
            tvTabPrivacy.setOnClickListener(null);
        }
        // Coming from the splash screen means the user still has to accept the agreement
        if (activityName.equalsIgnoreCase("splash")) {
            isEULAScreen = true;
            btn_agreement.setBackgroundResource(R.drawable.eula_button_unchecked);
        } else {
            // Any other caller sees the button already checked, as a read-only view of the
            // agreement.
            isEULAScreen = false;
            btn_agreement.setBackgroundResource(R.drawable.eula_button_checked);
        }
    }

    /**
     * Shared by onCreate and the tab clicks: it loads an asset page into wvTerms and asks the view
     * to scroll to the top.
     */
    private void loadPage(String pageUrl) {
        wvTerms.loadUrl(pageUrl);
        wvTerms.scrollTo(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // Switching tabs swaps which tab has a listener, so only the inactive tab responds. Only a
        // tap on the terms tab is tracked.
        if (view.equals(tvTabTerms)) {
            TrackingHelper.trackProp(TrackingHelper.PageName.Privacy, TrackingHelper.LinkName.Terms);

            loadPage("file:///android_asset/terms.html");
            llTermsPrivacyTab.setBackgroundResource(R.drawable.tabs_leftactive);
            tvTabTerms.setOnClickListener(null);
            tvTabPrivacy.setOnClickListener(this);
        } else if (view.equals(tvTabPrivacy)) {
            loadPage("file:///android_asset/privacy.html");
            llTermsPrivacyTab.setBackgroundResource(R.drawable.tabs_rightactive);
            tvTabTerms.setOnClickListener(this);
            tvTabPrivacy.setOnClickListener(null);
        } else if (view.equals(btn_agreement)) {
            // The mode is read again from the intent rather than from isEULAScreen, though both
            // come from the same extra.
            String activityName = Objects.requireNonNull(getIntent().getStringExtra("fromActivity"));
            if (activityName.equalsIgnoreCase("splash")) {
                // Each tap flips the saved preference. For example, the first tap stores true and
                // opens the dialog, and a second tap stores false without a dialog.
                if (isAgreed) {
                    isAgreed = false;
                    btn_agreement.setBackgroundResource(R.drawable.eula_button_unchecked);
                    PreferenceUtility.updatePreferenceValue(this, "is_terms_accepted", false);
                } else {
                    isAgreed = true;
                    btn_agreement.setBackgroundResource(R.drawable.eula_button_checked);
                    PreferenceUtility.updatePreferenceValue(this, "is_terms_accepted", true);
                    showAlert();
                }
            } else {
                // Outside agreement mode the first tap only detaches the listener, so later taps
                // do nothing.
                btn_agreement.setOnClickListener(null);

            }

        }

    }

    private void showAlert() {
        // setCancelable(false) below means back presses and outside taps do not dismiss the
        // dialog, so the user must pick a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle("Agree");
        // The positive slot carries the "Cancel" label and undoes the agreement: the button goes
        // back to unchecked, isAgreed to false and the preference to false.
        builder.setMessage(getResources().getString(R.string.resource_terms_privacy_disclaimer)).setCancelable(false).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TrackingHelper.trackProp(TrackingHelper.PageName.EndUserAgreement, TrackingHelper.LinkName.Reject);
                dialog.cancel();
                isAgreed = false;
                btn_agreement.setBackgroundResource(R.drawable.eula_button_unchecked);
                PreferenceUtility.updatePreferenceValue(TermsAndPrivacyActivity.this, "is_terms_accepted", false);
            }
        }).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            // The negative slot, labeled "OK", confirms acceptance, starts Passcode and finishes
            // this activity so that back does not return to the agreement.
            public void onClick(DialogInterface dialog, int id) {
                TrackingHelper.trackProp(TrackingHelper.PageName.EndUserAgreement, TrackingHelper.LinkName.Accept);
                PreferenceUtility.updatePreferenceValue(TermsAndPrivacyActivity.this, "is_terms_accepted", true);
                dialog.cancel();
                startActivity(new Intent(TermsAndPrivacyActivity.this, Passcode.class));
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so agreement mode hides alerts and utilities while the
        // safety and label items stay visible.
        if (isEULAScreen) {
            menu.findItem(R.id.menu_alerts).setVisible(false);
            menu.findItem(R.id.menu_utilities).setVisible(false);
        } else {
            menu.findItem(R.id.menu_alerts).setVisible(true);
            menu.findItem(R.id.menu_utilities).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_ISI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
                startActivity(new Intent(TermsAndPrivacyActivity.this, ImportantSafetyInfoActivity.class));
                return true;
            case R.id.menu_PSI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://labels.example/ShowLabeling.aspx?id=643")));

                return true;
            case R.id.menu_alerts:
                startActivity(new Intent(this, AlertsActivity.class));
                return true;
            case R.id.menu_utilities:
                // Only the utilities item here logs a Header Tools link; the alerts item starts
                // AlertsActivity without tracking.
                TrackingHelper.trackProp(TrackingHelper.PageName.Header, TrackingHelper.LinkName.Tools);
                startActivity(new Intent(this, UtilitiesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

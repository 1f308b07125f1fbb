/*
 * Lets the user choose between turning on a passcode and skipping it. onCreate records the screen
 * view with both trackers, starts the toggle off and routes clicks from the skip button and the
 * toggle to onClick. Checking the toggle opens a dialog, either through onClick or the
 * toggleListener callback. The dialog's OK starts PasscodeActivity in set mode and closes this
 * screen, while its CANCEL turns the toggle back off. Skip opens TabNavigationActivity instead,
 * and onResume makes the toggle match the stored passcode status each time the screen returns.
 */
package com.pelletix.acrotracker.authentication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.CustomToggleButton;
import com.pelletix.acrotracker.utility.ToggleListener;
import com.pelletix.us.acrotracker.R;

public class Passcode extends MyActivity implements View.OnClickListener, ToggleListener {

    private Button btnSkip;
    /**
     * Reset from the stored status in every onResume, so its checked state reflects whether a
     * passcode is on rather than only the last tap.
     */
    private CustomToggleButton ctbPasscodeOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode);

        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.CreatePasscode));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.CreatePasscode), null);

        btnSkip = findViewById(R.id.btn_skip);
        ctbPasscodeOn = findViewById(R.id.ctb_passcode_on);
        ctbPasscodeOn.inflateLayout(this);
        // This sets only the state before the first onResume, which then sets it again from the
        // stored status.
        ctbPasscodeOn.toggle(false);
        btnSkip.setOnClickListener(this);
        ctbPasscodeOn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The identity of the clicked view picks the branch. A toggle click only acts when it
        // leaves the toggle checked, so unchecking does nothing here.
        if (view.equals(ctbPasscodeOn)) {
            if (ctbPasscodeOn.isChecked()) {
                showAlert();
            }
        } else if (view.equals(btnSkip)) {
            Intent intent = new Intent(this, TabNavigationActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the tabs does not
            // return to it.
            finish();
        }
    }

    /**
     * Not cancelable, so Back or a tap outside cannot dismiss it and one of the two buttons must
     * be chosen.
     */
    private void showAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this,
                        android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(getResources().getString(R.string.PassCodeAlert))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        Intent in = new Intent(Passcode.this, PasscodeActivity.class);
                        // Set mode only. PasscodeActivity checks set before reset and change, and
                        // forwards the "passcode" origin on to ConfirmPasscode.
                        in.putExtra(ProjectConstants.SET_PASSCODE, true);
                        in.putExtra(ProjectConstants.RESET_PASSCODE, false);
                        in.putExtra(ProjectConstants.CHANGE_PASSCODE, false);
                        in.putExtra("fromActivity", "passcode");
                        startActivity(in);
                        dialog.cancel();
                        finish();
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // Unchecks the toggle so it again shows that no passcode was set.
                ctbPasscodeOn.toggle(false);
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and on every return, so once a passcode has been stored the
        // toggle shows checked.
        if(AppUtils.getPasscodeStatusFromSharedPrefrence(this)){
            ctbPasscodeOn.toggle(true);
        }else{
            ctbPasscodeOn.toggle(false);
        }
        super.onResume();
    }

    @Override
    public void toggleListener(final View view, final boolean isChecked) {
        // A second route to the same dialog, taken when the toggle reports a change through its
        // listener instead of a click.
        if (isChecked) {
           showAlert();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Items other than these four fall through to the superclass. All but alerts are logged
        // through TrackingHelper before their screen opens.
        switch (item.getItemId()) {
            case R.id.menu_ISI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
                intent = new Intent(Passcode.this, ImportantSafetyInfoActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_PSI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
                String url = "http://labeling.example/ShowLabeling.aspx?id=643";
                // ACTION_VIEW hands the web address to whichever app on the device handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            case R.id.menu_alerts:
                intent = new Intent(this, AlertsActivity.class);
                startActivity(intent);
                return true;

            case R.id.menu_utilities:
                TrackingHelper.trackProp(TrackingHelper.PageName.Header, TrackingHelper.LinkName.Tools);
                intent = new Intent(this, UtilitiesActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

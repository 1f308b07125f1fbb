/*
 * Finishes turning a passcode on by pairing the new code with an email address. onCreate reads the
 * code from the "newPasscode" extra and shows an intro dialog whose Cancel closes the screen. Save
 * checks the confirmation address, requires both addresses to match and then shows a confirmation
 * dialog. Its OK stores the code and email through savepasscode and marks the passcode on. Where
 * the user goes next depends on the "fromActivity" extra: "utility" just closes this screen, while
 * "passcode" or no extra opens TabNavigationActivity.
 */
package com.pelletix.acrotracker.authentication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.Validations;
import com.pelletix.us.acrotracker.R;

import java.util.Objects;

public class PasswordRetrieval extends MyActivity {
    private EditText etEmail;
    private EditText etConfirmEmail;
    /**
     * Created once in onCreate, then opened and closed around each write in savepasscode.
     */
    private DataBaseHelper dbAdapter;
    /**
     * Null when the starting intent has no "newPasscode" extra. It is passed as given to
     * insertpasscode along with the email.
     */
    private String newPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_retrieval);

        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.SetEmailRetrieval));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.SetEmailRetrieval), null);

        Button btnSave = findViewById(R.id.btn_save);
        etEmail = findViewById(R.id.et_email);
        etConfirmEmail = findViewById(R.id.et_confirm_email);
        dbAdapter = new DataBaseHelper(getApplicationContext());
        newPasscode = getIntent().getStringExtra("newPasscode");
        // Shown straight away, before the user can type, and it must be answered because it is not
        // cancelable.
        showAlert();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every Save press, before validation and whether or not it passes.
                AppUtils.isAppLaunch = false;
                String email = etEmail.getText().toString();
                String confirmEmail = etConfirmEmail.getText().toString();
                Validations validate = new Validations(PasswordRetrieval.this);
                // Only the confirmation address goes through validateEmailId. The first is checked
                // by the exact match below, so it is valid whenever that match passes.
                if (validate.validateEmailId(confirmEmail, etConfirmEmail)) {
                    // String.equals is exact and case-sensitive, so two addresses differing only
                    // in letter case count as different and show the mismatch toast.
                    if (email.equals(confirmEmail)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(PasswordRetrieval.this,
                                        android.R.style.Theme_Holo_Light_Dialog));
                        builder.setMessage(getResources().getString(R.string.PasswordRetrievalConfirmationAlert))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        AppUtils.savePasscodeStatusToSharedPrefrence(PasswordRetrieval.this, true);
                                        savepasscode(email);
                                        // Routing by origin happens after the save, so the code is
                                        // stored whichever branch runs. An origin other than
                                        // "utility" or "passcode" saves but leaves this screen
                                        // open.
                                        if (getIntent().hasExtra("fromActivity")) {
                                            if (Objects.requireNonNull(getIntent().getStringExtra("fromActivity")).equals("utility")) {
                                                dialog.cancel();
                                                finish();
                                            } else if (Objects.requireNonNull(getIntent().getStringExtra("fromActivity")).equals("passcode")) {
                                                // From the first-run passcode flow the user goes on
                                                // to the tabs rather than back.
                                                finish();
                                                Intent intent = new Intent(PasswordRetrieval.this,
                                                        TabNavigationActivity.class);
                                                startActivity(intent);
                                                dialog.cancel();
                                                finish();
                                            }
                                        } else {
                                            // With no origin extra the user also lands on the
                                            // tabs.
                                            final Intent intent = new Intent(PasswordRetrieval.this, TabNavigationActivity.class);
                                            startActivity(intent);
                                            dialog.cancel();
                                            finish();
                                        }
                                    }
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        //popup toast
                        Toast.makeText(PasswordRetrieval.this, "Email addresses didn't match", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Cancel is the positive button here and closes the screen with nothing saved. OK only
     * dismisses the dialog so the form can be filled in.
     */
    private void showAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this,
                        android.R.style.Theme_Holo_Light_Dialog));
        builder.setMessage(getResources().getString(R.string.PasswordRetrievalAlert)).setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the code and email to the database, then records the passcode as on in the "passcode"
     * preference and the AppUtils status. PasscodeActivity's reset branch undoes these three.
     */
    private void savepasscode(String email){
        dbAdapter.open();
        dbAdapter.insertpasscode(newPasscode, email);
        dbAdapter.close();
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("passcode", "true");
        // commit writes the preference synchronously, so the value is stored before the caller
        // moves on.
        editor.commit();
        AppUtils.savePasscodeStatusToSharedPrefrence(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Same menu handling as the other passcode screens, and unknown items go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_ISI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
                intent = new Intent(PasswordRetrieval.this, ImportantSafetyInfoActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_PSI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.PrescribingInformation);
                String url = "http://labeling.example/ShowLabeling.aspx?id=643";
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

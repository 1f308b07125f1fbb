/*
 * Collects a four-character code in four single-character boxes and acts on it according to the
 * mode chosen by the caller. onCreate reads three boolean extras, and afterTextChanged moves focus
 * forward as each box fills. When the fourth box fills, it joins the boxes into one string. Set
 * and change modes pass that string to ConfirmPasscode and close this screen. Reset mode compares
 * it with the code stored through DataBaseHelper and, on a match, turns the passcode off in
 * preferences and the database. The key listener steps focus back on backspace, and the lifecycle
 * methods and focus listener keep the soft keyboard shown while the screen is in front.
 */
package com.pelletix.acrotracker.authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

import java.util.Objects;

public class PasscodeActivity extends MyActivity implements TextWatcher {
    /**
     * Mode flags from the starting intent, each false when absent. afterTextChanged tests set,
     * then reset, then change, so only the first true one acts, and with none true a full code
     * does nothing.
     */
    private boolean setPasscode;
    private boolean resetPasscode;
    private boolean changePasscode;
    /**
     * Read in order 1 to 4 to build the code, and each is expected to hold one character.
     */
    private EditText passcodeDigit1;
    private EditText passcodeDigit2;
    private EditText passcodeDigit3;
    private EditText passcodeDigit4;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcodesetting);
        TrackingHelper.trackScreenViewInfo(this, getResources().getString(R.string.SetPasscode));
        AdobeUtil.getInstance().trackStates(this, getResources().getString(R.string.SetPasscode), null);
        final Intent intent = getIntent();
        setPasscode = intent.getBooleanExtra(ProjectConstants.SET_PASSCODE, false);
        resetPasscode = intent.getBooleanExtra(ProjectConstants.RESET_PASSCODE, false);
        changePasscode = intent.getBooleanExtra(ProjectConstants.CHANGE_PASSCODE, false);
        passcodeDigit1 = findViewById(R.id.editText1);
        passcodeDigit1.addTextChangedListener(this);
        // Only the first box gets the focus listener. It gets no key listener because there is no
        // earlier box to step back to.
        passcodeDigit1.setOnFocusChangeListener(focusChangeListener);
        passcodeDigit2 = findViewById(R.id.editText2);
        passcodeDigit2.addTextChangedListener(this);
        passcodeDigit2.setOnKeyListener(keyListener);
        passcodeDigit3 = findViewById(R.id.editText3);
        passcodeDigit3.addTextChangedListener(this);
        passcodeDigit3.setOnKeyListener(keyListener);
        passcodeDigit4 = findViewById(R.id.editText4);
        passcodeDigit4.addTextChangedListener(this);
        passcodeDigit4.setOnKeyListener(keyListener);
        final TextView msg = ((TextView) findViewById(R.id.textviewpasscodeheader));
        // In reset mode the header keeps the text from the layout, and every other mode shows the
        // set-passcode prompt.
        if(!resetPasscode){
            msg.setText(getString(R.string.set_your_passcode));
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard while the screen is not in front, and onResume asks for it again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Field initializers run when the activity object is built, before onCreate, so this listener
     * already exists when onCreate attaches it to the first box.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if(hasFocus){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    };

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is handled, while the box still shows whether it was empty before
            // this press. A backspace press sends both a down and an up event, so this way it
            // steps back once, not twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //if the keycode is the backspace, move back to the previous box when the current one is empty.
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    // The previous box is cleared as well as focused, so one backspace in an empty
                    // box removes the character before it. With boxes holding "1", "2", "" and
                    // focus on box 3, they become "1", "", "" with focus on box 2.
                    if (passcodeDigit2.hasFocus() && passcodeDigit2.getText().length() == 0) {

                        passcodeDigit1.setText("");
                        passcodeDigit1.requestFocus();
                        return true;
                    }
                    if (passcodeDigit3.hasFocus() && passcodeDigit3.getText().length() == 0) {

                        passcodeDigit2.setText("");
                        passcodeDigit2.requestFocus();
                        return true;
                    }
                    if (passcodeDigit4.hasFocus() && passcodeDigit4.getText().length() == 0) {

                        passcodeDigit3.setText("");
                        passcodeDigit3.requestFocus();
                        return true;
                    }
                }
            }
            // Other keys, and backspace in a box that still has text, go on to the box's normal
            // handling, which deletes its own character.
            return false;
        }
    };

    /**
     * All four boxes share this watcher, so s is ignored and the branch is chosen by which box has
     * focus and holds one character. Typing 7 into box 1 gives length 1 with focus there, so focus
     * moves to box 2, while a box emptied by setText has length 0 and does not fire its own
     * branch.
     */
    @Override
    public void afterTextChanged(final Editable s) {

        if (passcodeDigit1.getText().length() == 1 && passcodeDigit1.hasFocus()) {
            passcodeDigit2.requestFocus();
        } else if (passcodeDigit2.getText().length() == 1 && passcodeDigit2.hasFocus()) {

            passcodeDigit3.requestFocus();
        } else if (passcodeDigit3.getText().length() == 1 && passcodeDigit3.hasFocus()) {

            passcodeDigit4.requestFocus();
        } else if (passcodeDigit4.getText().length() == 1 && passcodeDigit4.hasFocus()) {

            // Reached only when the fourth box gets its character while focused, which is when the
            // code is complete.
            passcodeDigit4.clearFocus();

            // Boxes holding 1, 2, 3 and 4 give the code "1234".
            final String code = passcodeDigit1.getText().toString() + passcodeDigit2.getText().toString()
                    + passcodeDigit3.getText().toString() + passcodeDigit4.getText().toString();

            if (setPasscode) {
                final Intent intent = new Intent(getApplicationContext(), ConfirmPasscode.class);
                intent.putExtra("passcode", code);
                intent.putExtra(ProjectConstants.SET_PASSCODE, true);
                intent.putExtra(ProjectConstants.CHANGE_PASSCODE, false);
                // The caller's origin is forwarded only when it is "utility" or "passcode". Any
                // other value, or no extra, is left off the ConfirmPasscode intent.
                if (getIntent() != null && getIntent().hasExtra("fromActivity")
                        && (Objects.requireNonNull(getIntent().getStringExtra("fromActivity")).equals("utility")
                        || Objects.requireNonNull(getIntent().getStringExtra("fromActivity")).equals("passcode"))) {
                    intent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
                }
                startActivity(intent);
                // Finishing means Back from the confirmation screen skips this one.
                finish();
            } else if (resetPasscode) {
                // Stays null when the passcode query returns no row. code.equals(null) is false,
                // so with nothing stored every entry counts as incorrect.
                String passcode = null;
                final DataBaseHelper db = new DataBaseHelper(getApplicationContext());
                db.open();
                final Cursor userCursor = db.getPassCode();
                if (userCursor.moveToFirst()) {
                    passcode = userCursor.getString(userCursor.getColumnIndex("passcodedb"));
                }
                // The cursor and database are closed before the comparison, whatever its result.
                userCursor.close();
                db.close();

                if (code.equals(passcode)) {
                    // A match turns the passcode off in three places: the "passcode" preference as
                    // the string "false", the AppUtils status flag and the database row.
                    // PasswordRetrieval.savepasscode sets the same three the other way.
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString("passcode", "false");
                    editor.commit();
                    AppUtils.savePasscodeStatusToSharedPrefrence(this, false);
                    final DataBaseHelper dbremovepasscode = new DataBaseHelper(getApplicationContext());
                    dbremovepasscode.open();
                    //the stored passcode is removed once the user enters the correct one
                    dbremovepasscode.removePassCode();
                    dbremovepasscode.close();
                    finish();
                } else {
                    // A mismatch empties all four boxes and puts focus back on the first for a
                    // fresh attempt. The mode flags are kept, so the next full code is checked
                    // again.
                    Toast.makeText(this, R.string.passcode_incorrect, Toast.LENGTH_SHORT).show();
                    passcodeDigit4.setText("");
                    passcodeDigit3.setText("");
                    passcodeDigit2.setText("");
                    passcodeDigit1.setText("");
                    passcodeDigit1.requestFocus();
                }
            } else if (changePasscode) {
                // Same hand-off as set mode with the two flags swapped, and no origin is
                // forwarded.
                final Intent intent = new Intent(getApplicationContext(), ConfirmPasscode.class);
                intent.putExtra("passcode", code);
                intent.putExtra(ProjectConstants.SET_PASSCODE, false);
                intent.putExtra(ProjectConstants.CHANGE_PASSCODE, true);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Required by TextWatcher, though all the work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Same menu handling as Passcode: items other than these four go to the superclass, and
        // all but alerts are tracked first.
        switch (item.getItemId()) {
            case R.id.menu_ISI:
                TrackingHelper.trackProp(TrackingHelper.PageName.Footer, TrackingHelper.LinkName.ImportantSafetyInfo);
                intent = new Intent(PasscodeActivity.this, ImportantSafetyInfoActivity.class);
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

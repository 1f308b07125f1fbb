/*
 * Second step of passcode entry: the user retypes four single-character digits, which are joined
 * and compared with the first entry passed in the "passcode" extra. The "setpasscode" and
 * "changepasscode" extras decide what a match does. One either forwards the new code to
 * PasswordRetrieval, or the other stores it in the database and marks the passcode as enabled in
 * shared preferences. A shared TextWatcher moves focus forward as fields fill, and a key listener
 * moves it back on delete in an empty field. A mismatch clears all four fields and starts again at
 * the first.
 */
package com.pelletix.acrotracker.authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

import java.util.Objects;

public class ConfirmPasscode extends PasscodeActivity implements TextWatcher{
	private EditText passCodeDigit1;
	private EditText passCodeDigit2;
	private EditText passCodeDigit3;
	private EditText passCodeDigit4;
	/**
	 * First entry of the passcode, taken from the starting intent; every confirmation attempt is
	 * compared with it.
	 */
	private String passwordold;
	/**
	 * Built from the four fields once the last is reached; it is also the value stored or
	 * forwarded on a match.
	 */
	private String passwordnew;
	/**
	 * Both flags come from intent extras in onCreate; if both are true the set branch wins, since
	 * it is tested first.
	 */
	private boolean setPasscode;
	private boolean changePasscode;
	private DataBaseHelper dbAdapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcodesetting);
		dbAdapter=new DataBaseHelper(getApplicationContext());
		Bundle b=this.getIntent().getExtras();
		// Both flags default to false, and then a match only hides the keyboard and closes the
		// screen.
		setPasscode=this.getIntent().getBooleanExtra("setpasscode", false);
		changePasscode=getIntent().getBooleanExtra("changepasscode",false);
		if(b != null){
			try {
				if (b.getString("passcode") != null) {
					passwordold = b.getString("passcode");
				}
			} catch (Exception e) {
				Log.e("Excpetion", "Excpetion thrown manually");
			}
		}

        passCodeDigit1=findViewById(R.id.editText1);
		passCodeDigit1.addTextChangedListener(this);
		// Only the first field gets the focus listener, which forces the soft keyboard open when
		// entry starts. Fields 2 to 4 get the delete handling, since field 1 has nothing before
		// it.
		passCodeDigit1.setOnFocusChangeListener(focusChangeListener);
		passCodeDigit2=findViewById(R.id.editText2);
		passCodeDigit2.addTextChangedListener(this);
		passCodeDigit2.setOnKeyListener(keyListener);
		passCodeDigit3=findViewById(R.id.editText3);
		passCodeDigit3.addTextChangedListener(this);
		passCodeDigit3.setOnKeyListener(keyListener);
		passCodeDigit4=findViewById(R.id.editText4);
		passCodeDigit4.addTextChangedListener(this);
		passCodeDigit4.setOnKeyListener(keyListener);

		((TextView)findViewById(R.id.textviewpasscodeheader)).setText(R.string.please_confirm_passcode);
	}
	
	private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean isfocused){
			if (isfocused) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);}
				}
		 };
		 
	private final View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			// Delete pressed in an empty field clears the previous field and moves focus there, so
			// one press erases the last typed digit; returning true consumes the event. A delete
			// in a field that still has text returns false, and the EditText removes its character
			// normally.
			if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_DEL){
				if(passCodeDigit2.hasFocus() && passCodeDigit2.getText().length()==0 ){
					passCodeDigit1.setText("");
					passCodeDigit1.requestFocus();
					return true;
				}
				else if(passCodeDigit3.hasFocus() && passCodeDigit3.getText().length()==0){
					passCodeDigit2.setText("");
					passCodeDigit2.requestFocus();
					return true;
				}
				else if(passCodeDigit4.hasFocus() && passCodeDigit4.getText().length()==0){
					passCodeDigit3.setText("");
					passCodeDigit3.requestFocus();
					return true;
				}
			}
			return false;
		}
		
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the keyboard each time the screen returns to the foreground; onPause hides it
		// again.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	

	
	
	@Override
	public void afterTextChanged(Editable s) {
		// Called for changes in any of the four fields. Each branch needs the focused field and
		// every field before it to hold one character, so focus only moves forward from a complete
		// prefix.
		if(passCodeDigit1.hasFocus() && passCodeDigit1.getText().length()==1){
			passCodeDigit2.requestFocus();
		}
		else if(passCodeDigit2.hasFocus() && passCodeDigit1.getText().length()==1
				&& passCodeDigit2.getText().length()==1){
			passCodeDigit3.requestFocus();
		}
		else if(passCodeDigit3.hasFocus()  && passCodeDigit1.getText().length()==1
				&& passCodeDigit2.getText().length()==1 && 
				passCodeDigit3.getText().length()==1){
			passCodeDigit4.requestFocus();
		}
		else if(passCodeDigit4.hasFocus() && passCodeDigit1.getText().length()==1
				&& passCodeDigit2.getText().length()==1 && 
				passCodeDigit3.getText().length()==1){
			passCodeDigit4.clearFocus();

			// Example: fields "1", "2", "3", "4" give "1234"; if the first entry was "1234" the
			// match branch runs, otherwise the fields are reset.
			passwordnew =passCodeDigit1.getText().toString()+passCodeDigit2.getText().toString()+
				   passCodeDigit3.getText().toString()+passCodeDigit4.getText().toString();
			if(passwordold.equals(passwordnew)){
				if(setPasscode){
					Intent intent = new Intent(this,PasswordRetrieval.class);
					// The origin extra is passed on only when it is "utility" or "passcode"; any
					// other value is dropped.
					if(getIntent().hasExtra("fromActivity") && (Objects.requireNonNull(getIntent().getStringExtra("fromActivity")).equals("utility") || Objects.requireNonNull(getIntent().getStringExtra("fromActivity")).equals("passcode")))
						intent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
					intent.putExtra("newPasscode", passwordnew);
					startActivity(intent);					
				finish();
				}
				else if(changePasscode){
					Toast toast = Toast.makeText(ConfirmPasscode.this, R.string.ConfirmPasscode_change_done, Toast.LENGTH_SHORT);
					// Stores the code under the email that DataBaseHelper has saved, before the
					// toast is shown.
					savepasscode(dbAdapter.getSavedEmail());
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					}
				// Runs for every match, so with neither flag set the screen just closes.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				finish();

			}
			else{
				// Each reset re-enters afterTextChanged, but field 1 is emptied first, so every
				// branch's prefix check fails until the user types again.
				passCodeDigit1.setText("");
				passCodeDigit2.setText("");
				passCodeDigit3.setText("");
				passCodeDigit4.setText("");
				passCodeDigit1.requestFocus();
				Toast toast = Toast.makeText(ConfirmPasscode.this, R.string.ConfirmPasscode_re_enter_done, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			
			}
		}
	}

	private void savepasscode(String email) {
		
		// The database is opened only around the insert. Two preference writes follow: the
		// "passcode" key as the string "true" through a synchronous commit, and the status flag
		// through AppUtils that MyActivity reads to decide whether to lock.
		dbAdapter.open();
		dbAdapter.insertpasscode(passwordnew,email);
		dbAdapter.close();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ConfirmPasscode.this).edit();
            editor.putString("passcode",  "true");
            editor.commit();
        AppUtils.savePasscodeStatusToSharedPrefrence(ConfirmPasscode.this,true);	
		
	}
	
	@Override
	public void onPause() {
		// Hides the keyboard before the pause completes, so it does not stay open over the next
		// screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled items fall through to the superclass.
		switch (item.getItemId()) {
			case R.id.menu_alerts:
				startActivity(new Intent(this, AlertsActivity.class));
				return true;
			case R.id.menu_PSI:
				// Each item is reported to TrackingHelper before its screen or browser page opens.
				TrackingHelper.trackProp(TrackingHelper.PageName.Footer,
						TrackingHelper.LinkName.PrescribingInformation);
				Intent browserintent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
				startActivity(browserintent);
				return true;

			case R.id.menu_ISI:
				TrackingHelper.trackProp(TrackingHelper.PageName.Footer,
						TrackingHelper.LinkName.ImportantSafetyInfo);
				startActivity(new Intent(this, ImportantSafetyInfoActivity.class));
				return true;
			case R.id.menu_utilities:
				TrackingHelper.trackProp(TrackingHelper.PageName.Header,
						TrackingHelper.LinkName.Tools);
				startActivity(new Intent(this, UtilitiesActivity.class));
				return true;

			default:

		}
		return super.onOptionsItemSelected(item);
	}

}

/*
 * Lock screen that asks for the stored four-character passcode before the app can be used. On
 * creation it reads the passcode from the database and closes at once when none is stored. Four
 * fields then advance focus as each gets a character, and filling the fourth compares the joined
 * entry with the stored value. A match closes the screen and refreshes the start time that
 * MyActivity uses for its timeout; if the "changepasscode" extra is set, it first opens
 * PasscodeActivity in change mode. A mismatch clears the fields and shows an error line, while a
 * forgot-PIN button passes the saved email and stored passcode to RetreivePin on a background
 * task.
 */
package com.pelletix.acrotracker.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.alerts.AlertsActivity;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Pin;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.RetreivePin;
import com.pelletix.us.acrotracker.R;

public class PassCodeCheck extends Activity implements TextWatcher {

    private boolean VERBOSE=true;
    private String TAG="PassCodeCheck" ;
    
    private EditText passCodeDigit1;
    private EditText passCodeDigit2;
    private EditText passCodeDigit3;
    private EditText passCodeDigit4;
    private boolean bolvalue = false;
    /**
     * Loaded once in onCreate and "-1" when the database holds no passcode; it is also sent with
     * the forgot-PIN request.
     */
    private String passwordFromDataBase ;
    private TextView wrongPinText;
    /**
     * Same instance as this; inner listeners use it as context and for its window.
     */
    private Activity activity;
    /**
     * From the "changepasscode" extra; decides whether a correct entry leads on to setting a new
     * code.
     */
    private boolean changePasscode=false;
    private String activityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_check);
        activity = this;
        Intent startIntent = getIntent();
        if (startIntent!=null)
            changePasscode=startIntent.getBooleanExtra("changepasscode",false);
        
        passCodeDigit1=findViewById(R.id.passcodeeditText1);
		passCodeDigit1.addTextChangedListener(this);
		passCodeDigit2=findViewById(R.id.passcodeeditText2);
		passCodeDigit2.addTextChangedListener(this);
		passCodeDigit3=findViewById(R.id.passcodeeditText3);
		passCodeDigit3.addTextChangedListener(this);
		passCodeDigit4=findViewById(R.id.passcodeeditText4);
		passCodeDigit4.addTextChangedListener(this);
		
		passwordFromDataBase = getSavedPassward();
		// With no stored passcode there is nothing to check, so the screen closes itself.
		if(passwordFromDataBase.equalsIgnoreCase("-1")){
				finish();
		}
		
		wrongPinText = findViewById(R.id.wrongPinTextView);
        // Hidden until a wrong entry is made; after that it stays shown until the screen closes.
        wrongPinText.setVisibility(View.INVISIBLE);
		
		Button forgotPinBtn=findViewById(R.id.passcodeForgotButton);
		forgotPinBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request needs the network; without it only a dialog is shown and no task
				// starts.
				if(AppUtils.isNetworkAvailable(activity)){
					new SendPinMailTask().execute();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PassCodeCheck.this,
							android.R.style.Theme_Holo_Light_Dialog));
					builder.setMessage("Network unavailable")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		
		
		// Returns false for every key, so deletes and other keys are left to the EditText's own
		// handling.
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if(event.getAction()!=KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
				}
				
				return false;
			}
			
		};
		
		// Only field 1 gets the focus listener that forces the keyboard open.
		passCodeDigit1.setOnFocusChangeListener(focusChangeListener);
		passCodeDigit2.setOnKeyListener(keyListener);
		passCodeDigit3.setOnKeyListener(keyListener);
		passCodeDigit4.setOnKeyListener(keyListener);
	}
	
	private String getSavedPassward(){
		Log.d("passsword is", "passcde matched");
		DataBaseHelper dbAdapter =new DataBaseHelper(getApplicationContext());
		dbAdapter.open();
		Cursor curPasscode = dbAdapter.getPassCode();
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop is skipped
		// and "-1" is returned.
		curPasscode.moveToFirst();
		// Stays "-1" when no passcode is stored; otherwise the last stored row wins
		String passwordFromDb = "-1";
		while(!curPasscode.isAfterLast()){
			passwordFromDb = curPasscode.getString(curPasscode.getColumnIndex("passcodedb"));
			curPasscode.moveToNext();
		}
    	curPasscode.close();
    	// Cursor and database are both closed before returning, so nothing stays open after
    	// onCreate.
    	dbAdapter.close();
		return passwordFromDb;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Forces the keyboard open whenever the lock screen returns; onPause hides it again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
	{
	public void onFocusChange(View v, boolean isfocused)
	{
	if (isfocused)
	{activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);}
	}
	};
	@Override
	public void onPause() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onPause();

	}
	

	@Override
	public void onRestart() {
		super.onRestart();

	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

 
	@Override
	public void afterTextChanged(Editable s) {
		// Each branch tests only the focused field, so one character in any field moves focus one
		// step on.
		if(passCodeDigit1.getText().length() == 1 && passCodeDigit1.hasFocus()){
			passCodeDigit2.requestFocus();
		}
		else if(passCodeDigit2.getText().length() == 1 && passCodeDigit2.hasFocus()){
			passCodeDigit3.requestFocus();
		}
		else if(passCodeDigit3.getText().length() == 1 && passCodeDigit3.hasFocus()){
			passCodeDigit4.requestFocus();
		}
		else if(passCodeDigit4.getText().length() == 1 && passCodeDigit4.hasFocus()){
			passCodeDigit4.clearFocus();
			// Check the pass code; if it matches, this password dialog is closed
			
			String passCodeEntered = passCodeDigit1.getText().toString()+passCodeDigit2.getText().toString()+
					   				 passCodeDigit3.getText().toString()+passCodeDigit4.getText().toString();
			Log.d("passsword is", "comparing entered passcode with database password");
			// The comparison ignores case. Example: entering "1234" against a stored "1234"
			// matches.
			if(passCodeEntered.equalsIgnoreCase(passwordFromDataBase)){
				// In change mode the next screen gets only "changepasscode" true, so it collects a
				// new code.
				if(changePasscode){
					Intent intent = new Intent(getApplicationContext(),
							PasscodeActivity.class);
					intent.putExtra("setpasscode", false);
					intent.putExtra("resetpasscode", false);
					intent.putExtra("changepasscode", true);
					startActivity(intent);
			}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			 Log.d("Varify Password","done");
				// Saving the current time here makes MyActivity's next timeout check count from
				// the unlock.
				AppUtils.saveStartTimeToSharedPrefrence(this,System.currentTimeMillis());
				finish();
			}
			else{
				Log.d("not Varify Password","not done");
				// Fields are cleared from last to first, then focus returns to field 1 for a fresh
				// attempt.
				passCodeDigit4.setText("");
				passCodeDigit3.setText("");
				passCodeDigit2.setText("");
				passCodeDigit1.setText("");
				passCodeDigit1.requestFocus();
				wrongPinText.setVisibility(View.VISIBLE);
				wrongPinText.setText(R.string.pin_not_correct);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.d("beforeTextChanged", "return false67" );
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d("onTextChanged", "return tru" );
		Log.d("beforeTextChanged", "return false67" );
	}


  /* (non-Javadoc)
  * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
  */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.d("onKeyDown", "KEYCODE : "+ keyCode+event.getKeyCode());
      switch (keyCode) {
      //to prevent the back key from closing the pass code window
      case KeyEvent.KEYCODE_BACK:
          Log.d("onKeyDown in passcode" , "return false" );
          // Returns before super.onKeyDown, so the default back handling is never reached for this
          // key.
          return false;
      }

      return super.onKeyDown(keyCode, event);
  }
  
  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.settings_menu, menu);
		// Alerts and utilities are app screens behind this lock, so they stay hidden until the PIN is entered.
		menu.findItem(R.id.menu_alerts).setVisible(false);
		menu.findItem(R.id.menu_utilities).setVisible(false);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The alerts and utilities cases only run if those items are visible, which
		// onCreateOptionsMenu prevents; the other two items open their pages from the lock screen.
		switch (item.getItemId()) {
			case R.id.menu_alerts:
				startActivity(new Intent(this, AlertsActivity.class));
				return true;
			case R.id.menu_PSI:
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


		}
		return super.onOptionsItemSelected(item);
	}
	private class SendPinMailTask extends AsyncTask<String,String,String> {

		/**
		 * Held so onPostExecute can dismiss the wait dialog that onPreExecute builds on the main
		 * thread.
		 */
		AlertDialog myProgressDialog=null;

		@Override
		protected void onPreExecute() {
			Log.d("SendPinMailTask","onPreExecute");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PassCodeCheck.this);
			builder.setTitle(null);
			// Not cancelable, so the user waits for the request to finish before using this screen
			// again.
			builder.setMessage("Please wait...");
			builder.setCancelable(false);
			myProgressDialog = builder.create();
			myProgressDialog.show();

		}
		@Override
		protected String doInBackground(String... param) {

			// Runs off the main thread. It builds the request from fixed app and device values,
			// the email saved in DataBaseHelper and the passcode loaded in onCreate. It returns
			// whatever status RetreivePin gives back.
			RetreivePin retreivePin = new RetreivePin();
			Pin pinRequest = new Pin();
			pinRequest.setApp("somavert");
			DataBaseHelper dbAdapter=new DataBaseHelper(PassCodeCheck.this);
			pinRequest.setEmail(dbAdapter.getSavedEmail());
			pinRequest.setDeviceId("GalaxyS2");
			pinRequest.setPIN(passwordFromDataBase);
			String status = retreivePin.retreive(pinRequest);
			Log.d("SendPinMailTask","doInBackground status "+status);
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			Log.d("SendPinMailTask","onPostExecute status "+status);
			if(myProgressDialog != null){
				myProgressDialog.dismiss();
			}
			// Only a status equal to "Success", ignoring case, counts as sent; null, empty or any
			// other text shows the error message.
			if(!TextUtils.isEmpty(status) && status.equalsIgnoreCase("Success")){
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PassCodeCheck.this,
						android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage(R.string.PassCodeCheck_seniMail)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PassCodeCheck.this,
						android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage(R.string.PassCodeCheck_seniMail_error)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}

		}
	}

}

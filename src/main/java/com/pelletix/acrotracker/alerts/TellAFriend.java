/*
 * Collects the user's name, a friend's name and the friend's email address, then hands an
 * HTML-formatted invitation to an email app chosen by the user. onClick copies the three fields
 * into the string members and checks that none is blank before composeEmail reads them, so
 * composeEmail depends on that order. A banner shown on entry hides itself after five seconds, or
 * sooner when the pop-up icon is tapped. The action bar menu leads to the safety information, the
 * prescribing information in a browser, alerts and utilities.
 */
package com.pelletix.acrotracker.alerts;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelletix.acrotracker.TrackingHelper;
import com.pelletix.acrotracker.TrackingHelper.LinkName;
import com.pelletix.acrotracker.TrackingHelper.PageName;
import com.pelletix.acrotracker.authentication.MyActivity;
import com.pelletix.acrotracker.resources.ImportantSafetyInfoActivity;
import com.pelletix.acrotracker.utility.AdobeUtil;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

public class TellAFriend extends MyActivity implements View.OnClickListener {

	private EditText etYourName;
	private EditText etYourFriendsName;
	private EditText etYourFriendsEmail;
	private Button btnSendEmail;
	/**
	 * Filled only in onClick right before composeEmail is called; until then they are null.
	 */
	private String strYourName;
	private String strYourFriendsName;
	private String strYourFriendsEmail;
	private RelativeLayout rlTellAFreindMessage;
	private ImageView ivPopUpMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tell_a_friend);

		TrackingHelper.trackScreenViewInfo(this,
				getResources().getString(R.string.TellFriend));

		AdobeUtil.getInstance().trackStates(this,
				getResources().getString(R.string.TellFriend), null);

		etYourName = findViewById(R.id.et_your_name);
		etYourFriendsName = findViewById(R.id.et_your_friends_name);
		etYourFriendsEmail = findViewById(R.id.et_your_friends_email);
		btnSendEmail = findViewById(R.id.btn_send_email);
		rlTellAFreindMessage = findViewById(R.id.rl_tell_a_friend_message);
		ivPopUpMenu = findViewById(R.id.iv_pop_up_menu);

		ivPopUpMenu.setOnClickListener(this);
		btnSendEmail.setOnClickListener(this);

		// The Handler is created on the main thread here, so the runnable runs there after 5000
		// ms; the visibility check makes it a no-op if the icon already hid the banner.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (rlTellAFreindMessage.getVisibility() == View.VISIBLE) {
					rlTellAFreindMessage.setVisibility(View.GONE);
				}
			}
		}, 5000);
	}

	/*
	 * Composes email with a body and subject to be sent to the email address
	 * entered by the user
	 */
	private void composeEmail() {

		// Without a connection only a toast is shown and the tracking call is skipped; no email is
		// composed.
		if (AppUtils.isNetworkAvailable(this)) {

			TrackingHelper.trackProp(PageName.TellAFriend,
					LinkName.SendEmail);

			// Example: friend "Ann" and sender "Bob" give "Dear Ann,<br/><br/>" + body text +
			// "<br/><br/>Bob"; the br tags become line breaks once Html.fromHtml converts the
			// string.
			StringBuilder emailBody = new StringBuilder();
			emailBody.append("Dear ")
					.append(strYourFriendsName)
					.append(",")
					.append("<br/><br/>")
					.append(getResources().getString(
							R.string.Tell_A_Friend_Email_Body))
					.append("<br/><br/>")
					.append(strYourName);

			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto,
			// addressed to the untrimmed email text.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", strYourFriendsEmail, null));
			emailIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					getResources().getString(
							R.string.Tell_A_Friend_Email_Subject));
			// The two-argument fromHtml exists only from API 24 (N); older devices use the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(emailBody.toString(), Html.FROM_HTML_MODE_LEGACY));
			}else{// noinspection deprecation
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(emailBody.toString()));
            }
			startActivity(Intent.createChooser(emailIntent,
					"Send your email with:"));
		} else {
			Toast.makeText(TellAFriend.this,
					"Please check your Internt connection!", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View view) {

		if (view.equals(btnSendEmail)) {
			strYourName = etYourName.getText().toString();
			strYourFriendsName = etYourFriendsName.getText().toString();
			strYourFriendsEmail = etYourFriendsEmail.getText().toString();

			// Trimming is used only for the blank check; the values passed on keep their
			// surrounding spaces.
			if (TextUtils.isEmpty(strYourName.trim())
					|| TextUtils.isEmpty(strYourFriendsName.trim())
					|| TextUtils.isEmpty(strYourFriendsEmail.trim())) {
				Toast.makeText(this, "No Field can be left blank",
						Toast.LENGTH_SHORT).show();
			} else {
				composeEmail();
			}
		} else if (view.equals(ivPopUpMenu)) {
			// Lets the user dismiss the banner before the delayed runnable does.
			rlTellAFreindMessage.setVisibility(View.GONE);
		}

	}

	/*
	 * Inflates the Action Bar menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Item ids come from settings_menu inflated above; any other id is passed to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_ISI:
			TrackingHelper.trackProp(PageName.Footer,
					LinkName.ImportantSafetyInfo);
			intent = new Intent(this, ImportantSafetyInfoActivity.class);
			startActivity(intent);
			return true;

		case R.id.menu_PSI:
			TrackingHelper.trackProp(PageName.Footer, LinkName.PrescribingInformation);
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://labeling.example/ShowLabeling.aspx?id=643"));
			startActivity(intent);
			return true;

		case R.id.menu_alerts:
			intent = new Intent(this, AlertsActivity.class);
			startActivity(intent);
			return true;

		case R.id.menu_utilities:
			TrackingHelper.trackProp(PageName.Header, LinkName.Tools);
			intent = new Intent(this, UtilitiesActivity.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

}

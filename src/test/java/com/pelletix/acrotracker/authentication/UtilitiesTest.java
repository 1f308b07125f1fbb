/*
 * Drives the Utilities screen through lock on and off, first-time set-up, passcode change and its
 * Tell a friend row, then the Tell a friend form itself. The first test reuses SetPasscodeTest's
 * helpers to go through entry, confirmation and e-mail from Utilities rather than from the offer
 * screen. It checks that this path returns to Utilities instead of the tabs and that a change
 * keeps the saved e-mail. The second test walks the form's refusals (a blank field, then no
 * internet) before the network is faked so that the mail chooser is started.
 */
package com.pelletix.acrotracker.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;

import com.pelletix.acrotracker.alerts.TellAFriend;
import com.pelletix.acrotracker.alerts.UtilitiesActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.CustomToggleButton;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import static com.pelletix.acrotracker.authentication.SetPasscodeTest.dialog;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.follow;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.storedPasscode;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.tap;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Utilities (lock on/off, set-up when no passcode, change passcode, Tell a friend) and the Tell a friend e-mail. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	/**
	 * Application context, used to read the shared-preference passcode flag and the saved e-mail.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static boolean lockShown(UtilitiesActivity utilities) {
		// The lock counts as shown only when the toggle is checked and the change row is visible;
		// either one alone does not count.
		return ((CustomToggleButton) utilities.findViewById(R.id.tb_passcode_on)).isChecked()
				&& utilities.findViewById(R.id.rl_change_pass_lock).getVisibility() == View.VISIBLE;
	}

	@Test
	public void lockOnWithoutPasscodeSetsOneUpThenOffOnAndChange() {
		// The controller is kept so the screen can later be paused and resumed as when the user
		// comes back to it.
		ActivityController<UtilitiesActivity> controller = Robolectric.buildActivity(UtilitiesActivity.class).setup();
		UtilitiesActivity utilities = controller.get();
		assertFalse(lockShown(utilities));

		// Cancel leaves the lock off.
		utilities.findViewById(R.id.btn_front).performClick();
		// In this dialog the negative button cancels, the reverse of the intro dialog on the
		// e-mail screen.
		tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(((CustomToggleButton) utilities.findViewById(R.id.tb_passcode_on)).isChecked());
		assertNull(shadowOf(utilities).getNextStartedActivity());

		// OK leads through set-up and back here.
		utilities.findViewById(R.id.btn_front).performClick();
		tap(dialog(), AlertDialog.BUTTON_POSITIVE);
		PasscodeActivity enter = follow(utilities, PasscodeActivity.class);
		type(enter, R.id.editText1, "2468");
		ConfirmPasscode confirm = follow(enter, ConfirmPasscode.class);
		type(confirm, R.id.editText1, "2468");
		PasswordRetrieval email = follow(confirm, PasswordRetrieval.class);
		// On the e-mail screen the intro's OK is again the negative button.
		tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
		((EditText) email.findViewById(R.id.et_email)).setText("pat@example.com");
		((EditText) email.findViewById(R.id.et_confirm_email)).setText("pat@example.com");
		email.findViewById(R.id.btn_save).performClick();
		tap(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(email.isFinishing());
		// Started from Utilities, the e-mail screen only finishes; from the offer screen it would
		// start the tabs.
		assertNull("back to Utilities, not the tabs", shadowOf(email).getNextStartedActivity());
		assertEquals("2468", storedPasscode());
		// Utilities is paused and resumed, as on returning from set-up, before the lock state is
		// checked.
		controller.pause().resume();
		assertTrue(lockShown(utilities));

		// Off, then on again: the passcode is kept, so no set-up.
		utilities.findViewById(R.id.btn_back).performClick();
		assertFalse(AppUtils.getPasscodeStatusFromSharedPrefrence(app));
		assertEquals(View.INVISIBLE, utilities.findViewById(R.id.rl_change_pass_lock).getVisibility());
		utilities.findViewById(R.id.btn_front).performClick();
		assertTrue(AppUtils.getPasscodeStatusFromSharedPrefrence(app));
		assertTrue(lockShown(utilities));
		// With a passcode still stored, turning the lock back on shows no dialog and starts no
		// set-up.
		assertNull(shadowOf(utilities).getNextStartedActivity());

		// Change passcode.
		utilities.findViewById(R.id.rl_change_pass_lock).performClick();
		enter = follow(utilities, PasscodeActivity.class);
		type(enter, R.id.editText1, "1357");
		confirm = follow(enter, ConfirmPasscode.class);
		type(confirm, R.id.editText1, "1357");
		// In change mode, confirming shows this toast and finishes, with no e-mail step.
		assertEquals("Passcode changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		assertEquals("1357", storedPasscode());
		// The change replaces the passcode but keeps the recovery address saved at set-up.
		assertEquals("pat@example.com", new DataBaseHelper(app).getSavedEmail());
		assertTrue(AppUtils.getPasscodeStatusFromSharedPrefrence(app));

		utilities.findViewById(R.id.rl_tell_a_friend).performClick();
		assertEquals(TellAFriend.class.getName(), shadowOf(utilities).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tellAFriendRefusesBlanksAndComposesTheEmail() {
		TellAFriend tell = Robolectric.buildActivity(TellAFriend.class).setup().get();
		EditText yourName = tell.findViewById(R.id.et_your_name);
		EditText friendsName = tell.findViewById(R.id.et_your_friends_name);
		EditText friendsEmail = tell.findViewById(R.id.et_your_friends_email);
		yourName.setText("Ann");
		// Spaces alone count as blank, so the value is trimmed before the check.
		friendsName.setText("  ");
		friendsEmail.setText("bob@example.com");
		tell.findViewById(R.id.btn_send_email).performClick();
		assertEquals("No Field can be left blank", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tell).getNextStartedActivity());

		friendsName.setText("Bob");
		tell.findViewById(R.id.btn_send_email).performClick();
		// The toast text is matched exactly as the app spells it.
		assertEquals("Please check your Internt connection!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tell).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// Giving the active network the INTERNET capability is what lets the connectivity check
		// pass on the next click.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		tell.findViewById(R.id.btn_send_email).performClick();
		Intent chooser = shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real mail intent, which is read back out of EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		// The mailto address is the friend's e-mail, read from the scheme-specific part.
		assertEquals("bob@example.com", email.getData().getSchemeSpecificPart());
		assertEquals("Check out the AcroTracker app", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.startsWith("Dear Bob,\n\nI use the AcroTracker app"));
		// The body greets the friend's name and signs off with the sender's name, each taken from
		// the form.
		assertTrue(body, body.endsWith("\n\nAnn"));
	}
}

/*
 * Walks the set-up path from the Passcode offer through entry, confirmation and recovery e-mail to
 * the saved row, and checks that Skip goes straight to the tabs. Its static helpers are shared by
 * the other authentication tests. type feeds digits one per focused box, follow turns the last
 * started intent into a live activity, dialog and tap find and press the newest AlertDialog, and
 * storedPasscode reads the table. Each helper idles the main looper so that posted work, such as
 * focus moves and dialog callbacks, has run before the caller asserts.
 */
package com.pelletix.acrotracker.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting a passcode: the offer, 4 digits entered and confirmed, the recovery e-mail twice, saved; Skip goes to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SetPasscodeTest {

	/** Taps the first box if none has the focus, then types each digit into the focused box, as the keyboard does. */
	static void type(Activity activity, int firstBox, String digits) {
		// firstBox is used only when nothing has focus; otherwise typing continues in the focused
		// box, which lets a test resume typing part-way through.
		if (activity.getWindow().getDecorView().findFocus() == null) {
			activity.findViewById(firstBox).requestFocus();
		}
		// Each character goes into whichever box has focus at that moment, so the activity must
		// move the focus between digits; without that every digit would overwrite one box.
		for (char digit : digits.toCharArray()) {
			((EditText) activity.getWindow().getDecorView().findFocus()).setText(String.valueOf(digit));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Throws if no activity was started; the same intent is used to build the next screen, so
		// its extras (mode, passcode) carry over.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		// The cast assumes the newest dialog is an AlertDialog; the idle lets a dialog posted to
		// the looper appear first.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String storedPasscode() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.open();
		android.database.Cursor cursor = db.getPassCode();
		// Only column 0 of the first row is read; with no row the result is null, which the tests
		// use as "nothing saved".
		String passcode = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return passcode;
	}

	@Test
	public void toggleOnEnterConfirmAndEmailSavesThePasscode() {
		Passcode offer = Robolectric.buildActivity(Passcode.class).setup().get();
		offer.findViewById(R.id.btn_front).performClick();
		// The toggle's confirmation dialog goes on with its positive button, and the offer screen
		// finishes.
		tap(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(offer.isFinishing());

		PasscodeActivity enter = follow(offer, PasscodeActivity.class);
		type(enter, R.id.editText1, "1234");
		ConfirmPasscode confirm = follow(enter, ConfirmPasscode.class);
		assertEquals("Please confirm your passcode",
				((android.widget.TextView) confirm.findViewById(R.id.textviewpasscodeheader)).getText().toString());
		// 1243 against 1234 gives a toast and starts nothing; the retry on the same screen then
		// succeeds.
		type(confirm, R.id.editText1, "1243");
		assertEquals("Passcodes did not match. Please re-enter.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(confirm).getNextStartedActivity());
		type(confirm, R.id.editText1, "1234");

		PasswordRetrieval email = follow(confirm, PasswordRetrieval.class);
		tap(dialog(), AlertDialog.BUTTON_NEGATIVE); // the intro's "OK"
		EditText first = email.findViewById(R.id.et_email);
		EditText second = email.findViewById(R.id.et_confirm_email);
		first.setText("pat@example");
		second.setText("pat@example");
		email.findViewById(R.id.btn_save).performClick();
		// Both fields hold the same malformed address, and the error lands on the confirm field.
		assertEquals("Please enter a valid email address", second.getError().toString());
		first.setText("pat@example.com");
		second.setText("pam@example.com");
		email.findViewById(R.id.btn_save).performClick();
		assertEquals("Email addresses didn't match", ShadowToast.getTextOfLatestToast());
		second.setText("pat@example.com");
		email.findViewById(R.id.btn_save).performClick();
		// Save alone stores nothing; only the positive button of the dialog that follows writes
		// the row.
		assertNull(storedPasscode());
		tap(dialog(), AlertDialog.BUTTON_POSITIVE);

		assertEquals("1234", storedPasscode());
		assertEquals("pat@example.com", new DataBaseHelper(email).getSavedEmail());
		// Saving also sets the passcode flag in shared preferences, next to the database row.
		assertTrue(AppUtils.getPasscodeStatusFromSharedPrefrence(email));
		assertEquals(TabNavigationActivity.class.getName(),
				shadowOf(email).getNextStartedActivity().getComponent().getClassName());
		assertTrue(email.isFinishing());
	}

	@Test
	public void skipGoesToTheTabsWithoutPasscode() {
		Passcode offer = Robolectric.buildActivity(Passcode.class).setup().get();
		// Skip sets no flag and no row, and finishes the offer screen after starting the tabs.
		offer.findViewById(R.id.btn_skip).performClick();
		assertEquals(TabNavigationActivity.class.getName(),
				shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(offer.isFinishing());
		assertFalse(AppUtils.getPasscodeStatusFromSharedPrefrence(offer));
		assertNull(storedPasscode());
	}
}

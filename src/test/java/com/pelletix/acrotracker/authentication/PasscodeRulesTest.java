/*
 * Checks the passcode rules one layer below the set-up screens: DataBaseHelper's one-row passcode
 * table, e-mail validation, RetreivePin against a local PinMailService, the PassCodeCheck lock
 * screen and the four-box PasscodeActivity. Activities are built directly or from an intent
 * carrying a mode extra. Results are read back through started intents, focus, field errors and
 * the database. The helpers type, tap, dialog and storedPasscode come from SetPasscodeTest, so
 * every test here idles the main looper the same way. RetreivePin's static serviceUrl and
 * authorization outlive a test, so the one test that changes them restores them in a finally
 * block.
 */
package com.pelletix.acrotracker.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Pin;
import com.pelletix.acrotracker.utility.RetreivePin;
import com.pelletix.acrotracker.utility.Validations;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pinmail.PinMailService;

import static com.pelletix.acrotracker.authentication.SetPasscodeTest.dialog;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.storedPasscode;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.tap;
import static com.pelletix.acrotracker.authentication.SetPasscodeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under setting, checking and mailing the passcode: passcode branches, DataBaseHelper's passcode queries, e-mail validation and RetreivePin against the PIN service's refusals. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeRulesTest {

	/**
	 * Application context for every helper below; the first test expects no passcode row, so each
	 * test must start with an empty database.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Opens, inserts and closes on each call, so a caller needs no open helper; the assert fails
	 * the test at the insert itself rather than at a later read.
	 */
	private void savePasscode(String passcode, String email) {
		DataBaseHelper db = new DataBaseHelper(app);
		db.open();
		assertTrue(db.insertpasscode(passcode, email));
		db.close();
	}

	@Test
	public void passcodeTableHoldsOnlyTheLatestPasscodeAndEmail() {
		DataBaseHelper db = new DataBaseHelper(app);
		// getSavedEmail is asked here on a helper that was never opened, and again after close(),
		// and must still answer; "-1" is its answer when there is no row.
		assertEquals("no recovery address yet", "-1", db.getSavedEmail());
		savePasscode("1111", "old@example.com");
		// A second save leaves a count of one, so an insert replaces the earlier row rather than
		// adding to it.
		savePasscode("2222", "new@example.com");
		db.open();
		android.database.Cursor rows = db.getPassCode();
		assertEquals(1, rows.getCount());
		rows.close();
		db.close();
		assertEquals("2222", storedPasscode());
		assertEquals("new@example.com", db.getSavedEmail());
		db.open();
		// Expected to report 1, the single row removed; afterwards both passcode and e-mail read
		// as absent, which shows they share that row.
		assertEquals(1, db.removePassCode());
		db.close();
		assertNull(storedPasscode());
		assertEquals("-1", db.getSavedEmail());
	}

	@Test
	public void emailValidationMarksTheFieldOfAMalformedAddress() {
		Validations validations = new Validations(app);
		EditText field = new EditText(app);
		// A plus sign and a sub-domain must pass, and a valid address leaves no error on the
		// field.
		assertTrue(validations.validateEmailId("pat.smith+pin@mail.example.org", field));
		assertNull(field.getError());
		// The cases are null, empty, no @, no dot in the domain, a doubled @ and a space; each bad
		// value is the assertion message, so a failure names it.
		for (String bad : new String[] {null, "", "pat", "pat@example", "pat@@example.com", "pat @example.com"}) {
			assertFalse(bad, validations.validateEmailId(bad, field));
			assertEquals("Please enter a valid email address", field.getError().toString());
			// The error is cleared after each case, so the next assertion sees an error set by
			// that case alone.
			field.setError(null);
		}
	}

	@Test
	public void retreivePinSucceedsOnlyWhenTheServiceDelivers() throws Exception {
		Pin pin = new Pin();
		pin.setEmail("pat@example.com");
		pin.setPIN("4321");
		PinMailService service = PinMailService.start(0, "test-key");
		try {
			RetreivePin.serviceUrl = service.getSendUrl();
			RetreivePin.authorization = "test-key";
			// retreive returns the string "Success" or "Failure" rather than throwing, which is
			// why every case here compares strings.
			assertEquals("Success", new RetreivePin().retreive(pin));

			RetreivePin.authorization = "wrong-key";
			assertEquals("Failure", new RetreivePin().retreive(pin));
			// The right key is put back before the address cases, so their failures can only come
			// from the address.
			RetreivePin.authorization = "test-key";
			// No recovery address is stored as "-1"; a missing one is left out of the request.
			for (String email : new String[] {"-1", "pat@example", null}) {
				pin.setEmail(email);
				assertEquals(email, "Failure", new RetreivePin().retreive(pin));
			}
			// Only the first request reached the outbox: the wrong key and the three bad addresses
			// sent nothing.
			assertEquals(1, service.outbox().size());

			// The service is stopped and a good address restored, so the last failure comes only
			// from nothing listening; the finally block calls stop again.
			service.stop();
			pin.setEmail("pat@example.com");
			assertEquals("no service listening", "Failure", new RetreivePin().retreive(pin));
		} finally {
			service.stop();
			// The statics go back to the system-property values, or to the fallbacks, so later
			// tests in the same JVM see the usual endpoint.
			RetreivePin.serviceUrl = System.getProperty("pinmail.url", "http://localhost:8025/send");
			RetreivePin.authorization = System.getProperty("pinmail.auth", "pinmail-local-key");
		}
	}

	@Test
	public void lockScreenLeavesOnlyWithTheRightPin() {
		PassCodeCheck none = Robolectric.buildActivity(PassCodeCheck.class).setup().get();
		// With no row stored, the lock screen finishes at once without asking for anything.
		assertTrue("no passcode stored: nothing to ask", none.isFinishing());

		savePasscode("4321", "pat@example.com");
		PassCodeCheck lock = Robolectric.buildActivity(PassCodeCheck.class).setup().get();
		// A full Back press, down then up, must not finish the lock while a passcode is stored.
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("Back does not pass the lock", lock.isFinishing());

		// Asked before a change: the right PIN opens the passcode entry in change mode.
		Intent change = new Intent(app, PassCodeCheck.class).putExtra("changepasscode", true);
		// The incoming extra is the literal "changepasscode", while the outgoing extras below are
		// read through ProjectConstants.
		PassCodeCheck check = Robolectric.buildActivity(PassCodeCheck.class, change).setup().get();
		type(check, R.id.passcodeeditText1, "4321");
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(ProjectConstants.CHANGE_PASSCODE, false));
		// The default here is true, so a false result proves SET_PASSCODE is present and set to
		// false, not merely missing.
		assertFalse(next.getBooleanExtra(ProjectConstants.SET_PASSCODE, true));
		assertTrue(check.isFinishing());
	}

	@Test
	public void backspaceInAnEmptyBoxStepsBackAndClearsTheDigitBefore() {
		Intent set = new Intent(app, PasscodeActivity.class).putExtra(ProjectConstants.SET_PASSCODE, true);
		PasscodeActivity entry = Robolectric.buildActivity(PasscodeActivity.class, set).setup().get();
		// Typing "12" leaves the focus on the third box, which shows that each digit moves the
		// focus forward.
		type(entry, R.id.editText1, "12");
		android.view.View third = entry.getWindow().getDecorView().findFocus();
		assertEquals(R.id.editText3, third.getId());
		// Backspace in the empty third box moves the focus back to the second box.
		third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(R.id.editText2, entry.getWindow().getDecorView().findFocus().getId());
		// The focus is already on box two, so type ignores editText1: "5" overwrites the 2 and 6
		// and 7 fill boxes three and four, giving 1567.
		type(entry, R.id.editText1, "567");
		assertEquals("1567", shadowOf(entry).getNextStartedActivity().getStringExtra("passcode"));
	}

	@Test
	public void passcodeEntryWithoutModeDoesNothingAndRecoveryCancelSavesNothing() {
		// Without SET_PASSCODE or CHANGE_PASSCODE, four digits start nothing and the screen stays
		// open.
		PasscodeActivity entry = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
		type(entry, R.id.editText1, "1234");
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertFalse(entry.isFinishing());

		// The new passcode reaches this screen only as an extra; cancelling the intro shows that
		// nothing is stored before the e-mail step completes.
		Intent intent = new Intent(app, PasswordRetrieval.class).putExtra("newPasscode", "1234");
		PasswordRetrieval email = Robolectric.buildActivity(PasswordRetrieval.class, intent).setup().get();
		tap(dialog(), AlertDialog.BUTTON_POSITIVE); // the intro's "Cancel"
		assertTrue(email.isFinishing());
		assertNull(storedPasscode());
	}
}

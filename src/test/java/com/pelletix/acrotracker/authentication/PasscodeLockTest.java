/*
 * Robolectric tests of PassCodeCheck. The setup writes a passcode and recovery address to the
 * database and turns on the lock and terms flags, as after a passcode was set. One test goes from
 * splash to tabs to the lock, one moves the host clock while the tabs are away, and one runs
 * Forgot PIN against a local PinMailService. That service's address and key are swapped into
 * RetreivePin's static fields for the duration of the test.
 */
package com.pelletix.acrotracker.authentication;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.pelletix.acrotracker.SplashActivity;
import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.utility.AppUtils;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.acrotracker.utility.RetreivePin;
import com.pelletix.us.acrotracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;

import pinmail.PinMailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen on launch and after >10 s away, wrong and right PIN, and Forgot PIN through the PIN mail service. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

	/**
	 * The Robolectric application of the current test, with its own database and preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A passcode 4321 with its recovery address, and the lock on, as PasswordRetrieval leaves them. */
	@Before
	public void passcodeOn() {
		DataBaseHelper db = new DataBaseHelper(app);
		db.open();
		db.insertpasscode("4321", "pat@example.com");
		db.close();
		// Both flags are needed: the passcode status turns the lock on, and the terms flag sends
		// the splash to the tabs instead of the terms screen.
		AppUtils.savePasscodeStatusToSharedPrefrence(app, true);
		PreferenceUtility.updatePreferenceValue(app, "is_terms_accepted", true);
	}

	private static Intent next(android.app.Activity activity) {
		// Idle first so that activities started from posted work are recorded before reading.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static PassCodeCheck lockScreen(Intent intent) {
		// Fails the test unless the intent names the lock screen, then creates it fully.
		assertEquals(PassCodeCheck.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PassCodeCheck.class, intent).setup().get();
	}

	private void giveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		// A network with the internet capability makes the app see a connection; without it Forgot
		// PIN answers Network unavailable.
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
	}

	/** Taps Forgot PIN and waits for the dialog that follows the "Please wait..." one. */
	private static String forgotPin(PassCodeCheck lock) throws InterruptedException {
		lock.findViewById(R.id.passcodeForgotButton).performClick();
		// Up to 200 rounds of 50 ms, about 10 s in all: the mail request runs off the main thread,
		// so the test drains the looper and sleeps until the dialog's message changes.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			// The latest dialog is the wait dialog until the result dialog replaces it.
			if (!message.equals("Please wait...")) {
				return message;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no answer from the PIN mail service");
	}

	@Test
	public void launchAsksForPinWrongOneIsRefusedRightOneLetsIn() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2 s is the splash's delay, after which it starts the tabs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class, next(splash)).setup().get();
		// The tabs open the lock at once because the setup saved the lock as on.
		PassCodeCheck lock = lockScreen(next(tabs));
		// The lock's menu offers no app screen that the PIN guards.
		Menu menu = new RoboMenu(lock);
		// Called directly on a RoboMenu to read the visibility the lock sets on each entry.
		lock.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_alerts).isVisible());
		assertFalse(menu.findItem(R.id.menu_utilities).isVisible());
		assertTrue(menu.findItem(R.id.menu_ISI).isVisible());

		TextView message = lock.findViewById(R.id.wrongPinTextView);
		assertEquals(View.INVISIBLE, message.getVisibility());
		SetPasscodeTest.type(lock, R.id.passcodeeditText1, "1234");
		// A wrong PIN shows the message and keeps the lock open, while the stored 4321 below
		// finishes it.
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Incorrect PIN. Try again.", message.getText().toString());
		assertFalse(lock.isFinishing());
		SetPasscodeTest.type(lock, R.id.passcodeeditText1, "4321");
		assertTrue(lock.isFinishing());
	}

	/** MyActivity is instrumented so that its clock is the host's, which idleFor moves on. */
	@Test
	@Config(instrumentedPackages = "com.pelletix.acrotracker.authentication")
	public void returnAfterMoreThanTenSecondsAsksAgain() {
		// isAppLaunch false keeps the launch itself from locking, so only the time away counts.
		AppUtils.isAppLaunch = false;
		ActivityController<TabNavigationActivity> tabs = Robolectric.buildActivity(TabNavigationActivity.class).setup();
		assertNull(next(tabs.get()));

		// userLeaving, pause and stop mimic the user leaving the app, as with the Home button.
		tabs.userLeaving().pause().stop();
		// 5 s away is under the 10 s limit, so resuming starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tabs.restart().start().resume();
		assertNull("back within 10 s", next(tabs.get()));

		tabs.userLeaving().pause().stop();
		// 11 s is past the limit, so resuming opens the lock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		tabs.restart().start().resume();
		lockScreen(next(tabs.get()));
	}

	@Test
	public void forgotPinMailsThePinOrSaysWhyNot() throws Exception {
		// Set explicitly because it is a static field shared by the tests.
		AppUtils.isAppLaunch = true;
		PassCodeCheck lock = lockScreen(new Intent(app, PassCodeCheck.class));
		// No network capability has been given yet, so the app answers with the network message.
		assertEquals("Network unavailable", forgotPin(lock));

		giveNetwork();
		// Port 0 lets the service take a free port; it accepts only the key given here.
		PinMailService service = PinMailService.start(0, "test-key");
		try {
			// getSendUrl gives the address bound to that port.
			RetreivePin.serviceUrl = service.getSendUrl();
			RetreivePin.authorization = "test-key";
			assertEquals("Your PIN has been sent to your registered e-mail address.", forgotPin(lock));
			List<PinMailService.Mail> outbox = service.outbox();
			assertEquals(1, outbox.size());
			assertEquals("pat@example.com", outbox.get(0).to);
			assertEquals("Your PIN", outbox.get(0).subject);
			// The body is the filled template, with the stored PIN after "Your PIN is : ".
			assertEquals("Your PIN is : 4321", outbox.get(0).body);

			RetreivePin.authorization = "another-key";
			// A key the service refuses gives the failure message, and nothing is added to the
			// outbox.
			assertEquals("We could not send your PIN. Please try again later.", forgotPin(lock));
			assertEquals(1, service.outbox().size());
		} finally {
			service.stop();
			// Restores the defaults the fields start with, since the static values would otherwise
			// carry into later tests.
			RetreivePin.serviceUrl = System.getProperty("pinmail.url", "http://localhost:8025/send");
			RetreivePin.authorization = System.getProperty("pinmail.auth", "pinmail-local-key");
		}
	}
}

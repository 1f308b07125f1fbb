/*
 * Robolectric tests of what follows the launcher intent. launch() resolves the launcher activity
 * through the package manager, runs SplashActivity and moves the main looper clock. Each test then
 * checks the screen that was started next. Terms acceptance is read from the preference
 * PreferenceUtility writes, so the second test writes it before launching. The last test starts
 * the tabs directly with each launch extra.
 */
package com.pelletix.acrotracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TabHost;

import com.pelletix.acrotracker.resources.TermsAndPrivacyActivity;
import com.pelletix.acrotracker.utility.PreferenceUtility;
import com.pelletix.us.acrotracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch: the launcher's splash waits 2 s, then opens the terms screen, or the tabs once terms were accepted. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts the manifest's launcher activity, lets the splash delay run out and returns what it started. */
	private static Intent launch() {
		// Resolving the intent, not naming the class, checks that the manifest still marks
		// SplashActivity as the launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
		// 1900 ms and then 200 ms bracket the delay: nothing may start before 2 s, and the start
		// must have happened by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("nothing before 2 s", shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		// Unlike peek above, this takes the intent off the list of started activities.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTermsToAgree() {
		Intent next = launch();
		assertEquals(TermsAndPrivacyActivity.class.getName(), next.getComponent().getClassName());
		// The splash must name itself as the caller in the fromActivity extra.
		assertEquals("splash", next.getStringExtra("fromActivity"));
		Activity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class, next).setup().get();
		// The terms text is an app asset shown in a WebView; getLastLoadedUrl tells which file was
		// loaded.
		assertEquals("file:///android_asset/terms.html",
				shadowOf((android.webkit.WebView) terms.findViewById(R.id.wv_terms)).getLastLoadedUrl());
	}

	@Test
	public void acceptedTermsLaunchTheTabsOnSymptoms() {
		// Written through PreferenceUtility so that the key and preference file match what the
		// splash reads.
		PreferenceUtility.updatePreferenceValue(RuntimeEnvironment.getApplication(), "is_terms_accepted", true);
		Intent next = launch();
		assertEquals(TabNavigationActivity.class.getName(), next.getComponent().getClassName());
		TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class, next).setup().get();
		TabHost host = tabs.findViewById(R.id.main_tabhost);
		// Five tabs, with the first one selected and holding the symptoms screen, which is
		// recognised by its sb_swelling view.
		assertEquals(5, host.getTabWidget().getTabCount());
		assertEquals(0, host.getCurrentTab());
		assertTrue(host.getCurrentView().findViewById(R.id.sb_swelling) != null);
		// No passcode is saved in this test, so the tabs start nothing.
		assertNull("no passcode, no lock screen", shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void launchExtraPicksTheTab() {
		// The two arrays pair by index: launch[i] must select tab[i], and an unknown value falls
		// back to Symptoms.
		String[] launch = {"SelectedPartActivity", "ReportMonth", "ResourcesTab", "SymptomsTracker", "unknown"};
		String[] tab = {"Injections", "Reports", "Resources", "Symptoms", "Symptoms"};
		for (int i = 0; i < launch.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabNavigationActivity.class)
					.putExtra("launch", launch[i]);
			TabNavigationActivity tabs = Robolectric.buildActivity(TabNavigationActivity.class, intent).setup().get();
			// The launch value is the assertion message, so a failure names the extra that chose
			// the wrong tab.
			assertEquals(launch[i], tab[i], ((TabHost) tabs.findViewById(R.id.main_tabhost)).getCurrentTabTag());
		}
	}
}

/*
 * Drives the app screen by screen. It resolves the launcher activity, then for up to five screens
 * builds the activity named by the current intent, drains the looper and draws the window into a
 * PNG. It then advances the clock 3 s and takes the intent that screen started. It stops early
 * when a screen starts nothing.
 */
package com.pelletix.acrotracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's runner, not a test: starts the app in the Robolectric host from its launcher
 * intent, as Android does, lets each screen's timers run, follows the screens it opens and saves each
 * one as a PNG under target/screens/.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// The screens.dir system property overrides the output folder.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		// screen counts from 1 and prefixes the file name, e.g. 1-SplashActivity.png,
		// 2-TabNavigationActivity.png; the limit of five bounds the run even if screens keep
		// opening others.
		for (int screen = 1; intent != null && screen <= 5; screen++) {
			// The class comes from the intent's component, so an intent without one fails here
			// with NullPointerException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs work posted during creation before the window is drawn.
			shadowOf(Looper.getMainLooper()).idle();
			File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
			save(activity.getWindow().getDecorView(), png);
			System.out.println("screen " + screen + ": " + type.getName() + " -> " + png);
			// 3 s covers timers such as the splash's 2 s delay, so the screen has started its
			// successor before it is read below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void save(View view, File png) throws Exception {
		// At least 1 by 1 because createBitmap rejects a zero size, which a window that was never
		// laid out can report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

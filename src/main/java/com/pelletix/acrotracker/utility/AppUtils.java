/*
 * Static helpers shared across the app. It holds passcode-timer fields and launch-intent keys, and
 * checks network access. It finds the symptom or injection record logged on a given day. It
 * converts between "dd/MM/yyyy HH:mm" strings and epoch milliseconds, and reads the isi.html
 * asset. It also saves and reads three values in the default SharedPreferences, with one save
 * method and one get method per key.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.pelletix.acrotracker.entity.Injections;
import com.pelletix.acrotracker.entity.Symptoms;
import com.pelletix.acrotracker.injection.DateUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class AppUtils {
    public static final long PASSCODE_TIME_OUT = 10;
    /**
     * Process-wide mutable fields that resetTimers zeroes together; a start time can also be
     * persisted under "timer_start" by saveStartTimeToSharedPrefrence.
     */
    public static long timer_start = 0;
    public static long timer_end = 0;
    public static long time_Difference = 0;

    public static final String PrescribingInformationLink = "http://labeling.example/ShowLabeling.aspx?id=643";

    // Launch intent keys and values
    public static final String INTENT_LAUNCH_PARAM_NAME = "launch";
    /**
     * Values carried under INTENT_LAUNCH_PARAM_NAME; AlertService sends SELECTED_PART_ACTIVITY.
     */
    public static final String SYMPTOMS_TRACKER = "SymptomsTracker";
    public static final String SELECTED_PART_ACTIVITY = "SelectedPartActivity";
    public static final String REPORT_MONTH = "ReportMonth";
    public static boolean isAppLaunch;

    // Method to reset timers
    public static void resetTimers() {
        timer_start = 0;
        timer_end = 0;
        time_Difference = 0;
    }

    // check if network is available
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any network reports the INTERNET capability, which marks a
        // network as meant to reach the internet, not as validated; with no networks the result is
        // false.
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks.length > 0) {
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                    return true;
            }
        }
        return false;
    }

    // Check if any symptom recorded on a given date
    public static Symptoms findLoggedSymptoms(String pastDate, ArrayList<Symptoms> list) {

        // Both dates parse to the start of their day in the default time zone, so compareTo gives
        // 0 only for the same day. Entries with empty dates are skipped, the first match is
        // returned, and a new empty Symptoms is returned when none matches.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        int timeIntervalResult = 0;
        Date passedDate = null;
        try {
            passedDate = dateFormat.parse(pastDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date listDate = null;
        for (int i = 0; i < list.size(); i++) {
            Symptoms symptoms = list.get(i);
            if (!TextUtils.isEmpty(symptoms.getSymptomsDate())) {
                try {
                    listDate = dateFormat.parse(symptoms.getSymptomsDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (listDate != null && passedDate != null)
                    timeIntervalResult = listDate.compareTo(passedDate);
                if (timeIntervalResult == 0)
                    return symptoms;
            }
        }
        return new Symptoms();
    }

    // Check if any injection recorded on a given date
    public static String findLoggedInjection(String pastDate, ArrayList<Injections> list) {

        // Stored injection dates include a time, so each is reduced to day-only before comparing;
        // a match returns the stored string with its time, and "0" means nothing was logged that
        // day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        int timeIntervalResult = 0;
        Date passedDate = null;
        try {
            passedDate = dateFormat.parse(pastDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date listDate = null;
        for (int i = 0; i < list.size(); i++) {
            Injections injections = list.get(i);
            if (!TextUtils.isEmpty(injections.getInjectionsDate())) {
                try {
                    listDate = dateFormat.parse
                            (DateUtils.convertDateFormat(injections.getInjectionsDate(), "dd/MM/yyyy HH:mm", "dd/MM/yyyy"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (listDate != null && passedDate != null)
                    timeIntervalResult = listDate.compareTo(passedDate);
                if (timeIntervalResult == 0)
                    return injections.getInjectionsDate();
            }
        }
        return "0";
    }

    public static long convertDateStringToLong(String dateString) {
        Date d;
        try {
            // Parses in the device's default time zone; an unparsable string returns 0L, the same
            // value as the epoch itself.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            d = sdf.parse(dateString);
            return Objects.requireNonNull(d).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static String convertDateLongToString(long dateMillis) {
        Date d;
        try {
            d = new Date(dateMillis);
            // Formats to minute precision and drops seconds and milliseconds, so a value 30
            // seconds past a minute comes back from convertDateStringToLong 30000 ms lower.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Read HTML file from assets to show ISI
    public static String getHTMLDataBuffer(Context context) {

        try {
            String fileName = "file:///android_asset/isi.html";
            // Removing the asset URL prefix leaves "isi.html", the relative path that
            // AssetManager.open takes.
            fileName = fileName.replace("file:///android_asset/", "");

            InputStream is = context.getAssets().open(fileName);
            BufferedReader in = null;

            try {
                in = new BufferedReader(new InputStreamReader(is, "UTF8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reads up to 1024 chars per call and appends only the count actually read; read
            // returns -1 at end of stream, which ends the loop. Any exception makes the method
            // return null.
            char[] buf = new char[1024];
            StringBuilder contents = new StringBuilder();
            int rlen = 0;
            do {
                if (in != null) rlen = in.read(buf, 0, buf.length);
                if (rlen > 0)
                    contents.append(buf, 0, rlen);//Read the chars into the string buffer.
            } while (rlen >= 0);
            is.close();
            return contents.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stored under "passcodeStatus"; the getter returns false when nothing was saved.
     */
    public static void savePasscodeStatusToSharedPrefrence(Context context, boolean passcodeStatus) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("passcodeStatus", passcodeStatus);
        // commit writes synchronously, and its success flag is not checked.
        edit.commit();
    }

    public static boolean getPasscodeStatusFromSharedPrefrence(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("passcodeStatus", false);
    }

    /**
     * Stored as an int under "home_pressed"; the getter returns 0 when nothing was saved.
     */
    public static void saveHomeButtonPressedStatusToSharedPrefrence(Context context, int homePressStatus) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("home_pressed", homePressStatus);
        edit.commit();
    }

    public static int getHomeButtonPressedStatusSharedPrefrence(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("home_pressed", 0);

    }

    /**
     * Stored under "timer_start"; the getter returns 0 when nothing was saved.
     */
    public static void saveStartTimeToSharedPrefrence(Context context, long startTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("timer_start", startTime);
        edit.commit();
    }

    public static long getStartTimeFromSharedPrefrence(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("timer_start", 0);
    }

    public static boolean isDeviceOlderThanLollipop() {

        // True only below API level 21.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }
}

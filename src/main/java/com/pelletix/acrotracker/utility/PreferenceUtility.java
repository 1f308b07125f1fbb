/*
 * Both methods open the default preferences afresh on each call, so nothing is cached here.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes the app's boolean flags (terms accepted, welcome screen and help screens shown)
 * in the default shared preferences, the same file AppUtils keeps its own values in. The values
 * go in and come out as Booleans.
 */
public class PreferenceUtility {

    /**
     * The default must be a Boolean: any other type fails the cast with ClassCastException, and a
     * null default fails when unboxed for getBoolean.
     */
    public static Object getPreferenceValue(Context context, String key, Object defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, (Boolean) defaultValue);
    }

    /**
     * The same cast applies to the value, so a non-Boolean or null value throws before anything is
     * written.
     */
    public static void updatePreferenceValue(Context context, String key, Object value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, (Boolean) value);
        // commit writes synchronously, so a screen started next reads the new value.
        edit.commit();
    }
}

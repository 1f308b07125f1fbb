/*
 * Constants shared across the app, each implicitly public, static and final as an interface field.
 * They cover email keys and text, the intent-extra keys for the three passcode modes, string codes
 * and flag names. They also cover asset page addresses, an HTTP header name and per-symptom
 * drawable arrays.
 */
package com.pelletix.acrotracker.authentication;

import com.pelletix.us.acrotracker.R;

public interface ProjectConstants {
    //Email
    String KEY_EMAIL_RECIPIENT = "toAddresses";
    String KEY_EMAIL_BODY = "body";
    String KEY_EMAIL_SUBJECT = "subject";
    String EMAIL_SUBJECT = "Your PIN";
    /**
     * Holds one %s, so String.format with one argument fills it in.
     */
    String EMAIL_BODY = "Your PIN is : %s";
    /**
     * Intent-extra keys read as booleans by PasscodeActivity to pick its mode.
     */
    String SET_PASSCODE = "setpasscode";
    String RESET_PASSCODE = "resetpasscode";
    String CHANGE_PASSCODE = "changepasscode";

    //Constants
    String EMPTY_INJECTION = "0";
    String TRACKED_INJECTION = "1";
    String UNTRACKED_INJECTION = "-1";
    String IS_WELCOME_SCREEN_DISPLAYED = "is_welcome_screen_displayed";
    String IS_INJECTION_HELP_SHOWN = "is_injection_help_shown";
    String IS_REPORT_HELP_SHOWN = "is_report_help_shown";
    String IS_SYMPTOM_HELP_SHOWN = "is_symptom_help_shown";
    String IS_TERMS_ACCEPTED = "is_terms_accepted";

    //Web pages
    String TERMS_PAGE_URL = "file:///android_asset/terms.html";
    String PRIVACY_PAGE_URL = "file:///android_asset/privacy.html";
    /**
     * Like the terms and privacy pages, these asset URLs point into the app's bundled assets
     * folder.
     */
    String ISI_URL = "file:///android_asset/isi.html";
    String SELECTED_PART_URL = "file:///android_asset/selected_part.html";

    /**
     * The standard HTTP request header name.
     */
    String HEADER_STRING_AUTH = "Authorization";

    /**
     * Six entries with the week 1 image at both index 0 and index 1, so any index from 0 to 5 is
     * in range and index 5 gives week 5. The other four arrays follow the same layout.
     */
    Integer[] swellingDrawables = {R.drawable.swelling_week_1, R.drawable.swelling_week_1, R.drawable.swelling_week_2,
            R.drawable.swelling_week_3, R.drawable.swelling_week_4, R.drawable.swelling_week_5};

    Integer[] sweatingDrawables = {R.drawable.sweating_week_1, R.drawable.sweating_week_1, R.drawable.sweating_week_2,
            R.drawable.sweating_week_3, R.drawable.sweating_week_4, R.drawable.sweating_week_5};

    Integer[] headacheDrawables = {R.drawable.headache_week_1, R.drawable.headache_week_1, R.drawable.headache_week_2,
            R.drawable.headache_week_3, R.drawable.headache_week_4, R.drawable.headache_week_5};

    Integer[] fatigueDrawables = {R.drawable.fatigue_week_1, R.drawable.fatigue_week_1, R.drawable.fatigue_week_2,
            R.drawable.fatigue_week_3, R.drawable.fatigue_week_4, R.drawable.fatigue_week_5};

    Integer[] jointpainDrawables = {R.drawable.joint_pain_week_1, R.drawable.joint_pain_week_1, R.drawable.joint_pain_week_2,
            R.drawable.joint_pain_week_3, R.drawable.joint_pain_week_4, R.drawable.joint_pain_week_5};
}

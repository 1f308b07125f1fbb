/*
 * Sends screen views and user actions to the Adobe Mobile analytics SDK. Each call builds a
 * context-data map whose keys are a prefix joined to fixed ".content.*" suffixes. initializeAdobe
 * gives the SDK its context and config asset. The trackStates overloads then call
 * Analytics.trackState, and the trackActions overloads call Analytics.trackAction. The overloads
 * differ in which base keys they add and in whether the prefix comes from a string resource or
 * from the caller. getInstance returns one lazily created instance, which holds no instance state.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.pelletix.us.acrotracker.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AdobeUtil {
    private final static String ADOBE_PLATFORM_VALUE = "Android";

    /**
     * Each KEY constant is only a suffix that callers prepend a prefix to, so with prefix "a" the
     * page-name key becomes "a.content.pagename".
     */
    private final static String KEY_ADOBE_APP_NAME = ".content.appname";
    private final static String KEY_ADOBE_APP_LANGUAGE = ".content.language";
    private final static String KEY_ADOBE_PLATFORM = ".content.platform";
    private final static String KEY_ADOBE_PAGE_NAME = ".content.pagename";

    private final static String KEY_ADOBE_APP_COUNTRY = ".content.country";

    private final static String KEY_ADOBE_ACTION_LINK_NAME = ".content.linkname";
    private final static String KEY_ADOBE_ACTION_LINK_TYPE = ".content.linktype";

    /**
     * Passed to Config.setDebugLogging during initialization.
     */
    private final static boolean DEBUG = false;

    private static AdobeUtil instance;

    private AdobeUtil() { }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static AdobeUtil getInstance() {
        if (instance == null) {
            instance = new AdobeUtil();
        }

        return instance;
    }

    public void initializeAdobe(Context context, String resourceName) {
        // The SDK context is set before the config stream is overridden.
        Config.setContext(context);

        try {
            // Reads the named asset as the SDK configuration; an IOException, such as a missing
            // asset, is dropped and initialization goes on without the override.
            Config.overrideConfigStream(context.getAssets().open(resourceName));
        } catch (IOException e) { }

        Config.setDebugLogging(DEBUG);
    }

    /**
     * Adds only the platform and app-name keys; page name, language and country are not set by
     * this overload.
     */
    public void trackStates(Context context,
                            String pageName,
                            Map<String, Object> data,
                            String prefix) {
        // A non-null map is the caller's own map and is written into, so existing values under the
        // platform and app-name keys are replaced; null gets a fresh map.
        if (data == null) {
            data = new HashMap<>();
        }

        data.put(prefix + KEY_ADOBE_PLATFORM, ADOBE_PLATFORM_VALUE);
        data.put(prefix + KEY_ADOBE_APP_NAME, getAdobeAppName(context));

        Analytics.trackState(pageName, data);
    }

    /**
     * Country, language and key prefix come from string resources, and a new map is built, so the
     * caller's map is left unchanged.
     */
    public void trackStates(Context context, String page_name, Map<String, Object> data) {
        String country = context.getString(R.string.ADOBE_APP_COUNTRY);
        String language = context.getString(R.string.ADOBE_APP_LANGUAGE);
        String prefix = context.getString(R.string.ADOBE_APP_KEY_PREFIX);
        String adobeAppName = getAdobeAppName(context);

        Map<String, Object> map = new HashMap<>();
        map.put(prefix + KEY_ADOBE_PAGE_NAME, page_name);
        map.put(prefix + KEY_ADOBE_APP_NAME, adobeAppName);
        map.put(prefix + KEY_ADOBE_APP_LANGUAGE, language);
        map.put(prefix + KEY_ADOBE_PLATFORM, ADOBE_PLATFORM_VALUE);
        map.put(prefix + KEY_ADOBE_APP_COUNTRY, country);

        // putAll runs after the base keys, so a caller entry under the same key, such as prefix +
        // ".content.pagename", replaces the base value; null or empty data adds nothing.
        if (data != null && data.size() > 0)
            map.putAll(data);

        Analytics.trackState(page_name, map);
    }

    /**
     * Adds the same keys as the resource-based overload, but country, language and prefix come
     * from the caller.
     */
    public void trackStates(Context context,
                            String page_name,
                            String country,
                            String language,
                            String prefix,
                            Map<String, Object> data) {
        String adobeAppName = getAdobeAppName(context);

        Map<String, Object> map = new HashMap<>();
        map.put(prefix + KEY_ADOBE_PAGE_NAME, page_name);
        map.put(prefix + KEY_ADOBE_APP_NAME, adobeAppName);
        map.put(prefix + KEY_ADOBE_APP_LANGUAGE, language);
        map.put(prefix + KEY_ADOBE_PLATFORM, ADOBE_PLATFORM_VALUE);
        map.put(prefix + KEY_ADOBE_APP_COUNTRY, country);

        if (data != null && data.size() > 0)
            map.putAll(data);
        Analytics.trackState(page_name, map);
    }

    /**
     * Works like the four-argument trackStates but sends an action; a non-null data map is
     * modified in place.
     */
    public void trackActions(Context context,
                             String actionName,
                             Map<String, Object> data,
                             String prefix) {
        if (data == null) {
            data = new HashMap<>();
        }

        data.put(prefix + KEY_ADOBE_PLATFORM, ADOBE_PLATFORM_VALUE);
        data.put(prefix + KEY_ADOBE_APP_NAME, getAdobeAppName(context));

        Analytics.trackAction(actionName, data);
    }

    /**
     * linkname is both the action name and the link-name value, and linkType goes under the link-type
     * key. Language, country and platform are not added here.
     */
    public void trackActions(Context context, String state_name, String linkname, String linkType, Map<String, Object> data) {
        String adobeAppName = getAdobeAppName(context);
        String prefix = context.getString(R.string.ADOBE_APP_KEY_PREFIX);

        Map<String, Object> map = new HashMap<>();

        map.put(prefix + KEY_ADOBE_ACTION_LINK_NAME, linkname);
        map.put(prefix + KEY_ADOBE_PAGE_NAME, state_name);
        map.put(prefix + KEY_ADOBE_APP_NAME, adobeAppName);
        map.put(prefix + KEY_ADOBE_ACTION_LINK_TYPE, linkType);

        if (data != null && data.size() > 0)
            map.putAll(data);

        Analytics.trackAction(linkname, map);
    }

    /**
     * Adds the same keys as the overload above, but the prefix is passed in instead of read from
     * resources, and the action is named by linkName.
     */
    public void trackActions(Context context, String pageName, String linkName, String linkType, String prefix, Map<String, Object> data) {
        Map<String, Object> map = new HashMap<>();

        map.put(prefix + KEY_ADOBE_ACTION_LINK_NAME, linkName);
        map.put(prefix + KEY_ADOBE_PAGE_NAME, pageName);
        map.put(prefix + KEY_ADOBE_APP_NAME, getAdobeAppName(context));
        map.put(prefix + KEY_ADOBE_ACTION_LINK_TYPE, linkType);

        if (data != null && data.size() > 0)
            map.putAll(data);

        Analytics.trackAction(linkName, map);
    }

    /**
     * Always reads the ADOBE_APP_NAME_PROD resource, whatever the build.
     */
    private String getAdobeAppName(Context context) {
        return context.getString(R.string.ADOBE_APP_NAME_PROD);
    }
}

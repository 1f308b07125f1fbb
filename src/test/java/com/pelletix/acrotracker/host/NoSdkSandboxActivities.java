/*
 * Robolectric shadow, applied on SDK 34 and above, replacing one static check of a platform class
 * not in the public SDK.
 */
package com.pelletix.acrotracker.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setting: a tab's child activity started through LocalActivityManager asks this class (SDK 34+),
 * which needs a system context the host lacks. No intent of this app is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandboxActivities {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so every intent starts as an ordinary activity.
        return false;
    }
}

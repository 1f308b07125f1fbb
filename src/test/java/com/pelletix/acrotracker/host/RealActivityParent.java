/*
 * Robolectric Activity shadow that overrides only getParent; every other method keeps
 * ShadowActivity's behaviour.
 */
package com.pelletix.acrotracker.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setting: Robolectric's Activity shadow answers getParent() from a field of its own, which is
 * null for a tab's child activity; this one answers the parent Android set, as a device does.
 */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        // realActivity is the shadowed instance; its private mParent field is read by reflection.
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}

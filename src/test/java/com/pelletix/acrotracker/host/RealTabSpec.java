package com.pelletix.acrotracker.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setting: the real TabHost.TabSpec instead of Robolectric's fake one. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

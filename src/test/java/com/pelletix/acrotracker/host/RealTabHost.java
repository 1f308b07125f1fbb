package com.pelletix.acrotracker.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host setting: Robolectric's own TabHost shadow fakes addTab; this empty shadow puts the real code back. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

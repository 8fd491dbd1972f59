package com.selrifen.v5;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/** Robolectric's TabHost looks for its TabWidget in the activity only; Android's finds its own child. */
@Implements(TabHost.class)
public class TabHostWithItsTabWidget extends ShadowTabHost {
    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return realView.findViewById(android.R.id.tabs);
    }
}

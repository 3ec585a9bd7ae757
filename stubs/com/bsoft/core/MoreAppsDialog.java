// Stand-in for the ad library's "more apps" dialog: nothing is shown.
package com.bsoft.core;

import android.support.v4.app.FragmentManager;

public final class MoreAppsDialog {

    private MoreAppsDialog() {
    }

    public static void show(FragmentManager fragmentManager) {
    }
}

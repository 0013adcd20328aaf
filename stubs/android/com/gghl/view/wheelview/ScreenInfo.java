// Stand-in for the android-wheel picker widgets (com.gghl.view.wheelview): no registry serves them.
package com.gghl.view.wheelview;

import android.app.Activity;

/**
 * 屏幕尺寸。
 */
public class ScreenInfo {

    /**
     * Display height in pixels, from the activity's resources.
     */
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    /** 屏幕高度，单位 px */
    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}

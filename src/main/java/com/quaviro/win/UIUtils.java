package com.quaviro.win;

import android.app.Activity;
import android.content.res.Resources;

public class UIUtils {

    /**
     *  Screen width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     *  Screen height in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     *  System status bar height, in dp when inDp is set, else in pixels.
     */
    public static int getStatusBarHeight(Activity activity, boolean inDp) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        return inDp ? Math.round(height / resources.getDisplayMetrics().density) : height;
    }
}

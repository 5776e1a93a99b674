package com.quaviro.win;

import android.app.Application;

public class AppApplication extends Application {

    /**
     * Log tag of the app's own logs.
     */
    public static final String TAG = "Quaviro";
}

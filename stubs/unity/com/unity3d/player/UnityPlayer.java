/*
 * Stand-in for the Unity engine's UnityPlayer. The engine is not rebuilt here: this holds the
 * current activity and logs each message sent to the game's C# side as "GameMain.Method(text)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}

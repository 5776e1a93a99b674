/*
 * Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity that makes its
 * UnityPlayer and sets UnityPlayer.currentActivity in onCreate. The engine itself is not rebuilt.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer();
        UnityPlayer.currentActivity = this;
    }
}

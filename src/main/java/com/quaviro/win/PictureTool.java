/*
 * Lets the game pick an image. StartPicture opens the system picker through the main activity and
 * remembers the game's callback name. The activity must pass its result to onActivityResult, which
 * copies the picture into the cache directory and sends the copy's path to GameMain through
 * UnitySendMessage. is_pick is true only between a started picker and its result.
 */
package com.quaviro.win;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureTool {

    /**
     * Ties the picker's result to this class; results with any other request code are ignored.
     */
    private static final int REQUEST_PICK_PICTURE = 0x21;

    public boolean is_pick = false;

    // The GameMain method that gets the picked picture's path.
    private String funcname;

    /**
     * Opens the system image picker.
     */
    public void StartPicture(String funcname) {
        this.funcname = funcname;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            MainActivity.shared().startActivityForResult(intent, REQUEST_PICK_PICTURE);
            // Set only once the picker has started; a failed start leaves it false.
            is_pick = true;
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
    }

    /**
     * Sends the absolute path of the picture's copy in the cache, or "" when nothing was picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PICTURE) {
            return;
        }
        is_pick = false;
        String path = "";
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            path = copyToCache(data.getData());
        }
        UnityPlayer.UnitySendMessage("GameMain", funcname, path);
    }

    private String copyToCache(Uri uri) {
        // The time in the name gives each pick its own file.
        File file = new File(MainActivity.shared().getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = MainActivity.shared().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Throwable tx) {
            tx.printStackTrace();
            return "";
        }
    }
}

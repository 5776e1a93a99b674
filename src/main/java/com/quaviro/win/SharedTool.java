/*
 * Hands text from the game to the clipboard or to other apps. Every call is posted to the main
 * activity's UI thread. Each share builds an intent and passes it to start, which launches it
 * there.
 */
package com.quaviro.win;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SharedTool {

    /**
     *  Put the text on the clipboard.
     */
    public static void SetPasteBoardText(final String text) {
        MainActivity.shared().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "text" label only describes the clip; the text itself is what gets copied.
                ClipboardManager clipboard = (ClipboardManager) MainActivity.shared().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    /**
     *  Open the SMS app with the text as the message body.
     */
    public static void SendToSms(String text) {
        // The smsto URI has no number, so no recipient is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        start(intent);
    }

    public static void SendToMessenger(String text) {
        // Setting the package sends the intent to that app alone; if the app is not installed,
        // start catches the error and prints it.
        start(plainText(text).setPackage("com.facebook.orca"));
    }

    public static void SendToWhatsApp(String text) {
        start(plainText(text).setPackage("com.whatsapp"));
    }

    /**
     *  Share through the system chooser with that title.
     */
    public static void SendToDefault(String text, String title) {
        // The chooser asks every time, even when one app is set as the default.
        start(Intent.createChooser(plainText(text), title));
    }

    private static Intent plainText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Posted to the UI thread. A missing app is only printed.
     */
    private static void start(final Intent intent) {
        MainActivity.shared().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity.shared().startActivity(intent);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            }
        });
    }
}

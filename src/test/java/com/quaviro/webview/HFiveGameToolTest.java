/*
 * Tests the HFiveGameTool bridge under Robolectric. A message from the C# side opens the game, and
 * the test then builds WebViewActivity from the intent MainActivity started and reads the page's
 * "Android" JavaScript interface. The tests check the URLs loaded, the login JSON handed to the
 * page, scripts run in the WebView, page calls that reach Java and a registered C# listener, and
 * closing the game through the interface or the back key. JSBridge keeps the activity and WebView
 * in static fields, so each test resets the activity field before it builds a new MainActivity.
 */
package com.quaviro.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.quaviro.win.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HFiveGameToolTest {
    private MainActivity main;

    @Before
    public void start() {
        // The static field outlives a test, so it is cleared to keep a previous test's
        // WebViewActivity out of this one.
        JSBridge.mWebViewActivity = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the game as Android would: the activity MainActivity asked for is created. */
    private WebAppInterface openGame(String url) {
        // The payload's uid 7 is what the first test later reads back from the login JSON.
        HFiveGameTool.CSharpMessage(HFiveMessageType.OpenGame, "{\"url\":\"" + url + "\",\"uid\":7}");
        // Idling runs the work the message posted to the main looper, so MainActivity's start
        // request is recorded before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch the activities it records, so the test builds
        // WebViewActivity itself from the captured intent.
        Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The bridge object is read back under the name JavaScript uses for it, "Android".
        return (WebAppInterface) shadowOf(JSBridge.mWebView).getJavascriptInterface("Android");
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the most recent evaluateJavascript call is kept, so each check must follow its own
        // call with nothing evaluated in between.
        return shadowOf(JSBridge.mWebView).getLastEvaluatedJavascript();
    }

    @Test
    public void openGameShowsThePageAndKeepsTheLoginJson() throws Exception {
        WebAppInterface page = openGame("https://h5.quaviro.com/game");
        assertEquals("https://h5.quaviro.com/game", shadowOf(JSBridge.mWebView).getLastLoadedUrl());
        JSONObject login = new JSONObject(page.GetLoginDataJson());
        assertEquals(100, login.getInt("msgType"));
        assertEquals(7, login.getInt("uid"));

        // ChargeFinish carries a url and PlayAdsFinish does not. Both are expected to reuse the
        // open WebView: no new activity starts, the paid url loads, and the login JSON's msgType
        // goes from 100 to 101.
        HFiveGameTool.CSharpMessage(HFiveMessageType.ChargeFinish, "{\"url\":\"https://h5.quaviro.com/paid\"}");
        HFiveGameTool.CSharpMessage(HFiveMessageType.PlayAdsFinish, "{\"no_url\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("https://h5.quaviro.com/paid", shadowOf(JSBridge.mWebView).getLastLoadedUrl());
        assertEquals(101, new JSONObject(page.GetLoginDataJson()).getInt("msgType"));

        // ResumeWebView is expected to go back to the url given at open, not to the one loaded
        // last.
        page.ResumeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://h5.quaviro.com/game", shadowOf(JSBridge.mWebView).getLastLoadedUrl());
    }

    @Test
    public void adsStatusReachesThePage() {
        openGame("https://h5.quaviro.com/game");
        HFiveGameTool.CSharpMessage(HFiveMessageType.AdsStatus, "{\"ready\":true}");
        // The AdsStatus JSON is expected inside OnUnityMsg, with msgType 103 added after the
        // JSON's own fields.
        assertEquals("OnUnityMsg({\"ready\":true,\"msgType\":103});", lastScript());
        JSBridge.AdsEnd("{\"ok\":1}");
        assertEquals("AdsEnd({\"ok\":1});", lastScript());
    }

    @Test
    public void pageCallsReachJavaAndCSharp() {
        WebAppInterface page = openGame("https://h5.quaviro.com/game");
        String[] received = new String[1];
        // The one-element array lets the lambda store a value, since a lambda can only capture
        // effectively final locals.
        HFiveGameTool.RegisterInterface((msgType, json) -> received[0] = msgType + " " + json);
        page.JavaMessage("{\"msgType\":\"201\",\"data\":{\"scene\":3}}");
        // msgType is sent as the string "201", and the data object is expected to be passed on as
        // compact JSON.
        assertEquals("201 {\"scene\":3}", received[0]);

        page.SaveWatchAdScene(3);
        assertEquals(3, page.GetWatchAdScene());
        page.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeWebViewClosesDialogAndActivity() {
        WebAppInterface page = openGame("https://h5.quaviro.com/game");
        // The game is shown in a Dialog. CloseWebView is expected to dismiss the dialog and to
        // finish the activity that JSBridge holds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        page.CloseWebView();
        assertFalse(dialog.isShowing());
        assertTrue(JSBridge.mWebViewActivity.isFinishing());
    }

    @Test
    public void backKeyAsksThePage() {
        openGame("https://h5.quaviro.com/game");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A full press is sent, key down and then key up. The dialog is expected to call
        // GobackKeydown() in the page and to stay open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("GobackKeydown();", lastScript());
        assertTrue(dialog.isShowing());
    }
}

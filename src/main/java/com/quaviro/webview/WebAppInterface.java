/*
 * Gives the page's JavaScript methods it can call once this object is added to the web view. Those
 * methods read and write the shared values in JSBridge, forward typed messages to
 * HFiveGameTool.JavaMessage, and close or reshow the web view. The constructor sets only mContext,
 * so activity and dialog must be assigned before CloseWebView is called.
 */
package com.quaviro.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS调用Android的方法
 */
public class WebAppInterface {

    Context mContext;
    Activity activity;
    Dialog dialog;
    WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * JS调用Android通过addJavascriptInterface的方式，调用此方法
     */
    @JavascriptInterface
    public String showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        return "js call android success!";
    }

    @JavascriptInterface
    public void SaveWatchAdScene(int ad_scene)
    {
        JSBridge.Watch_Ad_Scene = ad_scene;
    }

    @JavascriptInterface
    public int GetWatchAdScene()
    {
        return JSBridge.Watch_Ad_Scene;
    }

    @JavascriptInterface
    public String GetLoginDataJson()
    {
        return JSBridge.Login_Data_JSON;
    }

    @JavascriptInterface
    public String JavaMessage(String data)
    {
        try
        {
            // Expects an envelope such as {"msgType":"201","data":"..."}; data is read as a string
            // and passed on without being parsed.
            JSONObject json = new JSONObject(data);
            String msgType = json.getString("msgType");
            String dataJson = json.getString("data");
            Log.i(msgType, dataJson);
            // The reply from the native side is discarded, and the page always receives the fixed
            // string returned below.
            HFiveGameTool.JavaMessage(Integer.parseInt(msgType),dataJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "js call login data json";
    }

    @JavascriptInterface
    public void CloseWebView(){
        // The dialog is dismissed and the activity finished first; only after that are both
        // references cleared, so they are not held afterwards.
        dialog.dismiss();
        activity.finish();
        activity.overridePendingTransition(R.anim.no_animation, R.anim.translate_out_down);
        dialog = null;
        activity = null;
    }


    @JavascriptInterface
    public void ResumeWebView(){
        UnityBridge.ReshowWebView();
    }

}

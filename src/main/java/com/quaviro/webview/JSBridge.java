/*
 * Holds the shared web view state and pushes calls into the page's JavaScript. Each sender wraps a
 * call to one global page function in evaluateJavascript, runs it on the UI thread where WebView
 * must be used, and logs the value the script returns. mWebView and mWebViewActivity must both be
 * set before any sender runs.
 */
package com.quaviro.webview;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class JSBridge {

	public static WebView mWebView;
	public static WebViewActivity mWebViewActivity = null;
	/**
	 * Last payload stored by HFiveGameTool.CSharpMessage; the page reads it back through
	 * WebAppInterface.GetLoginDataJson.
	 */
	public static String Login_Data_JSON = "";

	/**
	 * Written and read by the page through WebAppInterface; starts at 1.
	 */
	public static int Watch_Ad_Scene = 1;

	public static void PurchaseEnd(final String json){
		mWebViewActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// json is spliced in as the argument text, so it must be a valid JavaScript
				// literal; for example {"a":1} gives PurchaseEnd({"a":1});.
				mWebView.evaluateJavascript("PurchaseEnd(" + json + ");", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						Log.d("PurchaseEnd",s);
					}
				});
			}
		});
	}

	public static void AdsEnd(final String json){
		mWebViewActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript("AdsEnd(" + json + ");", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						Log.d("AdsEnd",s);
					}
				});
			}
		});
	}

	public static void SendMessage2JS(String json){
		JSBridge.mWebViewActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript("OnUnityMsg(" + json + ");", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						Log.d("AdsStatus",s);
					}
				});
			}
		});
	}

	public static void GobackKeydown(){
		JSBridge.mWebViewActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript("GobackKeydown();", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						Log.d("GobackKeydown",s);
					}
				});
			}
		});
	}

}

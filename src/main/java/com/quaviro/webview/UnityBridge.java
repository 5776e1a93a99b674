/*
 * Opens the H5 page from the game's main activity on its UI thread, reusing the WebView that
 * WebViewActivity registered in JSBridge while that activity is alive.
 */
package com.quaviro.webview;

import android.content.Intent;

import com.quaviro.win.MainActivity;

/**
 * Unity打开H5游戏界面
 */
public class UnityBridge {

	public static String url;

	/**
	 * Opens the page in WebViewActivity, or loads it into the one already open.
	 */
	public static void ShowWebView(final String url) {
		final MainActivity activity = MainActivity.shared();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The WebView of a finishing activity is not reused; a new activity starts
				// instead.
				if (JSBridge.mWebViewActivity != null && !JSBridge.mWebViewActivity.isFinishing()) {
					JSBridge.mWebView.loadUrl(url);
					return;
				}
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTRA_URL, url);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.tanslate_in_down, R.anim.no_animation);
			}
		});
	}

	/**
	 * Shows again whatever url holds.
	 */
	public static void ReshowWebView() {
		ShowWebView(url);
	}
}

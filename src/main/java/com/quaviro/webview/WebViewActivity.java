/*
 * Hosts the H5 page in a full-screen dialog over an activity with no content of its own. The
 * page's JavaScript reaches WebAppInterface as "Android". The WebView and the activity are stored
 * in JSBridge so that UnityBridge can load later pages into them.
 */
package com.quaviro.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5游戏界面：WebView显示在全屏Dialog中
 */
public class WebViewActivity extends Activity {

	static final String EXTRA_URL = "url";

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.layout_webview);
		dialog.setCancelable(false);
		// 返回键交给H5页面处理
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				// Both the press and the release are consumed, so the dialog never handles back
				// itself; only the release reaches the page, once per press.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					JSBridge.GobackKeydown();
				}
				return true;
			}
		});

		WebView webView = dialog.findViewById(R.id.wv_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		WebAppInterface webAppInterface = new WebAppInterface(this);
		webAppInterface.activity = this;
		webAppInterface.dialog = dialog;
		webView.addJavascriptInterface(webAppInterface, "Android");
		// These are set before the first load, so any ShowWebView call after this point loads into
		// this view.
		JSBridge.mWebView = webView;
		JSBridge.mWebViewActivity = this;

		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		dialog.show();
	}
}

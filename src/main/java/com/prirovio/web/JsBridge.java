package com.prirovio.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.prirovio.install.AppUtils;

// The "pandora" object of the splash page's script
public class JsBridge {

	Activity activity;

	public JsBridge(Activity activity) {
		this.activity = activity;
	}

	// The splash page hands its text here once it has loaded
	@JavascriptInterface
	public void processHTML(String text) {
		AppUtils.logDebug("webview_report", text);
	}
}

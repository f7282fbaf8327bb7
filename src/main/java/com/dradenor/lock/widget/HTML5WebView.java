package com.dradenor.lock.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for web games: JavaScript and DOM storage on, links open in the view itself. It sits
 * in a FrameLayout that getLayout() hands to the activity.
 */
public class HTML5WebView extends WebView {

	private final FrameLayout mLayout;

	public HTML5WebView(Context context) {
		super(context);
		mLayout = new FrameLayout(context);
		// The WebView already has this parent, so an activity must add getLayout() and not the
		// WebView; adding the WebView elsewhere throws.
		mLayout.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport with overview mode lays a page out at its viewport width and zooms out
		// to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Without a WebViewClient, links would open in an outside browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
	}

	public FrameLayout getLayout() {
		return mLayout;
	}
}

/*
 * Turns the banner WebView's events into calls on the listener of the ObdanexAdView that contains
 * it. A followed link counts as a click, and a finished page counts as a received ad. A load error
 * is logged and reported as a failure.
 */
package com.obdanex.cgatead;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ObdanexWebViewClient extends WebViewClient {

	// A link that the ad opens goes to the browser, not into the banner.
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// The WebView's parent must be an ObdanexAdView, or this cast throws; the listener may be
		// null, and then nothing is called.
		ObdanexAdView adView = (ObdanexAdView) view.getParent();
		if (adView.mListener != null) {
			adView.mListener.onClick(adView);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		ObdanexAdView adView = (ObdanexAdView) view.getParent();
		if (adView.mListener != null) {
			adView.mListener.onReceiveAd(adView);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		ObdanexLog.e("Failed to load ad : " + description);
		ObdanexAdView adView = (ObdanexAdView) view.getParent();
		if (adView.mListener != null) {
			adView.mListener.onFailedToReceiveAd(adView);
		}
	}
}

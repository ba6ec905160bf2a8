/*
 * WebView set up for ad tags: JavaScript on, zoom and scrollbars off, a wide viewport and its own
 * ObdanexWebViewClient. Drag gestures are swallowed.
 */
package com.obdanex.cgatead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ObdanexWebView extends WebView implements ObdanexConstants{
	
	public ObdanexWebView(Context context) {
		super(context);
		init();
//cancel touchmove event
        this.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE keeps the page from scrolling or panning, while returning
				// false for down and up lets taps reach the ad.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
				return true;
			}else{
				return false;
			}
		}
	});
	}
	 
	public void init(){
        this.setVerticalScrollbarOverlay(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setLoadWithOverviewMode(false);
        this.getSettings().setUseWideViewPort(true);

        WebViewClient webViewClient = new ObdanexWebViewClient();
        this.setWebViewClient(webViewClient);
	}
}

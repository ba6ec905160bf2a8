/*
 * Stand-in for the analytics SDK, which no registry serves: it logs the screen's session and
 * sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session paused: " + context.getClass().getName());
	}
}

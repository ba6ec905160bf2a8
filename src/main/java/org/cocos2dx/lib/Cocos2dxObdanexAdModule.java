/*
 * Creates one ad view over the Cocos2dx activity and drives it afterwards. createAdView returns
 * the module at once, while the view is built in a runnable posted to the UI thread that sets
 * mAdView at its end. The other view methods also post their work to the UI thread, and each skips
 * that work while mAdView is still null. The view starts hidden while it loads and is shown with
 * setVisible(true). setPositionTop and setPositionBottom replace the initial placement.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdanex.cgatead.ObdanexAdView;
import com.obdanex.cgatead.ObdanexLog;

/**
 * Wraps one ObdanexAdView for the Cocos2dx side. Every view call is posted to the UI thread.
 */
public class Cocos2dxObdanexAdModule {

	private static final String TAG = Cocos2dxObdanexAdModule.class
			.getSimpleName();

	/**
	 * Null until the creation runnable has run; it is assigned only on the UI thread.
	 */
	protected ObdanexAdView mAdView;

	public static Cocos2dxObdanexAdModule createAdView(final String apiKey,
			final String spotId, float pointRateX, float pointRateY,
			final float width, final float height) {
		final Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		final Cocos2dxObdanexAdModule module = new Cocos2dxObdanexAdModule();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// pointRateX and pointRateY are fractions of the screen, with Y measured up from the
		// bottom; on a 1080x1920 display, 0.5 and 0.25 give a left margin of 540 and a top margin
		// of 1920 - 480 = 1440 pixels.
		final float newPositionX = displayMetrics.widthPixels * pointRateX;
		final float newPositionY = displayMetrics.heightPixels
				- displayMetrics.heightPixels * pointRateY;

		context.runOnUiThread(new Runnable() {
			public void run() {

				FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, // 任意の幅
						ViewGroup.LayoutParams.WRAP_CONTENT // 任意の高さ
				);

				adViewParams.gravity = Gravity.LEFT | Gravity.TOP;
				adViewParams.setMargins((int) newPositionX,
						(int) newPositionY, 0, 0);

				// A full-screen FrameLayout holder, added over the content below, lets the margins
				// place the ad relative to the whole screen.
				FrameLayout view = new FrameLayout(context);
				// spotId must hold a decimal integer; Integer.parseInt throws
				// NumberFormatException otherwise, and it does so on the UI thread.
				final ObdanexAdView adView = new ObdanexAdView(context, apiKey,
						Integer.parseInt(spotId));
				adView.setVisibility(View.GONE);
				adView.init((int) width, (int) height);
				adView.setLayoutParams(adViewParams);

				view.addView(adView);

				// 広告を読み込みます。表示されません。(Option)
				adView.loadAd();

				context.addContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// Assigned last, so the other methods see the view only once it has been added to
				// the layout.
				module.mAdView = adView;
			}
		});
		return module;
	}

	public void load() {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				if (Cocos2dxObdanexAdModule.this.mAdView != null)
					Cocos2dxObdanexAdModule.this.mAdView.loadAd();
			}
		});
	}

	public void pause() {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Only an IllegalArgumentException is printed and swallowed here; any other
				// exception propagates.
				try {
					if (Cocos2dxObdanexAdModule.this.mAdView != null)
						Cocos2dxObdanexAdModule.this.mAdView.pause();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void resume() {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (Cocos2dxObdanexAdModule.this.mAdView != null)
						Cocos2dxObdanexAdModule.this.mAdView.resume();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setDebugMode(final boolean debug) {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				if (debug) {
					// This only enables logging; passing false leaves the current setting
					// unchanged.
					ObdanexLog.setOutputLog();
				}
			}
		});
	}

	public void setVisible(final boolean visible) {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				if (Cocos2dxObdanexAdModule.this.mAdView != null) {
					if (visible) {
						Cocos2dxObdanexAdModule.this.mAdView
								.setVisibility(View.VISIBLE);
					} else {
						Cocos2dxObdanexAdModule.this.mAdView
								.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	public void setPositionTop() {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				if (Cocos2dxObdanexAdModule.this.mAdView != null) {
					// The cast holds because createAdView gave the view FrameLayout.LayoutParams;
					// clearing the margins drops the position computed there.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) Cocos2dxObdanexAdModule.this.mAdView
							.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					Cocos2dxObdanexAdModule.this.mAdView.setLayoutParams(params);
				}
			}
		});
	}

	public void setPositionBottom() {
		Activity context = Cocos2dxActivity.class.cast(Cocos2dxActivity
				.getContext());
		context.runOnUiThread(new Runnable() {
			public void run() {
				if (Cocos2dxObdanexAdModule.this.mAdView != null) {
					Log.d(TAG, "ObdanexAdView java bottom action");
					// Same as setPositionTop, but anchored to the bottom edge.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) Cocos2dxObdanexAdModule.this.mAdView
							.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					Cocos2dxObdanexAdModule.this.mAdView.setLayoutParams(params);
				}
			}
		});
	}
}

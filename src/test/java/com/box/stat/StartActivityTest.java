/*
 * Robolectric tests of the splash screen StartActivity, each launched through the package's
 * launcher intent. They check the logo's size, centring and asset in each orientation, that a tap
 * opens the site, the hand-over to the game activity after five seconds, and the session calls
 * logged through MobclickAgent. Time is moved by idling the main looper's clock, not by waiting.
 */
package com.box.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;

import jp.cg.takuya.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private static ActivityController<StartActivity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("jp.cg.takuya");
		// Fails first if the launcher entry does not resolve to StartActivity, so the later checks
		// test the screen that is really launched; setup() then runs create, start and resume.
		assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(StartActivity.class, launcher).setup();
	}

	/** Checks the logo's size from the screen height by the 1280x1920 ratio and its asset's shape. */
	private static void assertLogo(StartActivity activity, boolean landscape) {
		ImageView logo = activity.findViewById(R.id.touch_logo);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		// Width follows the height by the 3:2 ratio, multiplying before dividing so only the last
		// step truncates: a portrait height of 800 gives 800*1280/1920 = 533, a landscape height
		// of 480 gives 480*1920/1280 = 720.
		assertEquals(landscape ? height * 1920 / 1280 : height * 1280 / 1920, params.width);
		assertEquals(height, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// A landscape asset must be wider than tall, a portrait one not.
		assertEquals(landscape, bitmap.getWidth() > bitmap.getHeight());
	}

	@Test
	public void portraitLaunchShowsPortraitLogo() {
		assertLogo(launch().get(), false);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeLaunchShowsLandscapeLogo() {
		assertLogo(launch().get(), true);
	}

	@Test
	public void tapOnLogoOpensSite() {
		StartActivity activity = launch().get();
		activity.findViewById(R.id.touch_logo).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://box.example/", intent.getDataString());
	}

	@Test
	public void gameStartsAfterFiveSeconds() {
		long created = SystemClock.uptimeMillis();
		StartActivity activity = launch().get();
		// the launch itself lets some time pass: count the 5 s from onCreate
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(created + 4999 - SystemClock.uptimeMillis()));
		// Idled to 1 ms short of five seconds after creation, nothing has started yet; the next
		// millisecond must start AppActivity and finish the splash.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(AppActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// a splash turned to the other orientation starts the game once
		ActivityController<StartActivity> turned = launch();
		// recreate() mimics a turn of the device; after five seconds exactly one start must be
		// recorded, the second read finding none.
		turned.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(shadowOf(turned.get()).getNextStartedActivity());
		assertNull(shadowOf(turned.get()).getNextStartedActivity());
	}

	@Test
	public void sessionIsReportedOnResumeAndPause() {
		ActivityController<StartActivity> controller = launch();
		// setup() in launch() already resumed the activity, so pausing now leaves both session
		// messages in the log.
		controller.pause();
		String name = StartActivity.class.getName();
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("session resumed: " + name)));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("session paused: " + name)));
	}
}

/*
 * Runs the whole app in order. It starts the ad server on a free port and passes its address in
 * the obdanex.server property before any activity exists. It then launches the splash, lets five
 * seconds pass, builds the game activity from the intent the splash started, and makes the game's
 * bridge calls. Last, it polls for the banner's WebView content, sleeps to the alarm's wall-clock
 * time, and prints what the user would see before tearing down.
 */
package jp.cg.takuya;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import adserver.AdServer;

import com.box.stat.StartActivity;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxNotification;
import org.cocos2dx.lib.Cocos2dxObdanexAdModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (not a test; it prints and asserts nothing): the app on Robolectric, against the ad
 * server stand-in serving the inventory file given with -Dinventory. After the splash, it plays the
 * game's C++ side, which does not exist here, by calling the engine bridge as the game would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Without -Dinventory the property is null and new File throws NullPointerException.
		File inventory = new File(System.getProperty("inventory"));
		AdServer server = AdServer.start(0, inventory);
		System.setProperty("obdanex.server", server.getAddress());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("jp.cg.takuya");
		StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		ImageView logo = splash.findViewById(R.id.touch_logo);
		Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// The asset is told by shape: a wider-than-tall bitmap is printed as mbox_logo.png.
		System.out.println("Splash shows " + (bitmap.getWidth() > bitmap.getHeight() ? "mbox_logo.png" : "mbox_logo2.png")
				+ " sized " + logo.getLayoutParams().width + "x" + logo.getLayoutParams().height);
		looper.idleFor(Duration.ofSeconds(5));
		Intent game = shadowOf(splash).getNextStartedActivity();
		// Robolectric records but does not start the next activity, so the game activity is built
		// from the recorded intent.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
		System.out.println("After 5 s: splash finishing=" + splash.isFinishing() + ", game activity running: "
				+ Cocos2dxActivity.getContext().getClass().getName());

		// The game's part: one banner for the inventory's first spot, one notification 3 s ahead.
		Properties spots = new Properties();
		try (Reader reader = Files.newBufferedReader(inventory.toPath())) {
			spots.load(reader);
		}
		// Takes the lowest spot key, in string order, that has a tags entry; for example, 1.tags
		// and 2.tags give spot 1. With none, get() throws NoSuchElementException.
		String spotId = spots.stringPropertyNames().stream().filter(key -> key.endsWith(".tags")).sorted()
				.findFirst().get().replace(".tags", "");
		// As the module tests show, 0f puts the banner at the left edge and 0.1f puts its top 90%
		// of the screen height down.
		Cocos2dxObdanexAdModule banner = Cocos2dxObdanexAdModule.createAdView("key", spotId, 0f, 0.1f, 320, 50);
		banner.setVisible(true);
		Cocos2dxNotification.ScheduleLocalNotification(1, 3, "Stamina", "Your stamina is full");

		ViewGroup overlay = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup adView = (ViewGroup) overlay.getChildAt(0);
		WebView webView = (WebView) adView.getChildAt(0);
		// Polls at most 100 times, 100 ms apart, so it gives up after about ten seconds; idling
		// lets the fetched result reach the WebView.
		for (int i = 0; i < 100 && shadowOf(webView).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(100);  // the ad is fetched on a background thread
			looper.idle();
		}
		// the alarm manager fires RTC alarms by the wall clock
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Math.max keeps the wait at zero when the trigger time has already passed.
		Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()));
		alarms.fireAlarm(alarm);
		looper.idle();
		System.out.println("Banner of spot " + spotId + (adView.getVisibility() == View.VISIBLE ? ", shown" : ", hidden")
				+ ", its WebView holds: " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		System.out.println("Notification 1 posted: title \"" + notification.extras.getString(Notification.EXTRA_TITLE)
				+ "\", text \"" + notification.extras.getString(Notification.EXTRA_TEXT) + "\"");
		banner.pause();
		server.stop();
	}
}

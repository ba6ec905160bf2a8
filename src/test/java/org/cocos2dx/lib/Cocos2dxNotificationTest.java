/*
 * Robolectric tests of the engine's local-notification bridge. Scheduling sets an RTC_WAKEUP alarm
 * whose pending intent carries the id, title and body. Firing that alarm posts the notification,
 * and cancelling drops only that id's alarm. The activity built in setUp is the context the bridge
 * works from.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.box.stat.StartActivity;

import java.util.List;

import jp.cg.takuya.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxNotificationTest {
	private AppActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// Building the activity runs the engine base class's onCreate, which records it for
		// Cocos2dxActivity.getContext().
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
	}

	private Intent scheduled(int index) {
		// Reads back the intent stored in the pending intent of the index-th scheduled alarm.
		return shadowOf(alarms.getScheduledAlarms().get(index).operation).getSavedIntent();
	}

	@Test
	public void scheduledNotificationIsPostedWhenItsAlarmFires() {
		Cocos2dxNotification.ScheduleLocalNotification(7, 60, "Old", "old body");
		// Rescheduling id 7 must replace the first alarm; before and after bracket the call, so a
		// 60 s delay gives a trigger between before+60000 and after+60000 ms.
		long before = System.currentTimeMillis();
		Cocos2dxNotification.ScheduleLocalNotification(7, 60, "Stamina", "Your stamina is full");
		long after = System.currentTimeMillis();
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
		Intent intent = scheduled(0);
		assertEquals(7, intent.getIntExtra("notification_id", 0));
		assertEquals("Stamina", intent.getStringExtra("action"));
		assertEquals("Your stamina is full", intent.getStringExtra("body"));
		Cocos2dxNotification.ScheduleLocalNotification(8, 30, "Other", "other body");
		// A different id adds an alarm instead of replacing one.
		assertEquals(2, alarms.getScheduledAlarms().size());

		alarms.fireAlarm(alarm);
		// Idling delivers the fired alarm's intent so that notification 7 gets posted.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
				.getNotification(7);
		assertEquals("Stamina", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Your stamina is full", notification.tickerText);
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		// Tapping the notification leads back to StartActivity with only
		// FLAG_ACTIVITY_REORDER_TO_FRONT set.
		Intent back = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
	}

	@Test
	public void cancelRemovesOnlyThatAlarm() {
		Cocos2dxNotification.ScheduleLocalNotification(1, 60, "One", "first");
		Cocos2dxNotification.ScheduleLocalNotification(2, 60, "Two", "second");
		Cocos2dxNotification.CancelLocalNotification(1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(2, scheduled(0).getIntExtra("notification_id", 0));
		// Cancelling also leaves nothing posted for id 1.
		assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1));
	}
}

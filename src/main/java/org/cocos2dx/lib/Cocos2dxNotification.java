/*
 * Schedules and cancels one-shot local notifications. ScheduleLocalNotification sets an alarm
 * that, after a delay in seconds, broadcasts to LocalNotificationReceiver with the id, action and
 * body as extras. CancelLocalNotification rebuilds the matching PendingIntent by id so the alarm
 * manager can drop it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.Calendar;

public class Cocos2dxNotification {
	private static final String TAG = Cocos2dxNotification.class.getSimpleName();

	public static void ScheduleLocalNotification(int no,int fireDate, String alertAction, String alertBody){
		Activity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

		PendingIntent sender = getPendingIntent(no, alertAction, alertBody);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// fireDate is a delay in seconds, not a date; for example 60 fires one minute from now,
		// and RTC_WAKEUP wakes the device for it.
		calendar.add(Calendar.SECOND, fireDate);
		AlarmManager am = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

	}

	private static PendingIntent getPendingIntent(int id,String action,String body){
		Activity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

		Intent intent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
		intent.putExtra("notification_id", id);
		intent.putExtra("action", action);
		intent.putExtra("body", body);
		// The id is also the request code, so each id owns one alarm, and FLAG_CANCEL_CURRENT
		// replaces an earlier intent with the same id.
		return PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	}

	public static void CancelLocalNotification(int no){
		Activity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

		PendingIntent sender = getPendingIntent(no, null, null);

		AlarmManager am = (AlarmManager) activity.getSystemService(activity.ALARM_SERVICE);
		am.cancel(sender);
	}
}

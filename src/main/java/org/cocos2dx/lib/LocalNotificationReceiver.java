/*
 * Turns an alarm broadcast into a status-bar notification. It reads the id, action and body extras
 * and posts a notification titled with the action and showing the body. Tapping the notification
 * reopens the app through its launch intent.
 */
package org.cocos2dx.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = LocalNotificationReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = 0;
		String body = null;
		String action = null;
		int type = 0;
		id = intent.getIntExtra("notification_id", 0);
		body = intent.getStringExtra("body");
		action = intent.getStringExtra("action");
		// Cocos2dxNotification puts no type extra, so alarms scheduled by it log 0.
		type =  intent.getIntExtra("type", 0);
		Log.d(TAG, "onReceive:id:"+ id);
		Log.d(TAG, "onRecive:body:" + body);
		Log.d(TAG, "onRecive:action:" + action);
		Log.d(TAG, "type:" + type);
		String appName = context.getPackageName();
	    Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(appName);
	    // REORDER_TO_FRONT brings an already running activity instance forward instead of starting
	    // a new one.
	    newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one content
	    // PendingIntent.
	    PendingIntent pending = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    Log.d(TAG, "onReceive:1");
	    Log.d(TAG, "onReceive:name:" + appName);
	    // 資源取得
        int icon = context.getResources().getIdentifier("icon", "drawable", appName);
        Log.d(TAG, "onReceive:resourceId:" + icon);
	    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);

	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	    Log.d(TAG, "onReceive:2");

	    mBuilder.setContentTitle(action);
	    mBuilder.setContentText(body);
	    mBuilder.setSmallIcon(icon);
	    mBuilder.setLargeIcon(largeIcon);
	    mBuilder.setTicker(body);
	    mBuilder.setAutoCancel(true);
	    mBuilder.setContentIntent(pending);

	    NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Notifying with the same id replaces a notification still shown for that id.
	    mNM.notify(id, mBuilder.build());
	}
}

/*
 * Turns a received broadcast into a status-bar notification whose text is the "alarm_message"
 * extra; tapping it opens AppMain.
 */
package com.prinotra.android.YouFace;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.makeup.makeupselfie.R;

public class PushReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			String  text = intent.getExtras().getString("alarm_message");

			NotificationManager  nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent  notifyIntent = new Intent(context, AppMain.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing AppMain forward instead of stacking a
			// new copy.
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent  contentIntent = PendingIntent.getActivity(context, 0, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Ongoing stops swipe dismissal, while auto-cancel removes the notification when it is
			// tapped.
			Notification   notification = new Notification.Builder(context)
			  	.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.pn_status_icon)
				.setContentTitle("Makeup")
				.setContentText(text)
				.setAutoCancel(true)
				.setOngoing(true)
				.build();
			// The fixed id 0 means each new message replaces the previous notification.
			nm.notify(0, notification);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}

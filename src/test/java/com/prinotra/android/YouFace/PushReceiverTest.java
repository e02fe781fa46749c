/*
 * Sends broadcasts straight to PushReceiver and checks the notifications it posts. An
 * alarm_message extra becomes a notification titled Makeup, with the message as its text and a
 * content intent that opens AppMain. A broadcast without the extra posts nothing.
 */
package com.prinotra.android.YouFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void broadcast(Intent intent) {
		// setClass makes the broadcast explicit, and idling the main looper runs the receiver
		// before the asserts.
		app.sendBroadcast(intent.setClass(app, PushReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmPostsNotificationThatOpensAppMain() throws Exception {
		broadcast(new Intent().putExtra("alarm_message", "Time for makeup"));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Makeup", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Time for makeup", notification.extras.getString(Notification.EXTRA_TEXT));

		// Sending the PendingIntent records the started activity on the application's shadow.
		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AppMain.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void broadcastWithoutMessagePostsNothing() {
		broadcast(new Intent());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}

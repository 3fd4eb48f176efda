/*
 * Robolectric tests of the bonus notification. Setting up TopActivity stores a due time in the
 * "KEY_PREF_CREDIT" preferences and starts BonusNotificationService with ACTION_INTERVAL. Running
 * that intent through the service then does one of three things, depending on the stored time and
 * the "KEY_NOTIFICATION_ENABLE" switch: it sets an alarm, it posts a notification and clears the
 * time, or it does nothing. runService runs the service on the test thread, so each check can read
 * the shadowed AlarmManager and NotificationManager straight after it.
 */
package com.eltaza.roulette.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BonusNotificationTest {

	private Application app;
	private SharedPreferences credit;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both the activity and the service read this file, which holds the due time and the
		// enable switch, so the test steers the service by writing to it.
		credit = app.getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
	}

	private void runService(Intent intent) {
		// The service is created and given one start command (flags 0, start id 1), which runs
		// synchronously, so its alarms and notifications already exist when this returns.
		Robolectric.buildService(BonusNotificationService.class, intent).create().startCommand(0, 1);
	}

	private ShadowAlarmManager alarms() {
		// The shadow only records scheduled alarms and never fires them, so getNextScheduledAlarm
		// is how the test sees what the service set.
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	private int notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
	}

	@Test
	public void startSchedulesTheBonusAndTheDueServicePostsANotificationThatOpensTheApp() {
		// This is taken before setup so the stored time can be bounded from both sides: setup must
		// have written its own clock reading plus BONUS_INTERVAL.
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(TopActivity.class).setup();
		long due = credit.getLong("KEY_GAME_NOTIFICATION_TIME", -1);
		assertTrue(due >= start + BonusNotificationService.BONUS_INTERVAL && due <= System.currentTimeMillis() + BonusNotificationService.BONUS_INTERVAL);
		// This takes the first service intent that was started during setup, which the test then
		// replays by hand.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(BonusNotificationService.ACTION_INTERVAL, intent.getAction());

		// The due time is still about BONUS_INTERVAL away, so nothing is posted and an alarm is
		// set START_INTERVAL past elapsedRealtime. The exact match relies on the shadowed
		// SystemClock not moving between the run and the check.
		runService(intent);
		assertEquals(0, notifications());
		assertEquals(SystemClock.elapsedRealtime() + BonusNotificationService.START_INTERVAL,
				alarms().getNextScheduledAlarm().getTriggerAtMs());

		// Putting the due time 1 ms in the past makes the next run of the same intent take the
		// posting branch.
		credit.edit().putLong("KEY_GAME_NOTIFICATION_TIME", System.currentTimeMillis() - 1).commit();
		runService(intent);
		// The notification is posted under id 1.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals(app.getString(R.string.notify_message), shadowOf(notification).getContentText().toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The content intent is a PendingIntent, and its saved intent must open TopActivity when
		// the notification is tapped.
		assertEquals(TopActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// After posting, the stored time is removed and reads as the default -1, so a repeated run
		// finds nothing due.
		assertEquals(-1, credit.getLong("KEY_GAME_NOTIFICATION_TIME", -1));
	}

	@Test
	public void serviceWaitsOutAShortRemainderAndDoesNothingWhenOffOrWithoutATime() {
		// The intent is built directly, with no activity, so the preferences hold no due time yet.
		Intent intent = new Intent(app, BonusNotificationService.class).setAction(BonusNotificationService.ACTION_INTERVAL);
		// With no stored time, the service neither posts a notification nor sets an alarm.
		runService(intent);
		assertNull(alarms().getNextScheduledAlarm());

		// When switched off, even an overdue time gives neither a notification nor an alarm.
		credit.edit().putBoolean("KEY_NOTIFICATION_ENABLE", false)
				.putLong("KEY_GAME_NOTIFICATION_TIME", System.currentTimeMillis() - 1).commit();
		runService(intent);
		assertEquals(0, notifications());
		assertNull(alarms().getNextScheduledAlarm());

		// When switched on with about 60000 ms left, the alarm is set for that remainder. For
		// example, if the service reads the clock 20 ms after the commit, the trigger lands about
		// 59980 ms ahead, and the lower bound of 55000 leaves slack for that delay.
		credit.edit().putBoolean("KEY_NOTIFICATION_ENABLE", true)
				.putLong("KEY_GAME_NOTIFICATION_TIME", System.currentTimeMillis() + 60000).commit();
		runService(intent);
		assertEquals(0, notifications());
		long trigger = alarms().getNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
		assertTrue(trigger > 55000 && trigger <= 60000);
	}
}

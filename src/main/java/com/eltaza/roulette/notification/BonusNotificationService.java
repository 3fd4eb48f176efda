/*
 * Posts a bonus reminder once a saved wall-clock due time has passed, checking again by alarm
 * until then. Each start reads KEY_GAME_NOTIFICATION_TIME. If that time has passed,
 * setNotification posts the notification and clear stops the service and removes the time. If it
 * lies ahead, intervalStart sets an alarm that starts this service again with ACTION_INTERVAL
 * after at most START_INTERVAL. Each of these steps re-reads KEY_NOTIFICATION_ENABLE, which
 * defaults to true, so switching it off halts the cycle at the next step. The binder only hands
 * this instance to bound clients.
 */
package com.eltaza.roulette.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TopActivity;
import com.eltaza.roulette.common.Coins7Log;

public class BonusNotificationService extends Service {

  public static final String ACTION_INTERVAL = "INTERVAL";

  /**
   * Five minutes, 300,000 ms, the longest wait before the next check.
   */
  public static final int START_INTERVAL = 1000 * 60 * 5;

  /**
   * 3,600,000 ms between scheduling and the reminder.
   */
  public static final int BONUS_INTERVAL = 1000 * 60 * 60; // 1hour

  @Override
  public void onCreate() {
    super.onCreate();
    Coins7Log.d(getClass().getSimpleName(), "onCreate()");
  }

  @Override
  public void onStart(Intent intent, int startId) {
    // The intent's action is not read, so every start runs the same check.
    super.onStart(intent, startId);
    Coins7Log.d(getClass().getSimpleName(), "onStart()");

    SharedPreferences pref = getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    boolean notificationEnable = pref.getBoolean("KEY_NOTIFICATION_ENABLE", true);

    if (notificationEnable) {
      long notificationTime = pref.getLong("KEY_GAME_NOTIFICATION_TIME", -1);

      // The default -1, or a time removed by clear, means nothing is due, and the start does no
      // further work.
      if (notificationTime > 0) {
        long intervalTime = notificationTime - System.currentTimeMillis();
        Coins7Log.d(getClass().getSimpleName(), "" + intervalTime);

        if (intervalTime <= 0) {
          setNotification();
        } else {
          intervalStart(intervalTime);
        }
      }
    }
  }

  private void intervalStart(long interval) {
    SharedPreferences pref = getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    boolean notificationEnable = pref.getBoolean("KEY_NOTIFICATION_ENABLE", true);

    if (notificationEnable) {
      // A due time 12 minutes ahead gives 720,000, which is capped to 300,000. The next check sees
      // about 420,000 and waits 300,000 again, then waits about 120,000, and then sees a value of
      // 0 or less and notifies.
      if (interval > BonusNotificationService.START_INTERVAL) {
        interval = BonusNotificationService.START_INTERVAL;
      }

      Coins7Log.d(getClass().getSimpleName(), "intervalStart(" + interval + ")");

      Intent intent = new Intent(this, BonusNotificationService.class);
      intent.setAction(BonusNotificationService.ACTION_INTERVAL);
      // The same request code and an equal intent yield the same PendingIntent, so each set
      // replaces the earlier alarm rather than adding one.
      PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);

      AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      // Elapsed realtime counts from boot and ignores wall-clock changes, and WAKEUP fires even
      // while the device sleeps.
      am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Coins7Log.d(getClass().getSimpleName(), "onDestroy()");
  }

  @Override
  public IBinder onBind(Intent intent) {
    Coins7Log.d(getClass().getSimpleName(), "onBind()");
    return new BonusNotificationBinder();
  }

  @Override
  public void onRebind(Intent intent) {
    Coins7Log.d(getClass().getSimpleName(), "onRebind()");
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Coins7Log.d(getClass().getSimpleName(), "onUnbind()");
    // Returning true makes the system call onRebind when clients bind again after all have
    // unbound.
    return true;
  }

  private void setNotification() {
    SharedPreferences pref = getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    boolean notificationEnable = pref.getBoolean("KEY_NOTIFICATION_ENABLE", true);

    if (notificationEnable) {

      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      Context context = getApplicationContext();

      Resources res = context.getResources();

      CharSequence contentTitle = res.getText(R.string.app_name);
      CharSequence contentText = res.getText(R.string.notify_message);
      Intent i = new Intent(getApplicationContext(), TopActivity.class);
      // Tapping the notification opens TopActivity, and auto-cancel removes the notification.
      PendingIntent pend = PendingIntent.getActivity(context, 0, i, 0);

      Notification notification = new Notification.Builder(context)
          .setSmallIcon(R.drawable.icon)
          .setTicker(contentText)
          .setWhen(System.currentTimeMillis())
          .setDefaults(Notification.DEFAULT_SOUND)
          .setAutoCancel(true)
          .setContentTitle(contentTitle)
          .setContentText(contentText)
          .setContentIntent(pend)
          .build();
      // The fixed id 1 makes a newer reminder replace an older one.
      nm.notify(1, notification);
    }

    // This runs even when notifications are disabled, so the due time is dropped either way.
    clear();
  }

  public class BonusNotificationBinder extends Binder {

    public BonusNotificationService getService() {
      return BonusNotificationService.this;
    }
  }

  public void clear() {
    stopSelf();

    SharedPreferences pref = getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    // Once the key is removed, later starts see -1 and stay idle until a new due time is saved.
    pref.edit().remove("KEY_GAME_NOTIFICATION_TIME").commit();
  }

}

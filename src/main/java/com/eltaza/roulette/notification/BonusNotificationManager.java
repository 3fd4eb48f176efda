/*
 * Starts, binds and schedules BonusNotificationService on behalf of screens. bindService starts
 * the service before binding it, and the connection callback stores the instance, which getService
 * returns; it is null before the connection and after a disconnect.
 * startServiceAndSaveIntervalTime writes a due time one BONUS_INTERVAL ahead into the
 * KEY_PREF_CREDIT preferences, and the service reads that time when it is started with
 * ACTION_INTERVAL.
 */
package com.eltaza.roulette.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.eltaza.roulette.common.Coins7Log;

public class BonusNotificationManager {

  private BonusNotificationService service;

  public boolean bindService(Context context) {
    Intent intent = new Intent(context, BonusNotificationService.class);
    // A service that has been started keeps running after its clients unbind, so unbindService
    // does not end the pending bonus check.
    context.startService(intent);
    return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public void unbindService(Context context) {
    context.unbindService(serviceConnection);
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      Coins7Log.d(getClass().getSimpleName(), "onServiceConnected()");

      BonusNotificationService.BonusNotificationBinder bonusNotificationBinder =
          (BonusNotificationService.BonusNotificationBinder) binder;
      // The cast holds only for the binder returned by BonusNotificationService.onBind.
      service = bonusNotificationBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      Coins7Log.d(getClass().getSimpleName(), "onServiceDisconnected()");
      service = null;
    }
  };

  public BonusNotificationService getService() {
    return service;
  }

  public void startServiceAndSaveIntervalTime(Context context) {
    SharedPreferences pref = context.getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    // commit writes synchronously, so the service started next reads the new due time. For
    // example, at now = T the stored value is T + 3,600,000 ms.
    pref
        .edit()
        .putLong(
            "KEY_GAME_NOTIFICATION_TIME",
            System.currentTimeMillis() + BonusNotificationService.BONUS_INTERVAL).commit();

    startService(context);
  }

  public void startService(Context context) {
    SharedPreferences pref = context.getSharedPreferences("KEY_PREF_CREDIT", Context.MODE_PRIVATE);
    boolean notificationEnable = pref.getBoolean("KEY_NOTIFICATION_ENABLE", true);

    // When notifications are off nothing is started, but a due time already saved stays in the
    // preferences.
    if (notificationEnable) {
      Intent intent = new Intent(context, BonusNotificationService.class);
      intent.setAction(BonusNotificationService.ACTION_INTERVAL);
      context.startService(intent);
    }
  }
}

/*
 * Launcher entry screen: it has BonusNotificationManager start its service and save the interval,
 * opens the title screen, and then finishes, so back from the title screen does not return here.
 */
package com.eltaza.roulette;

import android.content.Intent;
import android.os.Bundle;

import com.eltaza.roulette.common.BaseActivity;
import com.eltaza.roulette.notification.BonusNotificationManager;

/**
 * TopActivityクラス
 * 
 * 起動画面です。ボーナス通知を予約してタイトル画面を開きます。
 * 
 */
public class TopActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "TopActivity");
		new BonusNotificationManager().startServiceAndSaveIntervalTime(this);
		startActivity(new Intent(this, TitleActivity.class));
		finish();
	}
}

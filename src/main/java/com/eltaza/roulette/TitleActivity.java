/*
 * Title screen that sends the user to the online table list or to login, to an offline game whose
 * rule is picked in a dialog, to help, or to settings. onCreate makes this activity the click
 * listener for all four buttons and asks for a display ad in the R.id.TapjoyAd view through
 * mHandler. onClick then switches on the clicked view's id. The offline button builds a dialog
 * whose two rule buttons also call back into onClick, so that dialog exists before their case
 * runs.
 */
package com.eltaza.roulette;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltaza.roulette.common.BaseActivity;
import com.eltaza.roulette.common.MyTapjoyDisplayAdNotifier;
import com.eltaza.roulette.common.RouletteDataAccess;
import com.eltaza.roulette.game.GameActivity;
import com.eltaza.roulette.help.HelpActivity;
import com.eltaza.roulette.login.LoginActivity;
import com.eltaza.roulette.options.SettingsActivity;
import com.eltaza.roulette.room.TableSelectActivity;
import com.tapjoy.TapjoyDisplayAd;

/**
 * TitleActivityクラス
 * 
 * タイトル画面です。オンライン、オフライン、ヘルプ、設定の各画面を開きます。
 * 
 */
public class TitleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rule-selection dialog, built anew on each offline tap and dismissed by the rule-button case;
	 * it is null until the offline button has been tapped once.
	 */
	private Dialog modeDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "TitleActivity");
		setContentView(R.layout.title);

		((Button) findViewById(R.id.button_online)).setOnClickListener(this);
		((Button) findViewById(R.id.button_offline)).setOnClickListener(this);
		((Button) findViewById(R.id.button_help)).setOnClickListener(this);
		((Button) findViewById(R.id.button_options)).setOnClickListener(this);

		TapjoyDisplayAd.getDisplayAd(this, new MyTapjoyDisplayAdNotifier(this, mHandler, R.id.TapjoyAd));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_online:
			RouletteDataAccess nda = new RouletteDataAccess(this);
			nda.open();
			// The store is closed before the next screen starts; a true isLogin opens the table
			// list, false opens login.
			boolean login = nda.isLogin();
			nda.close();
			startActivity(new Intent(this, login ? TableSelectActivity.class : LoginActivity.class));
			break;
		case R.id.button_offline:
			modeDialog = new Dialog(this);
			modeDialog.setContentView(R.layout.offline_game_mode_select);
			modeDialog.findViewById(R.id.button_european).setOnClickListener(this);
			modeDialog.findViewById(R.id.button_american).setOnClickListener(this);
			modeDialog.show();
			break;
		case R.id.button_european:
		case R.id.button_american:
			modeDialog.dismiss();
			Intent intent = new Intent(this, GameActivity.class);
			// The tapped button's id picks the rule extra: European gives RULE_EUROPEAN (1),
			// American gives RULE_AMERICAN (0).
			intent.putExtra(GameActivity.KEY_RULE,
					view.getId() == R.id.button_european ? GameActivity.RULE_EUROPEAN : GameActivity.RULE_AMERICAN);
			startActivity(intent);
			break;
		case R.id.button_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.button_options:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		}
	}
}

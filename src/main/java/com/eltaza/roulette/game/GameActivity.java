/*
 * Offline game screen backed by a native library that is loaded when the class is initialized.
 * onCreate sets the title from the rule extra, starts SoundManager and attaches to the main view a
 * TouchManager chosen by SDK level. SoundManager is paused in onPause and destroyed in onDestroy.
 * The chip count is a static shared by all instances and is redrawn on each onResume, so chips
 * added through charge while another screen is on top show when this one returns.
 */
package com.eltaza.roulette.game;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltaza.roulette.R;
import com.eltaza.roulette.analyze.AnalyzeActivity;
import com.eltaza.roulette.common.BaseActivity;

/**
 * GameActivityクラス
 * 
 * ゲーム画面です。タッチはネイティブのゲームへ渡し、その効果音はSoundManagerで鳴らします。
 * 
 */
public class GameActivity extends BaseActivity implements View.OnClickListener {

	static {
		// Loading in a static block puts the library in place before any instance's onCreate runs.
		System.loadLibrary("roulette");
	}

	/** ルール(Intentのキー) */
	public static final String KEY_RULE = "rule";

	/** ルール: 0 アメリカン、1 ヨーロピアン */
	public static final int RULE_AMERICAN = 0;
	public static final int RULE_EUROPEAN = 1;

	/** プレイヤーのチップ */
	private static int playerChips = 0;

	/**
	 * プレイヤーのチップを加算します。
	 */
	public static void charge(int chips) {
		// There is no upper bound, so a sum past Integer.MAX_VALUE wraps to a negative value.
		playerChips += chips;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "GameActivity");
		setContentView(R.layout.main);

		// A missing extra falls back to the European rule.
		int rule = getIntent().getIntExtra(KEY_RULE, RULE_EUROPEAN);
		setTitle(rule == RULE_EUROPEAN ? R.string.europian : R.string.american);

		SoundManager.initialize(this);
		SoundManager.setCallback();
		findViewById(R.id.main).setOnTouchListener(TouchManager.getInstance(Build.VERSION.SDK_INT));

		((Button) findViewById(R.id.back_button)).setOnClickListener(this);
		((Button) findViewById(R.id.analyze_button)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.chips)).setText(String.valueOf(playerChips));
	}

	@Override
	protected void onPause() {
		SoundManager.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		SoundManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_button) {
			backActivity();
		} else if (view.getId() == R.id.analyze_button) {
			startActivity(new Intent(this, AnalyzeActivity.class));
		}
	}
}

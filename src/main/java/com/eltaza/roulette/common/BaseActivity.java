/*
 * Common base for the app's screens. Subclasses call the two-argument onCreate, which creates
 * mHandler and logs the screen name; this must happen before startProgress, dismissProgress or the
 * handler are used. The back key is routed to backActivity, which subclasses may override. Showing
 * and dismissing progress both post to mHandler, so either may be called from a worker thread;
 * they run in posted order on the UI thread and share the one mProgress field.
 */
package com.eltaza.roulette.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.eltaza.roulette.R;

/**
 * BaseActivityクラス
 * 
 * 全画面共通のアクティビティです。プログレス表示とダイアログ表示を提供します。
 * 
 */
public class BaseActivity extends Activity {

	/** UIスレッドのハンドラー */
	protected Handler mHandler;

	/** 表示中のプログレス */
	private ProgressDialogEx mProgress;

	/**
	 * 画面名をログに出力して生成します。
	 * 
	 * @param savedInstanceState 保存状態
	 * @param name 画面名
	 */
	protected void onCreate(Bundle savedInstanceState, String name) {
		super.onCreate(savedInstanceState);
		// Created on the thread that runs onCreate, so runnables that worker threads post to it
		// run on the UI thread.
		mHandler = new Handler();
		Coins7Log.d("BaseActivity", "onCreate: " + name);
	}

	/**
	 * 戻る処理。戻るキーからも呼ばれます。
	 */
	protected void backActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the platform's default back handling does not
			// also run.
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * プログレスを表示します。ワーカースレッドからも呼べるようにハンドラー経由で実行します。
	 */
	protected void startProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Keeps at most one progress dialog: a second startProgress before dismissProgress
				// reuses the shown one, so a single dismiss closes it.
				if (mProgress == null) {
					mProgress = ProgressDialogEx.show(BaseActivity.this,
							getString(R.string.common_waiting_title), getString(R.string.common_waiting_msg));
				}
			}
		});
	}

	/**
	 * プログレスを閉じます。
	 */
	protected void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
					// Clearing the field lets the next startProgress show a new dialog; dismissing
					// when none is shown does nothing.
					mProgress = null;
				}
			}
		});
	}

	protected void confirmDialog(int titleId, int msgId, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// Resolves both string resource ids and hands them to the String overload.
		confirmDialog(getString(titleId), getString(msgId), ok, cancel);
	}

	/**
	 * OK・キャンセルの確認ダイアログ。リスナーがnullのボタンはダイアログを閉じるだけです。
	 */
	protected void confirmDialog(String title, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, cancel).show();
	}

	protected void alertDialog(String title, String msg, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, ok).show();
	}
}

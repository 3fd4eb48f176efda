/*
 * Runnable that a worker thread fills with setErrorInfo and posts to the UI thread. When run with
 * error code 0, it notifies the listener at once with flag 0. Any other code shows a
 * non-cancelable error dialog whose buttons notify flag 1 (end) or, for ERROR_RETRY, flag 2
 * (retry), passing on the code and message. In the error case the listener is called only after a
 * button is pressed.
 */
package com.eltaza.roulette.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.eltaza.roulette.R;

/**
 * WorkerThreadResultクラス
 * 
 * ワーカースレッドの結果をUIスレッドでリスナーへ通知します。エラーがあればダイアログで表示し、
 * 閉じたときに通知します(flag 0: 正常、1: エラー終了、2: 再試行)。
 * 
 */
public class WorkerThreadResult implements Runnable {

	/** 国情報が取得できなかったエラー(再試行できる) */
	public static final int ERROR_RETRY = 5;

	private Context context;

	private OnWorkerThreadResultListener listener;

	/**
	 * 0 means success, and it stays 0 unless setErrorInfo is called.
	 */
	private int errorCode = 0;

	private String errorMessage;

	public WorkerThreadResult(Context context, OnWorkerThreadResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setErrorInfo(int code, String message) {
		errorCode = code;
		errorMessage = message;
	}

	@Override
	public void run() {
		if (errorCode == 0) {
			listener.onWorkerThreadResult(0, 0, null);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.error)
				.setMessage(errorMessage).setCancelable(false);
		// Only code 5 offers retry; any other code, such as 6, gets a single OK button that
		// notifies flag 1.
		if (errorCode == ERROR_RETRY) {
			builder.setPositiveButton(R.string.common_retry_move, notify(2));
			builder.setNegativeButton(R.string.common_retry_cancel, notify(1));
		} else {
			builder.setPositiveButton(R.string.ok, notify(1));
		}
		builder.show();
	}

	private DialogInterface.OnClickListener notify(final int flag) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onWorkerThreadResult(flag, errorCode, errorMessage);
			}
		};
	}
}

/*
 * Thin static wrappers that pass the tag, the message and an optional throwable unchanged to
 * android.util.Log at debug, verbose, warning and error levels.
 */
package com.eltaza.roulette.common;

import android.util.Log;

/**
 * アプリ共通のログ出力クラス
 */
public class Coins7Log {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}

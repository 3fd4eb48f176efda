/*
 * Validates login input. Each check returns true when the value passes; otherwise it shows a short
 * toast for the first failing rule and returns false. Rules are tested in the order blank, length,
 * form, so a blank value reports only the missing-input message.
 */
package com.eltaza.roulette.common;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.eltaza.roulette.R;

/**
 * 入力チェッククラス
 * 
 * 不正な入力はメッセージをトースト表示してfalseを返します。
 * 
 */
public class CommonCheck {

	/** Nubee ID(メールアドレス)の最大長 */
	public static final int MAX_LENGTH_NUBEE_ID = 128;

	/** パスワードの最小長 */
	public static final int MIN_LENGTH_PASSWORD = 4;

	/** パスワードの最大長 */
	public static final int MAX_LENGTH_PASSWORD = 16;

	/**
	 * Nubee ID(メールアドレス)をチェックします。
	 */
	public static boolean checkNubeeId(String nubeeId, Context context) {
		if (CommonConfig.isBlank(nubeeId)) {
			return fail(context, R.string.input_check_uninput_nubeeid);
		}
		// Length is checked before the pattern, so a well-formed 129-character address still fails
		// with the length message.
		if (nubeeId.length() > MAX_LENGTH_NUBEE_ID) {
			return fail(context, R.string.input_check_length_nubeeid);
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(nubeeId).matches()) {
			return fail(context, R.string.input_check_form_miss_nubeeid);
		}
		return true;
	}

	/**
	 * パスワード(空白を除く半角英数字・記号)をチェックします。
	 */
	public static boolean checkPassword(String password, Context context) {
		if (CommonConfig.isBlank(password)) {
			return fail(context, R.string.input_check_uninput_password);
		}
		// Inclusive range of 4 to 16 characters: "abc" (3) fails, "abcd" passes, and a
		// 17-character value fails.
		if (password.length() < MIN_LENGTH_PASSWORD || password.length() > MAX_LENGTH_PASSWORD) {
			return fail(context, R.string.input_check_length_password);
		}
		// 0x21 to 0x7E is printable ASCII without the space, so "ab cd" or any non-ASCII letter
		// fails.
		if (!password.matches("[\\x21-\\x7E]+")) {
			return fail(context, R.string.input_check_form_miss_password);
		}
		return true;
	}

	private static boolean fail(Context context, int msgId) {
		CommonConfig.showToastMessage(context, context.getString(msgId), Toast.LENGTH_SHORT);
		return false;
	}
}

/*
 * One shared instance, reached through share(), whose logout removes every entry in the private
 * preferences file named by PREF_FACEBOOK_SESSION.
 */
package com.eltaza.roulette.common;

import android.content.Context;

/**
 * FacebookManagerクラス
 * 
 * アプリが保持するFacebookのセッション(プリファレンス)を管理します。
 * 
 */
public class FacebookManager {

	/** セッションを保存するプリファレンス名 */
	public static final String PREF_FACEBOOK_SESSION = "facebook_session";

	private static FacebookManager instance = new FacebookManager();

	public static FacebookManager share() {
		return instance;
	}

	/**
	 * 保存しているFacebookのセッションを消去します。
	 */
	public void logout(Context context) {
		// commit writes the cleared file before it returns.
		context.getSharedPreferences(PREF_FACEBOOK_SESSION, Context.MODE_PRIVATE).edit().clear().commit();
	}
}

package com.eltaza.roulette.common;

/**
 * 共通定数クラス
 */
public class CommonConst {

	/** ログインサーバーのURL */
	public static final String SERVER_URL_LOGIN = "http://appli.maker.example/roulette/login.php";
}

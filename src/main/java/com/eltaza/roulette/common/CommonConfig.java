/*
 * Static helpers for string encryption and decryption, toasts, a blank check and a blocking HTTP
 * image fetch. To encrypt, the key string is hashed with SHA-256 and the first 16 bytes become the
 * AES key; the UTF-8 text is encrypted and then Base64-encoded without line breaks. Decryption
 * undoes each step and needs the same key string. getBitmapServerImage opens a network connection,
 * so on Android it has to run off the UI thread.
 */
package com.eltaza.roulette.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 共通処理クラス
 * 
 * 暗号化、トースト表示、画像取得などの共通処理です。
 * 
 */
public class CommonConfig {

	/**
	 * 文字列をキー文字列から作ったAES鍵で暗号化し、Base64文字列で返します。
	 */
	public static String getEncryptString(String key, String text) throws Exception {
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * getEncryptStringで暗号化された文字列を復号します。失敗すると例外を投げます。
	 */
	public static String getDecryptString(String key, String text) throws Exception {
		// Decoding uses NO_WRAP to match the encoder; Base64, padding or cipher errors reach the
		// caller as exceptions.
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		// SHA-256 gives 32 bytes and only the first 16 are kept, a 128-bit key, so the same key
		// string always gives the same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		return cipher;
	}

	public static void showToastMessage(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 画面上端からyOffsetの位置にトーストを表示します。
	 */
	public static void showToastMessage(Context context, String msg, int duration, int yOffset) {
		Toast toast = Toast.makeText(context, msg, duration);
		// The offset is measured down from the top edge, and the toast is centred horizontally.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
		toast.show();
	}

	public static boolean isBlank(String str) {
		// Whitespace-only counts as blank: "  " trims to length 0.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * サーバーから画像を取得します。取得・デコードに失敗した場合はnullを返します。
	 */
	public static Bitmap getBitmapServerImage(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200, such as 404, returns null without reading the body;
				// the finally block still disconnects.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = con.getInputStream();
				// decodeStream gives null for data it cannot decode, which the caller cannot tell
				// apart from a failed fetch.
				return BitmapFactory.decodeStream(in);
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			Coins7Log.e("CommonConfig", "getBitmapServerImage: " + url, e);
			return null;
		}
	}
}

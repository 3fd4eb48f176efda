/*
 * Login screen that sends a user ID and password to the login server and records a successful
 * login in the local database. Credentials come either from the text fields, checked by
 * CommonCheck in executeLogin, or from intent extras read once in onResume. getData posts them
 * with device and app details on a worker thread, parses the XML reply into the shared loginParser
 * field, and posts a WorkerThreadResult built with this activity as listener to mHandler. On flag
 * 0, onWorkerThreadResult calls callbackProgress, which stores the login and then runs the
 * first-login bonus and daily bonus dialogs in turn before returning to the title screen.
 */
package com.eltaza.roulette.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TitleActivity;
import com.eltaza.roulette.common.BaseActivity;
import com.eltaza.roulette.common.CommonCheck;
import com.eltaza.roulette.common.CommonConfig;
import com.eltaza.roulette.common.CommonConst;
import com.eltaza.roulette.common.HttpLoginRequestHelper;
import com.eltaza.roulette.common.ImageTapDialog;
import com.eltaza.roulette.common.OnWorkerThreadResultListener;
import com.eltaza.roulette.common.RouletteDataAccess;
import com.eltaza.roulette.common.WorkerThreadResult;
import com.eltaza.roulette.game.GameActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * LoginActivityクラス
 * 
 * ログイン画面アクティビティ
 * 
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener, OnWorkerThreadResultListener {
	
	/** 入力ユーザID */
	private String inputUserId;
	
	/** 入力パスワード */
	private String inputPassword;

	/** メンバーID */
	private String memberId;
	
	/** エラーメッセージ */
	private String errorMessage;
	
	/** ログイン用パーサー */
	private LoginXmlParser loginParser;
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.eltaza.roulette.common.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this.getClass().getSimpleName());
		// The layout must be set before setCommonHeader, because its findViewById calls would
		// otherwise return null and the setOnClickListener calls would throw.
		this.setContentView(R.layout.login);
		// 共通ヘッダー設定
		this.setCommonHeader();
		
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.eltaza.roulette.common.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Extras let another screen log in without typing: the user ID arrives as plain text and
		// the password arrives encrypted.
		Bundle extras = this.getIntent().getExtras();
	    if (extras != null) {
	    	// Used once, so a later resume does not log in again.
	    	this.getIntent().replaceExtras((Bundle) null);
	    	// Any exception, for example from decrypting, clears both credential fields so a
	    	// half-read pair is not kept; the user can still log in by hand.
	    	try{
	    		inputUserId = extras.getString("KEY_INTENT_TARGET_NUBEE_ID");
	    		inputPassword = CommonConfig.getDecryptString("CRYPTO_KEY_PLACEHOLDER", extras.getString("KEY_INTENT_TARGET_NUBEE_PASS"));
	    		// This path goes straight to the request and skips the CommonCheck validation that
	    		// executeLogin applies.
	    		this.getData();
	    	}catch(Exception e){
	    		inputUserId = null;
	    		inputPassword = null;
	    	}
	    }
	}

	/**
     * backActivity処理
     */
    @Override
    protected void backActivity(){
    	Intent intent = new Intent(this,TitleActivity.class);
		// CLEAR_TOP removes any activities stacked above an existing TitleActivity, and finish
		// also closes this screen, so Back does not return to the login form.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		finish();
    }
    
	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View view){
    	// Every button uses this activity as its listener, so the view id picks the action; Cancel
    	// and the back button both lead to backActivity.
    	if(view.getId() == R.id.LoginButton){	// ログインボタン押下（画面遷移なし）
    		this.executeLogin(view);
    	}else if(view.getId() == R.id.CancelButton){	// キャンセルボタン押下（画面遷移あり）
    		this.backActivity();
    	}else if(view.getId() == R.id.regist_free){	 // 会員登録ボタン押下（画面遷移あり）
    		this.executeRegistFree(view);
    	}else if(view.getId() == R.id.question_nubee){	 // 説明ボタン押下（ブラウザが開く)
    		this.executeQuestionNubee(view);
    	}else if(view.getId() == R.id.back_button){
    		this.backActivity();
    	}
    }
    
    /* (non-Javadoc)
     * @see com.eltaza.roulette.common.OnWorkerThreadResultListener#onWorkerThreadResult(int, int, java.lang.String)
     */
	@Override
	public void onWorkerThreadResult(int flag, int mode, String errorMessage) {
		// Flag 0 is success and callbackProgress dismisses the progress itself; flags 1 and 3 only
		// close the progress dialog.
		if (flag == 0) {
			this.callbackProgress();
		} else if (flag == 1) {
			this.dismissProgress();
		} else if (flag == 3) {
			this.dismissProgress();
		}
	}

	/**
	 * 共通ヘッダー領域初期化処理
	 * 
	 * 共通ヘッダ領域の設定を行います。
	 * 
	 */
	private void setCommonHeader() {
		// ログインボタン
		Button btn1 = (Button) this.findViewById(R.id.LoginButton);
		// Each button registered here is dispatched in onClick by its view id.
		btn1.setOnClickListener(this);
		// キャンセルボタン
		Button btn2 = (Button) this.findViewById(R.id.CancelButton);
		btn2.setOnClickListener(this);
		// 会員登録（無料）ボタン
		Button btn3 = (Button) this.findViewById(R.id.regist_free);
		btn3.setOnClickListener(this);
		// 説明ボタン
		Button btn4 = (Button) this.findViewById(R.id.question_nubee);
		btn4.setOnClickListener(this);
		// 戻るボタン
		Button btn5 = (Button) this.findViewById(R.id.back_button);
		btn5.setOnClickListener(this);
	}

	/**
	 * ログイン処理
	 * 
	 */
	private void executeLogin(View view) {
		// 入力ダイアログからユーザIDとパスワードを取得する。
		inputUserId = ((EditText) this.findViewById(R.id.InputUserId)).getText().toString().trim();
		// Only the user ID is trimmed, so spaces around the password are sent as typed.
		inputPassword = ((EditText) this.findViewById(R.id.InputPassword)).getText().toString();
		// The first failing check stops the login before any progress dialog or network request
		// starts.
		if (!CommonCheck.checkNubeeId(inputUserId, view.getContext())) {
			return;
		}
		if (!CommonCheck.checkPassword(inputPassword, view.getContext())) {
			return;
		}
		this.getData();
	}
	
	/**
	 * データ取得処理
	 * 
	 * データを取得する
	 * 
	 */
	private void getData() {
		// The progress dialog opened here is closed in onWorkerThreadResult or in
		// callbackProgress.
		this.startProgress();
		new Thread() {
			@Override
			public void run() {
				// The result starts with no error info; only the failure branches below set it, so
				// a parsed success is posted unchanged.
				WorkerThreadResult result = new WorkerThreadResult(LoginActivity.this, LoginActivity.this);
				// IMEIの取得
				TelephonyManager tm = (TelephonyManager)LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
				tm.getDeviceId();
				
				String versionName;
				//バージョン番号を取得
				try {
					// If the package can't be found, the error is logged and an empty string is
					// sent as appVersion.
					PackageInfo packageInfo = 
							LoginActivity.this.getPackageManager().getPackageInfo(LoginActivity.this.getPackageName(), PackageManager.GET_META_DATA);
					versionName = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					String tag = LoginActivity.class.getSimpleName();
					Log.e(tag, e.getMessage(), e);
					versionName = "";
				}

				// ログインリクエストヘルパー
				HttpLoginRequestHelper helper = new HttpLoginRequestHelper(CommonConst.SERVER_URL_LOGIN);
				helper.setParameter("page_id", "login");
				helper.setParameter("type", "login");	
				// These fields were set on the UI thread before the thread started, and
				// callbackProgress reads them again after the reply.
				helper.setParameter("nubee_id", inputUserId);
				helper.setParameter("password", inputPassword);
				helper.setParameter("id", "483");
				helper.setParameter("contents_id", "5");
				DisplayMetrics metrics = new DisplayMetrics();
				LoginActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Width comes first, so a 1080 by 1920 pixel screen sends "1080x1920".
				helper.setParameter("display_size",metrics.widthPixels+"x"+metrics.heightPixels);//画面の縦横のピクセルサイズ
				helper.setParameter("model",Build.MODEL);//端末の種類
				helper.setParameter("os_device","android");//OSの種類
				helper.setParameter("os_version",Build.VERSION.RELEASE);//OSのバージョン
				helper.setParameter("appVersion", versionName);//アプリのバージョン
				
				
				// A false result means the request itself failed, which is reported with flag 6.
				boolean executeResult = helper.execute();
				if (executeResult) {
					try {
						// ログイン用XMLパーサー生成
						loginParser = new LoginXmlParser(new BufferedReader(new InputStreamReader(helper.getResponse())));
						// 基本パース実行
						loginParser.BasicParse();

						// After BasicParse, a code of 0 means success and parse fills the ID and
						// bonus fields; any other code passes the server's own message on with
						// flag 1.
						if (loginParser.getCODE() == 0) {
							//正常の場合
							
							// ログイン用XMLパーサーのパースの実行
							loginParser.parse();
						}else{
							result.setErrorInfo(1, loginParser.getERRORMESSAGE());
						} 

					} catch (Exception e) {
						// Any exception here, including the RuntimeException that parse throws, is
						// shown as the generic connection failure message.
						result.setErrorInfo(1, getString(R.string.common_connect_fail_error_msg));
					}
				} else {
					result.setErrorInfo(6, getString(R.string.common_connect_fail_error_msg));
				}
				// The result is handed to mHandler so that it is delivered through the handler
				// rather than run on this worker thread.
				LoginActivity.this.mHandler.post(result);
			}
		}.start();
	}

	/**
	 * LoginActivityコールバック
	 * 
	 * プログレス終了後のコールバック処理
	 * 
	 */
	private void callbackProgress(){
		// ローカルDB更新処理
		RouletteDataAccess nda = new RouletteDataAccess(this);
		// The database stays open only for the login call and is closed right after it.
		nda.open();
		
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		// The member ID from the reply must be numeric; a missing or non-numeric ID makes parseInt
		// throw.
		boolean loginFlg = nda.login(inputUserId, inputPassword, Integer.parseInt(loginParser.getID()), imei, this);
		
		nda.close();

		// Both branches close the progress dialog; a failed local login shows a toast and leaves
		// the form on screen.
		if(loginFlg){
			// ログイン成功
			this.dismissProgress();
			Log.e("BONUSCHECK", "First:"+loginParser.getFirstLoginBonus());
			Log.e("BONUSCHECK", "Daily:"+loginParser.getBonus());
			Log.e("BONUSCHECK", "Total:"+loginParser.getTotalChip());
			
			// The bonus checks run only after a successful local login.
			this.checkBonus();
		}else{
			// ログイン失敗
			this.dismissProgress();
			CommonConfig.showToastMessage(this, getString(R.string.login_error), Toast.LENGTH_SHORT);
		}
		
	}
	
	/**
	 * 初回ログインボーナスがあればダイアログを表示して付与し、続けてデイリーボーナスを確認する
	 */
	private void checkBonus(){
		// A null value means the reply had no firstLoginBonus element, so there is no dialog and
		// the daily check runs at once.
		if(loginParser.getFirstLoginBonus()!=null){
			// The text must be a whole number, for example "1000" gives 1000; final lets the
			// anonymous helper capture it.
			final int bonus = Integer.valueOf(loginParser.getFirstLoginBonus());
			ImageTapDialog dialog = new ImageTapDialog(this, R.drawable.loginbonus_1000);
			// The helper credits the chips in executeBefore and moves on to checkDailyBonus in
			// executeAfter, so the two dialogs appear one after the other.
			dialog.setDialogHelper(new ImageTapDialog.DialogHelper() {
				
				@Override
				public void executeBefore(Dialog cdialog) {
					GameActivity.charge(bonus);
				}
				
				@Override
				public void executeAfter(Dialog dialog) {
					LoginActivity.this.checkDailyBonus();
				}
			});
			dialog.show();
			
		}else{
			this.checkDailyBonus();
		}
	}
	
	/**
	 * デイリーボーナスがあればダイアログを表示して付与し、タイトル画面へ戻る
	 */
	private void checkDailyBonus(){
		// Both branches end in backActivity, either straight away or after the dialog, so the
		// login always finishes on the title screen.
		if(loginParser.getBonus()!=null){
			final int bonus = Integer.valueOf(loginParser.getBonus());
			ImageTapDialog dialog = new ImageTapDialog(this, R.drawable.dailybonus);
			dialog.setDialogHelper(new ImageTapDialog.DialogHelper() {
				
				@Override
				public void executeBefore(Dialog cdialog) {
					GameActivity.charge(bonus);
				}
				
				@Override
				public void executeAfter(Dialog dialog) {
					LoginActivity.this.backActivity();
				}
			});
			dialog.show();
			
		}else{
			this.backActivity();
		}
	}
	
	/**
	 * 会員登録処理(無料)
	 * 
	 * 会員登録処理(無料)を行います。
	 * 
	 * @param view ビュー
	 * 
	 */
	private void executeRegistFree(View view) {
		// This screen is finished; the registration screen's own back action starts a new
		// LoginActivity.
		Intent intent = new Intent(this, NewAffiliateRegistActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 説明ページ表示
	 * 
	 * 説明ページをブラウザで開きます。
	 * 
	 * @param view ビュー
	 * 
	 */
	private void executeQuestionNubee(View view) {
		// The string resource is a format, and the base address given here fills its argument.
		CharSequence nubee_about_url = this.getString(R.string.nubee_about_url, "http://appli.maker.example/");
		Uri uri = Uri.parse(nubee_about_url.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		// ACTION_VIEW opens the page in whatever app handles the link, while this activity stays
		// where it is.
		this.startActivity(intent);
	}
}

/*
 * Registration screen that fetches a country list from the server, fills a spinner with it, and
 * then sends a new member's details. onResume resets mode to MODE_INIT and starts getXmlData; the
 * register button sets mode to its own view id, reads the form in setInputData, checks it in
 * inputCheck and sends the request on a worker thread. Both requests store their reply in the
 * shared parser field, and onWorkerThreadResult reads mode to decide whether flag 0 fills the
 * spinner or finishes the registration. On success callbackProgress records the login in the local
 * database and opens the title screen.
 */
package com.eltaza.roulette.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TitleActivity;
import com.eltaza.roulette.common.BaseActivity;
import com.eltaza.roulette.common.CommonCheck;
import com.eltaza.roulette.common.CommonConfig;
import com.eltaza.roulette.common.CommonConst;
import com.eltaza.roulette.common.HttpLoginRequestHelper;
import com.eltaza.roulette.common.LabelValueBean;
import com.eltaza.roulette.common.LabelValueSpinnerAdapter;
import com.eltaza.roulette.common.OnWorkerThreadResultListener;
import com.eltaza.roulette.common.RouletteDataAccess;
import com.eltaza.roulette.common.WorkerThreadResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 
 * NewAffilateRegistActivityクラス
 * 
 * 会員登録画面のアクティビティです。
 * 
 */
public class NewAffiliateRegistActivity extends BaseActivity implements View.OnClickListener,OnWorkerThreadResultListener{

	/**
	 * mode holds either this value, meaning a country list fetch, or the register button's view
	 * id, meaning a registration.
	 */
	private final int MODE_INIT = 0;
	
	/** 会員番号 */
	private String nubeeId;
	
	/** メンバー名前 */
	private String name;
	
	/** メンバーパスワード */
	private String pass;
	
	/** 確認用パスワード */
	private String confirmPass;
	
	/** 性別 */
	private String sex;
	
	/** 国*/
	private String countryCd;
	
	/** IMEI */
	private String imei;
	
	/** エラーメッセージ */
	private String errorMessage;
	
	/** 登録用ボタンタッチ判定 */
	private int mode = MODE_INIT;
	
	/** 会員登録用パーサー */
	private NewAffiliateRegistXmlParser parser;
	
	/** 国の選択リスト */
	private ArrayList<LabelValueBean> list;
	
	/* (非 Javadoc)
     * @see com.eltaza.roulette.common.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,this.getClass().getSimpleName());
		// The keyboard is kept hidden when the screen opens, so the form is shown in full until a
		// field is tapped.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.new_affilate_regist);
		
		Button btnRegistButton = (Button)this.findViewById(R.id.new_affilate_regist_regist_button);
		btnRegistButton.setOnClickListener(this);
		Button btnBackButton = (Button)this.findViewById(R.id.back_button);
		btnBackButton.setOnClickListener(this);
		
		// 利用規約リンク抜き出し
		String agreement_url = this.getString(R.string.guminoko_use_url, "http://appli.maker.example/");
		String agreement_text = this.getString(R.string.agreement_rule_link);
		TextView linkRule = (TextView)this.findViewById(R.id.new_affilate_regist_link);
		// LinkMovementMethod is what makes the anchor built below open when tapped.
		linkRule.setMovementMethod(LinkMovementMethod.getInstance());
		linkRule.setText(Html.fromHtml("<a href=\""+ agreement_url +"\">"+agreement_text+"</a>"));
    }
    
	/*
	 * (非 Javadoc)
	 * 
	 * @see com.eltaza.roulette.common.BaseActivity#onResume()
	 */
	@Override
    public void onResume(){
    	// The country list is fetched again on every resume, including a return from the browser
    	// after the terms link.
    	super.onResume();
    	// 初期値設定
    	mode = MODE_INIT;
    	
    	// XMLから取得
    	this.getXmlData();
    }
    
    /*
     * (非 Javadoc)
     * 
     * @see com.eltaza.roulette.common.BaseActivity#backActivity()
     */
    @Override
    protected void backActivity(){
    	// The new LoginActivity gets no extras, so it shows an empty form instead of logging in
    	// automatically.
    	Intent intent = new Intent(this,LoginActivity.class);
		this.startActivity(intent);
		finish();
    }
    
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View view){
    	// softキーボードが開いてしまった場合閉じる
    	InputMethodManager inputMethodManager = (InputMethodManager)
		      this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    
			// The keyboard is closed on every click, before the button is identified.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		    
        if(view.getId() == R.id.new_affilate_regist_regist_button){
        	// mode is set before any check, so a successful reply is routed to callbackProgress
        	// instead of the spinner code.
        	mode = view.getId();
        	// 会員登録ボタン押下
    		if(this.inputCheck(this.setInputData())){
    			this.startProgress();
    			new Thread(){
    				@Override
    				public void run(){
    					WorkerThreadResult wResult = new WorkerThreadResult(NewAffiliateRegistActivity.this, NewAffiliateRegistActivity.this);
    					// 会員登録リクエストヘルパー
    					HttpLoginRequestHelper helper = new HttpLoginRequestHelper(CommonConst.SERVER_URL_LOGIN);
    					helper.setParameter("page_id", "member_regist");
    					helper.setParameter("nubee_id",nubeeId);
    					helper.setParameter("name",name);
    					helper.setParameter("regpassword",pass);
    					// sex is "1" or "0", and viewCountry may be null when no country list was
    					// loaded.
    					helper.setParameter("sex",sex);
    					helper.setParameter("viewCountry",countryCd);
    					helper.setParameter("device_info", imei);
    					helper.setParameter("contents_id", "5");
    					helper.setParameter("fingerprint",Build.FINGERPRINT);
    					DisplayMetrics metrics = new DisplayMetrics();
    					NewAffiliateRegistActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    					helper.setParameter("display_size",metrics.widthPixels+"x"+metrics.heightPixels);//画面の縦横のピクセルサイズ
    					
    					boolean executeResult = helper.execute();
    					if(executeResult){
    						try{
    							// 会員登録用XMLパーサー生成
    							parser = new NewAffiliateRegistXmlParser(new BufferedReader(new InputStreamReader(helper.getResponse())));
    							// 基本パース実行
    							parser.BasicParse();
    							
    							if(parser.getCODE() == 0){
    								parser.parse();
    							}else{
    								// A non-zero code passes the server's own message on with flag
    								// 3.
    								wResult.setErrorInfo(3, parser.getERRORMESSAGE());
    							}
    							
    						}catch(Exception e){
    							wResult.setErrorInfo(1, getString(R.string.common_connect_fail_error_msg));
    						}
    					}else{
    						// onWorkerThreadResult answers flag 2 by resetting mode and fetching
    						// the country list again.
    						wResult.setErrorInfo(2, getString(R.string.common_connect_fail_error_msg));
    					}
    					NewAffiliateRegistActivity.this.mHandler.post(wResult);
    				}
    			}.start();
    		}
        }else if(view.getId()== R.id.back_button){
        	this.backActivity();
        }
    }
    
    /**
     * 
     * XMLデータ取得処理
     * 
     */
    private void getXmlData(){
    	this.startProgress();
    	new Thread(){
			@Override
			public void run(){
				WorkerThreadResult wResult = new WorkerThreadResult(NewAffiliateRegistActivity.this, NewAffiliateRegistActivity.this);
				// 会員登録リクエストヘルパー
				HttpLoginRequestHelper helper = new HttpLoginRequestHelper(CommonConst.SERVER_URL_LOGIN);
				// The country list request carries only the page id.
				helper.setParameter("page_id", "country_info");
				
				
				boolean executeResult = helper.execute();
				if(executeResult){
					try{
						// 会員登録用XMLパーサー生成
						parser = new NewAffiliateRegistXmlParser(new BufferedReader(new InputStreamReader(helper.getResponse())));
						// 基本パース実行
						parser.BasicParse();
						
						if(parser.getCODE() == 0){
							parser.parse();
						}else{
							wResult.setErrorInfo(3, parser.getERRORMESSAGE());
						}
						
					}catch(Exception e){
						wResult.setErrorInfo(1, getString(R.string.common_connect_fail_error_msg));
					}
				}else{
					// A failed request uses WorkerThreadResult's retry code rather than a plain
					// number.
					wResult.setErrorInfo(WorkerThreadResult.ERROR_RETRY, getString(R.string.common_connect_fail_error_msg));
				}
				NewAffiliateRegistActivity.this.mHandler.post(wResult);
    		}
    	}.start();
    }
    
    /**
     * 
     * 新規会員登録画面データー取得処理
     * 
     * ユーザが入力した会員番号、名前、パスワード、パスワード確認、性別、Imeiを設定します。
     * 
     * @return isCheckAgreement 利用規約にチェックしているかフラグ
     * 
     */
    private boolean setInputData(){
    	// None of the text fields is trimmed, so spaces are kept and checked as typed.
    	nubeeId = ((EditText)this.findViewById(R.id.new_affilate_regist_nubeeid_input)).getText().toString();
		name = ((EditText)this.findViewById(R.id.new_affilate_regist_name_input)).getText().toString();
		pass = ((EditText)this.findViewById(R.id.new_affilate_regist_password_input)).getText().toString();
		confirmPass = ((EditText)this.findViewById(R.id.new_affilate_regist_password_confirm_input)).getText().toString();
		RadioGroup radioGroup = (RadioGroup)this.findViewById(R.id.new_affilate_regist_sex_radio);
		// Only the man button gives "1"; any other choice, or no choice at all, gives "0".
		if(radioGroup.getCheckedRadioButtonId() == R.id.new_affilate_regist_sex_radio_man){
			sex = "1";
		}else{
			sex = "0";
		}
		CheckBox checkBox = (CheckBox)this.findViewById(R.id.new_affilate_regist_check);
		boolean isCheckAgreement = checkBox.isChecked();
		
		ArrayList<LabelValueBean> nationList = new ArrayList<LabelValueBean>();
		// parser is still null before the first country reply arrives.
		if(parser!=null){
			nationList = parser.getCountryList();
		}
		
		// A registration's answer leaves the parser an empty country list, so only a fetched one is kept.
		if(nationList!=null && !nationList.isEmpty()){
			list = nationList;
		}
		Spinner spinnerNation = (Spinner)this.findViewById(R.id.new_affilate_regist_nation_input);
		// The spinner entries were added in the same order as the fetched list, so the selected
		// position indexes list directly; the position is -1 when nothing is selected.
		int position = spinnerNation.getSelectedItemPosition();
		// No country list fetched: no country is sent.
		countryCd = (list == null || position < 0) ? null : list.get(position).getLabel();
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID may be null, and inputCheck then blocks the registration.
		imei = tm.getDeviceId();
		
		return isCheckAgreement;
    }
    
    /**
     * 
     * 新規会員登録入力チェック処理
     * 
     * スクリーンから取得したデーターをチェックします。
     * 
     * @param isCheckAgreement 利用規約にチェックしているかフラグ
     * 
     * @return チェック結果フラグ
     */
    private boolean inputCheck(boolean isCheckAgreement){
    	// The checks run in a fixed order and the first failure returns false, so only one message
    	// is shown at a time.
    	if(!CommonCheck.checkNubeeId(nubeeId, this)){
    		return false;
    	}
    	if(CommonConfig.isBlank(name)){
    		CommonConfig.showToastMessage(this, getResources().getString(R.string.input_check_uninput_name), Toast.LENGTH_SHORT, 80);
    		return false;
    	}
    	if(!CommonCheck.checkPassword(pass, this)){
    		return false;
    	}
    	if(CommonConfig.isBlank(confirmPass)){
    		CommonConfig.showToastMessage(this, getResources().getString(R.string.input_check_uninput_password_confirm), Toast.LENGTH_SHORT, 80);
    		return false;
    	}
    	// Equal passwords are required before the ID is compared with the password.
    	if(!pass.equals(confirmPass)){
    		CommonConfig.showToastMessage(this, getResources().getString(R.string.input_check_unmatch_password_password_confirm), Toast.LENGTH_SHORT, 80);
    		return false;
    	}
    	// A password equal to the ID is refused, for example an ID and a password that are both
    	// "abc123".
    	if(nubeeId.equals(pass)){
    		CommonConfig.showToastMessage(this, getResources().getString(R.string.input_check_match_nubeeid_password), Toast.LENGTH_SHORT, 80);
    		return false;
    	}
    	if(!isCheckAgreement){
    		CommonConfig.showToastMessage(this, getResources().getString(R.string.input_check_not_use_rule), Toast.LENGTH_SHORT, 80);
    		return false;
    	}
    	// Registration requires a device ID because it is sent as device_info and stored with the
    	// login.
    	if(imei==null){
    		CommonConfig.showToastMessage(this, getResources().getString(R.string.input_check_device), Toast.LENGTH_SHORT, 80);
    		return false;
    	}
    	return true;
    }
    
    /* (non-Javadoc)
     * @see com.eltaza.roulette.common.OnWorkerThreadResultListener#onWorkerThreadResult(int, int, java.lang.String)
     */
    @Override
    public void onWorkerThreadResult(int flag, int mode, String errorMessage) {
		if (flag == 0) {
			// A flag 0 result means different things depending on which request mode was set for.
			if(this.mode == R.id.new_affilate_regist_regist_button){
				
				this.callbackProgress();
				
			}else if(this.mode == MODE_INIT){
				
				this.dismissProgress();
				
				// A fresh adapter is built on every fetch, so a repeated fetch replaces the
				// spinner entries instead of adding to them.
				LabelValueSpinnerAdapter adapter = new LabelValueSpinnerAdapter(this,android.R.layout.simple_spinner_item, new ArrayList<LabelValueBean>());
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				// In MODE_INIT, parser holds the country reply, so this list matches the one
				// setInputData indexes.
				ArrayList<LabelValueBean> nationList = parser.getCountryList();
				for(LabelValueBean nation : nationList){
					adapter.add(nation.getValue(), nation.getLabel());
				}
				
				Spinner spinnerNation = (Spinner)this.findViewById(R.id.new_affilate_regist_nation_input);
				spinnerNation.setAdapter(adapter);
			}
			
		} else if (flag == 1) {
			// エラー終了
			this.dismissProgress();
			
		} else if (flag == 2) {
			// 国情報を再取得
			this.mode = MODE_INIT;
			// A retry resets mode first, so its successful reply fills the spinner again.
			this.getXmlData();
		}
	}
    
    /**
	 * NewAffiliateRegistActivityコールバック
	 * 
	 * プログレス終了後のコールバック処理
	 * 
	 */
    private void callbackProgress(){

		// ローカルDB更新処理
		RouletteDataAccess nda = new RouletteDataAccess(this);
		nda.open();
		// The new member's ID must be numeric, otherwise parseInt throws; the typed ID, password
		// and device ID are stored with it.
		boolean loginFlg = nda.login(nubeeId, pass, Integer.parseInt(parser.getID()), imei, this);
		nda.close();

		if(loginFlg){
			// ログイン成功
			this.dismissProgress();
			// On success this screen is finished and the title screen opens; the registered
			// account is already stored locally, so no separate login step follows.
			Intent intent = new Intent(this,TitleActivity.class);
			this.startActivity(intent);
			finish();
		}else{
			// ログイン失敗
			this.dismissProgress();
			// A failed local login shows a toast and keeps the filled form on screen.
			CommonConfig.showToastMessage(this, getResources().getString(R.string.login_fail_msg), Toast.LENGTH_SHORT, 30);
		}
    }
}

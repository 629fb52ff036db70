/*
 * Runs the login screen and hands off to the main screen once the server accepts the credentials.
 * On start it fills the user-name box from the "extra_user" intent extra, or else from the saved
 * "latest_logined_user" preference. Every text change re-runs updateButtonState, so the login
 * button's enabled state follows the two fields. On login click, onClick copies the typed values
 * into mUserName and mUserPasswd, and callAncLogin validates them and sends the asynchronous
 * UlifeplusApi request. The success callback later reads those two fields to persist them. Login
 * results can also arrive through onAncApiCallback, which forwards AncApi login codes to
 * handleAncLoginResult on the UI thread.
 */
package com.zaldefen.ulifeplus.activity.um;

import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.AncConfigManager;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.utils.StringUtils;
import android.goscam.view.NonSpecCharEditText;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.commen.ProActivityManager;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.LoginResp;
import com.zaldefen.ulifeplus.utils.SPUtils;

import java.util.Locale;

/**
 * @brief User login page
 */
public class NetcitiLoginActivity extends UMActivityBase implements TextWatcher {
	/**
	 * Flipped after each eye-icon click, so it holds the mode the next click applies. Starting
	 * false, the first click applies masking and sets it true; the second click reveals the text
	 * and sets it false.
	 */
	private boolean isShowPwd;
	/**
	 * Preference key for the password of the last successful login; ResetPasswordActivityBase
	 * checks the old password against this same key.
	 */
	private static final String LAST_LOGINED_PASSWD = "last_auth_pwd";

	private NonSpecCharEditText mEdUserName;
	private EditText mEdPasswd;
	private Button mBtnLogin;
	private Button mBtnSignup;

	private ImageView mLookPwdIv;

	/**
	 * Set from the text fields at click time; the asynchronous success handlers read it later
	 * instead of reading the views again.
	 */
	private String mUserName;
	private String mUserPasswd;
	/**
	 * Loaded from the "has_save_pwd" preference and written back unchanged after a successful
	 * UlifeplusApi login.
	 */
	private boolean mIsSavePwd;

	@Override
	public UMActivityBase.EUMTag getUMTag() {
		return UMActivityBase.EUMTag.Login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEdUserName = (NonSpecCharEditText) findViewById(R.id.ed_username);
		mEdPasswd = (EditText) findViewById(R.id.ed_password);
		mBtnLogin = (Button) findViewById(R.id.btn_go_login);
		mBtnSignup = (Button) findViewById(R.id.btn_signup);
		mLookPwdIv = (ImageView) findViewById(R.id.iv_look_pwd);

		mEdUserName.addTextChangedListener(this);
		mEdPasswd.addTextChangedListener(this);

		mBtnLogin.setOnClickListener(this);
		mBtnSignup.setOnClickListener(this);
		mLookPwdIv.setOnClickListener(this);
		findViewById(R.id.btn_findpassword).setOnClickListener(this);

		mIsSavePwd = (boolean) SPUtils.getValue("has_save_pwd", false);
		// If the last user name for signing in can be obtained from the parameter, put it in the box
		Intent intent = getIntent();
		if (intent != null)
		{
			if (intent.hasExtra("extra_user"))
			{
				mUserName = intent.getStringExtra("extra_user");
			}
		}

		// Falls back to the saved user name both when no extra was given and when the extra was
		// empty.
		if (TextUtils.isEmpty(mUserName))
		{
			mUserName = (String) SPUtils.getValue("latest_logined_user", "");
		}

		mEdUserName.setText(mUserName);

		updateButtonState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_findpassword:
				// Click on find password
				NetcitiLoginActivity.this.startActivity(new Intent(NetcitiLoginActivity.this,FindPasswdActivity.class));
				break;

			case R.id.btn_go_login:
			{
				String username = mEdUserName.getText().toString();
				String passwd = mEdPasswd.getText().toString();

				// Stored before the request so the success callback persists the exact values that
				// were sent.
				mUserName = username;
				mUserPasswd = passwd;

				callAncLogin(username, passwd);
			}
			break;

			case R.id.btn_signup:
				// to signup activity
				startActivity(new Intent(this, SignUpActivity.class));
				break;

			case R.id.btn_backspace:
				// back to go
				startActivity(new Intent(this, LoginGuiderActivity.class));
				finish();
				break;

			case R.id.iv_look_pwd:
				// If the flag is true, the password is shown as plain text through
				// HideReturnsTransformationMethod; if it is false, the text is masked.
				if (isShowPwd)
				{
					mEdPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					mEdPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// XOR with true flips the flag.
				isShowPwd ^= true;
				mEdPasswd.postInvalidate();
				break;

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The request is sent only if both the base-class user-name check and the password check pass.
	 * In that case, the login flags below are set as soon as the request is issued, before any
	 * result arrives.
	 */
	private void callAncLogin(final String strUserName, final String strPwd) {
        if (checkUserName(strUserName)&&checkPassword(strPwd)) {
        	showLoadingAWhile();
        	try {
				UlifeplusApi.getInstance().login(strUserName, strPwd, new RequestCallBack() {
					
					@Override
					public void onSuccess(Object t) {
						// A null or non-LoginResp result is ignored, and the loading indicator is
						// left as it is.
						if (t==null) {
							return;
						}
						LoginResp loginResp= (LoginResp)t;
						if (loginResp==null) {
							return;
						}
						
						int resultCode = loginResp.getResultCode();
						switch (resultCode) {
						case 0:
							// login success
		                    stopLoading();
		                    mAppLocal.mLoginedUser = mUserName;
		                    AppLocal.isLogined = true;
		                    dbg.d("mAppLocal.mLoginedUser=mUserName="+mUserName);
		                    SPUtils.setValue("latest_logined_user", mUserName);
		                    SPUtils.setValue(LAST_LOGINED_PASSWD, mUserPasswd);
		                    SPUtils.setValue("has_save_pwd", mIsSavePwd);
		                    // Closes the activities tracked by ProActivityManager before
		                    // MainActivity is started.
		                    ProActivityManager.getInstance().closeAllActivity();
		                    Intent intentA = new Intent(NetcitiLoginActivity.this, MainActivity.class);
		                    startActivity(intentA);
							break;
						// Code 2 means an unknown user and code 7 a wrong password; every other
						// non-zero code shows the connection-timeout message.
						case 2:
							showMessage(R.string.um_username_not_found);
							break;
						case 7:
							showMessage(R.string.um_passwd_incorrect);
							break;
						default:
							showMessage(R.string.um_connect_timeout);
							break;
						}
					}
					
					@Override
					public void onFailed(String errorMsg) {
						showMessage(R.string.um_connect_timeout);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

        	AppLocal.hasLogined = true;
        	// Records whether the default locale counts as Chinese according to AncConfigManager
        	// at the moment of login.
        	if (AncConfigManager.isChinese(Locale.getDefault())) {
        		AppLocal.isIsLoginedByCh = true;
			}else {
				AppLocal.isIsLoginedByCh = false;
			}
			
        }
    }

	@Override
	public void onAncApiCallback(final AncApi.EAncApi api, final CommonRespParser retData) {
		// A null api becomes the Unknown code, and null data becomes -101, which
		// handleAncLoginResult ignores through its default branch.
		final int nApiCode = api == null ? AncApi.EAncApi.Unknown.CODE : api.CODE;
		final int nRetCode = retData == null ? -101 : retData.getDataType();

		// Callbacks for any API other than Login are dropped here, before anything is posted to
		// the UI thread.
		if (AncApi.EAncApi.Login.CODE != nApiCode) { return; }

		dbg.d(api, retData);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleAncLoginResult(nApiCode, nRetCode);
			}
		});
	}
	/**
	 * Handles the result of the login api call.
	 * 
	 * @param retCode
	 *            api result code
	 */
	private void handleAncLoginResult(final int nApiCode, final int retCode) {
		// This switch uses AncApi return codes: -247 for a missing user, -200 for a rejected
		// login, -102 for no network, and other codes do nothing. Unlike the UlifeplusApi path,
		// its success branch does not write "has_save_pwd".
		switch (retCode)
		{
			case 0:
				// login success
				stopLoading();
				mAppLocal.mLoginedUser = mUserName;
				AppLocal.isLogined = true;
				dbg.d("mAppLocal.mLoginedUser=mUserName="+mUserName);
				SPUtils.setValue("latest_logined_user", mUserName);
				SPUtils.setValue(LAST_LOGINED_PASSWD, mUserPasswd);
				ProActivityManager.getInstance().closeAllActivity();
				startActivity(new Intent(this, MainActivity.class));
				
				break;

			case -247:
				// user does not exists
				showMessage(R.string.um_username_not_found);
				break;

			case -200:
				// login failed
				showMessage(R.string.um_passwd_incorrect);
				break;

			case -102:
				// no network connection
				showMessage(R.string.um_connect_timeout);
				break;

			default:
				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable) {
		updateButtonState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	private void updateButtonState() {
		// The button is disabled while StringUtils reports that the user-name or password field is
		// under length 1.
		if (StringUtils.checkIfEditTextUnderLength(1, mEdUserName, mEdPasswd))
		{
			mBtnLogin.setEnabled(false);

		}
		else
		{
			mBtnLogin.setEnabled(true);
		}
		// The background is set to the same selector in both states, so the selector's enabled and
		// disabled drawables decide the look.
		mBtnLogin.setBackgroundResource(R.drawable.slt_common_btn);
	}

    @Override
    public int getLayoutResource() {
        return R.layout.activity_um_login_netciti;
    }
}

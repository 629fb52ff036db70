/*
 * Runs the login screen. It prefills the user name from an intent extra or the last stored user,
 * prefills the password only when a saved-password flag is set, and enables the login button once
 * both fields have text. A login starts from the button or from the keyboard's send, done or enter
 * key; it is validated and sent through UlifeplusApi. On result code 0 the user is recorded in
 * AppLocal and SPUtils, ProActivityManager closes all activities, and MainActivity opens.
 * onAncApiCallback offers a second result path for EAncApi.Login responses and handles them on the
 * UI thread with nearly the same success steps.
 */
package com.zaldefen.ulifeplus.activity.um;

import android.content.Intent;
import android.content.res.Configuration;
import android.goscam.anc.AncApi.EAncApi;
import android.goscam.anc.AncConfigManager;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.utils.StringUtils;
import android.goscam.view.NonSpecCharEditText;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 登陆
 */
public class LoginActivityBase extends UMActivityBase implements TextWatcher {

    /**
     * 用户名
     */
    private NonSpecCharEditText mEdUserName;
    /**
     * 密码
     */
    protected EditText mEdPasswd;
    /**
     * 登陆
     */
    private Button mBtnLogin;

    /**
     * Decides whether the stored password is put into the field; it is loaded from the
     * has_save_pwd preference and forced to true after a successful UlifeplusApi login.
     */
    protected boolean mIsSavePwd;
    /**
     * onClick overwrites these before each attempt, so the success handlers store the name and
     * password that were actually submitted.
     */
    private String mUserName;
    private String mUserPasswd;

    @Override
    public UMActivityBase.EUMTag getUMTag() {
        return UMActivityBase.EUMTag.Login;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_um_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mEdUserName = (NonSpecCharEditText) findViewById(R.id.ed_username);
	    mEdPasswd = (EditText) findViewById(R.id.ed_password);
	    mBtnLogin = (Button) findViewById(R.id.btn_go_login);
	    mEdUserName.addTextChangedListener(this);
	    mEdPasswd.addTextChangedListener(this);
	    mBtnLogin.setOnClickListener(this);

	    //找回密码
	    findViewById(R.id.btn_findpassword).setOnClickListener(this);
	    mIsSavePwd = (boolean) SPUtils.getValue("has_save_pwd", false);

        Intent intent = getIntent();
        // An intent extra takes priority over the stored user name.
        if(intent != null && intent.hasExtra("extra_user"))
            mUserName = intent.getStringExtra("extra_user");
        // Falls back to latest_logined_user when the extra is absent or empty, so an empty extra
        // still gets the stored name.
        if(TextUtils.isEmpty(mUserName))
	        mUserName = (String)SPUtils.getValue("latest_logined_user", "");
	    mUserPasswd = (String)SPUtils.getValue("last_auth_pwd", "");

	    // The stored password is shown only when it is non-empty and the flag is set; otherwise
	    // the field stays blank.
	    if(!TextUtils.isEmpty(mUserPasswd) && mIsSavePwd) {
	        mEdPasswd.setText(mUserPasswd);
	    }
	    mEdUserName.setText(mUserName);
	    updateButtonState();

	    //处理键盘完成等事件
	    mEdPasswd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Send, Done or an Enter key-down runs the same path as tapping the button, and
		        // the Enter key-up is ignored so one press logs in once. This path runs even while
		        // the button is disabled, so the checks in callAncLogin are what stop empty input.
		        // Returning false lets the editor keep its default handling.
		        if(actionId == EditorInfo.IME_ACTION_SEND
		                || actionId == EditorInfo.IME_ACTION_DONE
		                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) ) {
			        onClick(mBtnLogin);
		        }
		        return false;
		    }
	    });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
	        case R.id.btn_go_login:
		        String userName = mEdUserName.getText().toString();
		        String password = mEdPasswd.getText().toString();

		        mUserName = userName;
		        mUserPasswd = password;

				// checkCountFormat runs here only when is_qilive_app is set, and inside it the
				// same flag makes the minimum length 1. For example, "" fails and shows
				// username_incorrect, while "a" passes.
				if(getResources().getBoolean(R.bool.is_qilive_app)) {
					if (!checkCountFormat(mUserName)) {
						showMessage(R.string.username_incorrect);
						return;
					}
				}
		        callAncLogin(userName, password);
		        break;
		    case R.id.btn_findpassword://找回密码
			    Intent intent = new Intent(this, FindPasswdActivity.class);
			    startActivity(intent);
		        break;
		    case R.id.btn_backspace:
		    	startActivity(new Intent(this,LoginGuiderActivity.class));
		    	finish();
		    	break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);

		dbg.d("york onConfigurationChanged","language=" + newConfig.locale.getLanguage());
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }

    private void callAncLogin(String userName, String password) {

        // A failed check returns before the loading indicator starts and before the AppLocal flags
        // at the end are touched.
        if(!checkUserName(userName) || !checkPassword(password)) return;

        showLoadingAWhile();
        try {
            UlifeplusApi.getInstance().login(userName, password, new RequestCallBack() {
                @Override
                public void onSuccess(Object result) {
                    if (result == null) {
                        return;
                    }
                    LoginResp loginResp = (LoginResp) result;
                    if (loginResp == null) {
                        return;
                    }
                    int resultCode = loginResp.getResultCode();
                    // Code 0 is success, 2 shows user not found, 7 shows incorrect password, and
                    // any other code shows the timeout message; onFailed shows the timeout message
                    // too.
                    switch (resultCode){
                        case 0: {
                            stopLoading();
                            mAppLocal.mLoginedUser = mUserName;
                            AppLocal.isLogined = true;
                            mIsSavePwd = true;
                            dbg.d("mAppLocal.mLoginedUser=mUserName=" + mUserName);

                            SPUtils.setValue("latest_logined_user", mUserName);
                            SPUtils.setValue("last_auth_pwd", mUserPasswd);
                            SPUtils.setValue("has_save_pwd", mIsSavePwd);

                            // All activities are closed before MainActivity starts, so
                            // MainActivity becomes the only screen left after login.
                            ProActivityManager.getInstance().closeAllActivity();
                            Intent intent = new Intent(LoginActivityBase.this, MainActivity.class);
                            startActivity(intent);
                        }
                        break;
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

	    // Runs right after the request is issued, before any callback. hasLogined becomes true,
	    // and isIsLoginedByCh records whether AncConfigManager.isChinese accepts the default
	    // locale.
	    AppLocal.hasLogined = true;
	    if(AncConfigManager.isChinese(Locale.getDefault())) {
		    AppLocal.isIsLoginedByCh = true;
	    } else {
		    AppLocal.isIsLoginedByCh = false;
	    }
    }

    /**
     * For example, without is_qilive_app, "abcd" (4 characters) fails and "abcde" passes; with it,
     * any name of 1 or more characters passes.
     */
    public boolean checkCountFormat(String userName) {

	    if(getResources().getBoolean(R.bool.is_qilive_app)) {
		    if (userName.length() < 1) return false;
	    } else if (userName.length() < 5) return false;

	    return true;
    }

    @Override
    public void onAncApiCallback(final EAncApi ancApi, final CommonRespParser apiResp) {

        // A null ancApi becomes Unknown, which the Login filter below rejects; a null response
        // becomes -101, which the handler ignores.
        int ancApiCode = ancApi == null ? EAncApi.Unknown.CODE : ancApi.CODE;
        final int ancRetCode = (apiResp == null ? -101 : apiResp.getDataType());

        // Only Login responses are logged and handled; anything else returns here.
        if (EAncApi.Login.CODE != ancApiCode) {
            return;
        } else {
            dbg.d(ancApi, apiResp);
        }

        final int ancApiCode2 = ancApiCode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAncLoginResult(ancApiCode2, ancRetCode);
            }
        });
    }

    private void handleAncLoginResult(final int ancApiCode, int ancRetCode) {
        // Code -247 shows user not found, -200 shows incorrect password and -102 shows timeout,
        // while -104, -101 and unlisted codes show nothing. Code 0 repeats the UlifeplusApi
        // success steps, except that mIsSavePwd is stored as it is rather than forced to true.
        switch (ancRetCode) {
            case -247:
                showMessage(R.string.um_username_not_found);
                break;
            case -200:
                showMessage(R.string.um_passwd_incorrect);
                break;
            case 0: {
                stopLoading();
                mAppLocal.mLoginedUser = mUserName;
                AppLocal.isLogined = true;
                dbg.d("mAppLocal.mLoginedUser=mUserName=" + mUserName);

                SPUtils.setValue("latest_logined_user", mUserName);
                SPUtils.setValue("last_auth_pwd", mUserPasswd);
                SPUtils.setValue("has_save_pwd", mIsSavePwd);
                
                ProActivityManager.getInstance().closeAllActivity();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                
            }
            break;
            case -104:
                break;
            case -102:
                showMessage(R.string.um_connect_timeout);
                break;
            case -101:
                break;
            default:
                break;
        }
    }

    //region " TextWatcher "

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateButtonState();
    }

    private void updateButtonState() {
	    // The button is disabled whenever StringUtils, given length 1, flags either field. The
	    // grey default background is applied only outside is_netciti and is_voox builds, but the
	    // enabled state changes in every build.
	    if(StringUtils.checkIfEditTextUnderLength(1,mEdUserName, mEdPasswd)) {
		    if(!getResources().getBoolean(R.bool.is_netciti)
				    && !getResources().getBoolean(R.bool.is_voox)){
			    mBtnLogin.setBackgroundResource(R.drawable.btn_default_shape);
		    }
		    mBtnLogin.setEnabled(false);
	    } else {
		    mBtnLogin.setEnabled(true);
		    mBtnLogin.setBackgroundResource(R.drawable.slt_common_btn);
	    }
    }

    //endregion
}

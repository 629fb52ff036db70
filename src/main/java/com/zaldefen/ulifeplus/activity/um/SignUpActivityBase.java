/*
 * Registers a new account from a user name, email, password and confirmation. The sign-up button
 * is enabled only when none of the four fields is reported under length 1. The same button has two
 * roles, chosen by mSignUpOk: it submits the form and, after a successful registration, it opens
 * LoginActivity. Before sending, callAncSignUp validates the fields, picks a site string from
 * build resource flags and calls UlifeplusApi.register. Success shows the done text, hides the
 * form and relabels the button. AncApi SignUp codes are handled the same way through
 * onAncApiCallback.
 */
package com.zaldefen.ulifeplus.activity.um;

import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.utils.StringUtils;
import android.goscam.view.NonSpecCharEditText;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BaseResp;

public class SignUpActivityBase extends UMActivityBase implements TextWatcher {
	private NonSpecCharEditText mEdUserName;
	private EditText mEdEmail;
	private EditText mEdPasswd;
	private EditText mEdPasswdCfm;
	private Button mBtnSignUp;
	/**
	 * Set to true only by a result code of 0; from then on, clicking the button goes to login
	 * instead of submitting again.
	 */
	private boolean mSignUpOk = false;

	@Override
	public UMActivityBase.EUMTag getUMTag() {
		return UMActivityBase.EUMTag.SignUp;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEdUserName = (NonSpecCharEditText) findViewById(R.id.ed_username);
		mEdEmail = (EditText) findViewById(R.id.ed_email);
		mEdPasswd = (EditText) findViewById(R.id.ed_password);
		mEdPasswdCfm = (EditText) findViewById(R.id.ed_confirmpassword);
		mBtnSignUp = (Button) findViewById(R.id.btn_go_signup);

		mEdUserName.addTextChangedListener(this);
		mEdEmail.addTextChangedListener(this);
		mEdPasswd.addTextChangedListener(this);
		mEdPasswdCfm.addTextChangedListener(this);
		mBtnSignUp.setOnClickListener(this);

		updateButtonState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_go_signup:
				if (mSignUpOk)
				{
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				}
				else
				{
					String username = mEdUserName.getText().toString();
					String email = mEdEmail.getText().toString();
					String passwd = mEdPasswd.getText().toString();
					String passwdcfm = mEdPasswdCfm.getText().toString();
					// In this class checkCountFormat is called only when is_qilive_app is true, so
					// here it just rejects an empty user name.
					if (getResources().getBoolean(R.bool.is_qilive_app)) {
						if (!checkCountFormat(username)) {
							showMessage(R.string.username_incorrect);
							return;
						}
					}
					callAncSignUp(username, email, passwd, passwdcfm);
				}
			break;

			case R.id.btn_backspace:
				startActivity(new Intent(this, LoginGuiderActivity.class));
				finish();
			break;

		}
	}

	/**
	 * The minimum length depends on the build flag: for example, "abcd" passes when is_qilive_app
	 * is true (at least 1 character) and fails otherwise (at least 5 characters).
	 */
	public boolean checkCountFormat(String strUser) {
		if (getResources().getBoolean(R.bool.is_qilive_app)) {
			if (strUser.length() < 1) { return false; }
		} else {
			if (strUser.length() < 5) { return false; }
		}
		return true;
	}

	private void callAncSignUp(String strUser, String strEmail, String pwd, String pwdCfm) {
		// The password-match check runs before the password rules, so a mismatch is reported
		// before any rule failure.
		if (!checkUserName(strUser)) return;
		if (!checkEmail(strEmail)) return;
		if (!checkPasswordMatched(pwd, pwdCfm)) return;
		if (!checkPassword(pwd)) return;

		showLoadingAWhile();
		String site = "";
		// is_voox takes precedence over the other flags: voox with RCA gives "voxxrca", voox alone
		// gives "voxx", homecam gives "homecam", and any other build gives "zaldefen".
		if (getResources().getBoolean(R.bool.is_voox)) {
			if (getResources().getBoolean(R.bool.is_RCA)) {
				site = "voxxrca";
			}else {
				site = "voxx";
			}
		}else if (getResources().getBoolean(R.bool.is_homecam)) {
			site = "homecam";
		}else {
			site = "zaldefen";
		}
		
		try {
			UlifeplusApi.getInstance().register(strUser, pwd, strEmail, site, 1800000, new RequestCallBack() {
				
				@Override
				public void onSuccess(Object t) {
					if (t==null) {
						return;
					}
					BaseResp baseResp=(BaseResp) t;
					if (baseResp==null) {
						return;
					}
					int resultCode = baseResp.getResultCode();
					// 0 switches the screen into its done state; 1 shows the connection-timeout
					// message; 3 means the user name is taken. Other codes do nothing and leave
					// the loading indicator as it is.
					switch (resultCode) {
					case 0:
						stopLoading();
						findViewById(R.id.txt_signin_done).setVisibility(View.VISIBLE);
						findViewById(R.id.pnl_signup).setVisibility(View.INVISIBLE);
						mBtnSignUp.setText(R.string.um_go_login);
						mSignUpOk = true;
						break;
					case 1:
						showMessage(R.string.um_connect_timeout);
						break;
					case 3:
						showMessage(R.string.um_username_inused);
						break;
					default:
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
	}

	@Override
	public void onAncApiCallback(final AncApi.EAncApi api, final CommonRespParser retData) {
		// A null api becomes the Unknown code, and null data becomes -101.
		final int nApiCode = api == null ? AncApi.EAncApi.Unknown.CODE : api.CODE;
		final int nRetCode = retData == null ? -101 : retData.getDataType();

		dbg.d(api, retData);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				handleAncSignUpResult(nApiCode, nRetCode);
				
			}
		});
	}
	private void handleAncSignUpResult(final int nApiCode, final int retCode) {
		// Here the SignUp filter runs on the UI thread, so every callback is posted before it is
		// filtered.
		if (AncApi.EAncApi.SignUp.CODE != nApiCode) { return; }
		
		// -246 means the user name is already in use and -102 means no network; every other
		// non-zero code is ignored.
		switch (retCode)
		{
			case 0:
				// sign up success
				stopLoading();
				findViewById(R.id.txt_signin_done).setVisibility(View.VISIBLE);
				findViewById(R.id.pnl_signup).setVisibility(View.INVISIBLE);
				mBtnSignUp.setText(R.string.um_go_login);
				mSignUpOk = true;
				break;

			case -246:
				// user name already in use
				showMessage(R.string.um_username_inused);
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
	public void afterTextChanged(Editable s) {
		updateButtonState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	private void updateButtonState() {
		// While any field is reported under length 1, the button is disabled. Its background is
		// reset to the default shape only when neither is_netciti nor is_voox is set.
		if (StringUtils.checkIfEditTextUnderLength(1, mEdUserName, mEdPasswd, mEdPasswdCfm, mEdEmail))
		{
			if (!getResources().getBoolean(R.bool.is_netciti)
					&& !getResources().getBoolean(R.bool.is_voox)) {
				mBtnSignUp.setBackgroundResource(R.drawable.btn_default_shape);
			}
			mBtnSignUp.setEnabled(false);
		}
		else
		{
			mBtnSignUp.setEnabled(true);
			mBtnSignUp.setBackgroundResource(R.drawable.slt_common_btn);
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_um_signup;
	}
}

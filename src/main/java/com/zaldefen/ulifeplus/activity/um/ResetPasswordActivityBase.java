/*
 * Lets a user change their password by entering the old one, a new one and a confirmation. The
 * reset button is enabled only when none of the three fields is reported under length 1. On click,
 * the old password is compared with the one saved at login under "last_auth_pwd". The new password
 * must then pass the base-class rules, differ from the old one and match the confirmation. Only
 * after that is updatePwdByOldPwd called for getUser_2(). On result code 0, the saved password is
 * replaced, a success message is shown and the screen closes two seconds later. A separate AncApi
 * callback path handles ResetPasswd result codes in the same way.
 */
package com.zaldefen.ulifeplus.activity.um;

import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.goscam.utils.StringUtils;
import android.zaldefen.view.MarqueeTextView;
import android.goscam.view.NonSpecCharEditText;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BaseResp;
import com.zaldefen.ulifeplus.utils.SPUtils;

public class ResetPasswordActivityBase extends UMActivityBase implements TextWatcher {

	private Button btn_go_resetpasswd;
	private NonSpecCharEditText et_confirm_new_pwd;
	private NonSpecCharEditText et_new_pwd;
	private NonSpecCharEditText et_old_pwd;

	/**
	 * Same preference key that the login screen writes, which checkOldPwd compares against.
	 */
	private static final String LAST_LOGINED_PASSWD = "last_auth_pwd";

	private MarqueeTextView tv_tittle_txt;

	@Override
	public void preOnCreateContentView() {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		et_old_pwd = findViewById(R.id.et_old_pwd);
		et_new_pwd = findViewById(R.id.et_new_pwd);
		tv_tittle_txt = findViewById(R.id.txt_device_info);
		et_confirm_new_pwd = findViewById(R.id.et_confirm_new_pwd);
		btn_go_resetpasswd = findViewById(R.id.btn_go_resetpasswd);
		btn_go_resetpasswd.setOnClickListener(this);
		et_old_pwd.addTextChangedListener(this);
		et_new_pwd.addTextChangedListener(this);
		et_confirm_new_pwd.addTextChangedListener(this);
		btn_go_resetpasswd.setEnabled(false);
		btn_go_resetpasswd.setBackgroundResource(R.drawable.btn_default_shape);
		tv_tittle_txt.setText(R.string.reset_password);
		// Send, Done or an Enter key-down on the confirmation field triggers the same handling as
		// tapping the reset button. Returning false lets the IME's default action still run.
		et_confirm_new_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
					onClick(btn_go_resetpasswd);
				}
				return false;
			}
		});
	}

	@Override
	public void onHandleUiMessage(ActivityBase activity, Message msg) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_go_resetpasswd:
				String newPwd = et_new_pwd.getText().toString();
				String oldPwd = et_old_pwd.getText().toString();
				String confirmPwd = et_confirm_new_pwd.getText().toString();

				// The checks run in a fixed order: old password, new-password rules, old different
				// from new, then confirmation match. A wrong old password shows a toast and
				// returns at once; the other checks stop at the first failure through break.
				if (!checkOldPwd()) {
					Toast.makeText(this, R.string.um_passwd_incorrect, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!checkPassword(newPwd)) { break; }
				// checkOldEqualsNew returning true stops the change.
				if (checkOldEqualsNew(oldPwd, newPwd)) break;
				if (!checkPasswordMatched(newPwd, confirmPwd)) break;
				// The loading dialog is shown only if the base class created one.
				if (mLoadingDlg != null) {
					mLoadingDlg.show();
				}
				try {
					UlifeplusApi.getInstance().updatePwdByOldPwd(getUser_2(), newPwd, oldPwd, new RequestCallBack() {

						@Override
						public void onSuccess(Object t) {
							if (t == null) {
								return;
							}
							BaseResp baseResp = (BaseResp) t;
							if (baseResp == null) {
								return;
							}

							int resultCode = baseResp.getResultCode();
							if (resultCode == 0) {
								// Replacing the saved password means later old-password checks
								// compare against the new value.
								SPUtils.setValue(LAST_LOGINED_PASSWD, newPwd);
								 showInfo(R.string.um_passwd_reset_ok);
								// 2*1000 gives a delay of 2000 ms before the activity finishes, so
								// the success message stays visible that long.
								sendDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								},2*1000);
							}else {
								// Any non-zero resultCode produces the connection-timeout message.
								showMessage(R.string.um_connect_timeout);
							}
						}

						@Override
						public void onFailed(String errorMsg) {
							showMessage(R.string.msg_error);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
		}
	}

	private boolean checkOldPwd() {
		// Compares the typed old password with the saved one using exact, case-sensitive
		// String.equals.
		String oldPwd = (String) SPUtils.getValue(LAST_LOGINED_PASSWD, "");
        if (oldPwd.equals(et_old_pwd.getText().toString())) {
            return true;
        }
		return false;
	}

	@Override
	public UMActivityBase.EUMTag getUMTag() {
		return UMActivityBase.EUMTag.ResetPassword;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_um_reset_password;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The enabled state and the background drawable are switched together, and both are
		// re-evaluated after every edit in any of the three fields.
		if (!StringUtils.checkIfEditTextUnderLength(1, et_old_pwd, et_new_pwd, et_confirm_new_pwd)) {
			btn_go_resetpasswd.setEnabled(true);
			btn_go_resetpasswd.setBackgroundResource(R.drawable.slt_common_btn);
		} else {
			btn_go_resetpasswd.setEnabled(false);
			btn_go_resetpasswd.setBackgroundResource(R.drawable.btn_default_shape);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onAncApiCallback(AncApi.EAncApi api, CommonRespParser retData) {
		final int nApiCode = api == null ? AncApi.EAncApi.Unknown.CODE : api.CODE;
		final int nRetCode = retData == null ? -101 : retData.getDataType();
		// The dialog is dismissed for every callback, before the check that filters out APIs other
		// than ResetPasswd.
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
		if (AncApi.EAncApi.ResetPasswd.CODE != nApiCode) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 0 shows success and finishes after 2000 ms; -247 means unknown user, -104 an
				// invalid check code, -102 no network. Any other code is ignored.
				switch (nRetCode) {
					case 0:
						showInfo(R.string.um_passwd_reset_ok);
						sendDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						},2*1000);
						break;

					case -247:
						// user does not exists
						showMessage(R.string.um_username_not_found);
						break;

					case -104:
						// invalid check code
						showMessage(R.string.um_checkcode_invalid);
						break;

					case -102:
						// no network connection
						showMessage(R.string.um_connect_timeout);
						break;

					default:
						break;
				}

			}
		});
	}

}

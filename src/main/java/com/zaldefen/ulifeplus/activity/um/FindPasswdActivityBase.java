/*
 * Drives a password reset screen: the user enters a user name, a new password typed twice and a
 * check code, asks for the code to be sent, then submits the reset. Edits in any of the four
 * fields go through afterTextChanged to updateButtonState, which enables the reset button only
 * when the fields have input and the code is exactly six characters long. Button clicks validate
 * the input with checkUserName and related checks, then call UlifeplusApi, whose callbacks map
 * result codes to messages; a successful reset closes the screen after 2000 ms. A second result
 * path, onAncApiCallback, accepts only the two forget-password EAncApi codes and moves their
 * handling onto the UI thread.
 */
package com.zaldefen.ulifeplus.activity.um;

import android.goscam.anc.AncApi.EAncApi;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.goscam.utils.StringUtils;
import android.goscam.view.NonSpecCharEditText;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BaseResp;

/**
 * 找回密码
 */
public class FindPasswdActivityBase extends UMActivityBase implements TextWatcher {

    /**
     * 用户名
     */
    private NonSpecCharEditText mEtUsrName;
    /**
     * 新密码
     */
    private EditText mEtNewPasswd;

    /**
     * 确认密码
     */
    private EditText mEtCfmPasswd;

    /**
     * 验证码
     */
    private EditText mEtChkCode;

    /**
     * 重置密码
     */
    private Button mBtnResetPasswd;

    /**
     * 获取验证码
     */
    private Button mBtnGetChkCode;

    @Override
    public UMActivityBase.EUMTag getUMTag() {
        return UMActivityBase.EUMTag.FindPasswd;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_um_findpasswd;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEtUsrName = (NonSpecCharEditText) findViewById(R.id.ed_username);
        mEtNewPasswd = (EditText) findViewById(R.id.ed_password);
        mEtCfmPasswd = (EditText) findViewById(R.id.ed_confirmpassword);
        // When the is_netciti boolean resource is set, the confirm field shows its text in plain
        // form instead of masking it; no other field gets this change.
        if(getResources().getBoolean(R.bool.is_netciti)){
            mEtCfmPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        mEtChkCode = (EditText) findViewById(R.id.ed_checkcode);
        mBtnResetPasswd = (Button) findViewById(R.id.btn_go_resetpasswd);
        mBtnGetChkCode = (Button) findViewById(R.id.btn_get_checkcode);
        // All four fields share this activity as their TextWatcher, so an edit in any one of them
        // re-evaluates the reset button.
        mEtUsrName.addTextChangedListener(this);
        mEtNewPasswd.addTextChangedListener(this);
        mEtCfmPasswd.addTextChangedListener(this);
        mEtChkCode.addTextChangedListener(this);
        // Both buttons route to onClick below, which first passes the view to the superclass
        // handler.
        mBtnResetPasswd.setOnClickListener(this);
        mBtnGetChkCode.setOnClickListener(this);
        // Called once here so the button starts in its disabled state for an empty form, before
        // any text change arrives.
        updateButtonState();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views other than the two buttons get only the superclass handling.
        switch (v.getId()) {
            case R.id.btn_go_resetpasswd: {
                // All four fields are read at click time and passed as typed, without trimming.
                callAncForgetPasswd(mEtUsrName.getText().toString(), mEtNewPasswd.getText().toString(), mEtCfmPasswd.getText().toString(), mEtChkCode.getText().toString());
            }
            break;
            case R.id.btn_get_checkcode: {
                callAncGetChkCode(mEtUsrName.getText().toString());
            }
            break;
        }
    }

    /**
     * 获取验证码
     * @param usrName 用户名
     */
    private void callAncGetChkCode(String usrName) {
        // A failed check returns before any loading indicator or request is started.
        if (!checkUserName(usrName)) {
            return;
        }
        showLoadingAWhile();
        try {
            // The callback maps result code 0 to a sent notice, 2 to a user-not-found message and
            // any other code to a not-sent message, while onFailed shows the generic error.
            UlifeplusApi.getInstance().getForgetPwdCheckCode(usrName, 1, 300, new RequestCallBack() {
                @Override
                public void onSuccess(Object result) {
                    // A null result returns without showing any message.
                    if (result == null) {
                        return;
                    }
                    BaseResp baseResp = (BaseResp) result;
                    if (baseResp == null) {
                        return;
                    }
                    if (baseResp.getResultCode() == 0) {
                        showInfo(R.string.um_checkcode_sent);
                    } else if (baseResp.getResultCode() == 2) {
                        showMessage(R.string.um_username_not_found);
                    } else {
                        showMessage(R.string.um_checkcode_not_sent);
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
    }

    /**
     * 重置密码
     * @param usrName 用户名
     * @param pwdNew 新密码
     * @param pwdConfirm 确认密码
     * @param chkCode 验证码
     */
    private void callAncForgetPasswd(String usrName, String pwdNew, String pwdConfirm, String chkCode) {
        // Short-circuit || runs the checks in this order and stops at the first failure: user
        // name, new password, matching confirmation, then check code. Only the first problem is
        // reported.
        if (!checkUserName(usrName) || !checkPassword(pwdNew) || !checkPasswordMatched(pwdNew, pwdConfirm) || !checkChkCode(chkCode)) {
            return;
        }
        showLoadingAWhile();
        try {
            // Only the new password goes to the server; the confirmation is used only for the
            // local match check above.
            UlifeplusApi.getInstance().updatePwdByCheckCode(usrName, pwdNew, chkCode, new RequestCallBack() {
                @Override
                public void onSuccess(Object result) {
                    if (result == null) {
                        return;
                    }
                    BaseResp baseResp = (BaseResp) result;
                    if (baseResp == null) {
                        return;
                    }
                    int resultCode = baseResp.getResultCode();
                    // Code 0 is success, 8 and 9 both show the invalid check code message, and
                    // every other code shows the connection timeout message.
                    switch (resultCode) {
                        case 0: {
                            showInfo(R.string.um_passwd_reset_ok);
                            // finish runs 2000 ms later, which leaves the success notice on screen
                            // until then.
                            sendDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        }
                        break;
                        case 8:
                        case 9:
                        {
                            showMessage(R.string.um_checkcode_invalid);
                        }
                        break;
                        default:{
                            showMessage(R.string.um_connect_timeout);
                        }
                        break;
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
    }

    @Override
    public void onAncApiCallback(final EAncApi ancApi, final CommonRespParser apiResp) {
        // A null ancApi is treated as EAncApi.Unknown and a null response as return code -101, so
        // the later steps never dereference either of them.
        int ancApiCode = ancApi == null ? EAncApi.Unknown.CODE : ancApi.CODE;
        final int ancRetCode = (apiResp == null ? -101 : apiResp.getDataType());

        boolean isGetCodeResp = ancApiCode == EAncApi.ForgetGetCode.CODE;
        // Only the check code request and the reset itself pass this filter; any other API
        // callback returns here without logging.
        if (isGetCodeResp || ancApiCode == EAncApi.ForgetPasswd.CODE) {
            dbg.d(ancApi, apiResp);
        } else {
            return;
        }

        // Anonymous classes may capture only final or effectively final locals, and these final
        // copies satisfy that rule.
        final int ancApiCode2 = ancApiCode;
        final boolean isGetCodeResp2 = isGetCodeResp;
        // runOnUiThread makes the messages and finish below run on the UI thread, whatever thread
        // delivered the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAncForgetPasswdResult(ancApiCode2, ancRetCode, isGetCodeResp2);
            }
        });
    }

    private void handleAncForgetPasswdResult(final int ancApiCode, int ancRetCode, boolean isGetCodeResp) {
        // For example, a null response arrives as -101: a code request then shows not-sent, while
        // a reset shows invalid code. Codes -271 and -104 also show invalid code, -247 shows user
        // not found, -102 shows timeout, and unlisted codes show nothing.
        switch (ancRetCode) {
            case -271:
                showMessage(R.string.um_checkcode_invalid);
                break;
            case -247:
                showMessage(R.string.um_username_not_found);
                break;
            case 0: {
                if (isGetCodeResp) {
                    dbg.d(getString(R.string.um_checkcode_sent));
                    showInfo(R.string.um_checkcode_sent);
                } else {
                    showInfo(R.string.um_passwd_reset_ok);
                    sendDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
            break;
            case -104:
                showMessage(R.string.um_checkcode_invalid);
                break;
            case -102:
                showMessage(R.string.um_connect_timeout);
                break;
            case -101:
                if (isGetCodeResp) {
                    showMessage(R.string.um_checkcode_not_sent);
                }else{
                    showMessage(R.string.um_checkcode_invalid);
                }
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
        String pwdChkCode = mEtChkCode.getText().toString();
        int pwdChkLen = pwdChkCode.length();
        // The button is disabled when the check code has fewer than six characters, or when
        // StringUtils, given length 1, flags the user name or either password field. For example,
        // the code "12345" keeps the button disabled even with the other fields filled.
        boolean isEdTextLenErr = StringUtils.checkIfEditTextUnderLength(1, mEtUsrName, mEtNewPasswd, mEtCfmPasswd);
        if (pwdChkLen < 6 || isEdTextLenErr) {
            // The grey default background is applied only when neither is_netciti nor is_voox is
            // set. Those builds change only the enabled flag and keep the button's current
            // background.
            if (!getResources().getBoolean(R.bool.is_netciti) && !getResources().getBoolean(R.bool.is_voox)) {
                mBtnResetPasswd.setBackgroundResource(R.drawable.btn_default_shape);
            }
            mBtnResetPasswd.setEnabled(false);
        } else {
            // 验证码超过 6 位时截断，截断后会再次触发本方法
            if (pwdChkLen > 6) {
                // For example, "1234567" becomes "123456"; this pass leaves the button untouched,
                // and the repeat pass sees length 6 and enables it.
                mEtChkCode.setText(pwdChkCode.substring(0, 6));
            } else {
                mBtnResetPasswd.setEnabled(true);
                mBtnResetPasswd.setBackgroundResource(R.drawable.slt_common_btn);
            }
        }
    }

    //endregion

    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {
        // Adds nothing to the superclass handling.
        super.onHandleUiMessage(activity, msg);
    }

}

/*
 * Shows a dialog for typing a new device nickname, with the old name and a live character count
 * capped at 20. The show methods put the old name in the arguments Bundle under
 * "extra_device_name". onActivityCreated reads it back and tries to use the host activity as a
 * listener, and onResume displays it. onTextChanged and afterTextChanged keep the counter and the
 * confirm button's enabled state in step with the text. On confirm, the typed name and the
 * arguments go first to the activity listener, then to any listener passed to show, and the dialog
 * closes.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.dbg.dbg;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.db.DbHelper;

/**
 * 修改设备昵称
 */
public class RenameDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener, TextWatcher {
    private EditText mEtRename;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private TextView mTxtPasswdLen;
    /**
     * Optional listener, set only by the three-argument show and called after the activity's
     * listener.
     */
    private OnRenameDialogListener mOnRenameDialogListenerDialog;

    /**
     * 只会使用activity实现的回调
     * @param activity  窗口需要依附的activity
     * @param oldName   设备原来的昵称
     */
    public static <T extends ActivityBase> RenameDialog<T> show(T activity, String oldName) {
        // newInstance attaches the Bundle before show, so the old name is there by the time
        // onActivityCreated runs.
        Bundle b = new Bundle();
        b.putString("extra_device_name", oldName);
        RenameDialog rd = newInstance(b);
        rd.show(activity.getSupportFragmentManager(), RenameDialog.class.getSimpleName());
        return rd;
    }

    /**
     * 会使用接收到的回调，以及activity的回调
     * @param activity  窗口需要依附的activity
     * @param oldName   设备原来的昵称
     */
    public static <T extends ActivityBase> RenameDialog<T> show(T activity, String oldName, OnRenameDialogListener l) {
        RenameDialog rd = show(activity, oldName);
        // Set right after show returns; show only queues the fragment transaction, so the field is
        // in place before the user can press confirm.
        rd.mOnRenameDialogListenerDialog = l;
        return rd;
    }

    /**
     * Original nickname from the arguments; when no arguments were given it stays null and the
     * same-as-old check in afterTextChanged is skipped.
     */
    private String mLastName = null;
    /**
     * Latest text seen by onTextChanged; afterTextChanged does nothing until this has been set
     * once.
     */
    private CharSequence mTextChanged = null;
    private TextView mTxtOldName;

    public static <T extends ActivityBase> RenameDialog<T> newInstance(Bundle args) {
        RenameDialog<T> rd = new RenameDialog<>();
        rd.setArguments(args);
        return rd;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_rename;
    }

    @Override
    protected boolean resetWindowBackground() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txt_device_info)).setText(getString(R.string.device_name));
        mTxtPasswdLen = (TextView) view.findViewById(R.id.txt_password_length);

        mTxtOldName = (TextView) view.findViewById(R.id.tv_oldname);
        // Counter starts at 0 in gray and turns red at the 20-character limit.
        mTxtPasswdLen.setText("0");
        mTxtPasswdLen.setTextColor(Color.GRAY);

        mEtRename = (EditText) view.findViewById(R.id.et_rename);
        mEtRename.addTextChangedListener(this);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_dlg_confirm);
        // Stays disabled until afterTextChanged sees non-empty text that differs from the old
        // name.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setOnClickListener(this);
        // The back button shares onClick and only dismisses.
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);

        mDbHelper = new DbHelper(getBaseActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mLastName = getArguments().getString("extra_device_name");
        }

        // If the host activity does not implement OnRenameDialogListener the cast throws, the
        // error is logged and the field stays null, so only the listener from show is called.
        try {
            mOnRenameDialogListenerAcitivty = (OnRenameDialogListener) getBaseActivity();
        } catch (Exception e) {
            dbg.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, after onActivityCreated has filled mLastName.
        mTxtOldName.setText(mLastName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dlg_confirm:

                String new_name = mEtRename.getText().toString();
                // Both listeners get the same arguments Bundle, so they can read extra_device_name
                // next to the new name.
                if (null != mOnRenameDialogListenerAcitivty) {
                    mOnRenameDialogListenerAcitivty.onRenameDialogYes(getArguments(), new_name);
                }
                if (null != mOnRenameDialogListenerDialog) {
                    mOnRenameDialogListenerDialog.onRenameDialogYes(getArguments(), new_name);
                }

                dismiss();

                break;
            case R.id.btn_dlg_cancel:
            case R.id.btn_backspace:

                dismiss();

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mTextChanged = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mTextChanged == null || s == null) {
            return;
        }
        int editStart = mEtRename.getSelectionStart();
        int editEnd = mEtRename.getSelectionEnd();
        // Over 20: the text from one before the selection start to its end is deleted, e.g. typing
        // a 21st character at the end removes index 20. The text is then set again with the cursor
        // at the end; setText fires this watcher again, and that pass sees 20 characters and takes
        // the equal branch.
        if (mTextChanged.length() > 20) {//输入长度超过限制
            mTxtPasswdLen.setText(String.valueOf(20));
            mTxtPasswdLen.setTextColor(Color.RED);
            s.delete(editStart - 1, editEnd);
            mEtRename.setText(s);
            mEtRename.setSelection(mEtRename.getText().length());
        } else if (mTextChanged.length() == 20) {
            mTxtPasswdLen.setText(String.valueOf(20));
            mTxtPasswdLen.setTextColor(Color.RED);
        } else {
            // Below 20 the counter shows the Editable's current length in gray.
            mTxtPasswdLen.setText(String.valueOf(s.length()));
            mTxtPasswdLen.setTextColor(Color.GRAY);
        }
        // Confirm is disabled for empty text and, when an old name is known, for text equal to it;
        // e.g. old name "Cam" with text "Cam" disables, "Cam1" enables.
        boolean isDisableButton = false;
        String str = mEtRename.getText().toString();
        if (str.length() < 1) {
            isDisableButton = true;
        }
        if (mLastName != null) {
            if (isDisableButton || mLastName.equals(str)) {
                isDisableButton = true;
            } else {
                isDisableButton = false;
            }
        }
        if (isDisableButton) {
            mBtnConfirm.setEnabled(false);
            // The background drawable changes with the enabled state so the button also looks
            // inactive.
            mBtnConfirm.setBackgroundResource(R.drawable.btn_default_shape);
        } else {
            mBtnConfirm.setEnabled(true);
            mBtnConfirm.setBackgroundResource(R.drawable.slt_common_btn);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the view listeners and both callback references when the view is torn down, so a
        // confirm can no longer reach a listener after this point.
        mEtRename.removeTextChangedListener(this);
        mBtnConfirm.setOnClickListener(null);
        mOnRenameDialogListenerAcitivty = null;
        mOnRenameDialogListenerDialog = null;
    }

    /**
     * Filled from the host activity in onActivityCreated; null if the activity does not implement
     * the interface.
     */
    private OnRenameDialogListener mOnRenameDialogListenerAcitivty;
    private DbHelper mDbHelper;

    /**
     * Receives the confirmed new name; b is the dialog's arguments Bundle.
     */
    public interface OnRenameDialogListener {
        /**
         * @param newName 用户输入的新的设备名字
         */
        void onRenameDialogYes(Bundle b, String newName);
    }

}

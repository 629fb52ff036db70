/*
 * Shows the time-setting screen with a reset button and a back button. The host supplies a
 * callback through setOnResetClickCallback; tapping reset calls it and then closes the dialog,
 * while back only closes it.
 */
package com.zaldefen.ulifeplus.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

/**
 * 时间设置
 */
public class ResetTimeDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener {
    /**
     * Null until the caller sets it through setOnResetClickCallback.
     */
    private OnResetClickCallback mOnResetClickCallback;

    public static <T extends ActivityBase> ResetTimeDialog<T> show(T activity, Bundle b) {
        ResetTimeDialog<T> rd = new ResetTimeDialog<>();
        rd.setArguments(b);
        rd.show(activity.getSupportFragmentManager(), ResetTimeDialog.class.getSimpleName());
        return rd;
    }

    private Button mBtn_time_reset;
    private TextView mTxtTitle;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_time_reset;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtn_time_reset = (Button) view.findViewById(R.id.btn_resettime);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_device_info);

        mTxtTitle.setText(getString(R.string.time_setting));

        mBtn_time_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                dismiss();
                break;
            case R.id.btn_resettime:

                // With no callback set, the reset tap does nothing and the dialog stays open; with
                // one, the callback runs before dismiss.
                if (null != mOnResetClickCallback) {
                    mOnResetClickCallback.onReset();
                    dismiss();
                }
                break;
        }
    }

    /**
     * Read at click time, so it must be set before the user taps reset.
     */
    public void setOnResetClickCallback(OnResetClickCallback onResetClickCallback) {
        mOnResetClickCallback = onResetClickCallback;
    }

    public interface OnResetClickCallback {
        void onReset();
    }
}

/*
 * First confirmation screen of the add-device flow, built on SetupDialogBase. Back closes it. Next
 * opens SetupStep2Dialog with the arguments returned by getArgsAndUpdatePage(PAGE_NORMAL_INSTALL),
 * then closes this screen through dismissDelayed.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.view.MarqueeTextView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.dialog.setup.SetupDialogBase;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep2Dialog;

public class SetupConfirmDialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener {
    private OnNextClickCallback mOnNextClickCallback;

    public static <T extends ActivityBase> SetupConfirmDialog<T> show(T activity, Bundle b) {
        SetupConfirmDialog<T> rd = new SetupConfirmDialog<>();
        rd.setArguments(b);
        rd.show(activity.getSupportFragmentManager(), SetupConfirmDialog.class.getSimpleName());
        return rd;
    }

    private Button mBtn_next;
    private MarqueeTextView mTxtTittle;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_setup_confirm;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTxtTittle = (MarqueeTextView) view.findViewById(R.id.txt_device_info);
        // The title shows the add-device string.
        mTxtTittle.setText(R.string.add_device);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        mBtn_next = (Button) view.findViewById(R.id.btn_next_step);
        mBtn_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_backspace:
                dismiss();
                break;
            case R.id.btn_next_step:
                // The arguments passed on carry the page set to PAGE_NORMAL_INSTALL.
                SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(PAGE_NORMAL_INSTALL));
                // Called only after the next dialog has been opened, and uses dismissDelayed
                // rather than dismiss.
                dismissDelayed();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the callback, replacing any earlier one.
     */
    public void setOnNextClick(OnNextClickCallback onNextClickCallback) {
        mOnNextClickCallback = onNextClickCallback;
    }

    public interface OnNextClickCallback {
        void onNext();
    }
}

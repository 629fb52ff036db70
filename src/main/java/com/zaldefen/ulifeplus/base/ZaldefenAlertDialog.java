/*
 * Implements a dialog that inflates a caller-given layout and plays a modal-in animation each time
 * it starts. Both cancel and dismissWithAnimation play a modal-out animation first, and only when
 * it ends do they call the real Dialog cancel or dismiss. The mCloseFromCancel flag carries the
 * choice between the two from dismissWithAnimation to the animation listener. An optional callback
 * receives the dialog and its content view, once after the view is created and again on each
 * start.
 */
package com.zaldefen.ulifeplus.base;

import android.app.Dialog;
import android.content.Context;
import android.goscam.view.OptAnimationLoader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import com.zaldefen.ulifeplus.R;

public class ZaldefenAlertDialog extends Dialog {
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;

    private View mContentView;
    private View mDialogView;

    /**
     * Written by dismissWithAnimation and read when the out-animation ends, so a second close
     * request before that point replaces the first one's choice.
     */
    private boolean mCloseFromCancel;

    private ZaldefenAlertDialogCallback mCallback;

    private int mLayoutId;

    public ZaldefenAlertDialog(Context context, int layoutId, ZaldefenAlertDialogCallback callback) {
        super(context, R.style.alert_dialog);
        mCallback = callback;
        mLayoutId = layoutId;

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Both modal animations are cast to AnimationSet, so the loaded resources must come back
        // as animation sets.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.sweetalertdlg_modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.sweetalertdlg_modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                // Dialog整体消失
                mDialogView.setVisibility(View.GONE);
                // Posted rather than called directly, so the real close runs on a later pass of
                // the view's message queue, after this animation callback has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            ZaldefenAlertDialog.super.cancel();
                        } else {
                            ZaldefenAlertDialog.super.dismiss();
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        // Fades the whole window's alpha from 1 down to 0 over 120 ms. For example, at an
        // interpolated time of 0.25 the alpha is 0.75.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(layoutParams);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentView = LayoutInflater.from(getContext()).inflate(mLayoutId, null);

        setContentView(mContentView);

        // android.R.id.content is the frame that holds the content view, so the animations move
        // the whole dialog body rather than only the inflated layout.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        if(mCallback != null) {
            // mDialogView is already set during this callback, so setTag here is kept.
            mCallback.onZaldefenAlertDialogViewCreate(this, mContentView);
        }
    }

    @Override
    protected void onStart() {
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mModalInAnim);

        if(mCallback != null) {
            mCallback.onZaldefenAlertDialogStart(this, mContentView);
        }
    }

    @Override
    public void cancel() {
        // Routing cancel through the animation means that a back press or an outside touch also
        // plays the out-animation before the dialog closes.
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoked async-ly after the animation finishes.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        // Before onCreate mDialogView is unset, so the dialog closes without animation. A second
        // call restarts the animation.
        if (mDialogView == null) {
            if (fromCancel) {
                super.cancel();
            } else {
                super.dismiss();
            }
            return;
        }
        mCloseFromCancel = fromCancel;
        // If the out-animation never reaches its end, the real cancel or dismiss is never called.
        mDialogView.startAnimation(mModalOutAnim);
    }

    protected int getColor(int colorId) {
        return getContext().getResources().getColor(colorId);
    }

    protected String getText(int resId) {
        return getContext().getResources().getString(resId);
    }

    public void setTag(Object o) {
        // Before onCreate there is no view, so the tag is dropped. This is why setting it from the
        // create callback works.
        if(mDialogView == null) {
        } else {
            mDialogView.setTag(o);
        }
    }

    public Object getTag() {
        return mDialogView == null ? null : mDialogView.getTag();
    }

    public interface ZaldefenAlertDialogCallback {
        void onZaldefenAlertDialogViewCreate(ZaldefenAlertDialog alertDlg, View contentView);

        void onZaldefenAlertDialogStart(ZaldefenAlertDialog alertDlg, View contentView);
    }
}

/*
 * Shows a modal wait indicator made of an animated image and a text line. The many show variants
 * fill in defaults and funnel into the four-argument show, which packs the text, image, auto-hide
 * delay and animation flag into a LoadingInfo. Showing and hiding are posted as two message codes
 * to a Handler bound to the thread that created the dialog, and handleDialogMessage acts on them
 * in queue order. A show message clears any pending hide, starts or clears the animation and, when
 * its delay is above 0, schedules a hide. dismiss and stop queue a hide instead of closing at
 * once, and the Handler reaches the dialog only through a weak reference.
 */
package com.zaldefen.ulifeplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.zaldefen.dbg.dbg;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

import java.lang.ref.WeakReference;

/**
 * 用户加载等待框
 */
public class LoadingDialog extends Dialog {
    /**
     * The only two message codes handled; DialogHandler logs any other code as an error.
     */
    private static final int MSG_SHOW_LOADING = 0x10011000;
    private static final int MSG_HIDE_LOADING = 0x10011001;
    private static final int DEFAULT_LOADING_DRAWABLE = R.drawable.loading;
    private static final int DEFAULT_LOADING_TEXT = R.string.loading;
    /**
     * 15 s; used only by stopDelayed as the hide delay.
     */
    private static final int DEFAULT_TIMEOUT_DISMISS = 15 * 1000;
    /**
     * 2 s; how long the showState, showError, showFaq and showInfo panels stay before hiding.
     */
    private static final int DEFAULT_DELAYED_DISMISS = 2 * 1000;
    private static final int DEFAULT_ERROR_DRAWABLE = R.drawable.load_error;
    private static final int DEFAULT_FAQ_DRAWABLE = R.drawable.common_problms;
    private static final int DEFAULT_INFO_DRAWABLE = R.drawable.info;

    private Animation mOperatingAnim;
    private ImageView mImageView;
    private TextView mTxtContent;
    /**
     * Created with the dialog, so it uses the Looper of the constructing thread; every queued show
     * and hide runs there.
     */
    private final DialogHandler mHandler = new DialogHandler(this);

    public LoadingDialog(Context context, boolean cancelable) {
        // A resId of 0 keeps whatever text the layout defines.
        this(context, cancelable, 0);
    }

    public LoadingDialog(Context context, boolean cancelable, int resId) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        // The flag only sets cancel-on-touch-outside; back-key cancel is not changed here.
        setCanceledOnTouchOutside(cancelable);
        mImageView = (ImageView) findViewById(R.id.iv_waiting);
        mOperatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
        mOperatingAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mTxtContent = (TextView) findViewById(R.id.tv_loading_content);
        if (resId != 0) {
            mTxtContent.setText(resId);
        }
    }

    /**
     * 如果动画由于某个原因停止,可按需调用此接口重启动画显示
     */
    public void restartLoading() {
        // The restart happens only for an animation that has started once; before the first show
        // this does nothing.
        if (null != mOperatingAnim && null != mImageView && mOperatingAnim.hasStarted()) {
            // first clear animation then start
            mImageView.clearAnimation();
            mImageView.startAnimation(mOperatingAnim);
        }
    }

    /**
     * 描述内容 直接设置文本内容
     *
     * @param text 内容
     */
    public void showTitle(String text) {
        mTxtContent.setText(text);
    }

    /**
     * 错误
     *
     * @param resId 内容
     */
    public void showError(@StringRes int resId) {
        showState(DEFAULT_ERROR_DRAWABLE, resId);
    }

    /**
     * 帮助
     *
     * @param resId
     */
    public void showFaq(@StringRes int resId) {
        showState(DEFAULT_FAQ_DRAWABLE, resId);
    }

    /**
     * 信息
     *
     * @param resId
     */
    public void showInfo(@StringRes int resId) {
        showState(DEFAULT_INFO_DRAWABLE, resId);
    }

    public void showState(@DrawableRes int drawId, @StringRes int resId) {
        // These state panels show without animation and hide themselves after 2000 ms.
        showState(drawId, resId, DEFAULT_DELAYED_DISMISS);
    }

    public void showState(@DrawableRes int drawId, @StringRes int resId, int delayed) {
        show(drawId, resId, delayed, false);
    }

    /**
     * 只提供过渡字符串 图标使用默认样式并且带有动画
     *
     * @param resId 字符串
     */
    public void show(@StringRes int resId) {
        // Default image, animated, and no auto-hide, since a delay of 0 schedules none.
        show(0, resId, 0, true);
    }

    /**
     * 提供图标 描述内容和持续时间  键总是带有动画
     *
     * @param drawId  图片
     * @param resId   字符串
     * @param delayed 持续时间
     */
    protected void show(@DrawableRes int drawId, @StringRes int resId, int delayed) {
        show(drawId, resId, delayed, true);
    }

    /**
     * 提供图标 描述内容和动画效果
     *
     * @param drawId        图片
     * @param resId         字符串
     * @param withAnimation 是否带有动画
     */
    protected void show(@DrawableRes int drawId, @StringRes int resId, boolean withAnimation) {
        show(drawId, resId, 0, withAnimation);
    }

    /**
     * 提供图标 描述内容 持续时间和动画效果
     *
     * @param drawId        图片
     * @param resId,        字符串
     * @param delayed       持续时间  0-持续不消失
     * @param withAnimation 是否带有动画
     */
    public void show(@DrawableRes int drawId, @StringRes int resId, int delayed, boolean withAnimation) {
        if (mHandler != null) {
            // Dropping a queued hide here keeps an earlier stop or auto-hide from closing this new
            // display.
            mHandler.removeMessages(MSG_HIDE_LOADING);
            // Both 0 and -1 mean use the default; the text is resolved into a String here, before
            // the message is queued.
            if (0 == resId || -1 == resId) {
                resId = DEFAULT_LOADING_TEXT;
            }

            if (0 == drawId || -1 == drawId) {
                drawId = DEFAULT_LOADING_DRAWABLE;
            }
            String description = getContext().getString(resId);
            final LoadingInfo info = new LoadingInfo(description, drawId, delayed, withAnimation);
            Message msg = Message.obtain(mHandler, MSG_SHOW_LOADING, info);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Shows at once with defaults, then hides after 15 s unless stop runs first.
     */
    public void showAWhile() {
        show();
        stopDelayed();
    }

    @Override
    public void show() {
        // Unlike the four-argument show, this shows at once instead of through the queue, with the
        // default text and image and the animation running.
        mHandler.removeMessages(MSG_HIDE_LOADING);
        startInternal(null);
    }

    @Override
    @Deprecated
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        // Dismissal is routed through the queue so that hideInternal also clears the animation.
        stop();
    }

    public void stop() {
        if (mHandler != null) {
            // 不考虑消息现存问题 直接切到主线程隐藏
            mHandler.removeMessages(MSG_SHOW_LOADING);
            mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        } else {
            super.dismiss();
        }
    }

    public void stopDelayed() {
        if (mHandler != null) {
            // 不考虑消息现存问题 直接切到主线程隐藏
            mHandler.removeMessages(MSG_SHOW_LOADING);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, DEFAULT_TIMEOUT_DISMISS);
        } else {
            super.dismiss();
        }
    }

    private void handleDialogMessage(Message msg) {
        boolean withHandler = (mHandler != null);

        switch (msg.what) {
            case MSG_SHOW_LOADING: {
                if (msg.obj != null && msg.obj instanceof LoadingInfo) {
                    final LoadingInfo info = (LoadingInfo) msg.obj;
                    // 如果handler可用 移除上一次调度隐藏任务
                    if (withHandler) {
                        // A second removal, since a hide may have been queued between posting this
                        // show and handling it.
                        mHandler.removeMessages(MSG_HIDE_LOADING);
                    }

                    // 启动
                    startInternal(info);

                    // 如果handler可用并且延迟时间存在 发送关闭动画通知
                    if (withHandler && info.delayMs > 0) {
                        // E.g. showState with the default delay queues a hide 2000 ms after the
                        // dialog appears.
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, info.delayMs);
                    }
                }
            }
            break;

            case MSG_HIDE_LOADING: {
                hideInternal();
            }
            break;
        }
    }

    /**
     * 启动
     *
     * @param info 描述动画内容
     */
    private void startInternal(LoadingInfo info) {
        // A null info (from show()) means default text and image with the animation on.
        boolean withAnimation = true;
        if (info != null) {
            if (info.description != null && mTxtContent != null) {
                mTxtContent.setText(info.description);
            }

            // -1, as set by the three-argument LoadingInfo constructor, keeps the image already
            // shown.
            if (0 != info.imageId && -1 != info.imageId) {
                mImageView.setImageResource(info.imageId);
            }
            withAnimation = info.withAnimation;
        } else {
            if (mTxtContent != null) {
                mTxtContent.setText(DEFAULT_LOADING_TEXT);
            }
            if (mImageView != null) {
                mImageView.setImageResource(DEFAULT_LOADING_DRAWABLE);
            }
        }
        // Set animation
        if (mOperatingAnim != null && mImageView != null) {
            if (withAnimation) {
                mImageView.startAnimation(mOperatingAnim);
            } else {
                mImageView.clearAnimation();
            }
        }
        // Calls the base show so the overridden show, which would restart with defaults, is
        // skipped.
        super.show();
    }

    /**
     * 隐藏动画
     */
    private void hideInternal() {
        if (mImageView != null) {
            mImageView.clearAnimation();
        }
        // Calls the base dismiss, because the overridden dismiss would only queue another hide.
        super.dismiss();
    }

    /**
     * 动画显示Info
     */
    private static class LoadingInfo {
        public LoadingInfo(String description, int imageId, int delayMs, boolean withAnimation) {
            this.description = description;
            this.imageId = imageId;
            this.delayMs = delayMs;
            this.withAnimation = withAnimation;
        }

        public LoadingInfo(String description, int delayed, boolean withAnimation) {
            // An imageId of -1 leaves the current image in place when startInternal runs.
            this(description, -1, delayed, withAnimation);
        }

        public String description;
        public int imageId;
        public int delayMs;
        public boolean withAnimation;

        @Override
        public String toString() {
            return this.getClass().getSimpleName()
                    + ":desc=" + description
                    + ",img=" + imageId
                    + ",ms=" + delayMs
                    + ",anim=" + withAnimation;
        }
    }

    /**
     * 弱引用
     */
    private static class DialogHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the dialog alive; once it is
         * collected, messages are only logged.
         */
        WeakReference<LoadingDialog> mWeakDlg;

        DialogHandler(LoadingDialog o) {
            mWeakDlg = new WeakReference<LoadingDialog>(o);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakDlg != null) {
                LoadingDialog dlg = mWeakDlg.get();
                if (dlg != null) {
                    if (MSG_HIDE_LOADING == msg.what
                            || MSG_SHOW_LOADING == msg.what) {
                        dlg.handleDialogMessage(msg);
                    } else {
                        dbg.e("msg incorrect!");
                    }
                    return;
                }
            }
            dbg.e("dlg not found!");
        }
    }
}

/*
 * Shows a QR code for sharing a device with a friend, plus two tip images chosen by language.
 * onViewCreated sizes the QR image to half the screen's shorter side and loads the tips.
 * onActivityCreated gathers the P2P UID, user and password from saved state and arguments, builds
 * the sharing text with QRCodec, and starts QRBitmapCreater at that size. The bitmap comes back
 * through onQRBitmapCreated, and a configuration change reloads the tips for the new locale.
 */
package com.zaldefen.ulifeplus.dialog;

import android.content.res.Configuration;
import android.zaldefen.dbg.dbg;
import android.goscam.qrcode.QRCodec;
import android.zaldefen.view.ViewsUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep4SmartCfgDialog;
import com.zaldefen.ulifeplus.utils.QRBitmapCreater;
import com.zaldefen.ulifeplus.utils.Tools;

import java.util.Locale;

/**
 * 显示分享设备给好友的二维码
 */
public class SharedToFriendDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener,
        QRBitmapCreater.QRBitmapCallback {

    /**
     * @param act 窗口需要依附的activity
     */
    public static <T extends ActivityBase> SharedToFriendDialog<T> show(T act, Bundle b) {
        SharedToFriendDialog<T> dialog = new SharedToFriendDialog<>();
        dialog.setArguments(b);
        dialog.show(act.getSupportFragmentManager(), SetupStep4SmartCfgDialog.class.getSimpleName());
        return dialog;
    }

    private ImageView img;
    /**
     * QR side length in pixels; it is set in onViewCreated before onActivityCreated uses it.
     */
    private int mWidth;
    private String mP2pid;
    private String mUser;
    private String mPassword;
    private ImageView mImgTipStep1;
    private ImageView mImgTipStep2;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_share_to_friend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        img = (ImageView) view.findViewById(R.id.img_shared);
        Point p = ViewsUtils.getRealSize(getBaseActivity());
        // Uses the real screen size, so on a 1080x1920 screen the QR view becomes 540x540 in
        // either orientation.
        mWidth = Math.min(p.x, p.y) / 2;
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.height = lp.width = mWidth;

        mImgTipStep1 = (ImageView) view.findViewById(R.id.img_shared_left);
        mImgTipStep2 = (ImageView) view.findViewById(R.id.img_shared_right);

        //update tips pic
        Locale l = getResources().getConfiguration().locale;
        reloadTips(l);
    }

    /**
     * Matches only plain German or German (Germany), because Locale.equals also compares country
     * and variant; e.g. de_AT does not match and gets the English images.
     */
    private boolean isGerman(Locale locale) {
        if (locale == null) {
            return false;
        }
        return locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale l = newConfig.locale;


        reloadTips(l);
    }

    /**
     * Tools.isChinese is checked first and does not use the passed locale; German comes next, and
     * every other language gets the English images.
     */
    private void reloadTips(Locale l) {
        //update tips pic
        if (Tools.isChinese()) {
            mImgTipStep1.setImageResource(R.drawable.share_left);
            mImgTipStep2.setImageResource(R.drawable.share_right);
        } else if (isGerman(l)) {
            mImgTipStep1.setImageResource(R.drawable.share_left_de);
            mImgTipStep2.setImageResource(R.drawable.share_right_de);
        } else {
            mImgTipStep1.setImageResource(R.drawable.share_left_en);
            mImgTipStep2.setImageResource(R.drawable.share_right_en);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved values are read first. Only the UID keeps its saved value over the arguments; user
        // and password are taken from the arguments whenever arguments exist, even if those values
        // are null.
        if (savedInstanceState != null) {
            mP2pid = savedInstanceState.getString("extra_p2p_uid");
            mUser = savedInstanceState.getString("extra_user");
            mPassword = savedInstanceState.getString("extra_password");
        }

        if (getArguments() != null) {
            // The UID from the arguments is used only when none came from saved state.
            if (TextUtils.isEmpty(mP2pid)) {
                mP2pid = getArguments().getString("extra_p2p_uid");
            }
            mUser = getArguments().getString("extra_user");
            mPassword = getArguments().getString("extra_password");
        }
        // If the text comes back empty, no bitmap is made and the image stays blank.
        String qrText = QRCodec.getSharingQRTextV1(mP2pid, mUser, mPassword);
        // the QR text carries the password, so it is not written to the log
        dbg.d("分享二维码");

        dbg.i("qrText empty=" + TextUtils.isEmpty(qrText));
        if (!TextUtils.isEmpty(qrText)) {
            // Width and height both use mWidth, so the bitmap matches the square view; the creator
            // gets this dialog's handler and uses this dialog as its callback.
            QRBitmapCreater creater = new QRBitmapCreater(getHandler(), qrText, mWidth, mWidth, this);
            creater.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                dismiss();
                break;
        }
    }

    @Override
    public void onQRBitmapCreated(Bitmap bitmap, boolean success) {
        // On failure the image view is left unchanged.
        if (success)
            img.setImageBitmap(bitmap);
    }
}

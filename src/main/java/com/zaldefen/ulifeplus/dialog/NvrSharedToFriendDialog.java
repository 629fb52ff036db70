/*
 * Shows a QR code for sharing a device with a friend, built from the device id, user name and
 * password. Beside it are two guide images chosen by language. onViewCreated sizes the code square
 * and the guide images from the screen size and loads the guide images. onActivityCreated then
 * reads the credentials and starts QRBitmapCreater, which delivers the image later through
 * onQRBitmapCreated. The guide images are reloaded whenever the configuration changes.
 */
package com.zaldefen.ulifeplus.dialog;

import android.content.res.Configuration;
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

public class NvrSharedToFriendDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener, QRBitmapCreater.QRBitmapCallback {

    private ImageView img;

    public static <T extends ActivityBase> NvrSharedToFriendDialog<T> show(T activity, Bundle bundle) {
        NvrSharedToFriendDialog<T> dialog = new NvrSharedToFriendDialog<>();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(),
                SetupStep4SmartCfgDialog.class.getSimpleName());
        return dialog;
    }

    private int mWidth;
    private ImageView mImgTipStep1;
    private ImageView mImgTipStep2;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.btn_backspace).setOnClickListener(this);
        img = (ImageView) v.findViewById(R.id.img_shared);
        Point size = ViewsUtils.getRealSize(getBaseActivity());
        // The QR square is half the shorter screen side, so it fits in either orientation. For
        // example, a 1080x1920 screen gives 540. mWidth is also used as the bitmap size in
        // onActivityCreated.
        mWidth = Math.min(size.x, size.y) / 2;
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.height = mWidth;
        params.width = mWidth;

        // 计算共享引导图高度
        int tipWidth = mWidth;
        // tipWidth is an int, so subtracting the float dimension truncates the result back to
        // whole pixels.
        tipWidth -= (getResources().getDimension(R.dimen._12dip));
        tipWidth -= ViewsUtils.dp2px(getBaseActivity(), 0.5f*4);
        int tipHeight = tipWidth;
        // Multiplying before dividing keeps the 308:237 width-to-height ratio in integer
        // arithmetic. For example, 500 becomes 118500 / 308 = 384. The ratio 237/308 alone would
        // be 0 in int arithmetic.
        tipHeight = tipHeight*237/308;

        mImgTipStep1 = (ImageView) v.findViewById(R.id.img_shared_left);
        mImgTipStep2 = (ImageView) v.findViewById(R.id.img_shared_right);

        ViewGroup.LayoutParams params1 = mImgTipStep1.getLayoutParams();
        params1.height = tipHeight;
        params1.width = tipWidth;
        ViewGroup.LayoutParams params2 = mImgTipStep2.getLayoutParams();
        params2.height = tipHeight;
        params2.width = tipWidth;

        reloadTips(getResources().getConfiguration().locale);
    }

    /**
     * Only "de" and "de_DE" match, so German variants such as de_AT fall through to the English
     * images.
     */
    private boolean isGerman(Locale locale) {
        if (locale == null) {
            return false;
        }
        return locale.equals(Locale.GERMAN)
                || locale.equals(Locale.GERMANY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadTips(newConfig.locale);
    }

    /**
     * The Chinese check runs first and ignores the passed locale. German comes next, and every
     * other language gets the English images.
     */
    private void reloadTips(Locale currentLocale) {
        if (Tools.isChinese()) {
            mImgTipStep1.setImageResource(R.drawable.share_left);
            mImgTipStep2.setImageResource(R.drawable.share_right);
            return;
        }

        if (isGerman(currentLocale)) {
            mImgTipStep1.setImageResource(R.drawable.share_left_de);
            mImgTipStep2.setImageResource(R.drawable.share_right_de);
            return;
        }
        mImgTipStep1.setImageResource(R.drawable.share_left_en);
        mImgTipStep2.setImageResource(R.drawable.share_right_en);
    }

    private String mP2pid;
    private String mUser;
    private String mPassword;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Saved state is read first. From the arguments, the device id only fills in an empty
        // value, but user and password from the arguments always overwrite the saved values.
        if (savedInstanceState != null) {
            mP2pid = savedInstanceState.getString("extra_p2p_uid");
            mUser = savedInstanceState.getString("extra_user");
            mPassword = savedInstanceState.getString("extra_password");
        }

        if (getArguments() != null) {
            if (TextUtils.isEmpty(mP2pid)) {
                mP2pid = getArguments().getString("extra_p2p_uid");
            }
            mUser = getArguments().getString("extra_user");
            mPassword = getArguments().getString("extra_password");
        }
        // The device id has "1" appended before it is encoded. An empty result skips generation,
        // and the QR image stays blank.
        String strFromQrCode = QRCodec.getSharingQRTextV1(mP2pid + "1", mUser, mPassword);

        if (!TextUtils.isEmpty(strFromQrCode))
            new QRBitmapCreater(getHandler(), strFromQrCode, mWidth, mWidth, this).execute();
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
        if (success) {
            img.setImageBitmap(bitmap);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_share_to_friend;
    }
}

/*
 * QR code step of the device setup flow: a dialog fragment that encodes the device UID, SSID and
 * password into a QR code image and sends the user onward or back. onViewCreated takes the values
 * from saved state first and from the arguments second, fills in defaults, and hands the QR text
 * to QRBitmapCreater, whose callback sets the image. A scanning tips dialog is posted 200 ms after
 * onActivityCreated unless a stored preference says not to, and onDestroy removes that pending
 * post. onClick rebuilds the argument bundle from the fields and either moves to step 3 or step 5
 * or manages the tips and no-reply dialogs through the shared mTipsDlg field.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.content.DialogInterface;
import android.zaldefen.dbg.dbg;
import android.goscam.qrcode.QRCodec;
import android.zaldefen.view.ViewsUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.base.ZaldefenAlertDialog;
import com.zaldefen.ulifeplus.utils.QRBitmapCreater;
import com.zaldefen.ulifeplus.utils.SPUtils;

/**
 * 扫码界面
 */
public class SetupStep4ScanQRCodeDialog<T extends ActivityBase> extends DialogBase<T> implements Runnable, View.OnClickListener, QRBitmapCreater.QRBitmapCallback, DialogInterface.OnDismissListener {

    private String mSSID;
    private String mPassword;
    private int mAbility;
    private String mP2PUid;
    private String mUser;
    private String mDevName;
    private ImageView mImgQRcode;
    /**
     * Holds whichever helper dialog is showing, either the scanning tips or the no-reply notice;
     * the no-reply button replaces one with the other.
     */
    private ZaldefenAlertDialog mTipsDlg;
    private Button mBtnConfirm;
    private Button mBtnFailConfirm;
    /**
     * Assigned only when the tips dialog view is created, hence the null checks in onClick.
     */
    private CheckBox mCkbNeedPrompt;
    private boolean mNeedPrompt;

    private Button mBtnCancel;

    /**
     * Preference key for whether the tips dialog opens automatically.
     */
    private static final String PREF_NEED_PROMPT = "need_prompt";

    public static <T extends ActivityBase> SetupStep4ScanQRCodeDialog<T> show(T activity, Bundle args) {
        SetupStep4ScanQRCodeDialog<T> dlg = new SetupStep4ScanQRCodeDialog<>();
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), SetupStep4ScanQRCodeDialog.class.getSimpleName());
        return dlg;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved false means the scanning tips dialog is not shown automatically; a missing
        // preference shows it.
        mNeedPrompt = (Boolean) SPUtils.getValue(PREF_NEED_PROMPT, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.txt_device_info)).setText(getString(R.string.setup_qrcscan_title));


        // Saved state wins for the string values, and the arguments fill only those still empty.
        // mAbility is read unconditionally from both, so the arguments' value, or 0 when the key
        // is missing, is the one kept.
        if (savedInstanceState != null) {
            mUser = savedInstanceState.getString("extra_user");
            mP2PUid = savedInstanceState.getString("extra_p2p_uid");
            mDevName = savedInstanceState.getString("extra_device_name");
            mSSID = savedInstanceState.getString("extra_wifi_name");
            mPassword = savedInstanceState.getString("extra_password");
            savedInstanceState.containsKey("extra_page");
            mAbility = savedInstanceState.getInt("extra_ability");
        }

        if (getArguments() != null) {
            if (TextUtils.isEmpty(mUser)) {
                mUser = getArguments().getString("extra_user");
            }

            if (TextUtils.isEmpty(mP2PUid)) {
                mP2PUid = getArguments().getString("extra_p2p_uid");
            }

            if (TextUtils.isEmpty(mDevName)) {
                mDevName = getArguments().getString("extra_device_name");
            }

            if (TextUtils.isEmpty(mSSID)) {
                mSSID = getArguments().getString("extra_wifi_name");
            }

            if (TextUtils.isEmpty(mPassword)) {
                mPassword = getArguments().getString("extra_password");
            }

            getArguments().containsKey("extra_page");
            mAbility = getArguments().getInt("extra_ability");
        }


        // Fallbacks so the QR step and later steps always have a user and a device name.
        if (TextUtils.isEmpty(mUser)) {
            mUser = "setupuser";
        }

        if (TextUtils.isEmpty(mDevName)) {
            mDevName = getString(R.string.def_device_name);
        }

        showQRCodeViews(getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The 200 ms delay goes through the dialog's handler to run(), which builds and shows the
        // tips dialog.
        if (mNeedPrompt) {
            getHandler().postDelayed(this, 200);
        }
    }

    @Override
    public void onDestroy() {
        // The tips dialog posted from onActivityCreated is not shown once this dialog is gone.
        if (getHandler() != null) {
            getHandler().removeCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup04_scanqrc;
    }

    @Override
    public void run() {
        // The hint image uses the same width as getImageViewWidth with a 481:258 ratio. For
        // example, a width of 1008 gives a height of 1008*258/481 = 540. Its buttons report to
        // this class's onClick.
        mTipsDlg = new ZaldefenAlertDialog(getContext(), R.layout.dialog_setup04_tip_scanqrc, new ZaldefenAlertDialog.ZaldefenAlertDialogCallback() {
            @Override
            public void onZaldefenAlertDialogViewCreate(ZaldefenAlertDialog dlg, View view) {
                int width = getImageViewWidth();
                ImageView mImgVhint = (ImageView) view.findViewById(R.id.img_ambarella_mess);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgVhint.getLayoutParams();
                params.width = width;
                params.height = width * 258 / 481;
                view.findViewById(R.id.btn_confirm_qrcscan_tip).setOnClickListener(SetupStep4ScanQRCodeDialog.this);
                view.findViewById(R.id.txt_tip_chk_qrcode_scanning).setOnClickListener(SetupStep4ScanQRCodeDialog.this);
                mCkbNeedPrompt = (CheckBox) view.findViewById(R.id.cbx_remessge);
            }

            @Override
            public void onZaldefenAlertDialogStart(ZaldefenAlertDialog dlg, View view) {

            }
        });

        mTipsDlg.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void showQRCodeViews(View view) {
        view.findViewById(R.id.rlay_ambarella_operation).setVisibility(View.VISIBLE);

        mImgQRcode = (ImageView) view.findViewById(R.id.iv_ambarella_qrcode);

        // The QR text combines UID, SSID and password; no user or device name goes into the code.
        String qrText = QRCodec.getSmartCfgQRTextV1(mP2PUid, mSSID, mPassword);
        dbg.i("qrText created");

        Point p = ViewsUtils.getRealSize(getBaseActivity());
        int lw = Math.min(p.x, p.y);

        // The QR view is square, with a side of two thirds of the shorter screen side: for lw
        // 1080, each side is 720.
        ViewGroup.LayoutParams params = mImgQRcode.getLayoutParams();
        params.height = (int) (lw / 1.5);
        params.width = (int) (lw / 1.5);

        ViewsUtils.dp2px(getBaseActivity(), getResources().getDimension(R.dimen._12dip));
        ViewsUtils.dp2px(getBaseActivity(), 2.0F);

        int qr = params.height;
        // The bitmap is built at the view's pixel size, and onQRBitmapCreated receives the result.
        new QRBitmapCreater(getHandler(), qrText, qr, qr, this).execute();

        view.findViewById(R.id.btn_scanqrc_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_scanqrc_no_reply).setOnClickListener(this);
    }

    @Override
    public void onQRBitmapCreated(Bitmap bm, boolean success) {
        // On failure the image view is left without a bitmap.
        if (success) {
            if (mImgQRcode != null) {
                mImgQRcode.setImageBitmap(bm);
            }
        }
    }

    /**
     * Shorter screen side minus the _12dip margin on both sides.
     */
    private int getImageViewWidth() {
        Point p = ViewsUtils.getRealSize(getBaseActivity());
        int lw = Math.min(p.x, p.y);
        return lw - getBaseActivity().getResources().getDimensionPixelSize(R.dimen._12dip) * 2;
    }

    /**
     * Reuses the arguments bundle when there is one, overwriting these keys, so keys not written
     * here, such as extra_page, pass through unchanged.
     */
    public Bundle getBunlde() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putString("extra_user", mUser);
        args.putString("extra_device_name", mDevName);
        args.putString("extra_p2p_uid", mP2PUid);
        args.putString("extra_wifi_name", mSSID);
        args.putString("extra_password", mPassword);
        args.putInt("extra_ability", mAbility);
        return args;
    }

    @Override
    public void onClick(View v) {

        // Built on every click so that the next step gets the values currently held.
        Bundle args = getBunlde();
        switch (v.getId()) {
            // Going back also closes any helper dialog so that it does not outlive this one.
            case R.id.btn_backspace:
                SetupStep3Dialog.show(getBaseActivity(), args);
                if (mTipsDlg != null) {
                    mTipsDlg.dismiss();
                    mTipsDlg = null;
                }
                dismissDelayed();
                break;
            // A checked box means "don't remind me": mNeedPrompt becomes false and is saved for
            // later visits. If the box was never created, the current value is saved.
            case R.id.btn_confirm_qrcscan_tip:
                if (mCkbNeedPrompt != null) {
                    mNeedPrompt = !mCkbNeedPrompt.isChecked();
                }
                SPUtils.setValue(PREF_NEED_PROMPT, mNeedPrompt);
                if (mTipsDlg != null) {
                    mTipsDlg.dismiss();
                    mTipsDlg = null;
                }
                break;
            // Tapping the label toggles the checkbox, like tapping the box itself.
            case R.id.txt_tip_chk_qrcode_scanning:
                if (mCkbNeedPrompt != null) {
                    mCkbNeedPrompt.setChecked(!mCkbNeedPrompt.isChecked());
                }
                break;
            case R.id.btn_scanqrc_ok:
                // The user confirmed the camera scanned the code, so setup moves on to LAN
                // scanning with the same arguments.
                SetupStep5LanScanningDialog.show(getBaseActivity(), args);
                dismissDelayed();
                break;
            case R.id.btn_scanqrc_no_reply:
                // Any open tips dialog is closed before the no-reply notice takes its place; that
                // notice's confirm button reaches the last case below.
                if (mTipsDlg != null) {
                    mTipsDlg.dismiss();
                }
                mTipsDlg = new ZaldefenAlertDialog(getContext(), R.layout.dialog_setup04_ambarella_not_sound, new ZaldefenAlertDialog.ZaldefenAlertDialogCallback() {
                    @Override
                    public void onZaldefenAlertDialogViewCreate(ZaldefenAlertDialog dlg, View view) {
                        view.findViewById(R.id.btn_scanqrc_no_reply_confirm).setOnClickListener(SetupStep4ScanQRCodeDialog.this);
                    }

                    @Override
                    public void onZaldefenAlertDialogStart(ZaldefenAlertDialog dlg, View view) {
                    }
                });
                mTipsDlg.show();
                break;
            case R.id.btn_scanqrc_no_reply_confirm:
                if (mTipsDlg != null) {
                    mTipsDlg.dismiss();
                    mTipsDlg = null;
                }
                break;
        }

    }
}

/*
 * Full-screen QR code scanner that returns the first decoded text to the activity that started it.
 * The camera and scanning start when the views are set up and again in onRestart, and the camera
 * stops in onStop. A successful scan vibrates, puts the text in the launching intent under
 * "codedContent", sets RESULT_OK and finishes.
 */
package com.zaldefen.ulifeplus.activity;

import android.content.Intent;
import android.zaldefen.dbg.dbg;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;

/**
 * Description 扫一扫
 */
public class CaptureActivityBase extends ActivityBase implements QRCodeView.Delegate,View.OnClickListener  {
    private ZXingView mQRCodeView;
    private ImageButton btn_backspace;
    private TextView txt_device_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        btn_backspace = (ImageButton) findViewById(R.id.btn_backspace);
        txt_device_info = (TextView) findViewById(R.id.txt_device_info);
        txt_device_info.setText(R.string.setup_qrcscan_title);
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        btn_backspace.setOnClickListener(this);
        mQRCodeView.setDelegate(this);
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the camera whenever the screen is hidden; onRestart turns it back on, since
        // initView runs only once, from onCreate.
        mQRCodeView.stopCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }


    @Override
    public void onScanQRCodeSuccess(String code) {
        vibrate();
        // The launching intent itself is reused as the result, so any extras the caller sent come
        // back along with the code.
        Intent intent = this.getIntent();

        // 将扫描结果返回给调用者
        intent.putExtra("codedContent", code);

        this.setResult(RESULT_OK, intent);
        dbg.i("result=" + code);

        finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 millisecond vibration as feedback for a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.capture;
    }

    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {

    }

    @Override
    public void preOnCreateContentView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backspace:
                finish();
                break;
            default:
                break;
        }
    }
}

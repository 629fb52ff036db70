/*
 * Confirmation step in device setup. It titles the screen "add device", finishes on the back
 * button and, on the next button, opens SetupStep2Dialog. The dialog receives the Bundle that the
 * launching intent carried under the "bundle" extra.
 */
package com.zaldefen.ulifeplus.activity;

import android.zaldefen.view.MarqueeTextView;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep2Dialog;

public class SetupConfirmActivity extends ActivityBase implements View.OnClickListener {


    private Bundle mBundle;

    private MarqueeTextView mTxtTittle;
    private Button mBtn_next;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mTxtTittle = (MarqueeTextView) findViewById(R.id.txt_device_info);
        mTxtTittle.setText(R.string.add_device);
        findViewById(R.id.btn_backspace).setOnClickListener(this);
        mBtn_next = (Button) findViewById(R.id.btn_next_step);
        mBtn_next.setOnClickListener(this);

        // Null when the caller put no "bundle" extra. It is handed to SetupStep2Dialog unchanged.
        mBundle =  getIntent().getBundleExtra("bundle");
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_setup_confirm;
    }

    @Override
    public void preOnCreateContentView() {

    }


    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next_step:
                // The activity stays open under the dialog. Only the back button finishes it.
                SetupStep2Dialog.show(this, mBundle);
                break;
            case R.id.btn_backspace:
                finish();
                break;
        }
    }
}

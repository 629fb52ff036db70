package com.zaldefen.ulifeplus.activity.um;

import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldefen.ulifeplus.R;

/**
 * 登录引导: the first screen without a saved login, leading to login or sign up.
 */
public class LoginGuiderActivity extends UMActivityBase {

    @Override
    public EUMTag getUMTag() {
        return EUMTag.LoginGuide;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_um_login_guider;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_go_login).setOnClickListener(this);
        findViewById(R.id.btn_go_signup).setOnClickListener(this);
    }

    @Override
    public void onAncApiCallback(AncApi.EAncApi api, CommonRespParser resp) {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_go_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_go_signup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
        }
    }
}

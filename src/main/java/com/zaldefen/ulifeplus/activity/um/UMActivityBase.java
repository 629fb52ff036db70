/*
 * Base class for the user-account screens: each subclass reports which screen it is through
 * getUMTag, and onCreate uses that to choose the title text and whether the back button shows. The
 * back button is wired to this activity, so onClick closes the screen when it is pressed.
 */
package com.zaldefen.ulifeplus.activity.um;

import android.goscam.anc.AncApi;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;

/**
 * 用户相关Activity基类
 */
public abstract class UMActivityBase extends ActivityBase implements AncApi.IAncApiCallback
{
    public enum EUMTag
    {
        SignUp, LoginGuide, Login, FindPasswd, ResetPassword
    }

    /**
     * Subclasses return their screen kind; returning null skips all title and back-button setup in
     * onCreate.
     */
    public abstract EUMTag getUMTag();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 计算自身应该显示的标题
        if (getUMTag() != null)
        {
            TextView title = (TextView) findViewById(R.id.txt_common_title);
            int showtitle = View.VISIBLE;
            // -1 means no title; it stays -1 only for LoginGuide, so that screen's title text is
            // cleared.
            int titleId = -1;// 不显示
            switch (getUMTag())
            {
            case SignUp:
                titleId = R.string.signup;
                break;
            case Login:
                titleId = R.string.login;
                break;
            case FindPasswd:
                titleId = R.string.findpasswd;
                break;
            case ResetPassword:
                titleId = R.string.reset_password;
                break;
            case LoginGuide:
                // showtitle is applied to the back button, not to the title view, so LoginGuide
                // hides the back button.
                showtitle = View.GONE;
                break;
            }
            // Views may be absent from a subclass layout; the null checks let such layouts skip
            // this setup.
            if (title != null)
            {
                if (titleId != -1)
                    title.setText(titleId);
                else
                    title.setText(null);
            }

            // 后退键
            ImageButton btnBack = (ImageButton) findViewById(R.id.btn_backspace);
            if (btnBack != null)
            {
                // Routes back-button clicks to onClick, which finishes the activity.
                btnBack.setOnClickListener(this);
                btnBack.setVisibility(showtitle);
            }
        }
    }

    @Override
    public void preOnCreateContentView()
    {
    }

    @Override
    @Deprecated
    public void onHandleUiMessage(ActivityBase activity, Message msg)
    {
        // UI messages are ignored here.
        return;
    }

    @Override
    public void onClick(View view)
    {
        // Only the back button is handled; any other view id does nothing here.
        switch (view.getId())
        {
        // 后退键
        case R.id.btn_backspace:
            finish();
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}

/*
 * Runs the launch splash and decides where the app goes next. onCreate picks brand-specific logo,
 * background and status-bar colour from resource flags. onStart checks permissions and plays a
 * two-second fade. If permissions were granted, the end of the fade calls initData. Otherwise only
 * the permission-result callback (request code 5) can call it. initData reads optional eLife host
 * and secret extras, then posts a 1.5-second delayed route. That route goes to MainActivity, to
 * the login guide, or to an automatic login whose callback does the final navigation. mHandler
 * holds the pending route and onDestroy clears it.
 */
package com.zaldefen.ulifeplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.AncConfigManager;
import android.goscam.anc.json.CommonRespParser;
import android.zaldefen.dbg.dbg;
import android.zaldefen.view.StatusBarCompat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.net.cyulife.CyuLifeApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.LoginResp;
import com.zaldefen.ulifeplus.utils.DialogUtils;
import com.zaldefen.ulifeplus.utils.PermissionUtil;
import com.zaldefen.ulifeplus.utils.SPUtils;
import com.zaldefen.ulifeplus.utils.Tools;

import java.util.Locale;

public class StartActivityBase extends ActivityBase implements AncApi.IAncApiCallback {

    /**
     * Created lazily by initData. onDestroy empties it so a pending delayed route cannot fire
     * after the activity is gone.
     */
    private Handler mHandler;
    /**
     * Written only by onRequestPermissionsResult.
     */
    boolean getAllPermissions;

    @Override
    public void preOnCreateContentView() {
        setFullscreen();
    }


    /**
     * The first matching brand flag wins, so the order of checks matters. For example, is_RCA
     * reuses the voox artwork, and the Zaldefen build chooses Chinese or English artwork through
     * Tools.isChinese.
     */
    private int getStratIconRes() {
        if (getResources().getBoolean(R.bool.is_qilive_app)) {
            return R.drawable.qilive_start;
        } else if (getResources().getBoolean(R.bool.is_medion_view)) {
            return R.drawable.medion_view_bg;
        } else if (getResources().getBoolean(R.bool.is_voox)) {
            return R.drawable.voox_start;
        } else if (getResources().getBoolean(R.bool.is_netciti)) {
            return R.drawable.netciti_start;
        } else if (getResources().getBoolean(R.bool.is_videolight)) {
            return R.drawable.videolight_start;
        } else if (getResources().getBoolean(R.bool.is_homecam)) {
            return R.drawable.homecam_start;
        } else if (getResources().getBoolean(R.bool.is_uplus_eye)) {
            return R.drawable.uplus_app_start_bg;
        } else if (getResources().getBoolean(R.bool.is_maurer)) {
            return R.drawable.maurer_start_bg;
        } else if (getResources().getBoolean(R.bool.is_RCA)) {
            return R.drawable.voox_start;
        } else if (AppLocal.isZaldefen()) {
            if (Tools.isChinese()) {
                return R.drawable.zaldefen_start_ch;
            } else {
                return R.drawable.zaldefen_start_en;
            }
        } else {
            return R.drawable.ideanext_start;
        }
    }

    /**
     * Returns -1 for brands that have no separate background, and initView paints those white.
     * is_uplus_eye and is_RCA have no branch here, so they fall through to the Zaldefen check or
     * ideanext_start_bg.
     */
    private int getStartBgRes() {
        if (getResources().getBoolean(R.bool.is_qilive_app)) {
            return R.drawable.qilive_start_bg;
        } else if (getResources().getBoolean(R.bool.is_medion_view)) {
            return -1;
        } else if (getResources().getBoolean(R.bool.is_voox)) {
            return -1;
        } else if (getResources().getBoolean(R.bool.is_netciti)) {
            return -1;
        } else if (getResources().getBoolean(R.bool.is_videolight)) {
            return -1;
        } else if (getResources().getBoolean(R.bool.is_homecam)) {
            return -1;
        } else if (getResources().getBoolean(R.bool.is_maurer)) {
            return -1;
        } else if (AppLocal.isZaldefen()) {
            if (Tools.isChinese()) {
                return R.drawable.zaldefen_start_ch;
            } else {
                return R.drawable.zaldefen_start_en;
            }
        } else {
            return R.drawable.ideanext_start_bg;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked once, before the animation starts, so onAnimationEnd acts on the result at that
        // moment. When it is false, startup continues only from onRequestPermissionsResult.
        final boolean isPermGranted = PermissionUtil.verifyAppPermissions(this);
        // The 0.9-to-1.0 fade over 2000 ms serves as the splash delay before initData. It replays
        // each time onStart runs.
        AlphaAnimation aa = new AlphaAnimation(0.9f, 1.0f);
        aa.setDuration(2000);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isPermGranted) {
                    initData();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.img_fragment_bg).setAnimation(aa);
        aa.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 5 is handled. Results for any other code are ignored.
            case 5: {
                //判断是否所有权限都获取到了
                getAllPermissions = true;
                for (int i = 0; i < permissions.length; i++) {
                    // A grant result of 0 is PackageManager.PERMISSION_GRANTED. The first other
                    // value marks the set as not fully granted and ends the scan.
                    if (grantResults[i] != 0) {
                        getAllPermissions = false;
                        break;
                    }
                }

                if (getAllPermissions) {
                    initData();
                } else {
                    // The exit button finishes the splash. The set-up button opens this package's
                    // system app-details screen via a package: URI and leaves the splash open.
                    DialogUtils.createDialog(this, R.string.help, R.string.permission_notice, false,
                            R.string.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            },
                            -1, null, R.string.set_up, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }, android.R.style.Theme_DeviceDefault_Light_Dialog);
                }
            }
            break;
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        boolean appZaldefen = getResources().getBoolean(R.bool.is_zaldefen_app);
        boolean qlvieApp = getResources().getBoolean(R.bool.is_qilive_app);
        ImageView img_app_logo = (ImageView) findViewById(R.id.img_fragment_bg);
        img_app_logo.setImageResource(getStratIconRes());

        // Medion View keeps only the logo and skips the background and status-bar changes.
        if(getResources().getBoolean(R.bool.is_medion_view)){
            return;
        }

        // Builds without the Zaldefen app flag use the brand background. A -1 from getStartBgRes
        // gives white and returns early, which also skips the status-bar tint.
        if(!appZaldefen){
            int bgRes = getStartBgRes();
            if (bgRes == -1) {
                findViewById(R.id.rlay_bg).setBackgroundColor(ContextCompat.getColor(this, R.color._ffffff));
                return;
            }else{
                findViewById(R.id.rlay_bg).setBackgroundResource(bgRes);
            }
        }else{
            findViewById(R.id.rlay_bg).setBackgroundColor(ContextCompat.getColor(this, R.color._ffffff));
        }

        // Uses the runtime AppLocal.isZaldefen check rather than the resource flag read above.
        if(!AppLocal.isZaldefen() && !qlvieApp){
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_start_page));
        }
    }

    private void initData() {

        // Must run before the delayed route, because toMainActivity branches on
        // AppLocal.isCyuLifeSingle, which this can set.
        initELifeData();

        // The handler is reused if initData runs more than once, but each call still posts another
        // delayed route.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        toMainActivity();
    }

    private void toMainActivity() {
        /*有用户管理时：若保存了最近登录的账号和密码且为指定品牌则自动登录，否则进入登录引导；
        无用户管理或为第三方交互App时直接进入MainActivity*/

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean hasUserManager = getResources().getBoolean(R.bool.hasUserManager);
                Intent intent = new Intent();
                // Single CyuLife mode skips user management and goes straight to MainActivity.
                if (!AppLocal.isCyuLifeSingle()) {
                    if (hasUserManager) {
                        String userName = (String) SPUtils.getValue("latest_logined_user", "");
                        String password = (String) SPUtils.getValue("last_auth_pwd", "");
                        // Automatic login needs both saved values to be non-empty and the brand to
                        // be videolight, homecam, voox or qilive. It returns before startActivity,
                        // so the login callbacks do the navigation.
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && (getResources().getBoolean(R.bool.is_videolight) || getResources().getBoolean(R.bool.is_homecam) || getResources().getBoolean(R.bool.is_voox) || getResources().getBoolean(R.bool.is_qilive_app))) {
                            callAncLogin(userName, password);
                            return;
                        } else {
                            // 跳转登录引导界面
                            intent.setClassName(getPackageName(), "com.zaldefen.ulifeplus.activity.um.LoginGuiderActivity");
                            // Finishing first does not cancel the rest of this method; the
                            // login-guide intent is still started below.
                            finish();
                        }
                    } else {
                        intent.setClass(StartActivityBase.this, MainActivity.class);
                    }
                } else {
                    intent.setClass(StartActivityBase.this, MainActivity.class);
                }

                startActivity(intent);

                // Every route that reaches here records "zaldefen" as the logged-in user,
                // including the login-guide route.
                mAppLocal.mLoginedUser = "zaldefen";
                finish();
            }
        }, 1500);
    }

    private void initELifeData() {
        Intent intent = this.getIntent();
        // With a non-null intent that lacks the extras, the single-CyuLife flag is left untouched.
        // It is restored from preferences only when there is no intent at all.
        if (intent != null) {
            String host_eLife = intent.getStringExtra("host");
            String secretKey_ELife = intent.getStringExtra("secretKey");

            if (!TextUtils.isEmpty(host_eLife) && !TextUtils.isEmpty(secretKey_ELife)) {
                // Both extras must be present. The persistent "is_cyu_life_app" preference is
                // written only when the flag was not already on.
                CyuLifeApi.init(host_eLife, secretKey_ELife);
                if (!AppLocal.isCyuLifeSingle()) {
                    AppLocal.setCyuLifeSingle(true);
                    SPUtils.setValue("is_cyu_life_app", true);
                }
                mAppLocal.setIsFromElife(true);
            }
        } else {
            AppLocal.setCyuLifeSingle((boolean) SPUtils.getValue("is_cyu_life_app", false));
        }
    }

    @Override
    public void onAncApiCallback(AncApi.EAncApi eAncApi, CommonRespParser resp) {
        // A null API enum falls back to the Unknown code, and a null response falls back to -101.
        int name = AncApi.EAncApi.Unknown.CODE;
        int code = -101;

        if (null != eAncApi) {
            name = eAncApi.CODE;
        }

        if (null != resp) {
            code = resp.getDataType();
        }

        // Copied into local variables for use inside the Runnable below.
        int nameTmp = name;
        int codeTmp = code;

        if (nameTmp == AncApi.EAncApi.Login.CODE) {
            dbg.d(eAncApi, resp);

            // runOnUiThread runs this at once when already on the UI thread, and otherwise queues
            // it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleAncLoginResult(nameTmp, codeTmp);
                }
            });
        }
    }

    private void handleAncLoginResult(int eAncApi, int dataType) {
        // 0 is success and opens MainActivity. -102, -200 and -247 show a message, while -104 and
        // unlisted codes show none. Every non-zero code then opens the login guide. For example,
        // -200 shows "password incorrect" and then the guide.
        switch (dataType) {
            case 0:
                stopLoading();
                mAppLocal.mLoginedUser = (String) SPUtils.getValue("latest_logined_user", "");
                AppLocal.isLogined = true;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case -104:
                break;
            case -102:
                showMessage(R.string.um_connect_timeout);
                break;
            case -200:/*密码错误*/
                showMessage(R.string.um_passwd_incorrect);
                break;
            case -247:/*用户名错误*/
                showMessage(R.string.um_username_not_found);
                break;
        }

        if (0 != dataType) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.zaldefen.ulifeplus.activity.um.LoginGuiderActivity");
            startActivity(intent);

            finish();
        }
    }

    /**
     * 用户登录
     */
    private void callAncLogin(final String userName, final String password) {
        // Invalid credentials return here without starting the request or any screen.
        if(!checkUserName(userName) || !checkPassword(password)) {
            return;
        }

        showLoadingAWhile();
        try {
            // A result code of 0 opens MainActivity. 2 means unknown user, 7 means wrong password,
            // and any other code shows a timeout message. Every non-zero code then goes to the
            // login guide.
            UlifeplusApi.getInstance().login(userName, password, new RequestCallBack() {
                @Override
                public void onSuccess(Object object) {

                    // A null response returns without navigating or stopping the loading
                    // indicator.
                    if (object == null) {
                        return;
                    }

                    LoginResp singleResp = (LoginResp) object;

                    if (singleResp == null) {
                        return;
                    }

                    int result = singleResp.getResultCode();

                    if (result == 0) {
                        stopLoading();
                        mAppLocal.mLoginedUser = userName;
                        AppLocal.isLogined = true;

                        Intent intent = new Intent(StartActivityBase.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (result == 2) {
                        showMessage(R.string.um_username_not_found);
                        toLoginGuaideAct();
                    } else if (result == 7) {
                        showMessage(R.string.um_passwd_incorrect);
                        toLoginGuaideAct();
                    } else {
                        showMessage(R.string.um_connect_timeout);
                        toLoginGuaideAct();
                    }
                }

                @Override
                public void onFailed(String error) {
                    toLoginGuaideAct();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set as soon as the request is issued, before any result arrives, along with whether the
        // default locale is Chinese.
        AppLocal.hasLogined = true;
        if (AncConfigManager.isChinese(Locale.getDefault())) {
            AppLocal.isIsLoginedByCh = true;
        } else {
            AppLocal.isIsLoginedByCh = false;
        }
    }

    /**
     * Opens the login guide by class name and closes the splash.
     */
    private void toLoginGuaideAct() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.zaldefen.ulifeplus.activity.um.LoginGuiderActivity");
        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed route so it cannot start activities after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_start;
    }

    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg) {

    }

}

package com.zaldefen.ulifeplus.activity.um;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.ulifeplusmanage.AccountServer;
import com.zaldefen.ulifeplus.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static com.zaldefen.ulifeplus.TestSupport.await;
import static com.zaldefen.ulifeplus.TestSupport.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private AccountServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = TestSupport.startAccountServer();
    }

    @After
    public void stopServer() throws Exception {
        mServer.stop();
        TestSupport.releaseApp();
    }

    @Test
    public void signUpMakesAnAccountThatLogsIn() throws Exception {
        final SignUpActivity a = Robolectric.setupActivity(SignUpActivity.class);
        type(a, R.id.ed_username, "alice");
        type(a, R.id.ed_email, "alice@home.example");
        type(a, R.id.ed_password, "secret1");
        type(a, R.id.ed_confirmpassword, "secret1");
        a.findViewById(R.id.btn_go_signup).performClick();
        await(() -> a.findViewById(R.id.txt_signin_done).getVisibility() == View.VISIBLE);
        assertEquals(0, login("alice", "secret1"));
    }

    @Test
    public void loginOpensMainScreenAndWrongPasswordSaysSo() throws Exception {
        register("bobby", "secret2");
        final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.ed_username, "bobby");
        type(a, R.id.ed_password, "wrong2");
        a.findViewById(R.id.btn_go_login).performClick();
        awaitMessage(a, R.string.um_passwd_incorrect);

        logIn(a, "secret2");
        assertEquals("bobby", SPUtils.getValue("latest_logined_user", ""));
        assertEquals("secret2", SPUtils.getValue("last_auth_pwd", ""));
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        register("grace", "secret8");
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.ed_username, "grace");
        type(signUp, R.id.ed_email, "grace@home.example");
        type(signUp, R.id.ed_password, "other8");
        type(signUp, R.id.ed_confirmpassword, "other8");
        signUp.findViewById(R.id.btn_go_signup).performClick();
        awaitMessage(signUp, R.string.um_username_inused);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.ed_username, "nobody");
        type(login, R.id.ed_password, "secret8");
        login.findViewById(R.id.btn_go_login).performClick();
        awaitMessage(login, R.string.um_username_not_found);

        FindPasswdActivity find = Robolectric.setupActivity(FindPasswdActivity.class);
        type(find, R.id.ed_username, "grace");
        find.findViewById(R.id.btn_get_checkcode).performClick();
        awaitMessage(find, R.string.um_checkcode_sent);
        String code = mServer.getMailedCheckCode("grace");
        type(find, R.id.ed_checkcode, code.equals("000000") ? "000001" : "000000");
        type(find, R.id.ed_password, "newpass8");
        type(find, R.id.ed_confirmpassword, "newpass8");
        find.findViewById(R.id.btn_go_resetpasswd).performClick();
        awaitMessage(find, R.string.um_checkcode_invalid);

        mServer.stop();
        login.findViewById(R.id.btn_go_login).performClick();
        awaitMessage(login, R.string.um_connect_timeout);
    }

    @Test
    public void languageSwitchAfterLoginAsksToLogInAgain() throws Exception {
        register("frank", "secret7");
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.ed_username, "frank");
        logIn(a, "secret7");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Locale.setDefault(locale);
            AppLocal.isIsLoginedByCh = false;
            AppLocal.hasLogined = false;
        }
    }

    @Test
    public void forgotPasswordResetsItWithTheMailedCode() throws Exception {
        register("carol", "secret3");
        final FindPasswdActivity a = Robolectric.setupActivity(FindPasswdActivity.class);
        type(a, R.id.ed_username, "carol");
        a.findViewById(R.id.btn_get_checkcode).performClick();
        awaitMessage(a, R.string.um_checkcode_sent);

        type(a, R.id.ed_checkcode, mServer.getMailedCheckCode("carol"));
        type(a, R.id.ed_password, "newpass3");
        type(a, R.id.ed_confirmpassword, "newpass3");
        a.findViewById(R.id.btn_go_resetpasswd).performClick();
        awaitMessage(a, R.string.um_passwd_reset_ok);
        assertEquals(0, login("carol", "newpass3"));
    }

    @Test
    public void changePasswordTakesTheOldOne() throws Exception {
        register("dave1", "secret4");
        ((AppLocal) RuntimeEnvironment.getApplication()).mLoginedUser = "dave1";
        SPUtils.setValue("last_auth_pwd", "secret4");
        final ResetPasswordActivity a = Robolectric.setupActivity(ResetPasswordActivity.class);
        type(a, R.id.et_old_pwd, "secret4");
        type(a, R.id.et_new_pwd, "newpass4");
        type(a, R.id.et_confirm_new_pwd, "newpass4");
        a.findViewById(R.id.btn_go_resetpasswd).performClick();
        awaitMessage(a, R.string.um_passwd_reset_ok);
        assertEquals(0, login("dave1", "newpass4"));
        assertEquals("newpass4", SPUtils.getValue("last_auth_pwd", ""));
    }

    @Test
    public void logoutForgetsThePasswordAndOffersLoginToTheUser() throws Exception {
        ((AppLocal) RuntimeEnvironment.getApplication()).mLoginedUser = "erin1";
        SPUtils.setValue("last_auth_pwd", "secret5");
        SPUtils.setValue("has_save_pwd", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_usrsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_logout).performClick();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("erin1", ((TextView) login.findViewById(R.id.ed_username)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.ed_password)).getText().toString());
    }

    private static void logIn(final LoginActivity a, String pwd) throws Exception {
        type(a, R.id.ed_password, pwd);
        a.findViewById(R.id.btn_go_login).performClick();
        await(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }

    private void register(String user, String pwd) {
        mServer.handle("{\"cmdType\":\"RegisterReq\",\"userName\":\"" + user + "\",\"pwd\":\"" + pwd
                + "\",\"email\":\"" + user + "@home.example\"}");
    }

    private int login(String user, String pwd) {
        String reply = mServer.handle("{\"cmdType\":\"LoginReq\",\"userName\":\"" + user + "\",\"pwd\":\"" + pwd + "\"}");
        return com.alibaba.fastjson.JSON.parseObject(reply).getIntValue("resultCode");
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}

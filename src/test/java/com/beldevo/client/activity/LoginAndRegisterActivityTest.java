/*
 * Drives the login, register and password-reset screens against a LocalServer that is started
 * before each test and stopped after it. Each test opens LoginAndRegisterActivity with a "tag"
 * extra that picks the starting form, types into its fields and clicks. Replies are asynchronous,
 * so it then waits on a toast, on the activity finishing or on the database. Success is judged by
 * three things: the User row in the app's database, the RESULT_OK handed back to the caller, and
 * the server's account area, where sent SMS codes and stored passwords can be read.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.base.AppGlobals;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test. tearDown stops it, so the next test's server can start
        // cleanly.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the detail screens open it when a logged-out reader likes, saves or comments. */
    private static LoginAndRegisterActivity open(int tag) {
        // The tests below open it with tag 0 for the login form and tag 1 for the register form.
        return Robolectric.buildActivity(LoginAndRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAndRegisterActivity.class).putExtra("tag", tag))
                .setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The logged-in user's row, or null. */
    private static User user() {
        try {
            // A null result is how a logged-out state shows here. Checked exceptions become
            // AssertionError, so the helper can be used inside waitFor lambdas.
            return AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        LoginAndRegisterActivity login = open(0);
        type(login, R.id.login_account, "100001");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The refusal arrives asynchronously, so the test waits for the toast rather than
        // asserting at once. Afterwards no User row may exist.
        AppTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user());

        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The finish and the stored user are awaited separately, since the screen closing and the
        // database row appearing need not happen at the same moment.
        AppTestSupport.waitFor(login::isFinishing);
        AppTestSupport.waitFor(() -> user() != null && "100001".equals(user().getUserid()));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void oneTapOnTheRegisterTabShowsTheRegisterForm() {
        LoginAndRegisterActivity login = open(0);
        login.findViewById(R.id.register_tag).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void registeringWithTheSmsCodeLogsTheNewUserIn() {
        LoginAndRegisterActivity register = open(1);
        type(register, R.id.register_account, "13900001234");
        register.findViewById(R.id.tv_getcode).performClick();
        AppTestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The real code is read back from the server's account area, keyed by the phone number it
        // was sent to.
        String code = server.area("account").getAsJsonObject("codes").get("13900001234").getAsString();

        type(register, R.id.register_vcode, code);
        type(register, R.id.register_password, "abcd12");
        type(register, R.id.register_password_re, "abcd12");
        register.findViewById(R.id.register_btn).performClick();
        // This is checked at once, without waiting, while the agreement is still unticked.
        assertEquals("请先阅读并同意《汇购网用户注册协议》", ShadowToast.getTextOfLatestToast());

        // Tapping this row ticks the agreement, so the second submit can go through.
        register.findViewById(R.id.relat_read).performClick();
        register.findViewById(R.id.register_btn).performClick();
        AppTestSupport.waitFor(register::isFinishing);
        AppTestSupport.waitFor(() -> user() != null && "13900001234".equals(user().getMobile()));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneWithTheSentCode() {
        LoginAndRegisterActivity login = open(0);
        login.findViewById(R.id.Relat_forget_password).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, started).setup().get();
        reset.findViewById(R.id.layout_phone_bar).performClick();
        type(reset, R.id.et_phone_account, "13800000001");
        reset.findViewById(R.id.tv_phone_getcode).performClick();
        AppTestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code sent to this number is taken from the server, the same way as in the register
        // test.
        String code = server.area("account").getAsJsonObject("codes").get("13800000001").getAsString();

        type(reset, R.id.et_phone_password, "newpass");
        type(reset, R.id.et_phone_password_re, "newpass");
        // Always types a code that differs from the real one: if the sent code is 000000 it types
        // 111111, otherwise it types 000000.
        type(reset, R.id.et_phone_vcode, "000000".equals(code) ? "111111" : "000000");
        reset.findViewById(R.id.btn_phone_submit).performClick();
        // The mismatch toast is asserted straight after the click, with no wait on the server.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.et_phone_vcode, code);
        reset.findViewById(R.id.btn_phone_submit).performClick();
        AppTestSupport.waitFor(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is read from the first user stored in the server's account area.
        assertEquals("newpass", server.area("account").getAsJsonArray("users").get(0).getAsJsonObject()
                .get("password").getAsString());
    }
}

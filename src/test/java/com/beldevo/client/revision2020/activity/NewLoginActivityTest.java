/*
 * Exercises the login screen against a local server: SMS-code login, password login, field and
 * agreement checks, links to other screens, and the three social-login buttons. The screen is
 * built in setUp after the server starts. Outcomes are read from toasts, from whether the screen
 * finishes, and from the User row in the app's local database. SMS codes are never hard-coded:
 * they are read from the server's "account" area after the screen asks for one.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.opened;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.base.AppGlobals;

import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.ForgetPasswordActivity;
import com.beldevo.client.activity.LinkXieyiActivity;
import com.beldevo.client.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    private LocalServer server;
    /**
     * Built fresh in setUp for each test, so no field or checkbox state carries over between
     * tests.
     */
    private NewLoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
        login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsInWithAnSmsCodeTheServerSent() throws Exception {
        // changeCode switches to the SMS-code form, and its phone, getcode, code and login_code
        // controls are used after it.
        click(login, R.id.changeCode);
        type(login, R.id.phone, "13800000001");
        click(login, R.id.getcode);
        toastShows("验证码已发送");
        // The codes are keyed by phone number, so this reads the code the server just sent for
        // this phone.
        type(login, R.id.code, server.area("account").getAsJsonObject("codes").get("13800000001").getAsString());
        // The code form has its own agreement box, read_and_agree2. The password form uses
        // read_and_agree1.
        click(login, R.id.read_and_agree2);
        click(login, R.id.login_code);
        settle(login::isFinishing);
        // A successful login stores the user in the local database and sets the unread count from
        // the server, here 2.
        assertEquals("100001", AppGlobals.dbUtils.findFirst(User.class).getUserid());
        assertEquals(2, AppGlobals.unreadCount);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        type(login, R.id.username, "100001");
        type(login, R.id.password, "654321");
        click(login, R.id.read_and_agree1);
        click(login, R.id.login_btn);
        toastShows("密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves no User row behind.
        assertNull(AppGlobals.dbUtils.findFirst(User.class));
    }

    @Test
    public void theFormsCheckTheirFieldsTheAgreementAndTheCodeAndLinkOn() {
        // The toasts show the order of the checks. Empty fields are reported before the agreement
        // on the password form. On the code form, the wrong code is reported even though
        // read_and_agree2 was never tapped in this test.
        click(login, R.id.login_btn);
        toastShows("用户名或密码为空");
        type(login, R.id.username, "100001");
        type(login, R.id.password, "123456");
        click(login, R.id.login_btn);
        toastShows("请先阅读并同意相关协议");
        click(login, R.id.changeCode);
        type(login, R.id.phone, "13800000001");
        type(login, R.id.code, "000000");
        click(login, R.id.login_code);
        toastShows("验证码错误");

        click(login, R.id.register_btn);
        opened(login, NewRegisterActivity.class);
        click(login, R.id.forget);
        opened(login, ForgetPasswordActivity.class);
        click(login, R.id.xieyi1);
        opened(login, LinkXieyiActivity.class);
    }

    @Test
    public void socialLoginThroughTheSharingStandInIsCancelled() throws Exception {
        click(login, R.id.qq);
        toastShows("请先阅读并同意《示例网用户注册协议》");
        click(login, R.id.read_and_agree1);
        for (int id : new int[]{R.id.qq, R.id.sina, R.id.wechat}) {
            // Toasts are cleared before each tap, so toastShows sees the toast from that button
            // and not the one before it.
            ShadowToast.reset();
            click(login, id);
            toastShows("取消授权");
        }
        // None of the three buttons stores a user.
        assertNull(AppGlobals.dbUtils.findFirst(User.class));
    }
}

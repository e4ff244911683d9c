/*
 * Exercises registration by phone against a local server. The fill helper enters the phone, asks
 * the server for a code, types both passwords and returns the code the server stored. One test
 * completes registration and checks the new User row in the local database. The other steps
 * through each refusal in turn, reading the toast each one shows.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.opened;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.base.AppGlobals;

import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.LinkXieyiActivity;
import com.beldevo.client.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {

    private LocalServer server;
    private NewRegisterActivity register;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
        register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for a code for the phone, fills in the passwords and returns the code the server sent. */
    private String fill(String phone, String password, String again) {
        type(register, R.id.et_phone_account, phone);
        click(register, R.id.tv_phone_getcode);
        type(register, R.id.et_phone_password, password);
        type(register, R.id.et_phone_password_re, again);
        toastShows("验证码已发送");
        return server.area("account").getAsJsonObject("codes").get(phone).getAsString();
    }

    @Test
    public void registersWithTheSmsCodeThenLogsIn() throws Exception {
        type(register, R.id.et_phone_vcode, fill("13600000006", "abc123", "abc123"));
        click(register, R.id.submitbtn);
        settle(register::isFinishing);
        User user = AppGlobals.dbUtils.findFirst(User.class);
        // A new account receives user id 100004 from the server, and the mobile number is stored
        // with it.
        assertEquals("100004", user.getUserid());
        assertEquals("13600000006", user.getMobile());
    }

    @Test
    public void thePasswordsTheAgreementAndTheCodeAreChecked() throws Exception {
        String code = fill("13600000007", "abc", "abc");
        type(register, R.id.et_phone_vcode, code);
        click(register, R.id.submitbtn);
        // "abc" has three characters, below the 4 to 12 the screen requires, so the length check
        // fires first.
        toastShows("请设置4-12位密码");
        type(register, R.id.et_phone_password, "abcd1234");
        click(register, R.id.submitbtn);
        // Only the first password changed, so the two no longer match.
        toastShows("两次输入的密码不一致");
        type(register, R.id.et_phone_password_re, "abcd1234");
        // Prefixing "x" gives a code that cannot match the one the server sent.
        type(register, R.id.et_phone_vcode, "x" + code);
        click(register, R.id.submitbtn);
        toastShows("验证码错误");
        // The agreement toast appears only after this tap, with everything else valid, so the tap
        // leaves the agreement unticked.
        click(register, R.id.register_gou_inner);
        type(register, R.id.et_phone_vcode, code);
        click(register, R.id.submitbtn);
        toastShows("请先阅读并同意《示例平台用户注册协议》");
        // None of the refused submits created a user.
        assertNull(AppGlobals.dbUtils.findFirst(User.class));

        click(register, R.id.tv_xieyi_handle);
        opened(register, LinkXieyiActivity.class);
    }
}

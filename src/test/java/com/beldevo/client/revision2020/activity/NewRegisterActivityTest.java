package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.nextStarted;
import static com.beldevo.client.MineTestSupport.screenOf;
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

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen, asks for a code for the phone and fills in the form with the two passwords. */
    private NewRegisterActivity fill(String phone, String password, String again) {
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(register, R.id.et_phone_account, phone);
        click(register, R.id.tv_phone_getcode);
        type(register, R.id.et_phone_password, password);
        type(register, R.id.et_phone_password_re, again);
        return register;
    }

    private String sentCode(String phone) {
        return server.area("account").getAsJsonObject("codes").get(phone).getAsString();
    }

    @Test
    public void registersWithTheSmsCodeThenLogsIn() throws Exception {
        NewRegisterActivity register = fill("13600000006", "abc123", "abc123");
        toastShows("验证码已发送");
        type(register, R.id.et_phone_vcode, sentCode("13600000006"));
        click(register, R.id.submitbtn);
        settle(register::isFinishing);

        User user = AppGlobals.dbUtils.findFirst(User.class);
        assertEquals("13600000006", user.getMobile());
        assertEquals("100004", user.getUserid());
        assertEquals("abc123", user.getUserpassword());
    }

    @Test
    public void thePasswordsTheAgreementAndTheCodeAreChecked() throws Exception {
        NewRegisterActivity register = fill("13600000007", "abc", "abc");
        toastShows("验证码已发送");
        String code = sentCode("13600000007");
        type(register, R.id.et_phone_vcode, code);
        click(register, R.id.submitbtn);
        toastShows("请设置4-12位密码");
        type(register, R.id.et_phone_password, "abcdefghijklm");
        type(register, R.id.et_phone_password_re, "abcdefghijklm");
        click(register, R.id.submitbtn);
        toastShows("请设置4-12位密码");
        type(register, R.id.et_phone_password, "abcd1234");
        click(register, R.id.submitbtn);
        toastShows("两次输入的密码不一致");
        type(register, R.id.et_phone_password_re, "abcd1234");
        type(register, R.id.et_phone_vcode, "111111".equals(code) ? "222222" : "111111");
        click(register, R.id.submitbtn);
        toastShows("验证码错误");
        click(register, R.id.register_gou_inner);
        type(register, R.id.et_phone_vcode, code);
        click(register, R.id.submitbtn);
        toastShows("请先阅读并同意《示例平台用户注册协议》");
        assertNull(AppGlobals.dbUtils.findFirst(User.class));

        click(register, R.id.tv_xieyi_handle);
        assertEquals(LinkXieyiActivity.class.getName(), screenOf(nextStarted(register)));
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() {
        fill("13800000001", "abcd", "abcd");
        toastShows("该手机号已注册");
        assertNull(server.area("account").getAsJsonObject("codes").get("13800000001"));
    }
}

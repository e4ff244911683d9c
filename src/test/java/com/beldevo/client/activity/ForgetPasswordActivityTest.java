package com.beldevo.client.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String password(int user) {
        return server.area("account").getAsJsonArray("users").get(user).getAsJsonObject().get("password").getAsString();
    }

    private String code(String key) {
        JsonObject codes = server.area("account").getAsJsonObject("codes");
        return codes.has(key) ? codes.get(key).getAsString() : null;
    }

    @Test
    public void resetsThePasswordByPhone() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(reset, R.id.et_phone_account, "13800000001");
        click(reset, R.id.tv_phone_getcode);
        toastShows("验证码已发送");
        type(reset, R.id.et_phone_password, "newpass1");
        type(reset, R.id.et_phone_password_re, "newpass1");
        type(reset, R.id.et_phone_vcode, "x" + code("13800000001"));
        click(reset, R.id.btn_phone_submit);
        toastShows("验证码错误");
        type(reset, R.id.et_phone_vcode, code("13800000001"));
        click(reset, R.id.btn_phone_submit);
        settle(reset::isFinishing);
        assertEquals("newpass1", password(0));
    }

    @Test
    public void resetsThePasswordByEmailWithTheCodeTheServerChecks() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        click(reset, R.id.layout_email_bar);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layout_byemail).getVisibility());
        type(reset, R.id.et_email_account, "zhou@mail.example");
        click(reset, R.id.tv_email_getcode);
        toastShows("验证码已发送");
        type(reset, R.id.et_email_password, "pw12");
        type(reset, R.id.et_email_password_re, "pw12");
        type(reset, R.id.et_email_vcode, "000000".equals(code("zhou@mail.example")) ? "111111" : "000000");
        click(reset, R.id.bt_email_btn);
        toastShows("验证码错误");
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_email_vcode, code("zhou@mail.example"));
        click(reset, R.id.bt_email_btn);
        settle(reset::isFinishing);
        assertEquals("pw12", password(1));
    }
}

package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.nextStarted;
import static com.beldevo.client.MineTestSupport.screenOf;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.base.AppGlobals;
import app.event.IdNamePair;

import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.ForgetPasswordActivity;
import com.beldevo.client.activity.LinkXieyiActivity;
import com.beldevo.client.entity.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    private LocalServer server;
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(IdNamePair event) {
        if (event.getId() == 10001) {
            logins.add(event.getName());
        }
    }

    private static NewLoginActivity open() {
        return Robolectric.buildActivity(NewLoginActivity.class).setup().get();
    }

    @Test
    public void logsInWithAnSmsCodeTheServerSent() throws Exception {
        NewLoginActivity login = open();
        click(login, R.id.changeCode);
        type(login, R.id.phone, "13800000001");
        click(login, R.id.getcode);
        toastShows("验证码已发送");
        type(login, R.id.code, server.area("account").getAsJsonObject("codes").get("13800000001").getAsString());
        click(login, R.id.read_and_agree2);
        click(login, R.id.login_code);
        settle(login::isFinishing);

        assertEquals("100001", AppGlobals.dbUtils.findFirst(User.class).getUserid());
        assertEquals(1, logins.size());
        assertEquals(2, AppGlobals.unreadCount);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        NewLoginActivity login = open();
        type(login, R.id.username, "100001");
        type(login, R.id.password, "654321");
        click(login, R.id.read_and_agree1);
        click(login, R.id.login_btn);
        toastShows("密码错误");
        assertFalse(login.isFinishing());
        assertNull(AppGlobals.dbUtils.findFirst(User.class));
    }

    @Test
    public void theFormsCheckTheirFieldsTheAgreementAndTheCode() {
        NewLoginActivity login = open();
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
        type(login, R.id.phone, "1380000");
        click(login, R.id.getcode);
        toastShows("手机号码格式不正确");
        assertNull(server.area("account").getAsJsonObject("codes").get("1380000"));
    }

    @Test
    public void socialLoginThroughTheSharingStandInIsCancelled() throws Exception {
        NewLoginActivity login = open();
        click(login, R.id.qq);
        toastShows("请先阅读并同意《示例网用户注册协议》");
        click(login, R.id.read_and_agree1);
        for (int id : new int[]{R.id.qq, R.id.sina, R.id.wechat}) {
            click(login, id);
            toastShows("取消授权");
            org.robolectric.shadows.ShadowToast.reset();
        }
        assertNull(AppGlobals.dbUtils.findFirst(User.class));
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksToRegisterResetAndTheAgreement() {
        NewLoginActivity login = open();
        click(login, R.id.register_btn);
        assertEquals(NewRegisterActivity.class.getName(), screenOf(nextStarted(login)));
        click(login, R.id.forget);
        assertEquals(ForgetPasswordActivity.class.getName(), screenOf(nextStarted(login)));
        click(login, R.id.xieyi1);
        assertEquals(LinkXieyiActivity.class.getName(), screenOf(nextStarted(login)));
    }
}

/*
 * Resets a password through the email path of the forgot-password screen, against a server started
 * by MineTestSupport. The screen is built fresh before each test. The code the server issues is
 * read back from its "account" area. The test first sends it with a prefix so the server refuses
 * it, then sends it unchanged so the reset succeeds.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;

import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;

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
    private ForgetPasswordActivity reset;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
        reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The user argument indexes the stored users array, and index 1 is the account behind the
     * email used below.
     */
    private String password(int user) {
        return server.area("account").getAsJsonArray("users").get(user).getAsJsonObject().get("password").getAsString();
    }

    /**
     * The code is looked up by the email it was sent to, and it exists only after the get-code
     * click.
     */
    private String code(String key) {
        return server.area("account").getAsJsonObject("codes").get(key).getAsString();
    }

    @Test
    public void resetsThePasswordByEmailWithTheCodeTheServerChecks() {
        // The email views belong to the email bar, so the test switches to it before typing.
        click(reset, R.id.layout_email_bar);
        type(reset, R.id.et_email_account, "zhou@mail.example");
        click(reset, R.id.tv_email_getcode);
        toastShows("验证码已发送");
        type(reset, R.id.et_email_password, "pw12");
        type(reset, R.id.et_email_password_re, "pw12");
        // The "x" prefix makes a wrong code while the real one stays readable for the retry.
        type(reset, R.id.et_email_vcode, "x" + code("zhou@mail.example"));
        click(reset, R.id.bt_email_btn);
        toastShows("验证码错误");
        type(reset, R.id.et_email_vcode, code("zhou@mail.example"));
        click(reset, R.id.bt_email_btn);
        // The screen finishes on success, and only then is the stored password checked.
        settle(reset::isFinishing);
        assertEquals("pw12", password(1));
    }
}

/*
 * Checks the customer-service screen under Robolectric. Tapping its chat button in the test
 * environment ends in a toast about the WeChat version, and no chat opens.
 */
package com.beldevo.client.vip.ui.activity;

import static org.junit.Assert.assertEquals;

import com.beldevo.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeldevoVipKefuActivityTest {

    @Test
    public void withoutWechatTheChatIsNotOffered() {
        BeldevoVipKefuActivity kefu = Robolectric.buildActivity(BeldevoVipKefuActivity.class).setup().get();
        // The test reads the latest toast directly after the click, so no other toast may come in
        // between.
        kefu.findViewById(R.id.go_wechat).performClick();
        assertEquals("当前微信版本不支持此功能", ShadowToast.getTextOfLatestToast());
    }
}

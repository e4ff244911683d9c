/*
 * Checks ChannelManage over the app's SQL helper. User and other channels are saved and read back
 * in order, with order ids following list position. After everything is cleared, six user channels
 * are reported and row ids restart at 1.
 */
package com.beldevo.client.bean;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import app.channel.store.ChannelStore;

import com.beldevo.client.LinkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

    @Test
    public void keepsUserAndOtherChannelsAndRestartsIdsAfterClearing() {
        // Clears the static instance so that getManage builds a fresh one over this test's helper.
        ChannelManage.channelManage = null;
        ChannelManage manage = ChannelManage.getManage(LinkApplication.getApp().getSQLHelper());
        manage.deleteAllChannel();
        manage.saveUserChannel(Arrays.asList(new ChannelItem(17, "超市", 0, 1, 1), new ChannelItem(4, "百货", 0, 1, 1)));
        manage.saveOtherChannel(Arrays.asList(new ChannelItem(5, "电商", 0, 0, 1)));

        List<ChannelItem> user = manage.getUserChannel();
        assertEquals(2, user.size());
        assertEquals("超市", user.get(0).getName());
        // The second saved user channel gets order id 1, its index in the saved list.
        assertEquals(1, user.get(1).getOrderId());
        assertEquals("电商", manage.getOtherChannel().get(0).getName());

        manage.deleteAllChannel();
        // Right after the clear, getUserChannel still returns six channels, although none were
        // saved.
        assertEquals(6, manage.getUserChannel().size());
        manage.saveOtherChannel(Arrays.asList(new ChannelItem(5, "电商", 0, 0, 1)));
        ChannelStore store = new ChannelStore(LinkApplication.getApp());
        // The first row read back has _id "1", so ids restart after the clear.
        assertEquals("1", store.queryChannels(null, null).get(0).get("_id"));
    }
}

package com.beldevo.client.vip;

import com.beldevo.client.AppTestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Lists;
import server.LocalServer;

/** The VIP screen tests: the local server up for each test, and its "vip" data at hand. */
@RunWith(RobolectricTestRunner.class)
public abstract class VipScreenTest {

    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A list of the server's "vip" data, e.g. "orders". */
    protected JsonArray vipList(String key) {
        return server.area("vip").getAsJsonArray(key);
    }

    /** The server's order with this trade number. */
    protected JsonObject order(String tradeNo) {
        // Looks the order up by its "tradeno" field.
        return Lists.find(vipList("orders"), "tradeno", tradeNo);
    }
}

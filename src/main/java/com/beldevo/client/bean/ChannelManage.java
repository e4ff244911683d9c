/*
 * Keeps the content channel list in a local store through ChannelStore and falls back to built-in
 * defaults. One shared instance comes from getManage. getUserChannel should be called first,
 * because it reseeds the store when no selected rows exist and sets the userExist flag that both
 * getOther methods consult. Rows carry id, name, orderId, selected and type as strings; selected 1
 * marks the user's list and 0 the rest, and type 1 or 2 splits the others into two groups.
 */
package com.beldevo.client.bean;

import android.database.SQLException;
import android.util.Log;

import app.channel.db.ChannelDbHelper;
import app.channel.store.ChannelStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道管理类 ,管理默认频道和用户选择频道
 */
public class ChannelManage {

    public static ChannelManage channelManage;
    // 默认的用户选择频道列表
    public static List<ChannelItem> defaultUserChannels = new ArrayList<>();
    // 默认的其它频道列表
    public static List<ChannelItem> defaultOtherChannels = new ArrayList<>();
    /**
     * Second group of other channels: fifteen entries, all with type 2 and selected 0.
     */
    public static List<ChannelItem> defaultOtherChannels2 = new ArrayList<>();
    /**
     * Built from fresh instances of both default sets. Saving the defaults rewrites orderId and
     * selected on the default objects, but never on these.
     */
    public static List<ChannelItem> allChannels;

    public static List<ChannelItem> userChannels;
    public static List<ChannelItem> otherChannels;
    public static List<ChannelItem> otherChannels2;
    static {
        // Static blocks run in source order, so the defaults are filled before allChannels.
        // Entries are interleaved: the item with id 6 goes to the user list after two others,
        // which gives six user defaults and six type 1 others.
        defaultUserChannels.add(new ChannelItem(17, "超市", 3, 1, 1));
        defaultUserChannels.add(new ChannelItem(4, "百货", 4, 1, 1));
        defaultUserChannels.add(new ChannelItem(11, "商业地产", 5, 1, 1));
        defaultUserChannels.add(new ChannelItem(5, "电商", 6, 1, 1));
        defaultUserChannels.add(new ChannelItem(10, "购物中心", 7, 1, 1));
        defaultOtherChannels.add(new ChannelItem(12, "便利店", 8, 0, 1));
        defaultOtherChannels.add(new ChannelItem(9, "家电数码", 9, 0, 1));
        defaultUserChannels.add(new ChannelItem(6, "服饰美妆", 10, 1, 1));
        defaultOtherChannels.add(new ChannelItem(13, "餐饮娱乐", 11, 0, 1));
        defaultOtherChannels.add(new ChannelItem(20, "专业店", 12, 0, 1));
        defaultOtherChannels.add(new ChannelItem(23, "新制造", 13, 0, 1));
        defaultOtherChannels.add(new ChannelItem(24, "零售科技", 14, 0, 1));
    }

    static {
        defaultOtherChannels2.add(new ChannelItem(60, "张明", 1, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(34, "李华", 2, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(33, "刘晓东", 3, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(61, "陈立新", 4, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(50, "吴春雨", 5, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(62, "竹林散人", 6, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(63, "黄丽", 7, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(64, "何志强", 8, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(65, "林静", 9, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(35, "高峰", 10, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(66, "杜文涛", 11, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(42, "阿乐", 12, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(67, "程三青", 13, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(68, "南山客", 14, 0, 2));
        defaultOtherChannels2.add(new ChannelItem(31, "青石道人", 15, 0, 2));
    }

    static {
        allChannels = new ArrayList<>();
        userChannels = new ArrayList<>();
        otherChannels = new ArrayList<>();
        otherChannels2 = new ArrayList<>();

        allChannels.add(new ChannelItem(17, "超市", 3, 1, 1));
        allChannels.add(new ChannelItem(4, "百货", 4, 1, 1));
        allChannels.add(new ChannelItem(11, "商业地产", 5, 1, 1));
        allChannels.add(new ChannelItem(5, "电商", 6, 1, 1));
        allChannels.add(new ChannelItem(10, "购物中心", 7, 1, 1));
        allChannels.add(new ChannelItem(12, "便利店", 8, 0, 1));
        allChannels.add(new ChannelItem(9, "家电数码", 9, 0, 1));
        allChannels.add(new ChannelItem(6, "服饰美妆", 10, 1, 1));
        allChannels.add(new ChannelItem(13, "餐饮娱乐", 11, 0, 1));
        allChannels.add(new ChannelItem(20, "专业店", 12, 0, 1));
        allChannels.add(new ChannelItem(23, "新制造", 13, 0, 1));
        allChannels.add(new ChannelItem(24, "零售科技", 14, 0, 1));

        allChannels.add(new ChannelItem(60, "张明", 1, 0, 2));
        allChannels.add(new ChannelItem(34, "李华", 2, 0, 2));
        allChannels.add(new ChannelItem(33, "刘晓东", 3, 0, 2));
        allChannels.add(new ChannelItem(61, "陈立新", 4, 0, 2));
        allChannels.add(new ChannelItem(50, "吴春雨", 5, 0, 2));
        allChannels.add(new ChannelItem(62, "竹林散人", 6, 0, 2));
        allChannels.add(new ChannelItem(63, "黄丽", 7, 0, 2));
        allChannels.add(new ChannelItem(64, "何志强", 8, 0, 2));
        allChannels.add(new ChannelItem(65, "林静", 9, 0, 2));
        allChannels.add(new ChannelItem(35, "高峰", 10, 0, 2));
        allChannels.add(new ChannelItem(66, "杜文涛", 11, 0, 2));
        allChannels.add(new ChannelItem(42, "阿乐", 12, 0, 2));
        allChannels.add(new ChannelItem(67, "程三青", 13, 0, 2));
        allChannels.add(new ChannelItem(68, "南山客", 14, 0, 2));
        allChannels.add(new ChannelItem(31, "青石道人", 15, 0, 2));

    }

    private ChannelStore channelDao;
    /**
     * 判断数据库中是否存在用户数据
     */
    private boolean userExist = false;

    /**
     * channelDao is an instance field, so it is null here and the store is always built. The
     * helper is used only for its context.
     */
    private ChannelManage(ChannelDbHelper dbHelper) throws SQLException {
        if (channelDao == null) {
            channelDao = new ChannelStore(dbHelper.getContext());
        }
        return;
    }

    /**
     * 初始数据
     */
    private void initDefaultChannel() {
        // Clearing first keeps reseeding from duplicating rows. Each save restarts orderId at 0,
        // so the user, type 1 and type 2 groups each number from 0. Example: the user defaults
        // built with orders 3 to 10 are stored as 0 to 5 in list order.
        Log.d("deleteAll", "deleteAll");
        deleteAllChannel();
        saveUserChannel(defaultUserChannels);
        saveOtherChannel(defaultOtherChannels);
        saveOtherChannel(defaultOtherChannels2);
    }

    /**
     * Returns the first instance created; later calls ignore the helper they pass.
     */
    public static ChannelManage getManage(ChannelDbHelper dbHelper) throws SQLException {
        if (channelManage == null) {
            channelManage = new ChannelManage(dbHelper);
        }
        return channelManage;
    }

    /**
     * 清除所有栏目
     */
    public void deleteAllChannel() {
        channelDao.clearChannels();
    }

    /**
     * 获取其他的栏目
     */
    public List<ChannelItem> getOtherChannel() {
        // Each string column is converted with Integer.valueOf, which throws NumberFormatException
        // on a missing or non-numeric value.
        List<Map<String, String>> channelRows = channelDao.queryChannels("selected= ? and type= ? ", new String[]{"0", "1"});
        List<ChannelItem> channelList = new ArrayList<>();
        if ((channelRows != null) && (!channelRows.isEmpty())) {
            int j = channelRows.size();
            for (int i = 0; i < j; i++) {
                ChannelItem channelItem = new ChannelItem();
                channelItem.setId(Integer.valueOf(channelRows.get(i).get("id")));
                channelItem.setName(channelRows.get(i).get("name"));
                channelItem.setOrderId(Integer.valueOf(channelRows.get(i).get("orderId")));
                channelItem.setSelected(Integer.valueOf(channelRows.get(i).get("selected")));
                channelItem.setType(Integer.valueOf(channelRows.get(i).get("type")));
                channelList.add(channelItem);
            }
            return channelList;
        }
        // userExist is set only by getUserChannel and never reset. Once it is set, an empty result
        // stays empty; before that, the shared static defaults list itself is returned.
        if (userExist) {
            return channelList;
        }
        return defaultOtherChannels;
    }

    /**
     * 获取其他的栏目
     */
    public List<ChannelItem> getOtherChannel2() {
        // Same steps as getOtherChannel, but for type 2 rows, with defaultOtherChannels2 as the
        // fallback.
        List<Map<String, String>> channelRows = channelDao.queryChannels("selected= ? and type= ? ", new String[]{"0", "2"});
        List<ChannelItem> channelList = new ArrayList<>();
        if ((channelRows != null) && (!channelRows.isEmpty())) {
            int j = channelRows.size();
            for (int i = 0; i < j; i++) {
                ChannelItem channelItem = new ChannelItem();
                channelItem.setId(Integer.valueOf(channelRows.get(i).get("id")));
                channelItem.setName(channelRows.get(i).get("name"));
                channelItem.setOrderId(Integer.valueOf(channelRows.get(i).get("orderId")));
                channelItem.setSelected(Integer.valueOf(channelRows.get(i).get("selected")));
                channelItem.setType(Integer.valueOf(channelRows.get(i).get("type")));
                channelList.add(channelItem);
            }
            return channelList;
        }
        if (userExist) {
            return channelList;
        }
        return defaultOtherChannels2;
    }

    /**
     * 获取用户栏目
     */
    public List<ChannelItem> getUserChannel() {
        // Filters only on selected 1, so user rows of either type are returned.
        List<Map<String, String>> channelRows = channelDao.queryChannels("selected= ?", new String[]{"1"});
        if ((channelRows != null) && (!channelRows.isEmpty())) {
            userExist = true;
            int j = channelRows.size();
            List<ChannelItem> channelList = new ArrayList<>();
            for (int i = 0; i < j; i++) {
                ChannelItem channelItem = new ChannelItem();
                channelItem.setId(Integer.valueOf(channelRows.get(i).get("id")));
                channelItem.setName(channelRows.get(i).get("name"));
                channelItem.setOrderId(Integer.valueOf(channelRows.get(i).get("orderId")));
                channelItem.setSelected(Integer.valueOf(channelRows.get(i).get("selected")));
                channelItem.setType(Integer.valueOf(channelRows.get(i).get("type")));
                channelList.add(channelItem);
            }
            return channelList;
        }
        // No selected rows means the table is wiped and reseeded. The static list just saved is
        // returned, now carrying orders 0 upward.
        initDefaultChannel();
        return defaultUserChannels;
    }

    /**
     * 保存其他栏目数据
     */
    public void saveOtherChannel(List<ChannelItem> otherList) {
        // Changes each passed item before inserting it: orderId becomes its index and selected
        // becomes 0. Example: a three-item list is stored with orders 0, 1 and 2.
        for (int i = 0; i < otherList.size(); i++) {
            ChannelItem channelItem = otherList.get(i);
            channelItem.setOrderId(i);
            channelItem.setSelected(0);
            channelDao.insertChannel(channelItem);
        }
    }

    /**
     * 保存用户频道到数据库
     */
    public void saveUserChannel(List<ChannelItem> userList) {
        // Like saveOtherChannel but sets selected to 1, so these are the rows getUserChannel
        // finds.
        for (int i = 0; i < userList.size(); i++) {
            ChannelItem channelItem = userList.get(i);
            channelItem.setOrderId(i);
            channelItem.setSelected(1);
            channelDao.insertChannel(channelItem);
        }
    }
}

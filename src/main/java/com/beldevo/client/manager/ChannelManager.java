/*
 * Keeps the user's ordered list of shown channels as one JSON array string under a single key in a
 * private preferences file, behind a lazily created singleton. The constructor runs on the first
 * getInstance call. With nothing stored it writes the six defaults; otherwise it adds 東来商业 if that
 * title is missing, and puts 首页 in the first slot if that title is missing. loadChannels and
 * saveChannels then read and replace that whole string.
 */
package com.beldevo.client.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldevo.client.LinkApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道管理类
 */
public class ChannelManager {

    /**
     * Opened in the constructor through LinkApplication.getApp(), so the application must be
     * available before the first getInstance call.
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * The only key in the file; its value is a JSON array of channels, absent until the
     * constructor first stores the defaults.
     */
    private static final String SHOW_CHANNEL_KEY = "show_channel_json";



    public static ChannelManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is first initialized, which the JVM does once under its
         * class-init lock, so concurrent first calls share one instance.
         */
        private static ChannelManager instance = new ChannelManager();

        private InstanceHolder() {
        }

        public static ChannelManager getInstance() {
            return instance;
        }
    }

    /**
     * 初始化频道列表
     */
    private void initChannels() {
        //加载默认
        saveDefaultChannels();
    }

    /**
     * 存储默认的频道列表
     */
    private void saveDefaultChannels() {
        // Same six entries, in the same order, as getDefaultChannels; the two lists are built
        // separately, so editing one does not change the other.
        List<Channel> channels = new ArrayList<>();
        channels.add(new Channel(0,"首页"));
        channels.add(new Channel(1, "报告"));
        channels.add(new Channel(2, "专题"));
        channels.add(new Channel(3, "活动"));
        channels.add(new Channel(4, "视频"));
        channels.add(new Channel(8, "东来商业"));

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHOW_CHANNEL_KEY, gson.toJson(channels));
        editor.commit();
    }

    public List<Channel> getDefaultChannels() {
        List<Channel> channels = new ArrayList<>();
        channels.add(new Channel(0,"首页"));
        channels.add(new Channel(1, "报告"));
        channels.add(new Channel(2, "专题"));
        channels.add(new Channel(3, "活动"));
        channels.add(new Channel(4, "视频"));
        channels.add(new Channel(8, "东来商业"));
        return channels;

    }



    /**
     * 加载已经显示的频道
     */
    public List<Channel> loadChannels() {
        String showChannel = prefs.getString(SHOW_CHANNEL_KEY, null);
        Log.i("info2","showChannel="+showChannel);
        // Returns null, not an empty list, when the key is absent, so callers must check before
        // iterating.
        if (showChannel == null) {
            return null;
        }
        // channels stored with the keys "a" and "b" are read field by field
        if (showChannel.contains("a") && showChannel.contains("b")) {
            // The test looks for the two letters anywhere in the text. Gson's own keys, id and
            // title, contain neither, so lists written by saveChannels with the default titles
            // take the Gson branch below.
            List<Channel> channels = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(showChannel);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    channels.add(new Channel(jsonObject.getInt("a"), jsonObject.getString("b")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return channels;
        }
        // The TypeToken keeps the List<Channel> element type that erasure would drop, so Gson
        // builds Channel objects rather than maps.
        return gson.fromJson(showChannel, new TypeToken<List<Channel>>(){}.getType());
    }


    /**
     * 存储已经显示的频道
     */
    public void saveChannels(List<Channel> showChannels) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHOW_CHANNEL_KEY, gson.toJson(showChannels));
        editor.commit();
    }



    private ChannelManager() {
        prefs = LinkApplication.getApp().getSharedPreferences("beldevo_channel", Context.MODE_PRIVATE);
        gson = new Gson();
        String showChannel = prefs.getString(SHOW_CHANNEL_KEY, null);
        if (showChannel == null) {
            //初始化频道
            initChannels();
        } else {
            // Inserts at index 5, or at the end of a list with fewer than five entries. With the
            // six defaults, 东来商业 lands sixth, after 视频.
            if (!showChannel.contains("东来商业")) {
                List<Channel> channelsShow = loadChannels();
                channelsShow.add(Math.min(5, channelsShow.size()), new Channel(8,"东来商业"));
                saveChannels(channelsShow);
            }
            // loadChannels rereads the preferences, so this step starts from the list the block
            // above saved, not from the older showChannel text.
            if (!showChannel.contains("首页")){
                List<Channel> channelsHome = loadChannels();
                // Replaces the first entry instead of prepending: [报告, 专题] becomes [首页, 专题]; on an
                // empty list remove(0) throws IndexOutOfBoundsException.
                channelsHome.remove(0);
                channelsHome.add(0,new Channel(0,"首页"));
                saveChannels(channelsHome);
            }
        }
    }

    public static class Channel implements Serializable {
        private int id;
        private String title;


        public Channel() {
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Channel{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    '}';
        }

        public Channel(int id, String title) {
            this.id = id;
            this.title = title;

        }
    }
}

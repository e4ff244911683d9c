package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.AppGlobals;
import app.event.IdNamePair;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the user's channels. A tap on one of "my" channels moves it back to the other channels of
 * its type; a tap on another channel adds it to "my" channels. On leaving after a change, the
 * choice is stored in ChannelManage, the type 1 channels also in ChannelManager as article
 * channels 1000 + id (as GuideSettingActivity stores them), event 10006 is posted and the comma
 * list of the user's channel ids is returned as "ids".
 */
public class ChannelActivity2 extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.user_channels)
    private FlowLayout userLayout;

    @ViewInject(R.id.other_channels)
    private FlowLayout otherLayout;

    @ViewInject(R.id.other_channels2)
    private FlowLayout otherLayout2;

    /**
     * Together the three lists hold each channel once; onClick moves an item between them and
     * never copies it.
     */
    private List<ChannelItem> userChannels;
    private List<ChannelItem> otherChannels;
    private List<ChannelItem> otherChannels2;

    /**
     * Set by every tap, even when a second tap undoes the first, so finish then still saves and
     * posts.
     */
    private boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_activity2);
        ViewUtils.inject(this);

        // Copies, because ChannelManage may hand out its static default lists.
        ChannelManage manage = ChannelManage.getManage(LinkApplication.getApp().getSQLHelper());
        userChannels = new ArrayList<>(manage.getUserChannel());
        otherChannels = new ArrayList<>(manage.getOtherChannel());
        otherChannels2 = new ArrayList<>(manage.getOtherChannel2());
        showChannels();
    }

    @OnClick(R.id.top_back)
    public void back(View v) {
        finishWithAnim();
    }

    @Override
    public void onClick(View v) {
        ChannelItem item = (ChannelItem) v.getTag();
        // remove returning true means the tapped item was one of "my" channels, and that decides
        // the direction of the move.
        if (userChannels.remove(item)) {
            // Type 2 goes back to the second group; every other type goes to the first.
            if (item.getType() == 2) {
                otherChannels2.add(item);
            } else {
                otherChannels.add(item);
            }
        } else {
            // The item sits in only one of the other lists, so removing it from both saves
            // tracking which.
            otherChannels.remove(item);
            otherChannels2.remove(item);
            userChannels.add(item);
        }
        changed = true;
        // All three layouts are rebuilt from the lists on every tap.
        showChannels();
    }

    private void showChannels() {
        userLayout.removeAllViews();
        otherLayout.removeAllViews();
        otherLayout2.removeAllViews();
        for (ChannelItem item : userChannels) {
            addChannelView(userLayout, item, true);
        }
        for (ChannelItem item : otherChannels) {
            addChannelView(otherLayout, item, false);
        }
        for (ChannelItem item : otherChannels2) {
            addChannelView(otherLayout2, item, false);
        }
    }

    private void addChannelView(FlowLayout layout, ChannelItem item, boolean selected) {
        // Inflating with a null parent drops the root's layout params, so the margins are set by
        // hand below.
        TextView channelView = (TextView) getLayoutInflater().inflate(R.layout.guide_item, null);
        channelView.setText(item.getName());
        channelView.setTag(item);
        channelView.setSelected(selected);
        channelView.setOnClickListener(this);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        layoutParams.bottomMargin = 40;
        layoutParams.rightMargin = 60;
        layout.addView(channelView, layoutParams);
    }

    /**
     * Every way out (back key, back button) passes here, so the result is set before closing.
     */
    @Override
    public void finish() {
        // Clearing changed after saving keeps a second finish call from saving and posting again.
        if (changed) {
            saveChannels();
            StringBuilder ids = new StringBuilder();
            for (ChannelItem item : userChannels) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(item.getId());
            }
            // Channels 3, 7 and 12 give "3,7,12". Without a change the result is left unset.
            setResult(RESULT_OK, new Intent().putExtra("ids", ids.toString()));
            EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CHANNELS_CHANGED));
            changed = false;
        }
        super.finish();
    }

    private void saveChannels() {
        ChannelManage manage = ChannelManage.getManage(LinkApplication.getApp().getSQLHelper());
        // The whole table is rewritten: everything is deleted, then all three lists are saved, so
        // no row from before the edit remains.
        manage.deleteAllChannel();
        manage.saveUserChannel(userChannels);
        manage.saveOtherChannel(otherChannels);
        // Both other groups are written through saveOtherChannel.
        manage.saveOtherChannel(otherChannels2);

        // The fixed channels (ids below 1000) stay; the article channels follow the user's choice.
        List<ChannelManager.Channel> channels = new ArrayList<>();
        List<ChannelManager.Channel> shown = ChannelManager.getInstance().loadChannels();
        if (shown != null) {
            for (ChannelManager.Channel channel : shown) {
                // Ids below 1000 are the fixed channels; everything from 1000 up is rebuilt from
                // the choice below.
                if (channel.getId() < 1000) {
                    channels.add(channel);
                }
            }
        }
        for (ChannelItem item : userChannels) {
            if (item.getType() == 1) {
                // A type 1 channel with id 5 is stored as article channel 1005.
                channels.add(new ChannelManager.Channel(1000 + item.getId(), item.getName()));
            }
        }
        ChannelManager.getInstance().saveChannels(channels);
    }
}

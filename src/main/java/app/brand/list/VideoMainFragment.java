/*
 * Hosts a tab strip and a pager with one VideoListFragment per channel, starting from a fixed
 * channel list. When a list fragment posts the server's channel list on the EventBus, onMessage
 * builds a new list with the id -1 channel first, compares it with the current one, and on any
 * difference drops the old pages and rebuilds the tabs through initTabs. Tab taps and swipes both
 * update selectedIndex.
 */
package app.brand.list;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.event.IdNamePair;
import app.util.DensityUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.manager.ChannelManager.Channel;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMainFragment extends BaseFragment {

    @ViewInject(R.id.tab_indicator)
    private ScrollIndicatorView tabIndicator;
    @ViewInject(R.id.content_viewPager)
    private ViewPager viewPager;
    /**
     * Default channels shown until the server's list arrives; the id -1 entry is always first and
     * is kept when the list is replaced.
     */
    private List<Channel> channels = Arrays.asList(
            new Channel(-1, "推荐"),
            new Channel(1, "行业热点"),
            new Channel(2, "高管金句"),
            new Channel(3, "门店巡访"),
            new Channel(4, "走进胖东来"),
            new Channel(5, "张老师谈零售"),
            new Channel(6, "阿秀姐探日本")
    );

    /**
     * Position of the current page, kept in step by both tab selection and pager swipes.
     */
    private int selectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.link_video_main, null);
        ViewUtils.inject(this, rootView);
        // Registered with each new view and unregistered in onDestroyView; the isRegistered check
        // there avoids an error if registration never happened.
        EventBus.getDefault().register(this);

        initTabs();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void initTabs() {
        viewPager.setOffscreenPageLimit(0);

        // 颜色渐变，文字缩放
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(0xFF03A1AC, 0xFF2E2E2E)
                .setSize(17.6f, 16));

        // 设置适配器
        IndicatorViewPager tabAdapter = new IndicatorViewPager(tabIndicator, viewPager);
        // Each call builds a new adapter from the current channels, which is how onMessage applies
        // a changed list.
        tabAdapter.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), channels));
        tabAdapter.setCurrentItem(0, false);

        // 点击tab时切换页面
        tabIndicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // SViewPager may have swiping turned off, and then the page switch is not animated
                // either.
                if (viewPager instanceof SViewPager)
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isCanScroll());
                else
                    viewPager.setCurrentItem(select, true);

                selectedIndex = select;
            }
        });

        // 页面切换时记录当前位置
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                selectedIndex = pos;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    /**
     * Each page is a fresh VideoListFragment for the channel at that position, and each tab is a
     * text label sized to its title.
     */
    public class ChannelPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private List<Channel> channels;

        public ChannelPagerAdapter(FragmentManager fragmentManager, List<Channel> channels) {
            super(fragmentManager);
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return VideoListFragment.newInstance(channels.get(position));
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The tab layout's root is used directly as a TextView, so it must be one.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(channels.get(position).getTitle());
            // Width is the text width plus 10% and 8dp; for example, a 100 px title gives 110 px
            // plus 8dp in pixels.
            textView.setWidth((int)(measureTextWidth(textView) * 1.1f) + DensityUtil.dp2px(getActivity().getApplicationContext(), 8));

            return convertView;
        }

        private int measureTextWidth(TextView tv) {
            if (tv == null) return 0;
            Rect r = new Rect();
            String text = tv.getText().toString();
            tv.getPaint().getTextBounds(text, 0, text.length(), r);

            // left plus width is the right edge of the text bounds, so any offset before the first
            // glyph is counted.
            return r.left + r.width();
        }
    }

    // 搜索
    @OnClick(R.id.search)
    public void onSearchClick(View v) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        // Other event ids on the same bus are ignored.
        if (event.getId() == AppGlobals.EventIds.VIDEO_CHANNELS_LOADED) {
            try {
                boolean isDataChanged = false;

                List<Channel> newChannels = new ArrayList<>();
                // The id -1 channel is added by the client and is not part of the server's list.
                newChannels.add(new Channel(-1, "推荐"));
                JSONArray jsonArray = new JSONArray(event.getName());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // A missing cid reads as 0 and a missing name as an empty string, rather than
                    // throwing.
                    int channelId = obj.optInt("cid");
                    String channelTitle = obj.optString("name");
                    newChannels.add(new Channel(channelId, channelTitle));

                    // Entry i of the server's list lines up with channels[i + 1], because slot 0
                    // holds the id -1 channel.
                    if (i + 1 >= channels.size()) {
                        isDataChanged = true;
                        continue;
                    }
                    Channel oldChannel = channels.get(i + 1);
                    if (oldChannel.getId() != channelId || !oldChannel.getTitle().equals(channelTitle))
                        isDataChanged = true;
                }
                // Catches a shorter server list. For example, 5 entries give 6 channels against
                // the 7 defaults, so the tabs are rebuilt; 6 matching entries give 7 and nothing
                // changes.
                if (newChannels.size() != channels.size())
                    isDataChanged = true;

                if (isDataChanged) {
                    channels = newChannels;
                    // Pages are looked up by position, so the old channels' pages are dropped first.
                    FragmentManager fm = getChildFragmentManager();
                    List<Fragment> oldPages = fm.getFragments();
                    if (!oldPages.isEmpty()) {
                        FragmentTransaction ft = fm.beginTransaction();
                        for (Fragment page : oldPages) {
                            if (page != null) ft.remove(page);
                        }
                        // Committed now so the pages are gone before initTabs attaches the new
                        // adapter. The fragment that posted the event is among them; once
                        // recreated, it loads and posts again, but the list then matches and no
                        // rebuild follows.
                        ft.commitNowAllowingStateLoss();
                    }
                    initTabs();
                }

            } catch (Exception e) {
                // A malformed list is only logged, and the current tabs stay as they are.
                e.printStackTrace();
            }
        }
    }
}

/*
 * Builds a tabbed channel browser. It loads the channel list from the channel manager, keeps only
 * the channels whose id is 0, and gives each kept channel a tab and a pager page that holds a
 * recommendation child fragment. Tab taps and page swipes both go through listeners that record
 * the current index. The fragment is on the event bus from view creation until view destruction,
 * and it rebuilds the tabs when a channels-changed event arrives. Two header buttons open channel
 * management and search.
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
import androidx.viewpager.widget.ViewPager;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.event.IdNamePair;
import app.util.DensityUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.ChannelActivity2;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.revision2020.fragment.RecommendChildFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelFragment2 extends BaseFragment {
    @ViewInject(R.id.tab_indicator)
    private ScrollIndicatorView tabIndicator;
    @ViewInject(R.id.content_viewPager)
    private ViewPager viewPager;

    /**
     * Channels shown as tabs. After initTabs this is never null and holds only the id-0 channels,
     * and this same list object is handed to the tab adapter.
     */
    private List<ChannelManager.Channel> channels;
    /**
     * Index of the current tab, written by both the tab listener and the page listener.
     */
    private int selectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.link_recommend_main, null);

        // Injection must run before initTabs, because initTabs uses the injected indicator and
        // pager. onDestroyView undoes the bus registration.
        ViewUtils.inject(this, contentView);
        EventBus.getDefault().register(this);
        initTabs();
        return contentView;
    }

    /**
     * Runs on view creation and again on every channels-changed event, and each run builds a new
     * adapter and attaches new listeners.
     */
    private void initTabs(){
        channels = ChannelManager.getInstance().loadChannels();
        // Only channels with id 0 are collected. For example, ids [0, 5, 0] give two tabs.
        List<ChannelManager.Channel> copies = new ArrayList<>();
        if(channels != null) {
            for (ChannelManager.Channel channel: channels) {
                if(channel.getId() == 0){
                    copies.add(channel);
                }
            }
        }
        // Runs even when loadChannels returned null; an empty list stands in for it then.
        if (channels == null) {
            channels = new ArrayList<>();
        }
        // The kept channels are written back into the loaded list object that the adapter below
        // reads. If nothing was kept, the pager has zero pages.
        channels.clear();
        channels.addAll(copies);
        // Keeps up to three pages on each side of the current one alive, so switching to a nearby
        // tab does not recreate its fragment.
        viewPager.setOffscreenPageLimit(3);
        // The selected tab text uses the first colour at size 17.6 and unselected tabs use the
        // second at 16, and the library blends between them during a swipe.
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF03A1AC, 0xFF2E2E2E).setSize(17.6f, 16f));
        final IndicatorViewPager adapter = new IndicatorViewPager(tabIndicator, viewPager);
        adapter.setAdapter(new ChannelTabAdapter(getChildFragmentManager(), channels));
        // Always starts on the first tab, with no animation.
        adapter.setCurrentItem(0, false);
        tabIndicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // On an SViewPager the page change animates only if swiping is allowed; a plain
                // ViewPager always animates.
                if (viewPager instanceof SViewPager) {
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isCanScroll());
                } else {
                    viewPager.setCurrentItem(select, true);
                }
                selectedIndex = select;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pager adapter that gives one page and one tab for each channel in the list it is given,
     * matched by position.
     */
    public class ChannelTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
        private List<ChannelManager.Channel> channels;

        public ChannelTabAdapter(FragmentManager fragmentManager, List<ChannelManager.Channel> channels) {
            super(fragmentManager);
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A fresh child fragment for the channel at this position is built whenever the pager
            // asks for the page.
            return RecommendChildFragment.newInstance(channels.get(position));
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when the indicator passes one back, and only new ones are
            // inflated. The layout's root view is cast to a TextView.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }

            TextView mTextView = (TextView)convertView;
            mTextView.setText(channels.get(position).getTitle());
            // Width is the measured text width grown by 10 percent plus 8 dp. A title measuring
            // 100 px gives 110 px plus 8 dp converted to pixels.
            mTextView.setWidth(((int)((float)measureTextWidth(mTextView) * 1.1f)) + DensityUtil.dip2px(getActivity().getApplicationContext(), 8));
            return convertView;
        }

        private int measureTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            } else {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                // Left plus width is the right edge of the drawn glyphs, so any leading offset is
                // counted as well.
                return bounds.left + bounds.width();
            }
        }
    }

    /**
     * Delivered on the main thread, so initTabs can touch views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        switch (event.getId()) {
            case AppGlobals.EventIds.CHANNELS_CHANGED:
                initTabs();
                break;
            default:
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if still registered, which avoids the bus error on a repeated
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick(R.id.channel_manage)
    public void onChannelManageClick(View view){
        startActivity(new Intent(getActivity(), ChannelActivity2.class));
    }

    @OnClick(R.id.link_search_iv)
    public void onSearchClick(View view){
        // Opens search with the type extra set to 0, the same value the moments screen passes.
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
    }
}

/*
 * Hosts a row of channel tabs above a ViewPager, with one ActivityListFragment page for each entry
 * in the fixed channels list. IndicatorViewPager links the indicator and the pager, and currentTab
 * follows the shown page through both indicator selections and swipes. Child lists call
 * setIndicatorAlpha as they scroll and selectTab when their header is tapped, so the tab bar fades
 * in as a list scrolls. The search bar opens SearchActivity.
 */
package app.brand.list;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.manager.ChannelManager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.Arrays;
import java.util.List;

import app.base.BaseFragment;
import app.util.DensityUtil;

public class MainTabFragment extends BaseFragment {
    @ViewInject(R.id.tab_indicator)
    private ScrollIndicatorView tabIndicator;
    @ViewInject(R.id.content_viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.tab_indicator_layout)
    private View indicatorLayout;
    /**
     * Created in initTabs; selectTab uses it, so selectTab must not be called before onCreateView.
     */
    private com.shizhefei.view.indicator.IndicatorViewPager tabHelper;
    private int currentTab = 0;
    /**
     * The list order sets the tab positions. The first channel has id -1 and an empty title, which
     * ActivityListFragment treats as no type filter.
     */
    private List<ChannelManager.Channel> channels = Arrays.asList(
            new ChannelManager.Channel(-1, ""),
            new ChannelManager.Channel(0, "线下会议"),
            new ChannelManager.Channel(1, "公开课"),
            new ChannelManager.Channel(2, "企业内训"),
            new ChannelManager.Channel(3, "走进企业"),
            new ChannelManager.Channel(4, "海外考察"));

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View _layout = inflater.inflate(R.layout.link_activity_main, null);
        ViewUtils.inject(this, _layout);
        initTabs();
        return _layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initTabs() {
        // The tab bar starts fully transparent and becomes visible only as child lists report
        // scrolling.
        indicatorLayout.setAlpha(0);
        viewPager.setOffscreenPageLimit(0);
        // Tab text colour and size move between the two given values as the selection changes.
        tabIndicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(0xFF03A1AC, 0xFF2E2E2E).setSize(17.6f, 16));
        tabHelper = new com.shizhefei.view.indicator.IndicatorViewPager(tabIndicator, viewPager);
        // Uses the child fragment manager, so the list pages belong to this fragment and reach it
        // through getParentFragment.
        tabHelper.setAdapter(new TabPagerAdapter(getChildFragmentManager(), channels));
        tabHelper.setCurrentItem(0, false);
        tabIndicator.setOnItemSelectListener(new com.shizhefei.view.indicator.Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int pre) {
                Log.i("info2", "onItemSelected=" + select);
                // Selecting position 0 through the indicator leaves the pager and currentTab
                // unchanged here.
                if (select == 0) {
                    return;
                }
                // An SViewPager animates only when its scrolling is enabled; a plain ViewPager
                // always animates.
                if (viewPager instanceof SViewPager) {
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isCanScroll());
                } else
                    viewPager.setCurrentItem(select, true);
                currentTab = select;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentTab as well, so it follows the pager however the page
                // changed.
                currentTab = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class TabPagerAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private List<ChannelManager.Channel> channels;

        public TabPagerAdapter(FragmentManager fm, List<ChannelManager.Channel> channels) {
            super(fm);
            this.channels = channels;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns a new fragment on each call, filtered by the channel at the same position.
            return ActivityListFragment.newInstance(channels.get(position));
        }

        @Override
        public View getViewForTab(int i, View view, ViewGroup container) {
            View _view = view;
            if (_view == null) {
                // Reuses the recycled tab view when one is given; the root of tab_top must be a
                // TextView for the cast below.
                _view = getActivity().getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView text = (TextView) _view;
            text.setText(channels.get(i).getTitle());
            // The width is the text width plus 10% plus dp2px(8). For example, a title measured at
            // 100 px becomes 110 px plus that amount, while the empty first title gets only the
            // added amount.
            text.setWidth((int) (measureTextWidth(text) * 1.1f) + DensityUtil.dp2px(getActivity().getApplicationContext(), 8));
            return _view;
        }

        private int measureTextWidth(TextView view) {

            if (view == null)
                return 0;
            Rect bounds = new Rect();
            String text = view.getText().toString();
            Paint paint = view.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left + width is the right edge of the glyph bounds, so any left bearing is included;
            // an empty string gives empty bounds and 0.
            return bounds.left + bounds.width();

        }

        @Override
        public int getCount() {
            return channels.size();
        }

    }

    @OnClick(R.id.title_search_bar)
    public void onSearchClick(View v) {
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
    }

    /**
     * Called by child lists with scrollOffset / 150, so the bar is hidden while a list is at its
     * top.
     */
    public void setIndicatorAlpha(float alpha) {
        indicatorLayout.setAlpha(alpha);
    }

    public static ViewPager getViewPager(MainTabFragment f) {
        return f.viewPager;
    }

    public static int getCurrentTab(MainTabFragment f) {
        return f.currentTab;
    }

    public static int setCurrentTab(MainTabFragment f, int tab) {
        return f.currentTab = tab;
    }

    /**
     * Moves the indicator and the pager with animation; used when a list's header item is tapped.
     */
    public void selectTab(int index) {
        tabHelper.setCurrentItem(index, true);
    }

}

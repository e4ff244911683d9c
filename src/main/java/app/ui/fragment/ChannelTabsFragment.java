/*
 * Builds a tabbed news screen from the user's saved channels. loadChannels reads the channel list
 * from ChannelManage, fills the parallel titles and channelIds arrays, and attaches a
 * ChannelPagerAdapter that creates one page fragment per channel and records it in the fragments
 * map by channel id. The indicator's select listener uses that map to reload a page when its tab
 * is tapped while already selected, and it shares selectedPosition with the page-change listener.
 * loadChannels runs from onActivityCreated, again when the channel editor returns under request
 * code 520 (followed by syncTags with the returned ids), and once on unhiding while
 * AppGlobals.initialized is set. List item taps open a detail activity chosen by the article's
 * ctype.
 */
package app.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.util.ClickUtils;
import app.util.DensityUtil;

import com.daimajia.androidanimations.library.YoYo;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import com.daimajia.androidanimations.library.Techniques;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.ChannelActivity2;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.entity.TopNews;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelTabsFragment extends BaseFragment {

    @ViewInject(R.id.moretab_indicator)
    private ScrollIndicatorView indicatorView;
    @ViewInject(R.id.moretab_viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.process_layout)
    private View loadingLayout;

    /**
     * Parallel arrays: index i of titles and of channelIds describe the same tab. loadChannels
     * assigns new arrays on every call, and both are empty when the user has no channels.
     */
    public String[] titles;
    public Integer[] channelIds;
    private int currentTab = 1;

    /**
     * Index of the last selected tab, written by both listeners in loadChannels and compared with
     * a new selection to detect a second tap on the same tab.
     */
    private int selectedPosition = 0;
    private IndicatorViewPager tabAdapter;

    private HttpHandler<?> requestHandler;

    /**
     * Page fragment per channel id, filled as the adapter creates pages. A page created later for
     * the same id replaces the earlier entry, and the map is never cleared between loads.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    public class ChannelPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] titles = new String[0];
        private Integer[] channelIds = new Integer[0];
        private LayoutInflater inflater ;

        /**
         * Keeps references to the arrays passed in. loadChannels assigns fresh arrays instead of
         * editing them, so each adapter keeps the channel set of the load that created it.
         */
        public ChannelPagerAdapter(FragmentManager fm, String[] titles, Integer[] channelIds) {
            super(fm);
            this.inflater = LayoutInflater.from(getActivity());
            this.titles = titles;
            this.channelIds = channelIds;
        }

        // number of tabs
        @Override
        public int getCount() {
            return titles.length;
        }

        // page fragment for a tab, chosen by channel id
        @Override
        public Fragment getFragmentForPage(int position) {
            // An id below 1 matches no branch, so null is stored in the map and returned for that
            // page.
            Fragment channelFragment = null;
            // Ids 1 and 2 have dedicated fragments, and any id of 3 or more gets a
            // NewsListFragment keyed by the id as decimal text, for example id 7 gives "7". Each
            // reload call is made right after construction, before the fragment is attached.
            if (channelIds[position] == 1) {
                channelFragment = new TopNewsFragment();
                ((TopNewsFragment)channelFragment).reload("1");
            } else if (channelIds[position] == 2) {
                channelFragment = new SpecialColumnFragment();
                ((SpecialColumnFragment)channelFragment).reloadWithKeyword("2");
            } else if (channelIds[position] >= 3) {
                channelFragment = new NewsListFragment();
                ((NewsListFragment)channelFragment).reloadForType("" + channelIds[position]);
            }
            // Keyed by channel id rather than position, so the re-tap handler in loadChannels can
            // find the instance through channelIds[select].
            fragments.put(channelIds[position], channelFragment);
            return channelFragment;
        }

        /**
         * Returns the rendered pixel extent of the view's current text from Paint.getTextBounds,
         * or 0 for a null view.
         */
        private int measureTabWidth(TextView text) {
            if (text == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String str = text.getText().toString();
            text.getPaint().getTextBounds(str, 0, str.length(), bounds);
            // left plus width equals bounds.right, which is the extent measured from the text
            // origin.
            return bounds.left + bounds.width();
        }

        // tab title view
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as it is; only a missing one is inflated from tab_top.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            // setText has to run first because measureTabWidth reads the view's current text. A
            // title that measures 100 px becomes 110 px, plus 8 dp converted by DensityUtil.dip2px
            // as padding.
            textView.setWidth((int) (measureTabWidth(textView) * 1.1F) + DensityUtil.dip2px(getActivity().getApplicationContext(), 8));
            return convertView;
        }
    }

    /**
     * Sends the channel id list for the first User row in the local database. A DbException is
     * printed and treated like a missing user, and with no user nothing is sent.
     */
    private void syncTags(String ids) {
        User user = null;
        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user == null) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", user.getUserid());
        params.addQueryStringParameter("appset", ids);
        // The callback is null, so the response and any failure are ignored.
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://newapi.news-portal.example/api/Portal/AppSetTag", params, null);
    }

    /**
     * delayLoad defers attaching the adapter by 100 ms; only onHiddenChanged passes true.
     */
    private void loadChannels(boolean delayLoad) {
        List<ChannelItem> channels = null;
        ChannelManage channelManage = ChannelManage
                .getManage(LinkApplication.getApp().getSQLHelper());
        // The cast throws ClassCastException if getUserChannel returns a List that is not an
        // ArrayList.
        channels = (ArrayList<ChannelItem>) channelManage.getUserChannel();
        // tab text transition: selected/unselected colors, then sizes
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(-15193048, -9800847).setSize(15.400001F, 14.0F));
        // Keeps three pages on each side of the current one alive, so nearby channels keep their
        // loaded lists when swiped away and back.
        viewPager.setOffscreenPageLimit(3);
        // Each call binds the indicator and pager through a new IndicatorViewPager, which the
        // delayed runnable below also uses.
        tabAdapter = new IndicatorViewPager(indicatorView, viewPager);
        // Reset before filling, so an empty or null channel list gives zero tabs and an empty
        // pendingPushData.
        titles = new String[0];
        channelIds = new Integer[0];
        AppGlobals.pendingPushData = "";
        if (channels != null && channels.size() > 0) {
            titles = new String[channels.size()];
            channelIds = new Integer[channels.size()];
            int i = 0;
            for (ChannelItem channel : channels) {
                // Builds a comma-joined id list with no leading comma: ids 1, 2 and 5 give
                // "1,2,5".
                if (i == 0) {
                    AppGlobals.pendingPushData = AppGlobals.pendingPushData + channel.getId();
                } else {
                    AppGlobals.pendingPushData = AppGlobals.pendingPushData + "," + channel.getId();
                }
                titles[i] = channel.getName();
                channelIds[i] = channel.getId();
                i++;
            }
        }
        // attach the pager adapter and select the first tab
        if (delayLoad) {
            // The runnable reads the titles and channelIds fields when it runs, 100 ms later, not
            // when it is posted.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    tabAdapter.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), titles, channelIds));
                    tabAdapter.setCurrentItem(0, false);
                }
            }, 100);
        } else {
            tabAdapter.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), titles, channelIds));
            tabAdapter.setCurrentItem(0, false);
        }
        indicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Computed before setCurrentItem, because that call can fire onPageSelected, which
                // overwrites selectedPosition and would make every selection look like a re-tap.
                boolean reTap = select == selectedPosition;
                if (viewPager instanceof SViewPager) {
                    // On an SViewPager the page change is animated only when its scrolling is
                    // enabled.
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isCanScroll());
                } else {
                    viewPager.setCurrentItem(select, true);
                }
                // tapping the current tab again reloads its content
                if (reTap) {
                    Fragment fragment = fragments.get(channelIds[select]);
                    // The branches follow the same id rules as getFragmentForPage, so each cast
                    // matches the type created for that id.
                    if (channelIds[select] == 1) {
                        ((TopNewsFragment)fragment).reload("1");
                    } else if (channelIds[select] == 2) {
                        ((SpecialColumnFragment)fragment).reloadWithKeyword("2");
                    } else if (channelIds[select] >= 3) {
                        ((NewsListFragment)fragment).reloadForType("" + channelIds[select]);
                    }
                }
                selectedPosition = select;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Keeps selectedPosition in step with swipes, so tapping the tab of a swiped-to
                // page counts as a re-tap.
                selectedPosition = position;
                Map<String, String> label = new HashMap<String, String>();
                label.put("标签名", titles[position]);
            }

            public void onPageScrolled(int positon, float positionOffset, int positionOffsetLength) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load attaches the adapter at once, without the delay.
        loadChannels(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 520 is the code passed by onChannelEditClick. resultCode is not checked, so the tabs
        // rebuild on any return from the editor.
        if (requestCode == 520) {
            loadChannels(false);
            if (data != null) {
                // The "ids" extra is passed to the server only when the result carries an Intent.
                syncTags(data.getStringExtra("ids"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewUtils.inject binds the @ViewInject fields and the @OnClick and @OnItemClick handlers
        // to this view; any use of those fields has to come after it.
        View view = inflater.inflate(R.layout.link_info_child, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // AppGlobals.initialized works as a one-shot flag: the first show after it is set rebuilds
        // the tabs with a delay, then clears it so later shows do not.
        if (AppGlobals.initialized && !hidden) {
            loadChannels(true);
            AppGlobals.initialized = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnItemClick(R.id.index_list)
    public void onTopicItemClick(final AdapterView<?> parent, View view,
                                 final int position, long id) {
        // ClickUtils.isFastClick drops taps that come too close together.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // pulse the tapped row before opening the article
        YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
        // Waits 300 ms, the length of the pulse, so the animation finishes before the activity
        // opens.
        runDelayed(300, new Runnable() {
            @Override
            public void run() {
                // The item is read when the delayed runnable runs. A null item opens nothing.
                TopNews article = (TopNews) parent.getItemAtPosition(position);
                if (article == null) {
                    return;
                }
                // Gallery items pass id, title, time and image URL; video passes id and image URL;
                // special column passes only the id; every other ctype opens ArticleDetailActivity
                // with the id.
                if (article.getCtype() == TopNews.EnumCtype.GALLERY.getValue()) {
                    Intent intent = new Intent(getActivity(),
                            PictureDetailActivity.class);
                    intent.putExtra("id", article.getId());
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("time", article.getPubTime());
                    intent.putExtra("imgUrl", article.getImageUrl());
                    startActivity(intent);
                }else if(article.getCtype() == TopNews.EnumCtype.VIDEO.getValue()) {
                    Intent intent = new Intent(getActivity(),
                            VideoDetailActivity.class);
                    intent.putExtra("id", article.getId());
                    intent.putExtra("imgUrl", article.getImageUrl());
                    startActivity(intent);
                }else if (article.getCtype() == TopNews.EnumCtype.SPECIALCOLUMN.getValue()) {
                    Intent intent = new Intent(getActivity(),
                            SpecialColumnNewsDetailActivity.class);
                    intent.putExtra("id", article.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            ArticleDetailActivity.class);
                    intent.putExtra("id", article.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public ChannelTabsFragment setCurrentTab(int tab) {
        currentTab = tab;
        return this;
    }

    @OnClick(R.id.search)
    public void search(View v) {
        // Opens search with a "type" extra of 0.
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
    }

    @OnClick(R.id.back)
    public void back(View v) {
        // Cancels any request held in requestHandler, then asks the host to hide the overlay; the
        // cast requires the host to be MainActivity.
        if (requestHandler != null) {
            requestHandler.cancel();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideNewsOverlay();
        }
    }

    @OnClick(R.id.channel_edit)
    public void onChannelEditClick(View v) {
        // The result comes back to onActivityResult under 520, which rebuilds the tabs.
        startActivityForResult(new Intent(getActivity(), ChannelActivity2.class), 520);
    }

    @OnClick(R.id.global_topbar)
    public void onTopBarClick(View v) {
    }
}

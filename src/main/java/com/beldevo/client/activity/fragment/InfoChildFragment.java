/*
 * Shows a scrolling strip of channel tabs tied to a ViewPager, with one page per channel taken
 * from the user's saved channel list. setupTabs reads that list and fills the parallel
 * channelNames and channelIds arrays. It also rebuilds the comma-joined id string in
 * AppConfig.userChannelIds, then installs a ChannelPagerAdapter. The adapter builds each page's
 * child fragment by channel id and records it in the fragments map, which the tab-select listener
 * uses to reload the current page when its tab is tapped again. Editing channels returns through
 * onActivityResult, which rebuilds the tabs and sends the chosen ids for the stored user;
 * onHiddenChanged rebuilds when the shared channelsChanged flag is set.
 */
package com.beldevo.client.activity.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import app.base.AppConfig;
import app.base.BaseFragment;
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
import app.util.ClickUtils;
import app.util.DensityUtil;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoChildFragment extends BaseFragment {

    @ViewInject(R.id.process_layout)
    private View processLayout;

    @ViewInject(R.id.moretab_viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.moretab_indicator)
    private ScrollIndicatorView indicator;
    /**
     * Replaced with a new instance on every setupTabs call, so it always wraps the latest channel
     * arrays.
     */
    private IndicatorViewPager indicatorAdapter;

    private int type = 1;
    /**
     * Keyed by channel id, not by tab position; getForPage fills it and the re-tap handler reads
     * it, and a recreated page overwrites the entry for its id.
     */
    private Map<Integer, Fragment> fragments;
    /**
     * Last selected tab index; both listeners update it, and the tab-select listener compares
     * against it to detect a tap on the tab already shown.
     */
    private int selectedPosition = 0;
    /**
     * Parallel to channelIds: index i holds the name and id of tab i, and setupTabs replaces both
     * arrays together.
     */
    String[] channelNames;
    Integer[] channelIds;

    private HttpHandler<?> httpHandler;

    /**
     * The map must exist before the adapter builds any page, so it is created here rather than in
     * setupTabs.
     */
    public InfoChildFragment() {
        fragments = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.link_info_child, null);
        // Binds the @ViewInject fields and the @OnClick/@OnItemClick handlers to this view; it
        // must run before onActivityCreated touches indicator or viewPager.
        ViewUtils.inject(this,v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupTabs(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public InfoChildFragment setType(int type) {
        this.type = type;
        return this;
    }

    @OnClick(R.id.channel_edit)
    public void openChannelEdit(View view){
        // 520 is the request code that onActivityResult checks for.
        startActivityForResult(new Intent(getActivity(), ChannelActivity2.class), 520);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tabs are rebuilt for this request code whatever the result code, but ids are uploaded
        // only when result data is present.
        if(requestCode==520){
            setupTabs(false);
            // 把自定义栏目 post 给服务器
            if(data != null){
                String ids = data.getStringExtra("ids");
                uploadChannelIds(ids);
            }
        }
    }

    /**
     * Sends the ids only when a User row exists; a DbException is printed and leaves u null, so
     * nothing is sent. The GET has a null callback, so its response and any failure are ignored.
     */
    private void uploadChannelIds(String ids) {
        User u = null;
        try {
            u = AppConfig.db.findFirst(User.class);
        } catch (DbException e) {e.printStackTrace();}
        if(u != null){
            HttpUtils http = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("userid", u.getUserid());
            requestParams.addQueryStringParameter("appset", ids);
            // 提交
            http.send(HttpRequest.HttpMethod.GET,"http://newapi.retailnews.example/api/RetailNews/AppSetTag", requestParams, null);
        }
    }

    @OnClick(R.id.placeholder)
    public void onPlaceholderClick(View view) {

    }

    @OnClick(R.id.btn_back)
    public void back(View view){
        // Cancels any pending request before handing control back; the cast requires the host
        // activity to be a MainActivity.
        if(httpHandler!=null)httpHandler.cancel();
        if(getActivity()!=null)((MainActivity)getActivity()).onInfoChildBack();
    }

    @OnClick(R.id.btn_search)
    public void search(View view){
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
    }

    @OnItemClick(R.id.index_list)
    public void onTopNewsItemClick(final AdapterView<?> adapterView, final View view, final int i, long l) {
        // Drops rapid repeat taps; the 300 ms pulse then plays before the delayed navigation
        // below, which uses the same 300 ms.
        if(ClickUtils.isFastClick()) return;
        YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
        runDelayed(300, new Runnable() {
            @Override
            public void run() {
                // The item is read inside the delayed run from the captured position. Gallery
                // items pass id, title, time and image URL; video passes id and image URL; special
                // column passes id; every other type opens the article screen with its id.
                TopNews n = (TopNews) adapterView.getItemAtPosition(i);
                if(n != null){
                    if(n.getCtype() == TopNews.EnumCtype.GALLERY.getValue()){//图集
                        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
                        intent.putExtra("id", n.getId());
                        intent.putExtra("title",n.getTitle());
                        intent.putExtra("time",n.getPubTime());
                        intent.putExtra("imgUrl",n.getImageUrl());
                        startActivity(intent);
                    }else if(n.getCtype() == TopNews.EnumCtype.VIDEO.getValue()){//视频
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("id", n.getId());
                        intent.putExtra("imgUrl",n.getImageUrl());
                        startActivity(intent);
                    }else if(n.getCtype() == TopNews.EnumCtype.SPECIALCOLUMN.getValue()){//特约新闻
                        Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
                        intent.putExtra("id", n.getId());
                        startActivity(intent);
                    }else{//文字
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("id", n.getId());
                        startActivity(intent);
                    }
                }
            }
        });

    }


    @Override
    public void onHiddenChanged(boolean b) {
        super.onHiddenChanged(b);
        // b is true when the fragment becomes hidden, so a rebuild happens only when it is shown
        // again with the flag set. Clearing the flag stops later shows from rebuilding again.
        if(AppConfig.channelsChanged && !b){
            setupTabs(true);
            AppConfig.channelsChanged = false;
        }
    }

    // viewPager --------------------------begin----------------------------------
    private void setupTabs(boolean refresh){
        List<ChannelItem> list = (ArrayList<ChannelItem>) ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).getUserChannel();

        // Selected and unselected tab styles: the selected text size is 1.1 × 14 = 15.4 against 14
        // for the rest.
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(
                -15193048, -9800847)
                .setSize(1.1F * 14.0F, 14.0F));

        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
        indicatorAdapter = new IndicatorViewPager(indicator, viewPager);

        // Starts from empty arrays and an empty id string, so a null or empty channel list gives
        // zero tabs and AppConfig.userChannelIds = "".
        channelNames = new String[] {};
        channelIds = new Integer[0];

        AppConfig.userChannelIds = "";
       // channelIds
        if(list != null && list.size()>0){
            channelNames = new String[list.size()];
            channelIds = new Integer[list.size()];
            int i = 0;
            for(ChannelItem item:list){
                // Only the first id has no comma before it; ids 1, 2, 5 produce "1,2,5".
                if(i == 0)AppConfig.userChannelIds += item.getId();
                else AppConfig.userChannelIds += ","+item.getId();
                channelNames[i] = item.getName();channelIds[i] = item.getId();
                i++;
            }
        }
        // pagerAdapter
        if(refresh){
            // On the refresh path the adapter is installed 100 ms later through a Handler on the
            // calling thread's looper, rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorAdapter.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(),channelNames,channelIds));
                    // Jumps to the first tab without animation.
                    indicatorAdapter.setCurrentItem(0, false);
                }
            },100L);
        }else{
            indicatorAdapter.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(),channelNames,channelIds));
            indicatorAdapter.setCurrentItem(0, false);
        }
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int selectIndex, int preSelectIndex) {
                // Computed before selectedPosition is updated at the end of this method, so it
                // compares against the previous selection.
                boolean reTap = selectIndex == selectedPosition;
                if (viewPager instanceof SViewPager) {
                    // For an SViewPager the page change is animated only when that pager allows
                    // scrolling.
                    viewPager.setCurrentItem(selectIndex, ((SViewPager) viewPager).isCanScroll());
                } else {
                    viewPager.setCurrentItem(selectIndex, true);
                }
                if(reTap){
                    // Looks up the page by channel id and re-runs the same setup call
                    // getFragmentForPage used: 1 is a NewsFragment, 2 a SpecialColumnNewsFragment,
                    // 3 or more a TagNewsFragment; any other id does nothing.
                    Fragment f = fragments.get(channelIds[selectIndex]);
                    if(channelIds[selectIndex] == 1){
                        ((NewsFragment) f).changeChannel("1");
                    }else if(channelIds[selectIndex] == 2){
                        ((SpecialColumnNewsFragment)f).setColumnAndReload("2");
                    }else if(channelIds[selectIndex]>=3){
                        ((TagNewsFragment)f).switchType(""+channelIds[selectIndex]);
                    }
                }
                selectedPosition = selectIndex;
            }
        });

        // Swiping and tab selection both end here, so selectedPosition stays in step with the
        // pager. Each selection also reports an analytics event with the tab's name.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
            	selectedPosition = i; // 用于判断调用切换频道方法
                // 切换的频道名
                Map<String, String> pMap = new HashMap<>();
                pMap.put("标签名",channelNames[i]);
                StatService.onEvent(getContext(),"11","浏览新闻列标签",1,pMap);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });


    }

    /**
     * 频道标签与页面适配器
     */
    private class ChannelPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] titles = new String[]{};
        private Integer[] channelIds = new Integer[0];
        private LayoutInflater inflater;

        /**
         * The arrays are kept as given; getCount and the per-position lookups assume titleArr and
         * idArr have the same length.
         */
        public ChannelPagerAdapter(FragmentManager fragmentManager,String[] titleArr,Integer[] idArr){
            super(fragmentManager);
            this.inflater = LayoutInflater.from(getActivity());
            titles = titleArr;
            channelIds = idArr;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when offered; the tab_top layout's root has to be a TextView
            // because of the cast below.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            // Width is the measured text width × 1.1 plus 8 dp. For text measuring 100 px on a
            // density-2 screen: 110 + 16 = 126 px.
            int width = (int) (measureTextWidth((TextView) convertView) * scale);
            textView.setWidth(width + DensityUtil.dip2px(getActivity().getApplicationContext(),8));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            BaseFragment fragment = null;
            // Chooses the fragment type by channel id and primes it before it is attached. An id
            // that is not 1, 2 or 3 and above leaves fragment null.
            if(channelIds[position] == 1){
                fragment = new NewsFragment();
                ((NewsFragment) fragment).changeChannel("1");
            }else if(channelIds[position] ==2){
                fragment = new SpecialColumnNewsFragment();
                ((SpecialColumnNewsFragment)fragment).setColumnAndReload("2");
            }else if(channelIds[position]>=3){
                fragment = new TagNewsFragment();
                ((TagNewsFragment)fragment).switchType(""+channelIds[position]);
            }

            // Storing by id lets the re-tap handler find the newest instance for a channel even
            // after the tab order changes.
            fragments.put(channelIds[position],fragment);
            return fragment;
        }

        private float scale = 1.1f;

        /**
         * Returns the right edge of the text's ink bounds, bounds.left + bounds.width(), or 0 for
         * a null view.
         */
        private int measureTextWidth(TextView textView) {
            int width = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                TextPaint paint = textView.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                width = bounds.left + bounds.width();

            }
            return width;
        }

    }

    // viewPager --------------------------end-----------------------------------
}

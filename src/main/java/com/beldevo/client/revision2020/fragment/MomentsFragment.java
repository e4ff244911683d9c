/*
 * Hosts a three-tab pager of `MomentsChildFragment` pages under a scrolling indicator, plus search
 * and publish entries. `initTabs` loads the current user and wires the indicator and pager
 * together; both listeners keep `currentTab` in step. Publishing requires a loaded user: without
 * one it opens login tagged "901". With one it requests camera permission after a 300 ms delay and
 * opens `MomentAddActivity` only if the permission is granted. An event with code 10001 reloads
 * the user and, for the visible instance only, replays the publish tap when tagged "901".
 */
package com.beldevo.client.revision2020.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.User;
import app.util.DensityUtil;
import com.beldevo.client.revision2020.activity.MomentAddActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.revision2020.event.MessageEvent;
import com.qw.soul.permission.SoulPermission;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsFragment extends BaseFragment {

    @ViewInject(R.id.moment_tab_indicator)
    private ScrollIndicatorView tabIndicator;
    @ViewInject(R.id.moment_content_viewPager)
    private ViewPager viewPager;
    /**
     * Updated by both the indicator's select listener and the pager's page listener, so it follows
     * taps and swipes alike.
     */
    private int currentTab = 0;

    /**
     * Loaded in `initTabs` and reloaded only by `refreshUser`; null sends the publish action to
     * login.
     */
    private User user = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent messageEvent){
        // Other codes are ignored. The user is refreshed even when the fragment is not visible, so
        // a later tap sees the current login.
        if (messageEvent.getCode() == 10001){
            refreshUser();
            if (this.getUserVisibleHint()) {//对于当前可见Fragment才执行
                if ("901".equals(messageEvent.getData())) {
                    onPublishClick(null);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moments_layout, null);
        ViewUtils.inject(this, view);

        // Registration precedes `initTabs`, but events are delivered on the main thread, so none
        // is handled until this method returns.
        EventBus.getDefault().register(this);
        initTabs();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.set_head_order)
    public void onSearchClick(View v){
        // The search screen is opened with `type` 0.
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
    }

    @OnClick(R.id.set_account_icon)
    public void onPublishClick(View v){
        if (user == null) {
            // The "901" tag matches the value `onMessage` checks to replay this action after
            // login.
            startActivity(new Intent(getActivity(), NewLoginActivity.class).putExtra("from", "901"));
        } else {
            //检查相机权限
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The permission check runs inside a 300 ms delayed runnable on the main
                    // looper, because `onPublishClick` is only called from a click or a MAIN-mode
                    // event.
                    SoulPermission.getInstance()
                            .checkAndRequestPermission(Manifest.permission.CAMERA, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
                        @Override
                        public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                            Log.i("info2", "onPermissionOk");
                            Intent intent = new Intent(getContext(), MomentAddActivity.class);
                            // The camera flag is set only on the granted path; a denial opens
                            // nothing.
                            intent.putExtra("hasCamera", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                            Log.i("info2", "onPermissionDenied");
                            showToast("没有拍照权限");
                        }
                    });
                }
            }, 300);
        }
    }

    private void initTabs(){
        try {
            // As in `refreshUser`, an empty table leaves `user` null, and an exception keeps its
            // prior value.
            user = AppConfig.dbManager.findFirst(User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild child fragments.
        viewPager.setOffscreenPageLimit(3);
        // The selected tab is teal at 17.6 (1.1 × 16) and the others are dark grey at 16.
        tabIndicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener()
                .setColor(Color.parseColor("#03A1AC"), Color.parseColor("#2E2E2E"))
                .setSize(1.1f * 16, 16f));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabIndicator, viewPager);
        indicatorViewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        // The first tab is selected without animation at start.
        indicatorViewPager.setCurrentItem(0, false);
        tabIndicator.setOnItemSelectListener(new com.shizhefei.view.indicator.Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int select, int pre) {
                // For an `SViewPager`, the page change is animated only when swiping is enabled;
                // other pagers always animate.
                if (viewPager instanceof SViewPager) {
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isCanScroll());
                } else {
                    viewPager.setCurrentItem(select, true);
                }
                if (select == currentTab) {
                }
                currentTab = select;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // A swipe updates the tracked tab, because the indicator listener fires only for
                // indicator selections.
                currentTab = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void refreshUser(){

        try {
            user = AppConfig.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

        /**
         * The array length sets the page count returned by `getCount`.
         */
        private String[] titles = {"推荐", "热议", "关注"};

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getViewForTab(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // The third argument is false because the indicator itself adds the returned view
                // to its layout.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top,
                        viewGroup, false);// 注意这里第三个参数只能为false
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[i]);
            // The tab width is 1.1 × the measured text width plus `DensityUtil.dp2px(…, 8)`. For
            // example, text measuring 40 px gives 44 px plus that padding.
            textView.setWidth(((int) (1.1f * measureTextWidth(textView)) + DensityUtil.dp2px(getActivity().getApplicationContext(), 8)));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int i) {
            // Page indexes 0 to 2 become arguments 1 to 3.
            return MomentsChildFragment.newInstance(i + 1);
        }

        private int measureTextWidth(TextView textView) {
            int width = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                // `left + width()` is the right edge of the text bounds, so any leading offset is
                // included. Empty text yields 0.
                width = bounds.left + bounds.width();
            }
            return width;
        }
    }
}

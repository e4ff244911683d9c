/*
 * Hosts the seven bottom-bar tabs in one container. A tab index drives everything: TAB_IDS,
 * createTab, the tabs array and the fragment tags "tab0" to "tab6" share the same order. showTab
 * holds the only logic that switches tabs. The activity also subscribes to EventBus for
 * MessagePushInit and starts push at creation and again on each such event.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;
import com.beldevo.client.receiver.DemoIntentService;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.DbException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.base.AppGlobals;
import app.brand.list.ChannelFragment2;
import app.brand.list.MainTabFragment;
import app.brand.list.MineFragment;
import app.brand.list.MomentsFragment2;
import app.brand.list.SearchFragment;
import app.brand.list.VideoMainFragment;
import app.user.bind.MemberIndexFragment;

/**
 * The main screen: a bottom bar of seven tabs (home, video, events, business, moments, member,
 * mine). Each tab's fragment is created on its first visit and then hidden and shown. A tapped
 * advertisement's link ("advurl") opens in the browser.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order here fixes each tab's index, which must agree with the cases in createTab.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_video, R.id.main_tab_events,
            R.id.main_tab_business, R.id.main_tab_moments, R.id.main_tab_member, R.id.main_tab_mine};

    /**
     * The tabs are filled lazily; null means the tab has not been visited, or was not restored.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int currentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // After recreation the fragment manager has already restored the added tabs. Looking them
        // up by tag reuses them instead of adding duplicates, and hiding them all lets showTab(0)
        // reveal just one.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < TAB_IDS.length; i++) {
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (tabs[i] != null) {
                    transaction.hide(tabs[i]);
                }
            }
            transaction.commit();
        }
        showTab(0);

        // The ad link opens on top of the main screen, which still shows the home tab when the
        // browser closes.
        String advUrl = getIntent().getStringExtra("advurl");
        if (!TextUtils.isEmpty(advUrl)) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("url", advUrl));
        }
        EventBus.getDefault().register(this);
        startPush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so push is re-initialized from the UI thread whenever another
     * part of the app posts MessagePushInit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessagePushInit messagePushInit) {
        startPush();
    }

    /** Starts GeTui push, again on each MessagePushInit, with DemoIntentService as its service and a logged-in user's id as its alias. */
    private void startPush() {
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
        try {
            // A read failure is only logged: push stays initialized but no alias is bound.
            User user = AppGlobals.dbUtils.findFirst(User.class);
            if (user != null) {
                PushManager.getInstance().bindAlias(this, user.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each view id appears once in TAB_IDS, so at most one index matches.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /**
     * Index 6 and any other unlisted index give MineFragment.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new ChannelFragment2();
            case 1:
                return new VideoMainFragment();
            case 2:
                return new MainTabFragment();
            case 3:
                return new SearchFragment();
            case 4:
                return new MomentsFragment2();
            case 5:
                return new MemberIndexFragment();
            default:
                return new MineFragment();
        }
    }

    /** The back buttons of the older list pages: return to the home tab. */
    public void goBack() {
        showTab(0);
    }

    /**
     * This and the next two methods are older entry points that now all return to the home tab.
     */
    public void hideNewsOverlay() {
        goBack();
    }

    public void showMenu() {
        goBack();
    }

    public void onInfoChildBack() {
        goBack();
    }

    /**
     * Example: home shown (currentTab 0) and index 1 tapped. tabs[1] is null, so a
     * VideoMainFragment is created; tab 0 is hidden; the new fragment is added as "tab1"; bar view
     * 1 is selected; currentTab becomes 1. An index outside 0 to 6 throws on the array access.
     */
    public void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
        }
        // A fragment created on a first visit is added with its tag, which is what onCreate finds
        // after recreation; from then on it is only shown.
        if (tabs[index].isAdded()) {
            transaction.show(tabs[index]);
        } else {
            transaction.add(R.id.main_tab_content, tabs[index], "tab" + index);
        }
        transaction.commit();
        // The bar's selected state is reset for every tab, so exactly one tab view is marked.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
    }
}

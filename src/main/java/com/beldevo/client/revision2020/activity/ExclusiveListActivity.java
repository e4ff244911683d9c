/*
 * Hosts a single RecommendChildFragment inside a screen that has only a back button. The fragment
 * is added with commitNow, so the transaction runs synchronously and the fragment is attached to
 * main_fragment before onCreate returns. Back closes the screen with BaseActivity's finishWithAnim
 * instead of a plain finish.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.beldevo.client.revision2020.fragment.RecommendChildFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager;

public class ExclusiveListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exclusive_list_activity);
        ViewUtils.inject(this);

        // Places a single RecommendChildFragment for channel 998 with an empty name into main_fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, RecommendChildFragment.newInstance(new ChannelManager.Channel(998, "")));
        transaction.commitNow();
    }

    @OnClick(R.id.back)
    public void back(View v){
        finishWithAnim();
    }
}

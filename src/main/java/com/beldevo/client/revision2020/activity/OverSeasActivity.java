/*
 * Shows the recommendation list for one channel by placing a RecommendChildFragment into the
 * main_fragment container when the activity is created. The back button closes the activity with
 * the base class's exit animation.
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

/**
 * Hosts a single RecommendChildFragment for channel 1026 in main_fragment.
 */
public class OverSeasActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overseas_activity);
        ViewUtils.inject(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, RecommendChildFragment.newInstance(new ChannelManager.Channel(1026, "")));
        // commitNow applies the replace synchronously, so the fragment is attached before onCreate
        // returns.
        transaction.commitNow();
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finishWithAnim();
    }
}

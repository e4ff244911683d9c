/*
 * Hosts a RecommendChildFragment in the main_fragment container, built for a channel with id 999
 * and an empty name, and the top back button closes the screen with the base class's finishing
 * animation.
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

public class ColumnActivity extends BaseActivity {

    @OnClick(R.id.top_back)
    public void back(View v) {
        finishWithAnim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_activity);
        ViewUtils.inject(this);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment receives its channel through newInstance, not from this activity's intent.
        transaction.replace(R.id.main_fragment, RecommendChildFragment.newInstance(new ChannelManager
                .Channel(999, "")));
        transaction.commitAllowingStateLoss();
    }
}

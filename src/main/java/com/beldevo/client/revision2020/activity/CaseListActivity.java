/*
 * Hosts a CaseListFragment in the main_fragment container of the plan_list_activity layout, and
 * the top back button closes the screen with the base class's finishing animation.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.brand.list.CaseListFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class CaseListActivity extends BaseActivity {

    @OnClick(R.id.top_back)
    public void back(View v) {
        finishWithAnim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_list_activity);
        ViewUtils.inject(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, new CaseListFragment());
        // Unlike commit, this does not fail if the activity's state was already saved, though the
        // change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}

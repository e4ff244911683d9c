package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.brand.list.HotPointFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class HotPointActivity extends BaseActivity {

  @OnClick(R.id.back)
  public void back(View view){
    finishWithAnim();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hot_point_activity);
    ViewUtils.inject(this);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.main_fragment, HotPointFragment.newInstance(0));
    // commitNow() attaches the fragment before onCreate returns, rather than on a later
    // main-thread pass.
    transaction.commitNow();
  }
}

package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;

import b.l.a.m_2;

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
    m_2 transaction = u0().b();
    transaction.x(R.id.main_fragment, HotPointFragment.newInstance(0));
    transaction.o();
  }
}

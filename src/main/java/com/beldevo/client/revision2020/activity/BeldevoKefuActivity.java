/*
 * Shows the beldevo_kefu_activity layout, and ViewUtils.inject binds the back button, which closes
 * the screen with a left-to-right slide.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class BeldevoKefuActivity extends BaseActivity {
  @OnClick(R.id.back)
  public void back(View view){
    // Calling overridePendingTransition straight after finish() replaces the default closing
    // animation.
    finish();
    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.beldevo_kefu_activity);
    ViewUtils.inject(this);
  }

}

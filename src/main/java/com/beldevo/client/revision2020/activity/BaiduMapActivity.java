/*
 * Shows the baidu_map_activity layout and injects its views; it has no other behavior.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;

public class BaiduMapActivity extends BaseBDMDActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_map_activity);
        ViewUtils.inject(this);

    }
}

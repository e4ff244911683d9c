/*
 * Shows a fixed message-list screen: onCreate inflates its layout and lets ViewUtils bind the back
 * button, which closes the activity. This class loads no data.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;

public class MyMessageListActivity extends BaseBDMDActivity {

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_list_activity);
        ViewUtils.inject(this);
    }

}

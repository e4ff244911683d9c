/*
 * Shows the static agreement layout, whose own back view closes the page.
 */
package com.beldevo.client.activity;

import android.os.Bundle;
import android.view.View;

import com.beldevo.client.Base2Activity;
import com.beldevo.client.R;

/**
 * The user agreement page that the login, register and privacy screens open.
 */
public class LinkXieyiActivity extends Base2Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_xieyi);
        // The back view closes through finishWithAnim, the same exit the other screens' back
        // buttons use.
        findViewById(R.id.xieyi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }
}

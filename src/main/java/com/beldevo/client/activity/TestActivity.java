/*
 * Only shows the link_test layout when created, with no data loading, listeners or state of its
 * own.
 */
package com.beldevo.client.activity;

import android.os.Bundle;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class TestActivity extends BaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_test);
    }

}

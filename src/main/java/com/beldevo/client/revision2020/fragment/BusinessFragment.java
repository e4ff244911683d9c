/*
 * Shows the business screen with four channel views. Tapping one opens BusinessChildActivity with
 * an integer "type" extra from 1 to 4, according to which view was tapped.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.BusinessChildActivity;

public class BusinessFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_layout, null);
        // Binds the @OnClick methods below to their views; without this call the four channel
        // views do nothing when tapped.
        ViewUtils.inject(this, view);

        return view;
    }

    @OnClick(R.id.channel_one)
    public void onType1Click(View view) {
        // The four handlers differ only in the "type" value that BusinessChildActivity receives.
        startActivity(new Intent(getContext(), BusinessChildActivity.class).putExtra("type", 1));
    }

    @OnClick(R.id.channel_two)
    public void onType2Click(View view) {
        startActivity(new Intent(getContext(), BusinessChildActivity.class).putExtra("type", 2));
    }

    @OnClick(R.id.channel_three)
    public void onType3Click(View view) {
        startActivity(new Intent(getContext(), BusinessChildActivity.class).putExtra("type", 3));
    }

    @OnClick(R.id.channel_four)
    public void onType4Click(View view) {
        startActivity(new Intent(getContext(), BusinessChildActivity.class).putExtra("type", 4));
    }
}

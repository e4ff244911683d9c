package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.adapter.ChannelPagerAdapter;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

import java.util.Arrays;

/**
 * First-run guide: GuideFragment pages 1 to 3 in a pager. The start button on page 3 calls
 * enterNextPage, which opens MainActivity and closes the guide.
 */
public class LinkGuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_guide);

		ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager());
		// These ids are used only as the three guide page numbers.
		adapter.setChannelIds(Arrays.asList(1, 2, 3));
		((ViewPager) findViewById(R.id.guide_pager)).setAdapter(adapter);
	}

	public void enterNextPage() {
		startActivity(new Intent(this, MainActivity.class));
		// Closing the guide keeps the back key on the main screen from returning to it.
		finish();
	}
}

/*
 * Pages through a user's messages in two fragments. Clicks on a tab view move the pager, and page
 * changes mark the matching tab view. Both directions share one index: the position in tabIds,
 * tabViews and the fragment list.
 */
package com.beldevo.client.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabFragmentAdapter;
import app.util.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.activity.fragment.MyMsgFragment;

import java.util.ArrayList;

/**
 * 我的消息: two MyMsgFragment pages for the user named by the "userid" extra, page 0 the
 * notices (comments and replies, Iszan 0) and page 1 the likes (Iszan 1). The tab views follow
 * the visible page.
 */
public class MyMessageActivity extends BaseActivity {

	@ViewInject(R.id.message_pager)
	private ViewPager viewPager;

	/**
	 * Position here equals the page index, so this order must match the order fragments are added.
	 */
	private int[] tabIds = new int[]{R.id.tv_notice, R.id.tv_zan};

	private ArrayList<View> tabViews = new ArrayList<View>();

	@OnClick(R.id.back)
	public void back(View sender) {
		finishWithAnim();
	}

	@OnClick({R.id.tv_notice, R.id.tv_zan})
	public void onTabClick(View tab) {
		// indexOf turns the clicked view into its page index, valid only because tabViews follows
		// tabIds.
		viewPager.setCurrentItem(tabViews.indexOf(tab));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_my_message);
		ViewUtils.inject(this);

		String userId = getIntent().getStringExtra("userid");
		// Without a user id the screen closes before any page or tab is built.
		if (StringUtils.isEmpty(userId)) {
			back(null);
			return;
		}

		for (int id : tabIds) {
			tabViews.add(findViewById(id));
		}
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(MyMsgFragment.newInstance(userId, 0));
		fragments.add(MyMsgFragment.newInstance(userId, 1));
		// Both pages stay alive, so swiping back to either one does not rebuild it.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Setting the page programmatically to 0 fires no page change, so the first tab is marked
		// here by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setSelected(i == position);
		}
	}
}

/*
 * Shows a horizontally scrolling tab strip paired with a ViewPager, with one page per channel
 * taken from ChannelManager after two channel ids are dropped. setupTabs builds the pages and
 * tabs. It runs once when the view is created and again whenever an EventBus event of type 10006
 * arrives. The subscription is registered in onCreateView and removed in onDestroyView. Tab taps
 * and page swipes both write currentPosition, so it follows whichever the user did last. The
 * search and channel buttons each open a separate activity.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.ChannelActivity2;
import com.beldevo.client.activity.SearchActivity;
import app.util.DensityUtil;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.revision2020.event.MessageEvent;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendMainFragment extends BaseFragment {
	@ViewInject(R.id.tab_indicator)
	private ScrollIndicatorView tabIndicator;
	@ViewInject(R.id.content_viewPager)
	private ViewPager contentViewPager;
	/**
	 * Holds the list returned by ChannelManager, and setupTabs filters that list in place.
	 */
	private List<ChannelManager.Channel> channels;

	//标记当前位置
	private int currentPosition = 0;

	/**
	 * Delivered on the main thread, which the view calls in setupTabs require. Only type 10006
	 * rebuilds the tabs, and any other event type is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(MessageEvent event) {
		switch (event.getType()) {
			case 10006:
				setupTabs();
				break;
		}
	}

	@OnClick(R.id.search_layout)
	public void onSearchClick(View v) {
		// Opens the search screen with an int extra "type" set to 0.
		startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
	}

	@OnClick(R.id.channelBtn)
	public void onChannelClick(View v) {
		startActivity(new Intent(getActivity(), ChannelActivity2.class));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.link_recommend_main, null);

		// Must run before setupTabs, because the injected tabIndicator and contentViewPager fields
		// stay null until this call.
		ViewUtils.inject(this, view);

		EventBus.getDefault().register(this);

		setupTabs();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The check keeps unregister paired with the registration made in onCreateView.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void setupTabs() {
		// The result may be null, and the loop below skips a null list.
		channels = ChannelManager.getInstance().getChannels();

		List<ChannelManager.Channel> newChannels = new ArrayList<>();
		if (channels != null) {
			for (ChannelManager.Channel channel : channels) {
				//过滤掉id为7和21的频道
				if (channel.getId() != 7 && channel.getId() != 21)
					newChannels.add(channel);
			}
		}

		// Rewrites the list held by ChannelManager in place, so that shared list loses the
		// filtered channels too, and the adapter below receives this same list rather than a copy.
		// A missing list is replaced by an empty one.
		if (channels == null) {
			channels = new ArrayList<>();
		}
		channels.clear();
		channels.addAll(newChannels);


		// ViewPager keeps up to three pages on each side of the current one alive instead of
		// recreating them on every swipe.
		contentViewPager.setOffscreenPageLimit(3);
		// The selected tab's text is drawn at 1.1 × 16 = 17.6, and the other tabs at 16.
		tabIndicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColor(0xFF03A1AC, 0xFF2E2E2E)
				.setSize(1.1f * 16, 16));
		// Each call builds a fresh IndicatorViewPager and adapter, so a rebuild after an event
		// shows the current channel list from its first page.
		IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabIndicator, contentViewPager);

		indicatorViewPager.setAdapter(new ChannelTabAdapter(getChildFragmentManager(), channels));

		// 默认显示第一页
		indicatorViewPager.setCurrentItem(0, false);

		tabIndicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {
				// An SViewPager only animates the jump when it allows swiping, while a plain
				// ViewPager always animates.
				if (contentViewPager instanceof SViewPager) {
					contentViewPager.setCurrentItem(select, ((SViewPager) contentViewPager).isCanScroll());
				} else {
					contentViewPager.setCurrentItem(select, true);
				}

				if (select == currentPosition) {

				}

				//标记当前的位置
				currentPosition = select;
			}
		});
		// Keeps currentPosition in step when the page changes by swiping rather than by a tab tap.
		contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Supplies one tab label and one RecommendChildFragment for each position in the list it was
	 * given, which is the same list setupTabs filtered.
	 */
	private class ChannelTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		private List<ChannelManager.Channel> channels;

		public ChannelTabAdapter(FragmentManager fragmentManager, List<ChannelManager.Channel> newChannels) {
			super(fragmentManager);
			this.channels = newChannels;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses a recycled tab view when the indicator provides one, and otherwise inflates
			// tab_top, which is cast to a TextView below.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(channels.get(position).getTitle());
			// The tab is widened to 110% of the measured text plus 8dp. For example, text
			// measuring 100px gives 110px plus the pixel value of 8dp.
			textView.setWidth((int) (1.1f * measureTextWidth(textView)) + DensityUtil.dp2px(getActivity().getApplicationContext(), 8));
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each call creates a new child fragment bound to the channel at that position.
			Fragment fragment = RecommendChildFragment.newInstance(channels.get(position));
			return fragment;
		}

		/**
		 * Returns the right edge of the text's bounding box, left offset plus width, in pixels. A
		 * null view returns 0.
		 */
		private int measureTextWidth(TextView textView) {
			if (null == textView)
				return 0;
			int width = 0;
			Rect bounds = new Rect();
			String text = textView.getText().toString();
			Paint paint = textView.getPaint();
			paint.getTextBounds(text, 0, text.length(), bounds);
			width = bounds.left + bounds.width();
			return width;
		}
	}
}

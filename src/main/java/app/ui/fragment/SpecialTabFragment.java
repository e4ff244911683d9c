/*
 * Hosts three activity lists in a ViewPager, one per tab, and keeps the tab highlight and the
 * visible page in step. The pages are ActivityListFragment instances of types 2, 1 and 0, in the
 * same order as the tab ids. A swipe routes through onClick for the matching tab, and a tab click
 * moves the pager through selectTab; currentIndex keeps the two from looping.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.adapter.TabFragmentAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;

import java.util.ArrayList;

public class SpecialTabFragment extends BaseFragment{

	public View rootView;
	private TabFragmentAdapter pagerAdapter;
	private int currentIndex = 0;
	private ArrayList<Fragment> fragments = null;

	@ViewInject(R.id.viewpager2)
	private ViewPager viewPager;
	private View selectedTab;
	private ArrayList<View> tabViews = new ArrayList<View>();
	/**
	 * This order matches the fragment order in initTabs, so a tab's index is also its page index.
	 */
	private int [] tabIds = {R.id.tv_thematic, R.id.tv_online,
			R.id.tv_offline};
	private boolean firstShow = true;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			final int what = msg.what;
		}
	};

	/**
	 * Needs rootView and the injected viewPager, so it runs from onActivityCreated after
	 * onCreateView.
	 */
	private void initTabs(){
		selectedTab = rootView.findViewById(R.id.tv_thematic);
		selectedTab.setSelected(true);

		for (int id : tabIds){
			tabViews.add(rootView.findViewById(id));
		}
		final ActivityListFragment frag1 = ActivityListFragment.newInstance(2);
		final ActivityListFragment frag2 = ActivityListFragment.newInstance(1);
		final ActivityListFragment frag3 = ActivityListFragment.newInstance(0);

		fragments = new ArrayList<Fragment>();
		fragments.add(frag1);
		fragments.add(frag2);
		fragments.add(frag3);

		pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments);
		// A limit of 3 keeps all three pages alive, so each list keeps its loaded data across tab
		// switches.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

			@Override
			public void onPageSelected(final int position) {
				// For a swipe to page 1 with currentIndex 0, onClick selects the online tab and
				// calls selectTab(1); the resulting setCurrentItem targets the page already shown.
				onClick(tabViews.get(position));
			}

			@Override
			public void onPageScrollStateChanged(final int state) {}
		});
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTabs();
	}

	/**
	 * Each branch acts only when the tab differs from currentIndex, so a repeat click or the
	 * pager's own callback does nothing.
	 */
	@OnClick({R.id.tv_thematic, R.id.tv_online, R.id.tv_offline})
	public void onClick(final View view) {
		switch (view.getId()){
		case R.id.tv_thematic:
			if (currentIndex != 0) {
				view.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = view;
				selectTab(0);
			}
			break;
		case R.id.tv_online:
			if (currentIndex != 1) {
				view.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = view;
				selectTab(1);
			}
			break;
		case R.id.tv_offline:
			if (currentIndex != 2) {
				view.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = view;
				selectTab(2);
			}
			break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.link_special, null);
		ViewUtils.inject(this,rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Drops any pending messages or callbacks before the fragment goes away.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);

		// Only the first time the fragment becomes visible is logged.
		if (!hidden && firstShow) {
			Log.i("info", "BusinessFragment request");
			firstShow = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Records the index before moving the pager, so a page-selected callback finds that index
	 * already current.
	 */
	public void selectTab(final int index){
		currentIndex = index;
		viewPager.setCurrentItem(index);
	}
}

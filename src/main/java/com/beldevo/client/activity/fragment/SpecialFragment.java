/*
 * Shows three tabs over a ViewPager whose pages are SpecialListFragment lists, built with the
 * types 2, 1 and 0 in tab order. Tapping a tab and swiping a page both run through onClick, which
 * moves the selected highlight and calls selectTab to record currentIndex and turn the pager.
 * currentIndex and selectedTab are the state that keeps tab and page in step. initViews needs both
 * viewPager and rootView, so it must run after onCreateView has set and injected them.
 */
package com.beldevo.client.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import app.adapter.TabFragmentAdapter;

import java.util.ArrayList;

public class SpecialFragment extends BaseFragment {
	
    private TabFragmentAdapter pagerAdapter;
	@ViewInject(R.id.viewpager2)
	private ViewPager viewPager;
	/**
	 * Page index matching selectedTab; it starts at 0 because initViews marks the first tab
	 * selected and the pager opens on page 0.
	 */
	private int currentIndex=0;
	private ArrayList<Fragment> fragments=null;
	/**
	 * Filled in tabIds order, so the view at index i is the tab for page i; onPageSelected relies
	 * on this.
	 */
	private ArrayList<View> tabViews=new ArrayList<View>();
    private int[] tabIds=new int[]{R.id.tv_thematic,R.id.tv_online,R.id.tv_offline};
    private View selectedTab;
	private boolean requested = true;
    View rootView;
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;

			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.link_special, null);
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops any pending messages or callbacks on handler so none run after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
    public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
    	// The request log is written only the first time the fragment becomes visible; requested
    	// is never set back to true.
    	if(!hidden&&requested){
    		Log.i("info", "BusinessFragment request");
    		requested = false;
    	}
    }
	
	private void initViews(){
		selectedTab=rootView.findViewById(R.id.tv_thematic);
		selectedTab.setSelected(true);
		for (int id:tabIds){
			tabViews.add(rootView.findViewById(id));
		}
		fragments =new ArrayList<Fragment>();
		fragments.add(SpecialListFragment.newInstance(2));
		fragments.add(SpecialListFragment.newInstance(1));
		fragments.add(SpecialListFragment.newInstance(0));
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(),fragments);
		// With three pages, a limit of 3 keeps every list page alive, so switching tabs does not
		// recreate their views or repeat their first load.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		// keeps the selected tab in sync with the current page
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// A swipe goes through the same path as a tap. When the change came from a tap,
				// selectTab has already set currentIndex, so this call finds the tab current and
				// does nothing.
				onClick(tabViews.get(arg0));
			}
		});
	}
		

	@OnClick({R.id.tv_thematic,R.id.tv_online,R.id.tv_offline})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_thematic:
			if(currentIndex!=0){
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab=v;
				selectTab(0);
			}
			break;
		case R.id.tv_online:
			if(currentIndex!=1){
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab=v;
				selectTab(1);
			}
			break;
		case R.id.tv_offline:
			if(currentIndex!=2){
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab=v;
				selectTab(2);
			}
			break;
		}
	}
	
	/**
	 * currentIndex is set before setCurrentItem because the pager's onPageSelected calls back into
	 * onClick, whose guard reads it; index must be 0 to 2 to match a page.
	 */
	public void selectTab(int index){
		 this.currentIndex=index;
		 viewPager.setCurrentItem(index);
	}

}

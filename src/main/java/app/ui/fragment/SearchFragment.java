/*
 * Shows a keyword search box above a five-page ViewPager of StockListFragment lists, with five tab
 * views kept in step with the pager. search() reloads page 0 as a name search, switches the button
 * into cancel mode by clearing searchIdle, and jumps to the first tab. The button or the clear
 * icon then calls resetSearch, which restores page 0 to its default list. Tab taps and page swipes
 * both go through onClick, which moves the highlight and calls selectTab to refresh that page and
 * move the pager.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.adapter.TabFragmentAdapter;
import app.util.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
	public View rootView;
	@ViewInject(R.id.search_content)
	private EditText searchEditText;
	private String keyword;
	@ViewInject(R.id.clear_keyword_iv)
	private View clearButton;
	@ViewInject(R.id.tv_search_btn)
	private TextView searchButton;
	private View selectedTab;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	/**
	 * Index of the page selectTab last moved to; onClick compares against it, so tapping the tab
	 * that is already current does nothing.
	 */
	private int currentIndex = 0;
	private ArrayList<Fragment> fragments = null;
	private TabFragmentAdapter pagerAdapter;
	private ArrayList<View> tabViews = new ArrayList<View>();
	/**
	 * Order matches the fragments built in setupTabs, so pager position p always pairs with
	 * tabViews.get(p).
	 */
	private int[] tabIds = new int[] { R.id.tv_all, R.id.tv_hs, R.id.tv_gg,
			R.id.tv_mg, R.id.tv_zx };
	/**
	 * True while no search is active; when false the button shows the cancel text and the text
	 * watcher stops changing its selected state.
	 */
	private boolean searchIdle = true;
	private boolean firstShow = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	private void search() {
		// An empty box returns before any state changes, so the button stays in search mode.
		keyword = searchEditText.getEditableText().toString();
		if (StringUtils.isEmpty(keyword))
			return;
		searchIdle = false;
		searchButton.setSelected(false);
		searchButton
				.setText(getResources().getString(R.string.crop_cancel));
		((StockListFragment) fragments.get(0)).reloadWith(5, keyword);
		// If page 0 is already current, onClick does nothing, but reloadWith above has already
		// started the fetch.
		onClick(tabViews.get(0));
	}

	private void setupSearchInput() {
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so one press searches once, and
				// returning true consumes that event.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					hideKeyboard(v);
					search();
					return true;
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon follows whether there is text; the button's selected state
				// follows it only while idle, because during a search the button acts as cancel.
				if (s.length() == 0) {
					clearButton.setVisibility(View.GONE);
					if (searchIdle)
						searchButton.setSelected(false);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					if (searchIdle)
						searchButton.setSelected(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				StringUtils.isEmpty(s.toString());
			}
		});
	}

	private void setupTabs() {
		// "All" starts highlighted to match currentIndex 0 and pager page 0.
		selectedTab = rootView.findViewById(R.id.tv_all);
		selectedTab.setSelected(true);
		for (int id : tabIds)
			tabViews.add(rootView.findViewById(id));
		fragments = new ArrayList<Fragment>();
		// Page types 0 to 4 follow tab order; page 0 is later reused for keyword results as type
		// 5.
		fragments.add(StockListFragment.newInstance(0, ""));
		fragments.add(StockListFragment.newInstance(1, ""));
		fragments.add(StockListFragment.newInstance(2, ""));
		fragments.add(StockListFragment.newInstance(3, ""));
		fragments.add(StockListFragment.newInstance(4, ""));
		pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(),
				fragments);
		// With five pages, a limit of 5 keeps every page alive, so each keeps its loaded list
		// while the user swipes.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int p) {
				// A tap calls selectTab, which sets currentIndex before setCurrentItem, so this
				// callback then finds the tab current and stops. A swipe arrives here with a new
				// position and goes through the full switch.
				SearchFragment.this.onClick(tabViews.get(p));
			}

			@Override
			public void onPageScrolled(int p, float ratio, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void resetSearch() {
		// Clearing the text runs the watcher while searchIdle is still false, so the button state
		// is set explicitly below.
		searchEditText.setText("");
		searchIdle = true;
		clearButton.setVisibility(View.GONE);
		searchButton.setSelected(false);
		searchButton.setText(getResources()
				.getString(R.string.crop_search));
		((StockListFragment) fragments.get(0)).reloadWith(0, "");
		onClick(tabViews.get(0));
	}

	public void selectTab(int type) {
		currentIndex = type;
		((StockListFragment) fragments.get(currentIndex)).refresh();
		viewPager.setCurrentItem(type);
	}

	@OnClick(R.id.tv_search_btn)
	public void onSearchClick(View v) {
		// The same button cancels an active search or starts a new one.
		if (!searchIdle)
			resetSearch();
		else
			search();
	}

	@Override
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView has injected the views; setupTabs also needs rootView from
		// there.
		setupSearchInput();
		setupTabs();
	}

	@OnClick({ R.id.tv_all, R.id.tv_hs, R.id.tv_gg, R.id.tv_mg, R.id.tv_zx })
	public void onClick(View v) {

		// Each case follows the same pattern. For example, with currentIndex 0, tapping tv_gg
		// highlights it, unhighlights tv_all and calls selectTab(2).
		switch (v.getId()) {
		case R.id.tv_all:
			if (currentIndex != 0) {
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = v;
				selectTab(0);
			}
			break;
		case R.id.tv_hs:
			if (currentIndex != 1) {
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = v;
				selectTab(1);
			}
			break;
		case R.id.tv_gg:
			if (currentIndex != 2) {
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = v;
				selectTab(2);
			}
			break;
		case R.id.tv_mg:
			if (currentIndex != 3) {
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = v;
				selectTab(3);
			}
			break;
		case R.id.tv_zx:
			if (currentIndex != 4) {
				v.setSelected(true);
				selectedTab.setSelected(false);
				selectedTab = v;
				selectTab(4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.link_toplisted_index, null);
		// Fills the @ViewInject fields and binds the @OnClick methods to views in rootView.
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Drops any messages still queued for this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Logs only on the first time the fragment becomes visible.
			if (firstShow) {
				Log.i("info", "BusinessFragment request");
				firstShow = false;
			}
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

	@OnClick(R.id.clear_keyword_iv)
	public void onClearClick(View clearButton) {
		// Also cancels an active search, which restores page 0.
		searchEditText.setText("");
		clearButton.setVisibility(View.GONE);
		if (!searchIdle)
			resetSearch();
	}
}

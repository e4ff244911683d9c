/*
 * Hosts five TblstockFragment pages in a ViewPager, one for each category from 0 to 4, with a row
 * of tab views and a search box above them. Tab clicks and page swipes both go through onClick,
 * which moves the selected look, and selectPage then records currentIndex, refreshes the target
 * page and shows it. A search turns the first page into a name search, category 5, and makes the
 * search button act as cancel. resetSearch puts that page back to category 0. defaultMode records
 * which of these two modes the search box is in.
 */
package com.beldevo.client.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import app.adapter.TabFragmentAdapter;
import app.util.StringUtils;

import java.util.ArrayList;

public class Top100ListedFragment extends BaseFragment {
    View rootView;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.search_content)
    private EditText searchEdit;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearButton;
    @ViewInject(R.id.tv_search_btn)
    private TextView searchButton;

    /**
     * The tab view now drawn as selected; onClick moves the selected state from it to the clicked
     * tab.
     */
    private View selectedTab;
    /**
     * Index of the page last passed to selectPage; onClick ignores a click on the tab that already
     * has this index.
     */
    private int currentIndex = 0;

    private TabFragmentAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = null;
    private ArrayList<View> tabViews = new ArrayList<View>();
    /**
     * Tab ids in page order: tabViews.get(i) and fragments.get(i) refer to the same page, so this
     * order must match the fragments built in initTabs.
     */
    private int[] tabIds = {R.id.tv_all, R.id.tv_hs, R.id.tv_gg, R.id.tv_mg, R.id.tv_zx};

    private String keyword;
    /**
     * True while the search box is idle; false after a search, when the search button works as
     * cancel.
     */
    private boolean defaultMode = true;

    private boolean firstShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.link_toplisted_index, null);
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both run after onCreateView has injected the views they use.
        bindSearchInput();
        initTabs();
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
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && firstShow) {
            Log.i("info", "BusinessFragment request");
            firstShow = false;
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void bindSearchInput() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter starts a search, so the matching ACTION_UP does
                // not search a second time; returning true consumes the key event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(v);
                    search();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows whether the box holds text. The search button's
                // selected look does too, but only in default mode, so the cancel state after a
                // search stays as it is.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    if (defaultMode) {
                        searchButton.setSelected(false);
                    }
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (defaultMode) {
                        searchButton.setSelected(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                }
            }
        });
    }

    private void search() {
        // An empty keyword does nothing; otherwise the first page becomes a category 5 search for
        // the keyword and is brought to the front.
        keyword = searchEdit.getEditableText().toString();
        if (!StringUtils.isEmpty(keyword)) {
            defaultMode = false;
            searchButton.setSelected(false);
            searchButton.setText(getResources().getString(R.string.crop_cancel));
            TblstockFragment fragment = (TblstockFragment) fragments.get(0);
            fragment.switchCategory(5, keyword);
            // If the first page is already current, onClick does nothing, since switchCategory has
            // already reloaded it; otherwise selectPage(0) also calls refresh, which for category
            // 5 only redraws.
            onClick(tabViews.get(0));
        }
    }

    @OnClick(R.id.tv_search_btn)
    public void onSearchClick(View v) {
        // The same button searches in default mode and cancels the current search otherwise.
        if (!defaultMode) {
            resetSearch();
        } else {
            search();
        }
    }

    @OnClick(R.id.clear_keyword_iv)
    public void onClearClick(View v) {
        // In default mode this only empties the box; after a search it also resets the first page
        // to category 0.
        searchEdit.setText("");
        v.setVisibility(View.GONE);
        if (!defaultMode) {
            resetSearch();
        }
    }

    private void resetSearch() {
        searchEdit.setText("");
        defaultMode = true;
        clearButton.setVisibility(View.GONE);
        searchButton.setSelected(false);
        searchButton.setText(getResources().getString(R.string.crop_search));
        TblstockFragment fragment = (TblstockFragment) fragments.get(0);
        // Page 0 goes back to category 0 with an empty keyword, the same state initTabs created it
        // in.
        fragment.switchCategory(0, "");
        onClick(tabViews.get(0));
    }

    private void initTabs() {
        // The first tab starts selected, matching currentIndex 0 and the ViewPager's first page.
        selectedTab = rootView.findViewById(R.id.tv_all);
        selectedTab.setSelected(true);
        for (int id : tabIds) {
            tabViews.add(rootView.findViewById(id));
        }

        fragments = new ArrayList<>();
        // Page i shows category i, so the positions in this list line up with tabIds.
        fragments.add(TblstockFragment.newInstance(0, ""));
        fragments.add(TblstockFragment.newInstance(1, ""));
        fragments.add(TblstockFragment.newInstance(2, ""));
        fragments.add(TblstockFragment.newInstance(3, ""));
        fragments.add(TblstockFragment.newInstance(4, ""));

        pagerAdapter = new TabFragmentAdapter(
                getChildFragmentManager(), fragments);
        // An offscreen limit of 5 keeps all five pages alive, so switchCategory and refresh can
        // reach any of them and each keeps its loaded list.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through onClick so the tab state follows the page. When the page
                // change came from selectPage, currentIndex already equals position, so onClick
                // does nothing.
                Top100ListedFragment.this.onClick(tabViews.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @OnClick({R.id.tv_all, R.id.tv_hs, R.id.tv_gg, R.id.tv_mg, R.id.tv_zx})
    public void onClick(View v) {
        // Every tab runs the same steps for its own index: skip it if it is already current,
        // otherwise move the selected look and call selectPage.
        switch (v.getId()) {
            case R.id.tv_all:
                if (currentIndex != 0) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectPage(0);
                }
                break;
            case R.id.tv_hs:
                if (currentIndex != 1) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectPage(1);
                }
                break;
            case R.id.tv_gg:
                if (currentIndex != 2) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectPage(2);
                }
                break;
            case R.id.tv_mg:
                if (currentIndex != 3) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectPage(3);
                }
                break;
            case R.id.tv_zx:
                if (currentIndex != 4) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectPage(4);
                }
                break;
        }
    }

    public void selectPage(int position) {
        // currentIndex is set before setCurrentItem, so the onPageSelected callback that this may
        // trigger finds the tab already current and does not repeat the switch.
        currentIndex = position;
        TblstockFragment fragment = (TblstockFragment) fragments.get(position);
        fragment.refresh();
        viewPager.setCurrentItem(position);
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            }
        }
    };
}

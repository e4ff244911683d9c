/*
 * Runs a search screen made of a text box, a pager of six result pages behind six tabs, a
 * saved-history section, and hot searches and hot articles loaded from a server. onCreate injects
 * the views, wires the listeners, builds the pager, starts two HTTP requests and then applies any
 * incoming search key, in that order because a search reads the pager's fragment list. Every
 * search trigger (Enter key, search label, tag tap, history row, button, tab change and intent)
 * ends in performSearch. performSearch hands the typed keyword to the current page's fragment and
 * stores new keywords in the local database history. HTTP replies are parsed on a background
 * thread and posted to mainHandler. Hot-tag, history and hot-article views are built on new
 * threads and attached through runOnUiThread.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.AppGlobals;
import com.beldevo.client.revision2020.fragment.RecommendChildFragment;
import app.json.EntityJsonParser;
import app.adapter.SearchResultAdapter;
import app.adapter.TabFragmentAdapter;
import app.user.bind.BookStoreFragment;
import app.util.ClickUtils;
import app.util.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.bean.TitleStr;
import com.beldevo.client.entity.SearchCache;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.view.WordWrapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.search_content)
    private EditText searchContent;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    private TabFragmentAdapter pagerAdapter;
    private SearchResultAdapter searchResultAdapter;

    /**
     * Index of the shown page, 0 to 5, in the order of tagIds and fragments; onClick compares
     * against it to ignore a tap on the tab already shown.
     */
    private int currentTab = 0;

    @ViewInject(R.id.process_layout)
    private View processLayout;

    @ViewInject(R.id.flayout_hot_tag)
    private View hotTagFlayout;

    /**
     * The tab view currently marked selected; onClick unselects it before storing the new one, so
     * only one tab is selected at a time. It starts as the tv_tag_wz view, matching currentTab 0.
     */
    private View selectedTab;

    @ViewInject(R.id.tv_tag_zz_bottom)
    private TextView tagZzBottom;

    @ViewInject(R.id.tv_tag_wz_bottom)
    private TextView tagWzBottom;

    @ViewInject(R.id.tv_tag_zt_bottom)
    private TextView tagZtBottom;

    @ViewInject(R.id.tv_tag_sp_bottom)
    private TextView tagSpBottom;

    @ViewInject(R.id.tv_tag_sj_bottom)
    private TextView tagSjBottom;

    @ViewInject(R.id.tv_tag_author_bottom)
    private TextView tagAuthorBottom;

    @ViewInject(R.id.layout_hot_tags)
    private LinearLayout hotTagsLayout;

    @ViewInject(R.id.layout_recommend_tags)
    private LinearLayout recommendTagsLayout;

    @ViewInject(R.id.layout_histroy_tags)
    private LinearLayout historyTagsLayout;

    @ViewInject(R.id.v_historysearch)
    private LinearLayout historySearchLayout;

    @ViewInject(R.id.line1)
    private View line1;

    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeyword;

    @ViewInject(R.id.search_text)
    private TextView searchText;

    private LayoutInflater inflater;

    /**
     * Pages of the pager, created in setupViewPager; performSearch indexes this list by the
     * pager's current item, so it is null until setupViewPager has run.
     */
    private ArrayList<Fragment> fragments = null;

    /**
     * Tab views in tagIds order, so index n is the tab for page n; onPageSelected looks up the tab
     * by its position here.
     */
    private ArrayList<View> tagViews = new ArrayList<>();

    /**
     * This order sets the page index of each tab: wz 0, zz 1, sj 2, zt 3, sp 4, author 5, matching
     * both the cases of selectTab and the fragment order in setupViewPager.
     */
    private int[] tagIds = new int[]{R.id.tv_tag_wz, R.id.tv_tag_zz, R.id.tv_tag_sj,
            R.id.tv_tag_zt, R.id.tv_tag_sp, R.id.tv_tag_author};

    /**
     * Up to ten saved searches as loaded by loadSearchHistory; performSearch checks new keywords
     * against this list only.
     */
    private List<SearchCache> searchHistory = new ArrayList<>();

    /**
     * Incremented by each addHistoryViews call; a background build attaches its views only if no
     * later call has happened since it started.
     */
    private int historyGeneration = 0;

    private List<TitleStr> hotTagList = new ArrayList<>();

    /**
     * Set once a hot-search reply holds fewer than 15 items; from then on requestHotSearch shows a
     * last-page toast instead of sending.
     */
    private boolean reachedEnd = false;
    private boolean enabled = true;
    private int pageNo = 1;

    /**
     * Text of the last search attempt, read from the input box by performSearch even when it turns
     * out empty.
     */
    private String keyword = "";

    /**
     * True until the first successful hot-search message; only that message hides the progress
     * layout.
     */
    private boolean firstLoad = true;

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * messages sent from the callbacks' background work are handled on the UI thread.
     */
    private Handler mainHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {//加载热门搜索成功
                    showHotTags(SearchActivity.this, (List) msg.obj);
                    // Progress is hidden only on the first success; later successes just append
                    // more tags.
                    if (firstLoad) {
                        firstLoad = false;
                        getProcessLayout(SearchActivity.this).setVisibility(View.GONE);
                    }
                    break;
                }
                case 1: {//加载热门搜索失败
                    // A failure hides the progress regardless of firstLoad and shows the server,
                    // network or parse message as a toast.
                    getProcessLayout(SearchActivity.this).setVisibility(View.GONE);
                    showToast(msg.obj.toString());
                    break;
                }
                case 3: {//加载热门新闻成功
                    showHotNews(SearchActivity.this, (List) msg.obj);
                    break;
                }
            }
        }
    };

    /**
     * Shared by hot-tag and history views, whose tag holds the text to search for.
     */
    public View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String keyword = (String) v.getTag();
            // Setting the text fires the text watcher, which shows the clear icon and switches the
            // label to its search action before the search runs.
            getSearchContent(SearchActivity.this).setText(keyword);
            getSearchContent(SearchActivity.this).setSelection(keyword.length());
            // 执行搜索
            searchFromInput(SearchActivity.this);
        }
    };


    /**
     * Highlights the bottom bar under the given position, shows that page and reruns the current
     * keyword there. currentTab is set first because setCurrentItem fires onPageSelected, which
     * calls onClick for this same tab; the matching currentTab makes that call do nothing instead
     * of searching twice.
     */
    public void selectTab(int position) {
        currentTab = position;
        // Each case paints exactly one of the six bottom bars in the costom_blue_btn_light colour
        // and the other five white; for example position 2 lights the sj bar, the tab of the
        // BookStoreFragment page.
        switch (position) {
            case 0:
                tagWzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.costom_blue_btn_light));
                tagZzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSjBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZtBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSpBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagAuthorBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 1:
                tagWzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.costom_blue_btn_light));
                tagZtBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSjBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSpBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagAuthorBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 3:
                tagZtBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.costom_blue_btn_light));
                tagZzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagWzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSjBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSpBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagAuthorBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 4:
                tagSpBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.costom_blue_btn_light));
                tagZzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagWzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSjBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZtBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagAuthorBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 2:
                tagWzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZtBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSjBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.costom_blue_btn_light));
                tagSpBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagAuthorBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 5:
                tagWzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZzBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagZtBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSjBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagSpBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tagAuthorBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.costom_blue_btn_light));
                break;
        }

        viewPager.setCurrentItem(position);
        // With an empty input box this returns at once, so switching tabs before typing only
        // changes the page.
        performSearch();
    }

    /**
     * Reloads the history section from the database: at most ten SearchCache rows ordered by _id
     * descending. With no rows the history block and its divider are hidden and no views are
     * rebuilt; otherwise the list is refilled and the views rebuilt on a worker thread. A
     * DbException is printed and leaves the list cleared with visibility unchanged.
     */
    private void loadSearchHistory() {
        try {
            searchHistory.clear();
            List<SearchCache> caches = AppGlobals.dbUtils.findAll(Selector.from(SearchCache.class).orderBy("_id", true).offset(0).limit(10));
            if (caches == null || caches.size() == 0) {
                historySearchLayout.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                return;
            }
            searchHistory.addAll(caches);
            addHistoryViews();
            historySearchLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a search with the input text on the page now shown and records the keyword. Hiding the
     * keyboard comes first, so it is dismissed even when the input is empty and nothing else
     * happens.
     */
    private void performSearch() {
        hideKeyboard(searchContent);
        keyword = searchContent.getEditableText().toString();
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        // Hides the hot-tag block so the result pages show; the text watcher shows it again only
        // when the input becomes empty.
        hotTagFlayout.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("搜索内容", keyword);
        // Only RecommendChildFragment and BookStoreFragment are searched. A page of any other type is
        // skipped, but its keyword is still saved to history.
        if (fragments.get(viewPager.getCurrentItem()) instanceof RecommendChildFragment) {
            ((RecommendChildFragment) fragments.get(viewPager.getCurrentItem())).search(keyword);
        }
        if (fragments.get(viewPager.getCurrentItem()) instanceof BookStoreFragment) {
            ((BookStoreFragment) fragments.get(viewPager.getCurrentItem())).search(keyword);
        }
        // Duplicate check: a keyword already among the loaded entries, at most ten, is neither
        // saved nor reloaded. An older keyword beyond those ten is saved again as a new row. After
        // a save the history is reloaded from the database and its views rebuilt.
        try {
            for (SearchCache cache : searchHistory) {
                if (keyword.equals(cache.getContent()))
                    return;
            }
            SearchCache dbCache = new SearchCache(keyword);
            AppGlobals.dbUtils.save(dbCache);
            loadSearchHistory();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the inflater before loadSearchHistory, because the history views built on a worker
     * thread read it through getInflater. It then wires the cancel label and the input box's key
     * and text listeners.
     */
    private void setupListeners() {
        inflater = LayoutInflater.from(this);
        loadSearchHistory();

        // Starts as the cancel label, which closes the screen; the text watcher swaps it for the
        // search label and a search action whenever the input has text.
        searchText.setText("取消");
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        searchContent.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter searches and consumes the event; the matching key-up
                // and every other key fall through to the box.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchFromInput(SearchActivity.this);
                    return true;
                }
                return false;
            }
        });
        searchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change replaces the label's click listener, so the label's action always
                // matches whether the box is empty.
                if (s.length() == 0) {
                    clearKeyword.setVisibility(View.GONE);
                    hotTagFlayout.setVisibility(View.VISIBLE);

                    searchText.setText("取消");
                    searchText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithAnim();
                        }
                    });

                } else {
                    clearKeyword.setVisibility(View.VISIBLE);

                    searchText.setText("搜索");
                    searchText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchFromInput(SearchActivity.this);
                        }
                    });

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void loadRecommendArticles() {
        requestArticleList();
    }

    private void loadHotSearch() {
        requestHotSearch();
    }

    /**
     * Applies the searchkey extra. A non-blank key is put in the box with the cursor at its end
     * and searched at once; a missing or blank key focuses the box and opens the keyboard so the
     * user can type. Called from onCreate and onNewIntent.
     */
    private void handleSearchIntent(Intent intent) {
        String key = intent.getStringExtra("searchkey");
        if (!StringUtils.isBlank(key)) {
            searchContent.setText(key);
            searchContent.setSelection(key.length());
            performSearch();
        } else {//自主搜索,开启软键盘
            searchContent.setFocusable(true);
            searchContent.setFocusableInTouchMode(true);
            searchContent.requestFocus();
            showKeyboard(searchContent);
        }
    }

    /**
     * Builds the six tabs and pages. Fragment order must match tagIds and the selectTab cases,
     * because a page's index doubles as its tab index. Index 2 is the BookStoreFragment; the
     * others are RecommendChildFragment pages for channel ids 5, 1, 2, 4 and 6.
     */
    private void setupViewPager() {
        selectedTab = findViewById(R.id.tv_tag_wz);
        selectedTab.setSelected(true);

        for (int tagId : tagIds) {
            tagViews.add(findViewById(tagId));
        }

        fragments = new ArrayList<>();
        fragments.add(RecommendChildFragment.newInstance(new
                ChannelManager.Channel(5, "search")));
        fragments.add(RecommendChildFragment.newInstance(new
                ChannelManager.Channel(1, "search")));
        fragments.add(new BookStoreFragment());
        fragments.add(RecommendChildFragment.newInstance(new
                ChannelManager.Channel(2, "search")));
        fragments.add(RecommendChildFragment.newInstance(new
                ChannelManager.Channel(4, "search")));
        fragments.add(RecommendChildFragment.newInstance(new
                ChannelManager.Channel(6, "search")));

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        // ViewPager raises any limit below 1 to 1, so the pages next to the shown one are still
        // kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("info2", "position=" + position);
                // A swipe goes through the tab click handler, so swiping and tapping share the
                // highlight, selection and search steps. When a tap started the change, currentTab
                // already equals position and this call does nothing.
                onClick(tagViews.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With a reused instance, the new intent's key replaces the input and is searched on the
        // current page.
        handleSearchIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.ib_back})
    public void back(View view) {
        finishWithAnim();
    }

    /**
     * Deletes every SearchCache row; the reload then finds none and hides the history block and
     * its divider.
     */
    @OnClick({R.id.ib_clear, R.id.clear_history})
    public void clearHistory(View view) {
        try {
            AppGlobals.dbUtils.deleteAll(SearchCache.class);
            loadSearchHistory();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping any of these surrounding views dismisses the keyboard.
     */
    @OnClick({R.id.v_1, R.id.v_2, R.id.iv})
    public void hideKeyboardOnTap(View view) {
        hideKeyboard(searchContent);
    }

    /**
     * Clearing the text fires the text watcher, which already hides this icon and shows the hot
     * tags; the box is then refocused and the keyboard reopened for new input.
     */
    @OnClick({R.id.clear_keyword_iv})
    public void clearKeyword(View view) {
        searchContent.setText("");
        view.setVisibility(View.GONE);

        searchContent.setFocusable(true);
        searchContent.setFocusableInTouchMode(true);
        searchContent.requestFocus();
        showKeyboard(searchContent);
    }

    /**
     * Tab tap handler, also reached from onPageSelected. Each case marks the tapped view selected,
     * unselects the previous one and calls selectTab with that tab's index. Nothing happens if
     * that index is already currentTab, so tapping the shown tab neither reselects it nor searches
     * again.
     */
    @OnClick({R.id.tv_tag_wz, R.id.tv_tag_zz, R.id.tv_tag_sp, R.id.tv_tag_sj, R.id.tv_tag_zt, R.id.tv_tag_author})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tag_wz:
                if (currentTab != 0) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectTab(0);
                }
                break;
            case R.id.tv_tag_zz:
                if (currentTab != 1) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectTab(1);
                }
                break;
            case R.id.tv_tag_zt:
                if (currentTab != 3) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectTab(3);
                }
                break;
            case R.id.tv_tag_sp:
                if (currentTab != 4) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectTab(4);
                }
                break;
            case R.id.tv_tag_sj:
                if (currentTab != 2) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectTab(2);
                }
                break;
            case R.id.tv_tag_author:
                if (currentTab != 5) {
                    v.setSelected(true);
                    selectedTab.setSelected(false);
                    selectedTab = v;
                    selectTab(5);
                }
                break;
        }
    }

    /**
     * Order matters. Injection fills the annotated fields the later steps use, setupListeners sets
     * the inflater needed by the history build, and setupViewPager must precede handleSearchIntent
     * because a search indexes the fragment list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_search);
        ViewUtils.inject(this);
        setupListeners();
        setupViewPager();
        loadHotSearch();
        loadRecommendArticles();
        handleSearchIntent(getIntent());
    }

    /**
     * ClickUtils drops fast repeated taps. The tapped row's SearchCache content becomes the input
     * text and is searched; being in the loaded history already, it is not saved again.
     */
    @OnItemClick({R.id.lv_historysearch})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickUtils.isFastClick())
            return;
        SearchCache cache = (SearchCache) parent.getItemAtPosition(position);
        searchContent.setText(cache.getContent());
        searchContent.setSelection(cache.getContent().length());
        performSearch();
    }

    @OnClick({R.id.search_btn})
    public void goSearch(View view) {
        if (ClickUtils.isFastClick())
            return;
        performSearch();
    }

    /**
     * Asks for the top 10 hot searches. Because the callback marks the end whenever a reply holds
     * fewer than 15 items, a reply of 10 sets reachedEnd, and any later call only shows the
     * last-page toast.
     */
    private void requestHotSearch() {
        if (reachedEnd) {
            showToast(R.string.last_page);
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("top", "10");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://newapi.shopnews.example/api/portal/HotSearch", params,
                new HotSearchCallback());
    }

    /**
     * Requests the first page of five articles of type 3 for the hot-article list;
     * ArticleListCallback posts the parsed list to mainHandler as message 3.
     */
    private void requestArticleList() {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "1");
        params.addQueryStringParameter("pageSize", "5");
        params.addQueryStringParameter("type", "3");
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://newapi.shopnews.example/api/Portal/ArticleList", params,
                new ArticleListCallback());
    }

    /**
     * Adds at most five ranked rows, because the loop stops once i passes 4. Each row shows its
     * rank i + 1, the first three ranks get their own colours and later ranks share a fourth, and
     * a tap opens ArticleDetailActivity with the article id. Rows are inflated on a new thread,
     * and each is added to the recommend layout through its own runOnUiThread post, so they arrive
     * in rank order.
     */
    private void addHotNewsViews(final List<TagNews> tagNews) {
        if (tagNews == null || tagNews.size() <= 0) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < tagNews.size(); i++) {
                    if (i > 4)
                        break;
                    View view = getInflater(SearchActivity.this).inflate(R.layout.link_hotfive_item, null, false);
                    final TextView index = (TextView) view.findViewById(R.id.index);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    index.setText((i + 1) + "");
                    if (i == 0) {
                        index.setTextColor(Color.parseColor("#FF735A"));
                    } else if (i == 1) {
                        index.setTextColor(Color.parseColor("#FE855A"));
                    } else if (i == 2) {
                        index.setTextColor(Color.parseColor("#FDA05A"));
                    } else {
                        index.setTextColor(Color.parseColor("#ABABAB"));
                    }
                    final TagNews news = tagNews.get(i);
                    title.setText(news.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
                            intent.putExtra("id", news.getId());
                            startActivity(intent);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getRecommendTagsLayout(SearchActivity.this).addView(view);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds one WordWrapView holding a tag view per title on a new thread and attaches it on the
     * UI thread. Each tag stores its title, which tagClickListener then searches. Earlier views
     * are not removed, so each successful hot-search message appends another block.
     */
    private void addHotTagViews(final List<TitleStr> titleStrs) {
        if (titleStrs == null || titleStrs.size() <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WordWrapView wordWrapView = new WordWrapView(SearchActivity.this);
                for (TitleStr str : titleStrs) {
                    View view = getInflater(SearchActivity.this).inflate(R.layout.link_hottags_item, null, false);
                    final TextView text = (TextView) view.findViewById(R.id.tv);
                    text.setText(str.getTitle());
                    view.setTag(str.getTitle());
                    view.setOnClickListener(tagClickListener);
                    wordWrapView.addView(view);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getHotTagsLayout(SearchActivity.this).addView(wordWrapView);
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the history tags. The layout is cleared and the generation bumped on the calling
     * thread before anything else, so even an empty history removes the old tags and makes any
     * build still running discard its result.
     */
    private void addHistoryViews() {
        historyTagsLayout.removeAllViews();
        final int generation = ++historyGeneration;
        if (searchHistory == null || searchHistory.size() <= 0) {
            return;
        }
        // The copy is taken before the thread starts, since loadSearchHistory clears and refills
        // searchHistory on the UI thread.
        final List<SearchCache> snapshot = new ArrayList<>(searchHistory);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WordWrapView wordWrapView = new WordWrapView(SearchActivity.this);
                // Iterates a copy of the history list taken on the calling thread.
                for (SearchCache cache : snapshot) {
                    View view = getInflater(SearchActivity.this).inflate(R.layout.link_hottags_item, null, false);
                    final TextView textView = (TextView) view.findViewById(R.id.tv);
                    textView.setText(cache.getContent());
                    view.setTag(cache.getContent());
                    view.setOnClickListener(tagClickListener);
                    wordWrapView.addView(view);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later addHistoryViews call has cleared the layout since this build
                        // began, and attaching now would add a second, outdated block.
                        if (generation != historyGeneration) {
                            return;
                        }
                        getHistoryTagsLayout(SearchActivity.this).addView(wordWrapView);
                    }
                });
            }
        }).start();
    }

    /**
     * Parses the hot-search reply through runInBackground and reports through mainHandler: code 0
     * with the title list when getErrorMessage returns an empty string, code 1 with the error text
     * otherwise.
     */
    public class HotSearchCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            final ResponseInfo<String> response = responseInfo;
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObject);
                        if ("".equals(error)) {
                            List<TitleStr> newList = EntityJsonParser.parseTitleStrList(jsonObject);
                            getMainHandler(SearchActivity.this).obtainMessage(0, newList)
                                    .sendToTarget();
                            // Fewer than 15 titles counts as the last page; reachedEnd then stops
                            // requestHotSearch from sending.
                            if (newList.size() < 15) {
                                setReachedEnd(SearchActivity.this, true);
                            }
                        } else {
                            getMainHandler(SearchActivity.this).obtainMessage(1, error)
                                    .sendToTarget();
                        }
                    } catch (JSONException e) {
                        // A malformed body reports the parse_json_error string through the same
                        // failure code.
                        getMainHandler(SearchActivity.this).obtainMessage(1,
                                getResources().getString(R.string.parse_json_error))
                                .sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            getMainHandler(SearchActivity.this).obtainMessage(1, msg)
                    .sendToTarget();
        }

    }

    /**
     * Same parse flow as HotSearchCallback, but only success produces a message (code 3). A server
     * error, an unparsable body or a request failure posts nothing, and the hot-article list stays
     * empty.
     */
    public class ArticleListCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            final ResponseInfo<String> response = responseInfo;
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObject);
                        if ("".equals(error)) {
                            List<TagNews> newList = EntityJsonParser.parseTagNewsList(jsonObject);
                            getMainHandler(SearchActivity.this).obtainMessage(3, newList)
                                    .sendToTarget();
                        }
                    } catch (JSONException e) {
                    }
                }
            });

        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }

    }

    /**
     * Static bridges onto the activity's private members, used by the handler, callbacks and
     * listeners; each forwards a call or reads a field.
     */
    public static void showHotNews(SearchActivity searchActivity, List obj) {
        searchActivity.addHotNewsViews(obj);
    }

    public static LayoutInflater getInflater(SearchActivity searchActivity) {
        return searchActivity.inflater;
    }

    public static LinearLayout getHotTagsLayout(SearchActivity searchActivity) {
        return searchActivity.hotTagsLayout;
    }

    public static LinearLayout getRecommendTagsLayout(SearchActivity searchActivity) {
        return searchActivity.recommendTagsLayout;
    }

    public static List getSearchHistory(SearchActivity searchActivity) {
        return searchActivity.searchHistory;
    }

    public static LinearLayout getHistoryTagsLayout(SearchActivity searchActivity) {
        return searchActivity.historyTagsLayout;
    }

    public static void searchFromInput(SearchActivity searchActivity) {
        searchActivity.performSearch();
    }

    public static void showHotTags(SearchActivity searchActivity, List obj) {
        searchActivity.addHotTagViews(obj);
    }

    public static boolean getFirstLoad(SearchActivity searchActivity) {
        return searchActivity.firstLoad;
    }

    public static View getClearKeywordIv(SearchActivity searchActivity) {
        return searchActivity.clearKeyword;
    }

    /**
     * Setters store the value and return the value passed in.
     */
    public static boolean setFirstLoad(SearchActivity searchActivity, boolean firstLoad) {
        searchActivity.firstLoad = firstLoad;
        return firstLoad;
    }

    public static View getHotTagFlayout(SearchActivity searchActivity) {
        return searchActivity.hotTagFlayout;
    }

    public static TextView getSearchText(SearchActivity searchActivity) {
        return searchActivity.searchText;
    }

    public static Handler getMainHandler(SearchActivity searchActivity) {
        return searchActivity.mainHandler;
    }

    public static boolean setReachedEnd(SearchActivity searchActivity, boolean reachedEnd) {
        searchActivity.reachedEnd = reachedEnd;
        return reachedEnd;
    }

    public static ArrayList getTagViews(SearchActivity searchActivity) {
        return searchActivity.tagViews;
    }

    public static EditText getSearchContent(SearchActivity searchActivity) {
        return searchActivity.searchContent;
    }

    public static View getProcessLayout(SearchActivity searchActivity) {
        return searchActivity.processLayout;
    }
}

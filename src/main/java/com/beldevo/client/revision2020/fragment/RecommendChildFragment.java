/*
 * Shows one paged, pull-to-refresh list inside a tab and sends taps on its rows to detail screens.
 * The fragment's channel decides in initViews which adapter is built, and which request each
 * refresh or load-more enqueues on the shared RequestDispatcher. Every load method sends the
 * current pageNo, advances it, and records a timestamp id in requestIds. onResult arrives through
 * the dispatcher listener registered in onCreateView and moves to the UI thread. There it ignores
 * non-null responses whose class and id it did not send, and hands each accepted page to the
 * adapter. The adapter calls back into the listener methods at the bottom, which start activities
 * with the tapped item's id or url.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.manager.ChannelManager;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.ActivityInfoListApi;
import app.net.request.ArticleListApi;
import app.net.request.AuthorArticleListApi;
import app.net.request.DongListApi;
import app.net.request.ExclusiveListApi;
import app.net.request.HomePageApi;
import app.net.request.SearchAuthorApi;
import app.net.request.PresentationListApi;
import app.net.request.SearchListApi;
import app.net.request.SubjectListApi;
import app.net.request.VideoListApi;
import com.beldevo.client.network.domain.bean.ActivityInfoListBean;
import com.beldevo.client.network.domain.bean.ArticleListBean;
import com.beldevo.client.network.domain.bean.AuthorArticleListBean;
import com.beldevo.client.network.domain.bean.DongListBean;
import com.beldevo.client.network.domain.bean.HomePageBean;
import com.beldevo.client.network.domain.bean.MyForceBean;
import com.beldevo.client.network.domain.bean.PresentationListBean;
import com.beldevo.client.network.domain.bean.SearchListBean;
import com.beldevo.client.network.domain.bean.SubjectListBean;
import com.beldevo.client.network.domain.bean.VideoListBean;
import com.beldevo.client.revision2020.activity.ActivityInfoDetailActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.CaseListActivity;
import com.beldevo.client.revision2020.activity.ColumnActivity;
import com.beldevo.client.revision2020.activity.ExclusiveListActivity;
import com.beldevo.client.revision2020.activity.FastNewsListActivity;
import com.beldevo.client.revision2020.activity.HotPointActivity;
import com.beldevo.client.revision2020.activity.OverSeasActivity;
import com.beldevo.client.revision2020.activity.PresentationDetailActivity;
import com.beldevo.client.revision2020.activity.SubjectDetailActivity;
import com.beldevo.client.revision2020.activity.VideoDetailActivity;
import com.beldevo.client.vip.ui.activity.BookStoreActivity;
import app.ui.adapter.ActivityInfoAdapter;
import app.ui.adapter.ArticleListAdapter;
import app.ui.adapter.DongListAdapter;
import app.ui.adapter.HomeArticleAdapter;
import app.ui.adapter.MyForceAdapter;
import com.beldevo.client.revision2020.adapter.HomePageAdapter;
import com.beldevo.client.revision2020.adapter.PresentationListAdapter;
import app.ui.adapter.SearchListAdapter;
import com.beldevo.client.revision2020.adapter.SubjectListAdapter;
import com.beldevo.client.revision2020.adapter.VideoListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One list screen shared by every channel. The channel id picks the adapter, the request type and
 * the click target: 0 home, 1 presentations, 2 subjects, 3 activities, 4 videos, 5 search, 6
 * forces, 8 东来商业, 998 exclusives, 999 columns, and any id above 1000 an article list. The fragment acts as click listener for all the
 * adapters, so only the one in use ever calls back.
 */
public class RecommendChildFragment extends BaseFragment implements ActivityInfoAdapter.OnActivityClickListener, SubjectListAdapter.SubjectClickListener,
        VideoListAdapter.OnVideoActionListener, ArticleListAdapter.ArticleItemListener, HomePageAdapter.HomePageListener, MyForceAdapter.OnForceClickListener,
        PresentationListAdapter.PresentationClickListener, SearchListAdapter.SearchItemListener,
        HomeArticleAdapter.ArticleClickListener, DongListAdapter.OnDongClickListener {

    /**
     * Filled by ViewUtils.inject in onCreateView from the inflated layout. Pull-to-refresh and
     * load-more both run through it, and onResult stops both of its spinners after every response.
     */
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    /**
     * initViews gives it a vertical LinearLayoutManager, which the scroll listener casts back to
     * read the visible range.
     */
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    /**
     * Empty-state view. onResult shows it when a first or refreshed page comes back empty for
     * presentations, videos, search results, forces or keyword subjects, and hides it when such a
     * page has entries. Other channels never touch it.
     */
    @ViewInject(R.id.no_content)
    private LinearLayout noContent;

    /**
     * Raw type so one field can hold whichever adapter initViews picked. Every use checks the
     * concrete class with instanceof before casting, so a page is only given to the adapter type
     * that matches its bean.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Set by newInstance, or read back from the arguments in onCreate. Its id drives every branch
     * below, and a title of "search" holds back the first request for channels 1, 2, 4, 5 and 6.
     */
    private ChannelManager.Channel channel;

    /**
     * Next page to ask for. Each load method sends the current value and then increments it. After
     * a refresh sets it to 1, the request carries 1 and the field becomes 2, so the following
     * load-more asks for 2.
     */
    private int pageNo = 1;

    /**
     * Ids of requests this fragment has enqueued and not yet seen answered. onResult consumes a
     * non-null response only when its id is in here, and removes the id once it is handled. The
     * argument is a long, so remove resolves to remove(Object) on the boxed Long, not the index
     * overload.
     */
    private List<Long> requestIds = new ArrayList<>();

    /**
     * True until the first matching page reaches its adapter. That page, like any that arrives
     * while a pull-to-refresh is running, goes to the adapter with the true flag; later load-more
     * pages go with false.
     */
    private boolean firstLoad = true;

    /**
     * Search text sent as the key parameter by the video, force, search, subject and presentation
     * requests. An empty value makes the subject branch of onResult use buildEntries for the first
     * page instead of buildSimpleEntries.
     */
    private String keyword = "";

    /**
     * The channel is stored on the instance and in the arguments, from which a restored fragment
     * takes it back. Every other method reads it, so a fragment must come from here.
     */
    public static RecommendChildFragment newInstance(ChannelManager.Channel channel) {
        RecommendChildFragment fragment = new RecommendChildFragment();
        fragment.channel = channel;
        Bundle args = new Bundle();
        // Stored under the same "channel" key that onCreate reads, which needs Channel to be
        // Serializable. The instance field is also set directly, so a fresh fragment does not
        // depend on the arguments.
        args.putSerializable("channel", channel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the fragment through its no-argument constructor, the field is
        // null, so it is read back from the arguments. A fragment from newInstance already has it
        // and skips this.
        if (channel == null && getArguments() != null) {
            channel = (ChannelManager.Channel) getArguments().getSerializable("channel");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.link_recommend_child, null);
        // Must run before initViews, which uses the injected refreshLayout, contentList and
        // noContent at once.
        ViewUtils.inject(this, view);

        // Registers for onResult for as long as this view exists; onDestroyView removes the same
        // listener.
        RequestDispatcher.getInstance().addListener(this);

        // Reset because a fragment instance can get a new view after onDestroyView. With firstLoad
        // true again, the first page of the new view goes to the adapter with the true flag, and
        // counting restarts at page 1.
        pageNo = 1;
        firstLoad = true;
        initViews();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the video and home adapters have playback hooks, so they alone are paused here and
        // resumed in onResume.
        if (adapter instanceof VideoListAdapter) {
            ((VideoListAdapter) adapter).pausePlayback();
        } else if (adapter instanceof HomePageAdapter) {
            ((HomePageAdapter) adapter).pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter instanceof VideoListAdapter) {
            ((VideoListAdapter) adapter).resume();
        } else if (adapter instanceof HomePageAdapter) {
            ((HomePageAdapter) adapter).resume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Applies only to the video channel, when the fragment is reported as no longer visible to
        // the user. It clears the video adapter's playing state without waiting for onPause.
        if (channel.getId() == 4 && !isVisibleToUser) {
            if (adapter instanceof VideoListAdapter) {
                ((VideoListAdapter) adapter).clearPlaying();
            } else if (adapter instanceof HomePageAdapter) {
                ((HomePageAdapter) adapter).reset();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in onCreateView, then clears or resets the playback
        // adapter, as setUserVisibleHint does for a hidden video tab.
        RequestDispatcher.getInstance().removeListener(this);
        if (adapter instanceof VideoListAdapter) {
            ((VideoListAdapter) adapter).clearPlaying();
        } else if (adapter instanceof HomePageAdapter) {
            ((HomePageAdapter) adapter).reset();
        }
    }

    private void initViews() {
        // Both gestures start enabled. onResult turns load-more off once a page comes back with
        // fewer than 15 entries, and only a refresh turns it back on.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // The header and footer are built with the fragment's context, which is available here
        // because initViews runs from onCreateView.
        refreshLayout.setRefreshHeader((com.scwang.smartrefresh.layout.api.RefreshHeader) new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1. It re-enables load-more, which an earlier
                // short page may have switched off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                // Channel 0 is tested in its own if, and the chain below has no branch for 0. So
                // exactly one load method runs for each handled id, and ids such as 7 or 1000 run
                // none.
                if (channel.getId() == 0) {
                    loadHomePage();
                }
                if (channel.getId() == 1) {
                    loadPresentations();
                } else if (channel.getId() == 2) {
                    loadSubjects();
                } else if (channel.getId() == 3) {
                    loadActivities();
                } else if (channel.getId() == 4) {
                    loadVideos();
                } else if (channel.getId() == 5) {
                    loadSearch();
                } else if (channel.getId() == 6) {
                    loadForces();
                } else if (channel.getId() == 8) {
                    loadDongs();
                } else if (channel.getId() == 998) {
                    loadExclusives();
                } else if (channel.getId() == 999) {
                    loadColumns();
                } else if (channel.getId() > 1000) {
                    // Ids above 1000 carry the article type: channel 1003 requests type 3.
                    loadArticles(channel.getId() - 1000);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Load-more leaves pageNo where the last request advanced it, so the same load
                // method fetches the next page. The dispatch mirrors onRefresh, including the
                // separate test for channel 0.
                if (channel.getId() == 0) {
                    loadHomePage();
                }
                if (channel.getId() == 1) {
                    loadPresentations();
                } else if (channel.getId() == 2) {
                    loadSubjects();
                } else if (channel.getId() == 3) {
                    loadActivities();
                } else if (channel.getId() == 4) {
                    loadVideos();
                } else if (channel.getId() == 5) {
                    loadSearch();
                } else if (channel.getId() == 6) {
                    loadForces();
                } else if (channel.getId() == 8) {
                    loadDongs();
                } else if (channel.getId() == 998) {
                    loadExclusives();
                } else if (channel.getId() == 999) {
                    loadColumns();
                } else if (channel.getId() > 1000) {
                    loadArticles(channel.getId() - 1000);
                }
            }
        });

        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // IDLE, DRAGGING and SETTLING are all the states RecyclerView reports, so the
                // visible range is re-read on every scroll state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        || newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)contentList.getLayoutManager();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();

                    // Only the video and home channels hold adapters with a visible-range hook.
                    // Each receives the first and last visible positions, for example 3 and 7, as
                    // the layout manager reports them at that moment.
                    if (RecommendChildFragment.this.channel.getId() == 4) {
                        if (RecommendChildFragment.this.adapter instanceof VideoListAdapter) {
                            ((VideoListAdapter)RecommendChildFragment.this.adapter).releaseIfOutOfRange(firstVisible, lastVisible);
                        }
                    } else if (RecommendChildFragment.this.channel.getId() == 0) {
                        if (RecommendChildFragment.this.adapter instanceof HomePageAdapter) {
                            ((HomePageAdapter)RecommendChildFragment.this.adapter).stopIfOutOfRange(firstVisible, lastVisible);
                        }
                    }
                }
            }
        });

        // One adapter per channel is created with an empty list, given this fragment as its
        // listener and attached before the first load. The response then finds it through the
        // instanceof checks in onResult. Ids with no branch leave adapter null and send no
        // request.
        if (channel != null && channel.getId() == 0) {
            adapter = new HomePageAdapter(getContext(), new ArrayList<>());
            ((HomePageAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            loadHomePage();
        } else if (channel != null && channel.getId() == 1) {
            adapter = new PresentationListAdapter(getContext(), new ArrayList<>());
            ((PresentationListAdapter) adapter).setClickListener(this);
            contentList.setAdapter(adapter);
            // A channel titled "search" starts empty. It waits for search() to set a keyword and
            // trigger a refresh.
            if (!"search".equals(channel.getTitle())) {
                loadPresentations();
            }
        } else if (channel != null && channel.getId() == 2) {
            adapter = new SubjectListAdapter(getContext(), new ArrayList<>());
            ((SubjectListAdapter) adapter).setClickListener(this);
            contentList.setAdapter(adapter);
            if (!"search".equals(channel.getTitle())) {
                loadSubjects();
            }
        } else if (channel != null && channel.getId() == 3) {
            // Unlike channels 1, 2, 4, 5 and 6, this channel and the ones below load at once,
            // whatever their title.
            adapter = new ActivityInfoAdapter(getContext(), new ArrayList<>());
            ((ActivityInfoAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            loadActivities();
        } else if (channel != null && channel.getId() == 4) {
            adapter = new VideoListAdapter(getContext(), new ArrayList<>());
            ((VideoListAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            if (!"search".equals(channel.getTitle())) {
                loadVideos();
            }
        } else if (channel != null && channel.getId() == 5) {
            adapter = new SearchListAdapter(getContext(), new ArrayList<>());
            ((SearchListAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            if (!"search".equals(channel.getTitle())) {
                loadSearch();
            }
        } else if (channel != null && channel.getId() == 6) {
            adapter = new MyForceAdapter(getContext(), new ArrayList<>());
            ((MyForceAdapter) adapter).setClickListener(this);
            contentList.setAdapter(adapter);
            if (!"search".equals(channel.getTitle())) {
                loadForces();
            }
        } else if (channel != null && channel.getId() == 8) {
            adapter = new DongListAdapter(getContext(), new ArrayList<>());
            ((DongListAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            loadDongs();
        } else if (channel != null && channel.getId() == 998) {
            // Exclusives reuse ArticleListAdapter. onResult handles ExclusiveListApi in the same
            // branch as ArticleListApi, since both answers are read as ArticleListBean.
            adapter = new ArticleListAdapter(getContext(), new ArrayList<>());
            ((ArticleListAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            loadExclusives();
        } else if (channel != null && channel.getId() == 999) {
            // Columns are fed by AuthorArticleListApi, whose answer onResult turns into items with
            // HomeArticleAdapter.buildItems.
            adapter = new HomeArticleAdapter(getContext(), new ArrayList<>());
            ((HomeArticleAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            loadColumns();
        } else if (channel != null && channel.getId() > 1000) {
            adapter = new ArticleListAdapter(getContext(), new ArrayList<>());
            ((ArticleListAdapter) adapter).setListener(this);
            contentList.setAdapter(adapter);
            loadArticles(channel.getId() - 1000);
        }
    }

    /**
     * Stores the keyword and lets the refresh listener do the rest. autoRefresh fires onRefresh,
     * which resets pageNo to 1 and calls the channel's load method, which reads this field.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (refreshLayout != null) {
            refreshLayout.autoRefresh(600);
        } else {
            // With no view yet, the same 600 ms delay is applied through a Handler on the calling
            // thread's looper. refreshLayout is read only when the runnable runs, by which time
            // onCreateView may have injected it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }

    private void loadHomePage() {
        // The first stored User, if any, supplies userid. A failed lookup is only logged, and the
        // request goes out with an empty userid, as it does when no user is saved.
        User user = null;
        try {
            user = AppConfig.db.findFirst(User.class);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RequestConfig request = new RequestConfig();
        request.setTargetType(HomePageApi.class);
        Map<String, String> params = new HashMap<>();
        // Post-increment: the request carries the current page, and the field already points at
        // the next one when the response comes back.
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("userid", user == null ? "" : user.getUserid());
        request.setParams(params);
        // The current time serves as the request id. It is kept in requestIds so onResult can tell
        // this fragment's answers from any others the dispatcher reports.
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * Videos send the keyword, so the same call serves both the normal list and a search started
     * through search().
     */
    private void loadVideos() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(VideoListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("key", keyword);
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * Forces are requested through SearchAuthorApi, and onResult reads that answer as MyForceBean.
     */
    private void loadForces() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(SearchAuthorApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("key", keyword);
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    private void loadSearch() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(SearchListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("key", keyword);
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * Activities send only the page number; the keyword plays no part here.
     */
    private void loadActivities() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(ActivityInfoListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    private void loadSubjects() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(SubjectListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("key", keyword);
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    private void loadPresentations() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(PresentationListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("key", keyword);
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * Sends only the page number. The answer is matched in onResult by DongListApi and read as
     * DongListBean.
     */
    private void loadDongs() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(DongListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * Sends only the page number. The answer is read as ArticleListBean, like a plain article
     * list.
     */
    private void loadExclusives() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(ExclusiveListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * Sends only the page number. The answer is read as AuthorArticleListBean.
     */
    private void loadColumns() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(AuthorArticleListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    /**
     * type comes from the callers as the channel id minus 1000 and is sent next to the page
     * number.
     */
    private void loadArticles(int type) {
        RequestConfig request = new RequestConfig();
        request.setTargetType(ArticleListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("type", String.valueOf(type));
        request.setParams(params);
        long requestId = System.currentTimeMillis();
        request.setRequestId(requestId);

        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }

    @Override
    public void onResult(final Class requestClass, final long requestId, final Object response) {
        // The handling touches views, so it is posted to the UI thread. When the fragment no
        // longer has an activity, the result is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // A null response stops both spinners before any id check, so it ends this
                // fragment's spinners even for a request it did not send. pageNo stays advanced.
                if (response == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }

                // 首页
                if (requestClass == HomePageApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);

                    HomePageBean bean = (HomePageBean) response;
                    // Example: a home page of 12 items turns load-more off, while one of 15 leaves
                    // it on for another request.
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof HomePageAdapter) {
                        // A first or refreshed page is built and passed with true. Pages that
                        // follow from load-more are passed with false.
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            ((HomePageAdapter) adapter).updateItems(HomePageAdapter.buildItems(bean, true), true);
                        } else {
                            ((HomePageAdapter) adapter).updateItems(HomePageAdapter.buildItems(bean, false), false);
                        }
                    }
                }
                // 专题
                else if (requestClass == SubjectListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);

                    SubjectListBean bean = (SubjectListBean) response;
                    // A null subject list also counts as the last page.
                    if (bean.getData() == null || bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof SubjectListAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            // With no keyword, the first page is built with buildEntries. With a
                            // keyword it uses buildSimpleEntries, and an empty result shows
                            // noContent instead. Later pages always use buildSimpleEntries.
                            if ("".equals(keyword)) {
                                ((SubjectListAdapter) adapter).addEntries(SubjectListAdapter.buildEntries(bean.getData()), true);
                            } else {
                                if (bean.getData() == null || bean.getData().size() == 0) {
                                    refreshLayout.finishLoadMore();
                                    noContent.setVisibility(View.VISIBLE);
                                } else {
                                    noContent.setVisibility(View.GONE);
                                    ((SubjectListAdapter) adapter).addEntries(SubjectListAdapter.buildSimpleEntries(bean.getData()), true);
                                }
                            }
                        } else {
                            ((SubjectListAdapter) adapter).addEntries(SubjectListAdapter.buildSimpleEntries(bean.getData()), false);
                        }
                    }
                }
                // 活动
                else if (requestClass == ActivityInfoListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);

                    ActivityInfoListBean bean = (ActivityInfoListBean) response;
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof ActivityInfoAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            ((ActivityInfoAdapter) adapter).updateData(bean.getData(), true);
                        } else {
                            ((ActivityInfoAdapter) adapter).updateData(bean.getData(), false);
                        }
                    }
                }
                // 内参
                else if (requestClass == PresentationListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    PresentationListBean bean = (PresentationListBean) response;
                    // Null lists are replaced with empty ones, so the size check below and the
                    // bean passed to buildEntries never hold null lists.
                    if (bean.getData() == null) {
                        bean.setData(new ArrayList<PresentationListBean.DataBean>());
                    }

                    if (bean.getData1() == null) {
                        bean.setData1(new ArrayList<PresentationListBean.Data1Bean>());
                    }

                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof PresentationListAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            // An empty first or refreshed page is not handed to the adapter. Only
                            // the empty view and the spinner calls change.
                            if (bean.getData() == null || bean.getData().size() == 0) {
                                refreshLayout.finishLoadMore();
                                noContent.setVisibility(View.VISIBLE);
                            } else {
                                noContent.setVisibility(View.GONE);
                                ((PresentationListAdapter) adapter).addEntries(PresentationListAdapter.buildEntries(bean), true);
                            }
                        } else {
                            ((PresentationListAdapter) adapter).addEntries(PresentationListAdapter.buildEntries(bean), false);
                        }
                    }
                }
                // 视频
                else if (requestClass == VideoListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);

                    VideoListBean bean = (VideoListBean) response;
                    // A null video list is treated as the last page. On a first or refreshed page
                    // it shows noContent, as an empty list does.
                    if (bean.getData() == null || bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof VideoListAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            if (bean.getData() == null || bean.getData().size() == 0) {
                                refreshLayout.finishLoadMore();
                                noContent.setVisibility(View.VISIBLE);
                            } else {
                                noContent.setVisibility(View.GONE);
                                ((VideoListAdapter) adapter).updateItems(VideoListAdapter.buildItems(bean), true);
                            }
                        } else {
                            ((VideoListAdapter) adapter).updateItems(VideoListAdapter.buildItems(bean), false);
                        }
                    }
                }
                // 文章列表
                else if ((requestClass == ArticleListApi.class || requestClass == ExclusiveListApi.class) && requestIds.contains(requestId)) {
                    // Article lists and exclusives share one bean type and one adapter, so a
                    // single branch serves both request classes.
                    requestIds.remove(requestId);

                    ArticleListBean bean = (ArticleListBean) response;
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof ArticleListAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            ((ArticleListAdapter) adapter).setItems(ArticleListAdapter.fromArticleList(bean.getData()), true);
                        } else {
                            ((ArticleListAdapter) adapter).setItems(ArticleListAdapter.fromArticleList(bean.getData()), false);
                        }
                    }
                }
                // 搜索列表
                else if (requestClass == SearchListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    SearchListBean bean = (SearchListBean) response;
                    // Search results follow the video pattern: null or short means the last page,
                    // and an empty first page shows noContent.
                    if (bean.getData() == null || bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof SearchListAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            if (bean.getData() == null || bean.getData().size() == 0) {
                                refreshLayout.finishLoadMore();
                                noContent.setVisibility(View.VISIBLE);
                            } else {
                                noContent.setVisibility(View.GONE);
                                ((SearchListAdapter) adapter).setItems(SearchListAdapter.fromSearchList(bean.getData()), true);
                            }
                        } else {
                            ((SearchListAdapter) adapter).setItems(SearchListAdapter.fromSearchList(bean.getData()), false);
                        }
                    }
                }
                // 东来商业
                else if (requestClass == DongListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);

                    // These items are converted with fromDongList before setItems. Their taps come
                    // back through onItemClick(DongListBean.DataBean).
                    DongListBean bean = (DongListBean) response;
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof DongListAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            ((DongListAdapter) adapter).setItems(DongListAdapter.fromDongList(bean.getData()), true);
                        } else {
                            ((DongListAdapter) adapter).setItems(DongListAdapter.fromDongList(bean.getData()), false);
                        }
                    }
                }
                // 专栏
                else if (requestClass == AuthorArticleListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);

                    AuthorArticleListBean bean = (AuthorArticleListBean) response;
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    // Column pages reach HomeArticleAdapter through refreshItems, with the same
                    // first-or-refresh flag as the other branches.
                    if (adapter != null && adapter instanceof HomeArticleAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            ((HomeArticleAdapter) adapter).refreshItems(HomeArticleAdapter.buildItems(bean), true);
                        } else {
                            ((HomeArticleAdapter) adapter).refreshItems(HomeArticleAdapter.buildItems(bean), false);
                        }
                    }
                }
                // MY FORCE
                else if (requestClass == SearchAuthorApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    // Force entries are given to the adapter as the raw bean list, with no
                    // conversion step.
                    MyForceBean bean = (MyForceBean) response;
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false); //禁止加载更多
                    }

                    if (adapter != null && adapter instanceof MyForceAdapter) {
                        if (firstLoad || refreshLayout.isRefreshing()) {
                            firstLoad = false;
                            if (bean.getData() == null || bean.getData().size() == 0) {
                                refreshLayout.finishLoadMore();
                                noContent.setVisibility(View.VISIBLE);
                            } else {
                                noContent.setVisibility(View.GONE);
                                ((MyForceAdapter) adapter).refreshItems(bean.getData(), true);
                            }
                        } else {
                            ((MyForceAdapter) adapter).refreshItems(bean.getData(), false);
                        }
                    }
                }
                // Reached for every non-null response, whether or not a branch matched, so the
                // spinners stop even when the answer was not this fragment's.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                }
            });
        }
    }

    @Override
    public void onDataItemClick(HomePageBean.DataBean bean) {
        // Ctype 29 opens SpecialColumnNewsDetailActivity and 23 opens VideoDetailActivity. Every
        // other value falls through to ArticleDetailActivity, and each gets the item id.
        if (bean.getCtype() == 29) {
            Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
            intent.putExtra("id", bean.getId());
            startActivity(intent);
        } else if (bean.getCtype() == 23) {
            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
            intent.putExtra("id", bean.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
            intent.putExtra("id", bean.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onDataCoverClick(HomePageBean.DataBean bean) {
        // Cover taps open the item's ad url in BrowserActivity under the "url" extra.
        startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("url", bean.getAdUrl()));
    }

    @Override
    public void onKxItemClick(HomePageBean.KxListBean bean) {
        // Any fast-news item opens the whole list; the tapped bean is not passed on.
        startActivity(new Intent(getContext(), FastNewsListActivity.class));
    }

    @Override
    public void onBannerClick(HomePageBean.LbListBean bean) {
        // Banner ids arrive as strings. "0" and text that does not parse stop with a toast, and
        // otherwise the parsed int is sent. For id "125" with ctype 14, SubjectDetailActivity
        // opens with 125. A ctype outside 0, 14, 23, 92 and 29 opens nothing.
        if ("0".equals(bean.getId())) {
            showToast("数据异常");
            return;
        }
        int id = 0;
        try {
            id = Integer.parseInt(bean.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showToast("数据异常");
            return;
        }

        if (bean.getCtype() == 0) {
            Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (bean.getCtype() == 14) {
            Intent intent = new Intent(getContext(), SubjectDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (bean.getCtype() == 23) {
            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (bean.getCtype() == 92) {
            Intent intent = new Intent(getContext(), PresentationDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else if (bean.getCtype() == 29) {
            Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    public void onZtItemClick(HomePageBean.ZtListBean bean) {
        // Home topic items open SubjectDetailActivity, as taps in the subject channel do.
        Intent intent = new Intent(getContext(), SubjectDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onTtItemClick(HomePageBean.TtListBean bean, boolean isMore) {
        // The more link only writes a log line. Single items open ArticleDetailActivity with their
        // id.
        if (isMore) {
            Log.i("info2", "clickMore");
        } else {
            Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
            intent.putExtra("id", bean.getId());
            startActivity(intent);
        }
    }

    /**
     * Menu row and the exclusive tag of the DJ row; the id is the tapped view's.
     */
    @Override
    public void onMenuClick(int id) {
        // Compares against layout view ids. An id not listed here starts nothing.
        if (id == R.id.index_hot) {
            startActivity(new Intent(getContext(), HotPointActivity.class));
        } else if (id == R.id.index_bookstore) {
            startActivity(new Intent(getContext(), BookStoreActivity.class));
        } else if (id == R.id.index_plan) {
            startActivity(new Intent(getContext(), CaseListActivity.class));
        } else if (id == R.id.index_column) {
            startActivity(new Intent(getContext(), ColumnActivity.class));
        } else if (id == R.id.index_oversea) {
            startActivity(new Intent(getContext(), OverSeasActivity.class));
        } else if (id == R.id.dj_tag) {
            startActivity(new Intent(getContext(), ExclusiveListActivity.class));
        }
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public void onDjItemClick(HomePageBean.DjListBean bean) {
    }

    /**
     * Activities carry their id in acid, which is what ActivityInfoDetailActivity receives as
     * "id".
     */
    @Override
    public void onItemClick(ActivityInfoListBean.DataBean bean) {
        Intent intent = new Intent(getContext(), ActivityInfoDetailActivity.class);
        intent.putExtra("id", bean.getAcid());
        startActivity(intent);
    }

    @Override
    public void onItemClick(SubjectListBean.DataBean bean) {
        Intent intent = new Intent(getContext(), SubjectDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onItemClick(PresentationListBean.DataBean bean) {
        // List items and banner entries of the presentation channel both open
        // PresentationDetailActivity with their own id.
        Intent intent = new Intent(getContext(), PresentationDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onBannerClick(PresentationListBean.Data1Bean bean) {
        Intent intent = new Intent(getContext(), PresentationDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onArticleClick(ArticleListBean.DataBean bean) {
        // Article and exclusive rows both arrive here, since both channels use ArticleListAdapter.
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onAdClick(ArticleListBean.DataBean bean) {
        // Ad rows in article lists open their url in BrowserActivity instead of an article screen.
        startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("url", bean.getAdUrl()));
    }

    @Override
    public void onArticleClick(AuthorArticleListBean.DataBean bean) {
        // Column articles open ArticleDetailActivity; the author row in the same list goes to
        // onAuthorClick.
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onAdClick(AuthorArticleListBean.DataBean bean) {
        startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("url", bean.getAdUrl()));
    }

    @Override
    public void onAuthorClick(AuthorArticleListBean.DataBean1 bean) {
        // The author's uid is the id AuthorDetailActivity receives, as in onForceClick.
        startActivity(new Intent(getContext(), AuthorDetailActivity.class).putExtra("id", bean.getUid()));
    }

    @Override
    public void onItemClick(DongListBean.DataBean bean) {
        // Items of channel 8 open ArticleDetailActivity with their id.
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onVideoSelected(int videoId) {
        // The adapter reports only the video id, which is passed on as the "id" extra.
        Intent intent = new Intent(getContext(), VideoDetailActivity.class);
        intent.putExtra("id", videoId);
        startActivity(intent);
    }

    @Override
    public void onVideoPlayed(int videoId) {
            // Each play posts the video id as the videoId form field. No callback is given, so the
            // outcome is not observed here.
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("videoId", "" + videoId);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.example/api/content/SsVideoUpdateViewNum", params, null);

    }

    @Override
    public void onItemClick(SearchListBean.DataBean bean) {
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        // The search bean's id is a string, converted with Integer.parseInt so the "id" extra is
        // sent as an int.
        intent.putExtra("id", Integer.parseInt(bean.getId()));
        startActivity(intent);
    }

    @Override
    public void onForceClick(MyForceBean.DataBean bean) {
        // Forces open the author page by uid, the same target onAuthorClick uses for column
        // authors.
        startActivity(new Intent(getContext(), AuthorDetailActivity.class).putExtra("id", bean.getUid()));
    }
}

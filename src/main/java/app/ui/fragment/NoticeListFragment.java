/*
 * Shows one user's notices as a paged pull-to-refresh list, either the comment-reply kind or, when
 * zanFlag is nonzero, the zan kind, and opens a detail screen for a tapped notice. requestNotices
 * sends a GET for one page of 15. NoticeCallback parses the reply off the main thread and posts
 * the result to handler, which merges it into notices and updates the empty, progress and refresh
 * views. pageNo, loading, refreshing, firstLoad and lastPageReached are shared by the listeners,
 * the callback and the handler. Views are bound in onCreateView, so the list is set up and the
 * first page requested only afterwards, in onActivityCreated.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.NoticeAdapter;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.util.ClickUtils;

import com.daimajia.androidanimations.library.YoYo;

import com.daimajia.androidanimations.library.Techniques;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.MyMessageActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.entity.MyNotice;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListFragment extends BaseFragment
{
	private View rootView;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.layout_no_commentreply)
    private View noCommentView;
    @ViewInject(R.id.layout_no_zan)
    private View noZanView;

    @ViewInject(R.id.process_layout)
    private View processLayout;

    @ViewInject(R.id.layout_no_net)
    private View noNetView;
    /**
     * True while a page request is in flight; the last-item listener checks it so it does not send
     * a second request for the next page at the same time.
     */
    private boolean loading = false;
    /**
     * True until the first reply or error is handled; while set, processLayout stays visible and
     * requestNotices skips onLoadStart.
     */
    private boolean firstLoad = true;
    private static final int MSG_DATA_OK = 0x00;
    private static final int MSG_TOAST = 0x01;
    private List<MyNotice> notices = new ArrayList<MyNotice>();
    private NoticeAdapter adapter;
    /**
     * 1-based page sent to the server; raised before a load-more request and lowered again when
     * that request is refused or fails.
     */
    private int pageNo = 1;

    /**
     * When set, the next data message replaces the list instead of appending to it; it starts true
     * so the first page fills an empty list.
     */
    private boolean refreshing = true;
    /**
     * Set once a page comes back with fewer than 15 items; requestNotices then shows the last-page
     * toast instead of sending.
     */
    private boolean lastPageReached = false;

    private HttpHandler<?> requestHandler;
    /**
     * 0 selects the comment-reply notices and their empty view, and any other value selects the
     * zan ones; it is also sent to the server as Iszan.
     */
    private int zanFlag;
    private String userId;

    /**
     * Created with the fragment on the main thread, so the list, adapter and views change only
     * there, even though parsing runs in the background.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_DATA_OK:
                    loading = false;
                    // Clearing here rather than at pull time keeps the old rows visible until the
                    // new first page has arrived.
                    if (refreshing)
                    {
                        notices.clear();
                        refreshing = false;
                    }

                    // Example: on page 2 with 15 notices held, 15 more give 30 rows, while a
                    // refresh that returns 15 leaves 15.
                    for (MyNotice notice : (List<MyNotice>) msg.obj)
                    {
                        notices.add(notice);
                    }

                    adapter.notifyDataSetChanged();

                    if (zanFlag == 0)
                    {
                        if (notices.size() == 0)
                        {
                            noCommentView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            noCommentView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (notices.size() == 0)
                        {
                            noZanView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            noZanView.setVisibility(View.GONE);
                        }
                    }


                    // Only a page-1 load can come from a pull, so only then is the refresh
                    // indicator closed and the list scrolled back to the top.
                    if (pageNo == 1)
                    {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }

                    if (firstLoad)
                    {
                        firstLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    if (zanFlag==0){

                    }else{

                    }
                    break;

                case MSG_TOAST:
                    loading = false;
                    // An error ends the refresh and gives a later page's number back, as a failure does.
                    listView.onRefreshComplete();
                    if (pageNo > 1)
                    {
                        pageNo--;
                    }
                    if (firstLoad)
                    {
                        firstLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    // The reply may arrive after the fragment is detached, when getActivity
                    // returns null and no toast can be built.
                    if (getActivity() != null)
                    {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };

    private void initListView()
    {
        adapter = new NoticeAdapter(getActivity(), notices,R.layout.link_my_msg_item,0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView)
            {
                // A pull resets paging, so page 1 is fetched again even after the last page was
                // reached.
                pageNo = 1;
                refreshing = true;
                lastPageReached = false;
                requestNotices();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
            	// pageNo is raised first and lowered again if the network state is -1 or a load is
            	// already running.
            	pageNo++;

	    		// Assumes the host is MyMessageActivity; a netState of -1 on its application stops
	    		// loading more.
	    		MyMessageActivity activity2 = (MyMessageActivity) getActivity();

            	if(activity2.application.netState != -1)
            	{
                    if (loading)
                    {
                        pageNo--;
                        return;
                    }

                    requestNotices();
            	}
            	else
            	{
            		pageNo--;
            	}
            }
        });

		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    /**
     * Writes userId and isZan both into the arguments and straight into the fields;
     * onActivityCreated reads them back from the arguments, which Android keeps when it recreates
     * the fragment, whereas the fields would be reset.
     */
    public static NoticeListFragment newInstance(String userId,int isZan)
    {
        NoticeListFragment fragment = new NoticeListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("isZan", isZan);
        fragment.setArguments(args);
        fragment.zanFlag = isZan;
        fragment.userId=userId;
        return fragment;
    }

    private void requestNotices()
    {

    	// onLoadStart is called only for loads after the first; the first load relies on
    	// processLayout to show progress.
    	if(!firstLoad)
    	{
    		onLoadStart();
    	}

        loading = true;

        // loading is set before this check and cleared again here, so a refused request leaves no
        // load marked as running.
        if (lastPageReached)
        {
            loading = false;
            showToast(R.string.last_page);
            return;
        }

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        // The page size of 15 must match the short-page test in NoticeCallback that sets
        // lastPageReached.
        params.addQueryStringParameter("pageNo", "" + pageNo);
        params.addQueryStringParameter("pageSize", "" + 15);
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("Iszan", ""+zanFlag);

        requestHandler = http.send(HttpRequest.HttpMethod.GET, "http://newapi.example/api/Portal/NoticeList",
                                   params, new NoticeCallback());
    }

    /**
     * onSuccess and onFailure change views directly, while onSuccess hands the JSON work to
     * runInBackground, which reports back only through handler.
     */
    public class NoticeCallback extends RequestCallBack<String>
    {

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo)
        {
            Log.i("info", responseInfo.result);
            // Any reply, even one that carries an error message, shows the server was reached, so
            // the no-network view is hidden.
            noNetView.setVisibility(View.GONE);
            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        JSONObject object = new JSONObject(responseInfo.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(object);
                        // An empty error message means success. Otherwise only a toast is posted,
                        // so the list stays unchanged.
                        if (!"".equals(errorMessage))
                        {
                            handler.obtainMessage(MSG_TOAST, errorMessage).sendToTarget();
                            return;
                        }

                        List<MyNotice>  infos = EntityJsonParser.parseMyNoticeList(object);
                        handler.obtainMessage(MSG_DATA_OK,  infos).sendToTarget();

                        // fewer items than a full page means there is nothing more to load
                        if (infos.size() < 15)
                        {
                            // Example: a page of 9 items sets the flag, so the next scroll to the
                            // end only shows the last-page toast.
                            lastPageReached = true;
                        }
	        			}
    				catch (JSONException e)
    				{
                        // Once the fragment is no longer added, getResources cannot be used, so
                        // empty text is posted; the handler still clears loading and rolls back
                        // pageNo.
                        handler.obtainMessage(MSG_TOAST, isAdded() ? getResources().getString(R.string.parse_json_error)
                                                                   : "").sendToTarget();
    				}

                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg)
        {
            // Unlike MSG_TOAST, a failure does not clear firstLoad, so processLayout stays visible
            // behind the no-network view until a retry.
            noNetView.setVisibility(View.VISIBLE);
            loading = false;
            listView.onRefreshComplete();
            // Example: a failed page 3 puts pageNo back to 2, so the next scroll to the end asks
            // for page 3 again.
            if (pageNo > 1)
            {
                pageNo--;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            zanFlag = args.getInt("isZan");
            userId = args.getString("userId");
        }
        // The adapter and listeners must exist before the first request, since the reply is shown
        // through them.
        initListView();
        requestNotices();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @OnClick(R.id.btn_retry)
    public void onRetryClick(View view)
    {
        noNetView.setVisibility(View.GONE);
        if (processLayout != null)
        {
            processLayout.setVisibility(View.VISIBLE);
        }

        // Resets the same paging state as a pull, and sets firstLoad again so that processLayout
        // is hidden when the reply arrives.
        firstLoad = true;
        pageNo = 1;
        refreshing = true;
        lastPageReached = false;
        loading = false;
        requestNotices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // ViewUtils.inject fills the ViewInject fields and binds the OnClick and OnItemClick
        // methods from this view, so none of those views can be used before this returns.
        rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @OnItemClick(value = R.id.index_list)
    public void onNoticeItemClick(final AdapterView<?> parent, final View view, final int position, long id)
    {
    	// Ignores taps that ClickUtils reports as coming too soon after the previous one.
    	if(ClickUtils.isFastClick())
    	{
    		return;
    	}

    	YoYo.with(Techniques.Pulse).duration(300L).playOn(view);

    	// Navigation waits the same 300 ms as the pulse animation, so the effect is seen before
    	// the new screen opens.
    	runDelayed(300, new Runnable()
    	{
			@Override
			public void run()
			{
				// Looked up through parent, not through notices, so the list's own position
				// mapping is used; a null result leaves the tap without effect.
				MyNotice item = (MyNotice) parent.getItemAtPosition(position);

				if(item == null)
				{
					return;
				}

				// Each known type opens its own detail screen with the notice's object id as "id";
				// every other type value opens BaoliaoDetailActivity.
				if(item.getType() == MyNotice.EnumCtype.GALLERY.getValue())
				{
					Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
					intent.putExtra("id", item.getObjectId());
                	startActivity(intent);
				}
				else if(item.getType() == MyNotice.EnumCtype.VIDEO.getValue())
				{
					Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
					intent.putExtra("id", item.getObjectId());
                	startActivity(intent);
				}
				else if(item.getType() == MyNotice.EnumCtype.SPECIALCOLUMN.getValue())
				{
					Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
					intent.putExtra("id", item.getObjectId());
                	startActivity(intent);
				}
				else if(item.getType() == MyNotice.EnumCtype.INFORMATION.getValue())
				{
					Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
					intent.putExtra("id", item.getObjectId());
                	startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), BaoliaoDetailActivity.class);
					intent.putExtra("id", item.getObjectId());
	            	startActivity(intent);
				}
			}
    	});
    }
}

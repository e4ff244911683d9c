/*
 * Shows a paged, pull-to-refresh list of activity entries of one numeric type, fetched from a
 * portal endpoint fifteen at a time. Each request builds a callback that takes a fresh sequence
 * number. The callback parses the JSON on a background thread and posts the outcome to
 * resultHandler, which drops anything but the newest request's result. The page number and the
 * refreshing, loading and last-page flags are shared between the list listeners, the request
 * method and the handler. onCreateView reads the type and may fire the first request, then
 * onActivityCreated attaches the adapter and listeners; tapping an item opens it in the in-app
 * browser.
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

import app.base.BaseFragment;
import app.adapter.ActivityInfoAdapter;
import app.util.ClickUtils;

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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.EntityJsonParser;

public class ActivityListFragment extends BaseFragment {

    /**
     * Callback for one list request; every message it posts is tagged with the sequence number it
     * took, so stale results can be recognised.
     */
    public class ActivityListCallback extends RequestCallBack<String> {

        /**
         * Taken when the callback is constructed, which happens inside requestActivityList just
         * before sending, so each request bumps requestSeq by one. For example, a refresh issued
         * while page 3 is loading gets seq 4, and the page-3 reply tagged 3 is later ignored.
         */
        private final int seq = ++requestSeq;

        /**
         * Transport failures take the same handler path as server errors, with the library's
         * message text as the toast.
         */
        @Override
        public void onFailure(final HttpException arg0, final String arg1) {
            // The handler's case for what 1 handles failures.
            resultHandler.obtainMessage(1, seq, 0, arg1).sendToTarget();
        }

        @Override
        public void onLoading(final long total, final long current, final boolean isUploading) {}

        /**
         * Logs the raw body, then moves parsing off the calling thread; the UI state is changed
         * only through messages to resultHandler.
         */
        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);

            runInBackground(new Runnable() {

                @Override
                public void run() {
                    List<ActivityInfo> activityInfos = null;
                    try {
                        final JSONObject jsonObject = new JSONObject(responseInfo.result);
                        final String errmsg = EntityJsonParser.getErrorMessage(jsonObject);

                        // An empty error message from EntityJsonParser marks success; any other
                        // text goes to the handler as the failure message.
                        if ("".equals(errmsg)) {
                            activityInfos = EntityJsonParser.parseActivityInfoList(jsonObject);
                            resultHandler.obtainMessage(0, seq, 0, activityInfos).sendToTarget();

                            // A page shorter than the requested 15 items is taken as the end of
                            // the list. For example, 7 items on page 3 stop further paging until a
                            // refresh clears the flag. The seq check keeps a superseded request
                            // from setting it.
                            if (activityInfos.size() < 15 && seq == requestSeq) {
                                lastPageReached = true;
                            }
                        } else {
                            resultHandler.obtainMessage(1, seq, 0, errmsg).sendToTarget();
                        }

                    } catch (final JSONException e) {
                        // While detached the text is empty, so getResources is not touched and the
                        // handler's toast check skips it.
                        resultHandler.obtainMessage(
                                1, seq, 0, isAdded() ? getResources().getString(R.string.parse_json_error) : "").sendToTarget();
                    }
                }
            });
        }
    }

    private ActivityInfoAdapter adapter;
    private int activityType;
    /**
     * Backing list handed to the adapter; the handler clears it or appends to it, then notifies
     * the adapter.
     */
    private List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    private View contentView;
    /**
     * Set when a short page arrives; cleared by pull-to-refresh and by reloadForType.
     */
    private boolean lastPageReached = false;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    private boolean loadRequested = false;
    /**
     * True while a request is outstanding; keeps the last-item listener from requesting another
     * page meanwhile.
     */
    private boolean loading = false;
    /**
     * Incremented by each new ActivityListCallback; the handler compares each message's arg1 with
     * it.
     */
    private int requestSeq = 0;
    @ViewInject(R.id.process_layout)
    private View progressLayout;

    /**
     * One-based page to request; advanced on a scroll to the end and stepped back on failure.
     */
    private int pageNo = 1;
    private HttpHandler<?> requestHandler;
    /**
     * When true, the next successful result replaces the list instead of being appended.
     */
    private boolean refreshing = true;
    /**
     * True until the first successful result of a load hides the full-screen progress view;
     * requestActivityList also uses it to decide whether to call onLoadEnd.
     */
    private boolean showProgress = true;
    /**
     * In these messages, what 0 carries a parsed page, what 1 carries an error text, and arg1
     * carries the request's sequence number.
     */
    private Handler resultHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            // A response to a request that a newer one replaced is dropped.
            if (msg.arg1 != requestSeq) {
                return;
            }
            loading = false;
            switch (msg.what) {
                case 0:
                    if (refreshing) {
                        activities.clear();
                        refreshing = false;
                    }

                    activities.addAll((List<ActivityInfo>) msg.obj);
                    adapter.notifyDataSetChanged();

                    // Only page 1 completes the pull-to-refresh indicator and scrolls back to the
                    // top; later pages are appended below the current position.
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }

                    if (showProgress) {
                        showProgress = false;
                        progressLayout.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    listView.onRefreshComplete();
                    progressLayout.setVisibility(View.GONE);
                    // The failed page is requested again on the next scroll to the end.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // Empty text, as sent for a parse error while detached, shows no toast.
                    if (isAdded() && msg.obj != null && !"".equals(msg.obj)) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Sends a GET for pageNo with the current type, unless the last page was already reached, in
     * which case only a toast is shown. Callers set pageNo, refreshing and lastPageReached before
     * calling.
     */
    private void requestActivityList() {
        if (!showProgress) {
            ActivityListFragment.this.onLoadEnd();
        }
        if(activityType<0&&activityType>2){
            return;
        }
        loadRequested = false;

        if (lastPageReached) {
            this.showToast(R.string.last_page);
        } else {
            final HttpUtils httpUtils = new HttpUtils();
            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageNo", "" + pageNo);
            params.addQueryStringParameter("pageSize", "15");
            params.addQueryStringParameter("type",""+activityType);
            // Set before sending, so a scroll to the end during the request is ignored; the
            // handler clears it when the newest result arrives.
            loading = true;
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.retailnews.example/api/portal/ActivityInfoList", params, new ActivityListCallback());
        }
    }

    /**
     * Needs the injected listView, so it runs from onActivityCreated after onCreateView.
     */
    private void setupList() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View footView = inflater.inflate(R.layout.list_footview, null);
        // The footer is added with null data, so tapping it yields null from getItemAtPosition and
        // the click handler returns.
        listView.getRefreshableView().addFooterView(footView, null, true);

        adapter = new ActivityInfoAdapter(getActivity(), activities, R.layout.link_activity_item,0,activityType);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh restarts at page 1 and clears the end flag, so the reply
                // replaces the list.
                pageNo = 1;
                refreshing = true;
                lastPageReached = false;
                requestActivityList();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (loading) {
                    return;
                }
                // Advances the page before the request; if the request fails, the handler steps it
                // back.
                pageNo++;
                requestActivityList();
            }
        });
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    /**
     * The type is kept in a field and in the fragment's arguments Bundle.
     */
    public static ActivityListFragment newInstance(final int activityType) {
        final ActivityListFragment fragment = new ActivityListFragment();

        fragment.activityType = activityType;
        final Bundle args = new Bundle();
        // The arguments copy outlives the field when the fragment is recreated; onCreateView reads
        // it back.
        args.putInt("activityType", activityType);
        fragment.setArguments(args);

        return fragment;
    }

    @OnItemClick(R.id.index_list)
    public void onActivityItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Repeated taps within the utility's interval are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }

        com.daimajia.androidanimations.library.YoYo.with(Techniques.Pulse).duration(300L).playOn(view);

        // The item opens only after the 300 ms pulse has played.
        runDelayed(300, new Runnable() {
            @Override
            public void run() {
                final ActivityInfo activityInfo = (ActivityInfo) parent.getItemAtPosition(position);

                if (activityInfo == null) {
                    return;
                }
                // Type 0 items open a detail page built from the item's id; every other type opens
                // the item's own URL. Both pass the title and second picture for sharing.
                if(activityType==0) {

                    final Intent newPageIntent = new Intent(getActivity(), BrowserActivity.class);

                    newPageIntent.putExtra("share_title", activityInfo.getActitle());
                    newPageIntent.putExtra("share_pic", activityInfo.getAcpicture2());
                    newPageIntent.putExtra("show_share", true);
                    newPageIntent.putExtra("url", "http://m.retailnews.example/activity/ActivityDetail.aspx?id=" + activityInfo.getAcid());
                    startActivity(newPageIntent);
                }else{
                    final Intent newPageIntent = new Intent(getActivity(), BrowserActivity.class);

                    newPageIntent.putExtra("share_title", activityInfo.getActitle());
                    newPageIntent.putExtra("share_pic", activityInfo.getAcpicture2());
                    newPageIntent.putExtra("show_share", true);
                    newPageIntent.putExtra("url", activityInfo.getAcurl());

                    startActivity(newPageIntent);
                }
            }
        });
    }

    /**
     * Resets paging and shows the progress view, switches to the new type and requests page 1,
     * whose result replaces the list.
     */
    public void reloadForType(final int type) {
        if (type < 0 && type > 2) {
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);

        showProgress = true;
        pageNo = 1;
        refreshing = true;
        lastPageReached = false;
        loadRequested = false;
        activityType = type;
        // Keeps the arguments in step with the field, so a recreated view reads the new type.
        if (getArguments() != null) {
            getArguments().putInt("activityType", type);
        }

        requestActivityList();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.a_speciallist_frag, null);
        ViewUtils.inject(this, contentView);
        if (getArguments() != null) {
            // Falls back to the field value when the key is absent.
            activityType = getArguments().getInt("activityType", activityType);
        }

        // request data for first time; -1 means no network
        if (((MainActivity) getActivity()).application.netState != -1) {
            requestActivityList();
        }

        return contentView;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}

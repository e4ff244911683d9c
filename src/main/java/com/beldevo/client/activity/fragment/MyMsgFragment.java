/*
 * Shows a paged, pull-to-refresh list of the user's notices. listType picks which list the server
 * returns (sent as Iszan) and which empty-state view is shown. loadNotices asks for page pageNo at
 * 15 items per page. NoticeCallback parses the reply on a background thread and posts it to
 * resultHandler, which replaces or appends to notices on the handler's thread. The flags pageNo,
 * replaceData, lastPageReached, firstLoad and resumeAfterError are shared by refresh,
 * scroll-to-end, retry and the handler, and each entry point sets them before calling loadNotices.
 * Tapping a notice opens a detail screen chosen by its type.
 */
package com.beldevo.client.activity.fragment;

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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.MyMessageActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import app.adapter.NoticeAdapter;
import com.beldevo.client.entity.MyNotice;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知 赞
 */
public class MyMsgFragment extends BaseFragment {
    private View rootView;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    private NoticeAdapter adapter;

    @ViewInject(R.id.layout_no_commentreply)
    private View emptyCommentView;
    @ViewInject(R.id.layout_no_zan)
    private View emptyZanView;

    @ViewInject(R.id.process_layout)
    private View processLayout;
    @ViewInject(R.id.layout_no_net)
    private View noNetView;

    /**
     * The same list instance backs the adapter and is only cleared or appended to, never
     * reassigned, so notifyDataSetChanged picks up every change.
     */
    private List<MyNotice> notices = new ArrayList<>();
    /**
     * Set once a page returns fewer than 15 items; after that loadNotices shows a toast instead of
     * sending a request until something resets it.
     */
    private boolean lastPageReached = false;
    /**
     * When true, the next successful page clears notices before adding, so a refresh or retry
     * replaces the list instead of appending.
     */
    private boolean replaceData = true;
    private boolean firstLoad = true;//标记是否初次加载了数据

    /**
     * pageNo is 1-based and is rolled back by one when a later page fails, so the next scroll asks
     * for that page again.
     */
    private int pageNo = 1, listType;
    private String userId;

    private HttpHandler<?> httpHandler;

    /**
     * Set when the list end is reached while netState is -1; the next scroll to the end with
     * netState not -1 then restarts from page 1.
     */
    private boolean resumeAfterError = false;

    /**
     * Arguments go into fields and are also kept in a Bundle, so they survive if the system
     * recreates this fragment.
     */
    public static MyMsgFragment newInstance(String userId, int i) {
        MyMsgFragment f = new MyMsgFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("listType", i);
        f.setArguments(args);
        f.listType = i;
        f.userId = userId;
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields set by newInstance are lost if the system recreates the fragment, so they are
        // read back from the arguments Bundle here.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
            listType = args.getInt("listType");
        }

        // The adapter has to exist before the first response reaches resultHandler.
        setupList();
        loadNotices();
    }

    // 列表
    private void setupList() {
        adapter = new NoticeAdapter(getActivity(), notices, R.layout.link_my_msg_item, 0);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-to-refresh restarts at page 1 and clears the end-of-list mark so the
                // request is actually sent.
                pageNo = 1;
                replaceData=true;
                lastPageReached=false;
                loadNotices();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // pageNo is advanced before the network check. Trace: offline at page 3 makes
                // pageNo 4, then the reset sets 1 and resumeAfterError true; the next scroll with
                // netState not -1 makes it 2, resets it to 1 and reloads page 1 with replaceData.
                pageNo+=1;
                // The cast requires the host activity to be a MyMessageActivity.
                if (((MyMessageActivity)getActivity()).application.netState!=-1) {
                    if (resumeAfterError) {
                        pageNo = 1;
                        replaceData = true;
                        lastPageReached = false;
                    }
                    loadNotices();
                } else if (!resumeAfterError) {
                    pageNo = 1;
                    replaceData = true;
                    lastPageReached = false;
                    resumeAfterError = true;
                }
            }
        });

        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void loadNotices(){
        // onLoadStart is skipped during the first load, which uses processLayout as its progress
        // view.
        if(!firstLoad)onLoadStart();
        resumeAfterError = false;
        if (lastPageReached) {
            showToast(R.string.last_page);
        } else {
            HttpUtils http = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("pageNo",""+pageNo);
            requestParams.addQueryStringParameter("pageSize",""+15);
            requestParams.addQueryStringParameter("userid",userId);
            requestParams.addQueryStringParameter("Iszan",""+listType);
            // The handler is kept so onDestroy can cancel the request.
            httpHandler = http.send(HttpRequest.HttpMethod.GET,"http://newapi.retailnews.example/api/RetailNews/NoticeList",requestParams,new NoticeCallback());
        }
    }
    class NoticeCallback extends RequestCallBack<String>{
        @Override
        public void onLoading(long total, long current, boolean isUploading) {}
        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info",responseInfo.result);

            // Any successful HTTP reply hides the no-network view, even one the server reports as
            // an error.
            noNetView.setVisibility(View.GONE);
            // JSON parsing runs off the calling thread; every result goes through resultHandler so
            // list and view changes happen on that handler's thread.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject resultJSON = new JSONObject(responseInfo.result);
                        String errMsg = EntityJsonParser.getErrorMessage(resultJSON);

                        // An empty error message from the parser counts as success.
                        if("".equals(errMsg)){
                            List<MyNotice> list = EntityJsonParser.parseNotices(resultJSON);
                            resultHandler.obtainMessage(0, list).sendToTarget();
                            // Fewer than 15 items marks the last page; for example, a page of 9
                            // sets it, and the next scroll to the end only toasts.
                            if(list.size()<15)lastPageReached = true;
                        }else{
                            resultHandler.obtainMessage(1,errMsg).sendToTarget();
                        }

                    } catch (JSONException ex){
                        // getResources is called only while the fragment is attached; otherwise an
                        // empty message is posted.
                        resultHandler.obtainMessage(1,isAdded()?getResources().getString(R.string.parse_json_error):"").sendToTarget();
                    }
                }
            });
        }
        @Override
        public void onFailure(HttpException e, String s){
            // Shows the no-network view and rolls back the page: a failed page 3 sets pageNo to 2,
            // so the next scroll asks for page 3 again.
            noNetView.setVisibility(View.VISIBLE);
            if (pageNo > 1) pageNo -= 1;
            listView.onRefreshComplete();
        }
    }

    /**
     * Created with the no-arg constructor, so it is bound to the looper of the thread that
     * constructs this fragment. what 0 carries a List<MyNotice>; what 1 carries an error message.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only the first page after a refresh, retry or restart clears the list; later
                    // pages append.
                    if (replaceData) {
                        notices.clear();
                        replaceData = false;
                    }
                    notices.addAll((List<MyNotice>) msg.obj);
                    adapter.notifyDataSetChanged();

                    // listType 0 uses the comment empty view and any other value uses the zan
                    // view; each is shown only when the whole list is empty.
                    if(listType==0){
                        if(notices.size()==0)emptyCommentView.setVisibility(View.VISIBLE);
                        else emptyCommentView.setVisibility(View.GONE);
                    }else{
                        if(notices.size()==0)emptyZanView.setVisibility(View.VISIBLE);
                        else emptyZanView.setVisibility(View.GONE);
                    }

                    // Only page 1 ends the pull-to-refresh animation and scrolls back to the top.
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }
                    // Hides the initial progress view once, after the first reply of either kind.
                    if (firstLoad) {
                        firstLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    if(listType==0){}
                    break;
                case 1:
                    listView.onRefreshComplete();
                    // Same rollback as onFailure, so a page the server rejected is requested again
                    // on the next scroll; the toast is shown only while attached to an activity.
                    if (pageNo > 1) pageNo -= 1;
                    if (firstLoad) {
                        firstLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    if (getActivity() != null) Toast.makeText(getActivity(),msg.obj.toString(),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };



    @OnItemClick(R.id.index_list)
    public void onNoticeItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        if(ClickUtils.isFastClick()) return;
        YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
        runDelayed(300, new Runnable() {
            @Override
            public void run() {
                MyNotice n = (MyNotice) adapterView.getItemAtPosition(i);
                if(n != null){
                    if(n.getType() == MyNotice.EnumCtype.GALLERY.getValue()){//图集
                        Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
                        intent.putExtra("id", n.getObjectId());
                        startActivity(intent);
                    }else if(n.getType() == MyNotice.EnumCtype.VIDEO.getValue()){//视频
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("id", n.getObjectId());
                        startActivity(intent);
                    }else if(n.getType() == MyNotice.EnumCtype.SPECIALCOLUMN.getValue()){//特约新闻
                        Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
                        intent.putExtra("id", n.getObjectId());
                        startActivity(intent);
                    }else if(n.getType() == MyNotice.EnumCtype.INFORMATION.getValue()) {// 资讯
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("id", n.getObjectId());
                        startActivity(intent);
                    }else{// 爆料
                        Intent intent = new Intent(getActivity(), BaoliaoDetailActivity.class);
                        intent.putExtra("id", n.getObjectId());
                        startActivity(intent);
                    }
                }
            }
        });

    }


    @OnClick(R.id.retry_btn)
    public void onRetryClick(View view) {

        // Resets every paging flag and sets firstLoad again, so the progress view is shown now and
        // hidden when the reply arrives, and page 1 replaces the list.
        noNetView.setVisibility(View.GONE);
        if (processLayout != null) {
            processLayout.setVisibility(View.VISIBLE);
        }

        firstLoad = true;
        pageNo = 1;
        replaceData=true;
        lastPageReached=false;
        resumeAfterError = false;
        loadNotices();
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
        // Cancels the most recent request from loadNotices, if any, before the fragment is
        // destroyed.
        if (httpHandler != null) httpHandler.cancel();
        super.onDestroy();
    }


}

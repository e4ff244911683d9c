/*
 * Shows the logged-in user's baoliao posts as a pull-to-refresh list that loads 15 at a time from
 * a web API, with a delete confirmation popup, a follow toggle and a share action. Network
 * callbacks parse the JSON inside runInBackground and post numbered messages to the handler, which
 * updates the list, the adapter and the empty and progress views. Each reload from the first page
 * resets pageNo, clearOnNextLoad and noMoreData together before calling requestBaoliaoList.
 * Loading needs a User row read from the local database: with none, requests return early and the
 * action button opens the login screen instead.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.ToastUtils2;
import app.adapter.BaoliaoMainAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Author;
import com.beldevo.client.entity.Baoliao;
import com.beldevo.client.entity.User;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoliaoMainListActivity extends BaseBDMDActivity{
    /**
     * Request code whose RESULT_OK makes onActivityResult reload the list from page 1;
     * REQUEST_LOGIN also re-reads the user first.
     */
    public static final int REQUEST_DETAIL = 132;
    public static final int REQUEST_LOGIN = 133;
    private Animation showAnimation;
    private Animation hideAnimation;
    private ActionButton actionButton;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.process_layout)
    private View processLayout;
    private View loadingView;
    // 标识下拉刷新第一次的状态
    private boolean loadingFirstPage = true;
    // 是否上拉加载更多的数据
    private boolean noMoreData = false;
    /**
     * When true, the next page-loaded message empties baoliaoList before appending, so a refresh
     * replaces the rows instead of adding to them; the handler resets it after one use.
     */
    private boolean clearOnNextLoad = true;
    /**
     * One-based page number sent to the server; the handler also checks it to run first-page work
     * such as stopping the refresh spinner.
     */
    private int pageNo = 1;
    private int pageCount;
    private int totalCount = 0;
    /**
     * First User row in the local database; null means nobody is logged in, and list requests are
     * skipped.
     */
    private User currentUser;

    private BaoliaoMainAdapter adapter;
    private List<Baoliao> baoliaoList = new ArrayList<Baoliao>();
    private DbUtils dbUtils;

    @ViewInject(R.id.top_bar_user_info)
    private LinearLayout topBarUserInfo;
    @ViewInject(R.id.layout_no_baol)
    private FrameLayout noBaoliaoLayout;


    private void initAnimations() {
        // The show animation slides the view up from one own-height below into place, and the hide
        // animation slides it back down, each over 300 ms.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(300);
    }


    private void initListView(){
        // The adapter gets baoliaoList, and every handler case that changes that list then calls
        // notifyDataSetChanged.
        adapter = adapter = new BaoliaoMainAdapter(this, baoliaoList, R.layout.link_baoliao_item, 0, 0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging: page 1, replace the rows, and allow more pages
                // again.
                pageNo = 1;
                clearOnNextLoad = true;
                noMoreData = false;
                requestBaoliaoList();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // pageNo is raised before the request, so after page 1 is shown, reaching the last
                // row asks for page 2.
                pageNo++;
                requestBaoliaoList();
            }
        });
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }



    private void initActionButton() {
        actionButton = (ActionButton) findViewById(R.id.fab_activity_action_button);
        actionButton.setType(ActionButton.Type.DEFAULT);
        actionButton.setImageResource(R.drawable.baoliao_btn);
        actionButton.setSize(60);
        actionButton.setImageSize(60);
        actionButton.setRippleEffectEnabled(true);
        // The same listener is public, and it only acts when no user is logged in.
        actionButton.setOnClickListener(loginClickListener);
    }

    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentUser == null){
                Intent intent = new Intent(BaoliaoMainListActivity.this, LoginAndRegisterActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }
    };

    public void showDeletePopup(int deletePosition, int deleteBaoliaoId){
        // Only one pending delete is held: the row index and server id are kept for the confirm
        // click and for DeleteCallback, and a second call overwrites them.
        this.deletePosition = deletePosition;
        this.deleteBaoliaoId = deleteBaoliaoId;
        popWindow.setVisibility(View.VISIBLE);
    }

    public void openBaoliaoDetail(int id){
        // The post id travels as the "id" extra, and the activity is started without a request
        // code.
        startActivity(new Intent(this, BaoliaoDetailActivity.class).putExtra("id", id));
    }



    /******
     * 请求获取数据
     */
    private void requestBaoliaoList(){
        // Set once a page returns fewer than 15 items, so loads past the end stop until a reset
        // clears it.
        if (noMoreData) {
            return;
        }
        if (null == currentUser){
            return;
        }
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 and no cookie store make each request go to the network without a cached
        // response or stored cookies.
        http.configCurrentHttpCacheExpiry(0);
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", pageNo +"");
        // Must match the 15 that BaoliaoListCallback compares against to detect the last page.
        params.addQueryStringParameter("pageSize", "15");
        params.addQueryStringParameter("userid", "" + currentUser.getUserid());
        http.send(HttpRequest.HttpMethod.GET, "http://newapi.shopnews.example/api/shop/BaoLiaoList", params, new BaoliaoListCallback());
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_my_baoliao);
        ViewUtils.inject(this);
        // daoConfig comes from the base activity and points at the database that holds the
        // logged-in User.
        dbUtils = DbUtils.create(daoConfig);
        try {
            // On a DbException the user stays null, so no list is loaded until a later resume or
            // login finds one.
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        initActionButton();
        initListView();
        // The paging fields start at page 1, replace and more-data values, so no reset is needed
        // before this first load.
        if (currentUser != null){
            requestBaoliaoList();
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued handler messages so a late callback cannot touch views or close the screen
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a login made elsewhere while this screen was hidden; a known user is not
        // reloaded on each resume.
        if (currentUser == null){
            try {
                currentUser = dbUtils.findFirst(User.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (currentUser != null){
                pageNo = 1;
                clearOnNextLoad = true;
                noMoreData = false;
                requestBaoliaoList();
            }
        }
    }

    @ViewInject(R.id.layout_popwindow)
    private LinearLayout popWindow;
    @ViewInject(R.id.tv_cancle)
    private TextView cancelButton;
    @ViewInject(R.id.tv_confirm)
    private TextView confirmButton;

    private int deletePosition;
    private int deleteBaoliaoId;

    @OnClick({R.id.layout_popwindow, R.id.tv_cancle, R.id.tv_confirm})
    public void onDeletePopupClick(View view){
        // Ignores rapid repeat taps so one confirm does not send two delete requests.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            // A tap on the popup background falls through to the cancel case and simply hides the
            // popup.
            case R.id.layout_popwindow:

            case R.id.tv_cancle:
                popWindow.setVisibility(View.GONE);
                break;
            case R.id.tv_confirm:
                // The popup stays visible while the delete request runs and is hidden in
                // DeleteCallback.onSuccess.
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(0);
                http.configCookieStore(null);
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("id","" + deleteBaoliaoId);
                http.send(HttpRequest.HttpMethod.GET, "http://newapi.shopnews.example/api/Shop/TopicDel", params, new DeleteCallback());
            default:
                break;
        }

    }

    public class DeleteCallback extends RequestCallBack<String>{

        @Override
        public void onFailure(HttpException exception, String msg) {
            // Message 1 shows the error and then closes the activity through back.
            handler.obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            // The popup is hidden before parsing, so it closes whether or not the server reports
            // an error.
            popWindow.setVisibility(View.GONE);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(response.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(result);
                        // An empty error message counts as success; any other text is shown and
                        // closes the screen.
                        if ("".equals(errorMessage)){
                            // deletePosition is read when the reply is parsed, so it is whatever
                            // the latest showDeletePopup stored.
                            handler.obtainMessage(5, deletePosition).sendToTarget();
                        } else {
                            handler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    // 0: list page loaded, 1: error and close, 2: message, 3: attention state, 5: item deleted
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                        // With 30 rows shown, a pull-down that returns 15 rows for page 1 leaves
                        // 15 rows, because the list is cleared before the append.
                        if (clearOnNextLoad){
                        baoliaoList.clear();
                        clearOnNextLoad = false;
                    }
                    baoliaoList.addAll((List<Baoliao>)msg.obj);
                    adapter.notifyDataSetChanged();

                    // Only page 1 stops the refresh spinner, scrolls to the top and switches
                    // between the list and the empty layout.
                    if (pageNo == 1){
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                        if (baoliaoList.size() > 0){

                            noBaoliaoLayout.setVisibility(View.GONE);
                        } else {
                            noBaoliaoLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // The progress overlay is hidden after the first page arrives; refresh sets
                    // the flag again to bring it back.
                    if (loadingFirstPage){
                        loadingFirstPage = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    BaoliaoMainListActivity.this.showToast(msg.obj.toString());
                    BaoliaoMainListActivity.this.back(null);
                    break;
                case 2:
                    BaoliaoMainListActivity.this.showToast(msg.obj.toString());
                    break;
                case 3:
                    // msg.obj is the state sent with the request, flipped here: a request sent
                    // with "0" sets isfriend to 1 and shows the selected label.
                    int isFriend = Integer.parseInt(msg.obj.toString()) == 0 ? 1 : 0;
                    author.setIsfriend(isFriend);
                    if (isFriend == 0) {
                        attentionButton.setText("关注");
                        attentionButton.setSelected(false);
                    } else {
                        attentionButton.setText("已关注");
                        attentionButton.setSelected(true);
                    }
                    break;
                case 5:
                    ToastUtils2.showToast(BaoliaoMainListActivity.this, "爆料删除成功!");
                    // The cast to int makes remove drop the row at that index rather than look for
                    // a matching object.
                    baoliaoList.remove(((Integer)msg.obj).intValue());
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public class BaoliaoListCallback extends RequestCallBack<String>{

        @Override
        public void onFailure(HttpException exception, String msg) {
            // The empty layout is shown behind the error, and message 1 then closes the activity.
            noBaoliaoLayout.setVisibility(View.VISIBLE);
            handler.obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(response.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMessage)){
                            List<Baoliao> list = EntityJsonParser.parseBaoliaoList(result);
                            handler.obtainMessage(0, list).sendToTarget();
                            // A page with fewer than 15 items, including an empty one, marks the
                            // end of the list.
                            if (list.size() < 15 ){
                                noMoreData = true;
                            }
                        } else {
                            handler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    private Author author;
    @ViewInject(R.id.attention)
    private TextView attentionButton;

    @OnClick(R.id.attention)
    public void attentionClick(View view){
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Without a user, a prompt is shown and login opens with tag 0 under request code 137,
        // whose result branch does nothing.
        if (currentUser==null){
            showToast(getResources().getString(R.string.login_attention));
            Intent intent=new Intent(BaoliaoMainListActivity.this, LoginAndRegisterActivity.class);
            intent.putExtra("tag",0);
            startActivityForResult(intent, 137);
            return;
        }
        // No author is set, so the follow request has no friendid to send and is skipped.
        if (author == null) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        // The button's current selected state, 1 or 0, is sent as "type" in the POST body.
        int selected = attentionButton.isSelected() ? 1 : 0;
        params.addBodyParameter("type", "" + selected);
        params.addBodyParameter("userid", "" + currentUser.getUserid());
        params.addBodyParameter("friendid", "" + author.getUserid());
        // The callback keeps the sent state so the handler can flip the button only after the
        // server accepts the change.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.shopnews.example/api/shop/GuanZhu", params, new AttentionCallback(selected));

    }

    public class AttentionCallback extends RequestCallBack<String>{

        private int selected;

        public AttentionCallback(int selected){
            this.selected = selected;
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            handler.obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(response.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMessage)){
                            String msg = EntityJsonParser.getMsg(result);
                            // The toast message is posted before the state message, so the server
                            // text appears first and the button flips after it.
                            handler.obtainMessage(2, msg).sendToTarget();
                            handler.obtainMessage(3, "" + selected).sendToTarget();
                        } else {
                            handler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    @OnClick(R.id.layout_no_baol)
    public void refresh(View view){
        // Tapping the empty layout shows the progress overlay and reloads page 1; setting
        // loadingFirstPage makes the handler hide the overlay again when data arrives.
        noBaoliaoLayout.setVisibility(View.GONE);
        if (null != processLayout) {
            processLayout.setVisibility(View.VISIBLE);
        }
        loadingFirstPage = true;
        pageNo = 1;
        clearOnNextLoad = true;
        noMoreData = false;
        requestBaoliaoList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back and finishWithAnim, so it closes the screen with the same
        // animation as the top bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 137 && resultCode ==  RESULT_OK){
        } else if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK){
            // A successful return from the detail screen reloads page 1 and replaces the rows.
            pageNo = 1;
            clearOnNextLoad = true;
            noMoreData = false;
            requestBaoliaoList();
        } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
            try {
                // After a successful login the user is read from the database again; if that read
                // fails it stays null and the reload returns early.
                currentUser = dbUtils.findFirst(User.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            pageNo = 1;
            clearOnNextLoad = true;
            noMoreData = false;
            requestBaoliaoList();
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finishWithAnim();
    }

    @OnClick(R.id.process_layout)
    public void intercept(View v) {

    }

    @OnClick(R.id.topbar_more)
    public void shareAuthor(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Sharing needs an author; the link is built from the author's uid, and the net name, face
        // and title go with it, with type 1.
        if (author != null) {
            shareContent(this, author.getNetname(), "http://m.shopnews.example/blog/authorDetail.aspx?uid="+ author.getUid(), 1, author.getFace(), author.getLstitle());
        }
    }
}

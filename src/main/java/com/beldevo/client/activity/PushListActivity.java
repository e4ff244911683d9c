/*
 * Shows a paged list of push notifications under expanded group headers, loaded 15 at a time from
 * a remote endpoint. fetchPage sends a GET for the current page. NewsCallback parses the JSON on a
 * background thread, tags each item with the text before the first space of its time, and posts
 * either the list or an error text to the handler. The handler runs on the main thread, where it
 * replaces or extends newsList depending on the refreshing flag, pushes the list into the adapter
 * and expands all groups. Pull-to-refresh restarts at page 1, reaching the last item asks for the
 * next page, and the loading and lastPage flags keep requests from overlapping or running past the
 * end.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import app.adapter.PushListAdapter;
import app.util.ClickUtils;
import app.util.StringUtils;
import app.json.EntityJsonParser;

import com.daimajia.androidanimations.library.Techniques;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.PushNews;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListActivity extends BaseActivity
{
    @ViewInject(R.id.index_list)
    private
    PullToRefreshExpandableListView       listView;
    @ViewInject(R.id.process_layout)
    private
    View                                  processLayout;

    private PushListAdapter               newsAdapter;
    private List<PushNews>                newsList        = new ArrayList<PushNews>();
    private boolean                       lastPage        = false;
    private boolean                       refreshing      = true;
    private boolean                       firstLoad       = true;
    private int                           pageNo          = 1;
    private boolean                       loading         = false;
    /**
     * Created on the main thread, so its messages are handled there. Message 1 carries an error
     * text, which is shown before the screen closes; message 0 carries one parsed page of items.
     */
    private Handler                       handler         = new Handler()
                                                          {
                                                              public void handleMessage(Message msg)
                                                              {
                                                                  switch (msg.what)
                                                                  {
                                                                      case 1:
                                                                      {
                                                                          showToast(msg.obj.toString());
                                                                          back(null);
                                                                          break;
                                                                      }
                                                                      case 0:
                                                                      {
                                                                          // Clearing the flag only after a page arrives lets
                                                                          // the next last-item event ask for another page.
                                                                          loading = false;
                                                                          // 重置newsList
                                                                          if (refreshing)
                                                                          {
                                                                              // A refresh replaces the list instead of appending
                                                                              // to it, and the flag is dropped so that later pages
                                                                              // append.
                                                                              newsList.clear();
                                                                              refreshing = false;
                                                                          }
                                                                          // 加入newsList
                                                                          newsList.addAll((List<PushNews>) msg.obj);
                                                                          // 更新NewsListAdapter的内容
                                                                          newsAdapter.updateData(newsList);
                                                                          // 刷新列表，展开所有分组
                                                                          expandAllGroups();
                                                                          // 刷新完成,更新UI
                                                                          if (pageNo == 1)
                                                                          {
                                                                              // Page 1 is the result of either the first load or a
                                                                              // pull-to-refresh, so only then is the refresh
                                                                              // indicator closed and the list scrolled back to its
                                                                              // top.
                                                                              listView.onRefreshComplete();
                                                                              listView.getRefreshableView().smoothScrollToPosition(0);
                                                                          }
                                                                          // 首次加载完成，关闭加载进度
                                                                          if (firstLoad)
                                                                          {
                                                                              firstLoad = false;
                                                                              processLayout.setVisibility(View.GONE);
                                                                          }
                                                                          break;
                                                                      }
                                                                      default:
                                                                      {
                                                                          break;
                                                                      }
                                                                  }
                                                              }
                                                          };

    /**
     * Bound by xUtils to the top back button; the handler also calls it with a null view after an
     * error.
     */
    @OnClick(R.id.top_back)
    public void back(View view)
    {
        this.finishWithAnim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_pushlist);
        // Must run before initListeners, which uses the injected listView.
        ViewUtils.inject(this);
        initListeners();
        // Initial request: pageNo is 1 and refreshing is true, so the first result replaces the
        // empty list.
        fetchPage();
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

    /**
     * 展开所有的分组
     */
    private void expandAllGroups()
    {
        // Group clicks are consumed in initListeners, so groups are expanded here after every
        // update or their items would stay hidden.
        int count = newsAdapter.getGroupCount();
        for (int i = 0; i < count; i++)
            listView.getRefreshableView().expandGroup(i);
    }

    /**
     * 初始化事件处理
     */
    private void initListeners()
    {
        // pull to refresh事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView)
            {
                // Resets paging so that lastPage no longer blocks fetchPage and the handler clears
                // the old list when page 1 arrives.
                pageNo = 1;
                refreshing = true;
                lastPage = false;
                fetchPage();
            }
        });
        // 滑到底部时加载下一页
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // Skips while a request is still in flight, so repeated last-item events during
                // one load do not advance pageNo.
                if (loading)
                    return;
                pageNo++;
                fetchPage();
            }
        });
        // 去掉分组项的点击事件
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes the click, so tapping a header cannot collapse its
                // group.
                return true;
            }
        });
        // ExpandableList去掉指示器(分组前面的图标)
        listView.getRefreshableView().setGroupIndicator(null);
        // 数据适配器
        newsAdapter = new PushListAdapter(this, newsList);
        // 设置数据适配器
        listView.getRefreshableView().setAdapter(newsAdapter);
        // 设置Listener
        newsAdapter.setItemClickListener(new PushListAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, final PushNews news)
            {
                // Returns early when ClickUtils reports a fast repeated tap.
                if (ClickUtils.isFastDoubleClick())
                    return;
                com.daimajia.androidanimations.library.YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
                // The 300 ms delay matches the pulse animation's duration, so the animation
                // finishes before the next screen opens.
                postDelayed(300, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 非数字的地址用浏览器打开，数字则为文章id
                        if(!StringUtils.isNumeric(news.getUrl())  )
                        {
                            startActivity(new Intent(PushListActivity.this, BrowserActivity.class).putExtra("url", news.getUrl()));
                        }else {
                            Intent intent = new Intent(PushListActivity.this, ArticleDetailActivity.class);
                            // Reached only when isNumeric accepted the url; for example a url of
                            // "1024" opens the article with id 1024, with the item's image URL
                            // passed alongside.
                            intent.putExtra("id", Integer.parseInt(news.getUrl()));
                            intent.putExtra("imgUrl", news.getImgUrl());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交请求加载推送列表
     */
    private void fetchPage()
    {
        // Once a short page has been seen, no further request is sent and the user is told the
        // list has ended.
        if (lastPage)
        {
            showToast(R.string.last_page);
            return;
        }
        // Set before sending so that onLastItemVisible ignores further scroll events until the
        // handler clears it.
        loading = true;
        HttpUtils http = new HttpUtils();
        //创建一个HttpUtils
        RequestParams params = new RequestParams();
        //创建一个请求参数
        params.addQueryStringParameter("pageNo", pageNo + "");
        // 要请求的页面
        params.addQueryStringParameter("pageSize", 15 + "");
        // 每一页的记录数
        http.send(HttpRequest.HttpMethod.GET, "https://newapi.retailhub.example/api/retailhub/PushList", params, new NewsCallback());
    }
    
    /**
     * 资讯的回调函数
     */
    public class NewsCallback extends RequestCallBack<String>
    {
        /**
         * Posts the error text as message 1, which shows it and closes the screen.
         */
        @Override
        public void onFailure(HttpException exception, String msg)
        {
            // 请求失败，提示错误信息
            handler.obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo)
        {
        	Log.i("info", responseInfo.result);
            final String json = responseInfo.result;
            // 解析JSON数据是个比较耗时的过程，放在后台进行
            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(json);
                        String error = EntityJsonParser.getErrorMessage(jsonObj);
                        if ("".equals(error))
                        {
                            // 解析成功，返回消息字符串为空
                            List<PushNews> list = EntityJsonParser.parsePushNewsList(jsonObj);
                            for(PushNews ss : list){
                            	// belong becomes the text before the first space of the item's
                            	// time; a time with no space is kept whole.
                            	ss.setBelong(ss.getTime().split(" ")[0]);
                            }
                            handler.obtainMessage(0, list).sendToTarget();
                            // 已经加载完所有记录
                            if (list.size() < 15)
                            {
                                lastPage = true;
                            }
                        }
                        else
                        {
                            handler.obtainMessage(1, error).sendToTarget();
                        }
                    }
                    catch (JSONException e)
                    {
                        // A malformed response is reported as message 1 with a local error string,
                        // so the screen closes just as it does on a network failure.
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

}

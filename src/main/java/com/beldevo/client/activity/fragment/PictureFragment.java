/*
 * Shows a pull-to-refresh grid of picture news under an auto-playing headline gallery, filtered by
 * five channel tabs. When the application's netState is not -1 the data comes from the HTTP list
 * endpoint, and those results are also saved to the local database; otherwise pages are read back
 * from that database. Both loaders work on a background thread and pass each page to the Handler
 * as message 0, or pass an error text as message 1, and the Handler appends to the shared pictures
 * list on the UI thread. The listeners and the tab handler reset the paging fields pageNo,
 * clearOnLoad, lastPage and offlineMode before they call a loader.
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
import android.widget.GridView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import app.adapter.PictureGridAdapter;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.HeadNews;
import com.beldevo.client.entity.PictureNews;
import app.util.ClickUtils;
import app.util.StringUtils;
import com.beldevo.client.view.AutoPlayGallery;
import com.beldevo.client.view.GalleryImageAdapter;
import com.beldevo.client.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**  图说频道 */
public class PictureFragment extends BaseFragment implements GalleryImageAdapter.HeadlineClickListener {
	public PictureFragment() {
	}

	/** 图文列表 */
	@ViewInject(R.id.pirture_list)
	private GridViewWithHeaderAndFooter pictureList;
	/** 图文列表适配器 */
	private PictureGridAdapter adapter;
	/** 轮播广告位 */
	private AutoPlayGallery headerGallery;
	/** 当前选中的频道分类，默认为全部 */
	@ViewInject(R.id.pirture_all)
	private View pictureAllTab;
	/** 加载进度 */
	@ViewInject(R.id.process_layout)
	private View processLayout;

	/** 加载的图文 */
	private List<PictureNews> pictures = new ArrayList<PictureNews>();
	/** 轮播广告位数据 */
	private List<HeadNews> headlines = new ArrayList<HeadNews>();
	/** 是否已经到最后一页 */
	private boolean lastPage = false;
	/** 取数据后是否要清理列表 */
	private boolean clearOnLoad = true;
	/** 首次加载 */
	private boolean firstLoad = true;
	/** 当前加载页 */
	private int pageNo = 1;
	/** 当前频道 */
	private int channel = 0;
	/** 加载方式-是否是缓存 */
	private boolean offlineMode = false;
	/** 异步http请求句柄 */
	private HttpHandler<?> httpHandler;
	/** 异步消息处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a List of PictureNews for the current page, and what 1 carries a text
			// to show before leaving the channel.
			switch (msg.what) {
				// 加载图文数据成功
				case 0: {
					if (clearOnLoad) {
						pictures.clear();
						clearOnLoad = false;
					}
					pictures.addAll((List<PictureNews>) msg.obj);
					adapter.notifyDataSetChanged();
					// Only a first-page batch ends the pull-to-refresh indicator and scrolls to
					// the top; later pages keep the scroll position.
					if (pageNo == 1) {
						pictureList.onRefreshComplete();
						((GridView) pictureList.getRefreshableView()).smoothScrollToPosition(0);
					}
					if (firstLoad) {
						firstLoad = false;
						processLayout.setVisibility(View.GONE);
					}
					break;
				}
				// 加载数据失败
				case 1:
					showToast(msg.obj.toString());
					// back(null) cancels any pending request and asks MainActivity to show its
					// menu.
					back(null);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.link_picture, null);
		// Fills the @ViewInject fields and binds the @OnClick and @OnItemClick methods;
		// onActivityCreated depends on pictureList and pictureAllTab being set here.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置默认选中
		pictureAllTab.setSelected(true);
		// 初始化头部和列表
		initHeaderAndList();
		// 网络已连接，从网络加载数据
		if (((MainActivity)getActivity()).application.netState != -1) {
			loadFromNetwork();
			// 网络未连接，从数据库加载数据
		} else {
			loadFromDatabase();
		}
	}

	@Override
	public void onDestroy() {
		// Drops queued messages so a background load that finishes after destroy does not touch
		// the list or views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	/** 轮播头条点击 */
	@Override
	public void onHeadlineClick(int position) {
		// Ignores rapid repeat taps.
		if (ClickUtils.isFastClick()) return;
		// position indexes headlines, which are passed to the gallery adapter in this same order.
		HeadNews headline = headlines.get(position);
		// A headline with a non-empty url opens in BrowserActivity; any other headline opens the
		// picture detail page.
		if (!StringUtils.isEmpty(headline.getUrl())) {
			startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", headline.getUrl()));
		} else {
			//启动新闻详情页
			Intent i = new Intent(getActivity(), PictureDetailActivity.class);
			i.putExtra("id", headline.getId());		//传新闻ID
			i.putExtra("title", headline.getTitle());		//传文章标题
			i.putExtra("time", headline.getTime());			//如果有，传发布日期
			i.putExtra("imgUrl", headline.getImgUrl());		//如果有，传封面图片URL
			startActivity(i);
		}
	}

	/**
	 * 初始化头部和列表
	 */
	private void initHeaderAndList() {
		// The gallery header is inflated once; later loads only replace its adapter and arrays.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.link_header, null);
		headerGallery = (AutoPlayGallery) header.findViewById(R.id.header);
		pictureList.addHeaderView(header, null, true);
		//设置下拉刷新监听器
		pictureList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			/** 刷新时，重新从第一页开始加载数据 */
			@Override
			public void onRefresh(PullToRefreshBase<GridView> view) {
				// Restarts paging so the next batch replaces the list and the last-page flag no
				// longer blocks the request.
				pageNo = 1;
				clearOnLoad = true;
				lastPage = false;
				if (((MainActivity)getActivity()).application.netState != -1) {
					loadFromNetwork();
				} else {
					loadFromDatabase();
				}
			}
		});
		//拉到底部时，加载下一页
		pictureList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Moves to the next page, but resets to page 1 if the source has changed. Example:
				// two pages loaded online and the connection then drops, so pageNo becomes 3,
				// offlineMode is false, and the database is read from page 1 with a cleared list.
				pageNo++;
				if (((MainActivity)getActivity()).application.netState != -1) {
					if (offlineMode) {
						pageNo = 1;
						clearOnLoad = true;
						lastPage = false;
					}
					loadFromNetwork();
				} else {
					if (!offlineMode) {
						pageNo = 1;
						clearOnLoad = true;
						lastPage = false;
					}
					loadFromDatabase();
				}
			}
		});
		((GridView) pictureList.getRefreshableView()).setOverScrollMode(View.OVER_SCROLL_NEVER);
		((GridView) pictureList.getRefreshableView()).setHorizontalSpacing(20);
		((GridView) pictureList.getRefreshableView()).setVerticalSpacing(20);
		// Grid items use the 160x120 default drawable as a placeholder image.
		adapter = new PictureGridAdapter(getActivity(), pictures, R.layout.link_picture_item, R.drawable.default_160_120);
		pictureList.setAdapter(adapter);
	}

	/**
	 * 从网络加载图文数据
	 */
	private void loadFromNetwork() {
		//非首次加载，刷新状态
		if (!firstLoad) {
			onLoadStart();
		}
		// Marks the list as network-sourced even when lastPage stops the request.
		offlineMode = false;
		if (lastPage) {
			showToast(R.string.last_page);
		} else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageNo", "" + pageNo);
			// The page size of 10 matches the fewer-than-10 last-page test in PictureListCallback.
			params.addQueryStringParameter("pageSize", "10");
			params.addQueryStringParameter("type", "" + channel);
			httpHandler = http.send(HttpRequest.HttpMethod.GET, "http://api.retailnews.example/api/portal/picturelist", params, new PictureListCallback());
		}
	}

	/**
	 * 从数据库加载图文数据
	 */
	private void loadFromDatabase() {
		// Marks the list as cache-sourced so the scroll listener can tell when the connection
		// comes back.
		offlineMode = true;
		if (lastPage) {
			showToast(R.string.last_page);
		} else {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						// 首页加载新闻头条
						if (pageNo == 1) {
							// Reads at most 4 saved headlines flagged belong = 1, in descending id
							// order.
							final List<HeadNews> headNewsList = AppConfig.db.findAll(Selector.from(HeadNews.class).where("belong", "=", 1).offset(0).limit(4).orderBy("id", true));
							if (headNewsList != null && headNewsList.size() != 0) {
								// Headlines and gallery views are changed only on the UI thread.
								runOnUi(new Runnable() {
									@Override
									public void run() {
										headlines.clear();
										headlines.addAll(headNewsList);
										ArrayList<String> imgUrls = new ArrayList<String>();
										ArrayList<String> newsTitles = new ArrayList<String>();
										ArrayList<Object> newsImgs = new ArrayList<Object>();
										for (HeadNews headNews : headlines) {
											imgUrls.add(headNews.getImgUrl());
											newsTitles.add(headNews.getTitle());
											// One null image per headline keeps the image array
											// the same length as the title array.
											newsImgs.add(null);
										}
										headerGallery.setTextArray(newsTitles);
										headerGallery.setImageArray(newsImgs);
										GalleryImageAdapter adapter = new GalleryImageAdapter(getActivity(), imgUrls);
										adapter.setHeadlineClickListener(PictureFragment.this);
										headerGallery.setAdapter(adapter);
									}
								});
							}
						}
						// Example: channel 2, page 2 reads up to 10 rows of channel 2 starting at
						// offset 10.
						List<PictureNews> pictureNewsList = AppConfig.db.findAll(Selector.from(PictureNews.class).where("channel", "=", channel).offset((pageNo - 1) * 10).limit(10).orderBy("id", true));
						// A null result becomes an empty list, so the handler still clears or
						// refreshes the grid and lastPage gets set.
						if (pictureNewsList == null) pictureNewsList = new ArrayList<PictureNews>();
						handler.obtainMessage(0, pictureNewsList).sendToTarget();
						// 列表最后一项
						if (pictureNewsList.size() < 10) lastPage = true;
					} catch (DbException dbe) {
						// A query failure goes through message 1, so the user sees the toast and
						// is sent back to the menu.
						handler.obtainMessage(1, "数据库查询异常").sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Bound to the root layout and does nothing; having a click listener makes the root consume
	 * taps.
	 */
	@OnClick(R.id.rl_root)
	public void onPlaceholderClick(View view) {
	}

	/**
	 * 图文列表项单击
	 *
	 */
	@OnItemClick(R.id.pirture_list)
	public void onPictureItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (ClickUtils.isFastClick()) return;
		// The pulse runs for 300 ms, and the detail page opens only after the same delay so the
		// animation can finish.
		YoYo.with(Techniques.Pulse).duration(300).playOn(view);
		runDelayed(300, new Runnable() {
			@Override
			public void run() {
				// The header was added with null data, so a tap on the header gives null here and
				// is ignored.
				PictureNews pictureNews = (PictureNews) parent.getItemAtPosition(position);
				if (pictureNews != null) {
					//启动图文详情页
					Intent i = new Intent(getActivity(), PictureDetailActivity.class);
					i.putExtra("id", pictureNews.getId());		//传图文ID
					i.putExtra("title", pictureNews.getTitle());		//传文章标题
					i.putExtra("time", pictureNews.getTime());			//如果有，传发布日期
					i.putExtra("imgUrl", pictureNews.getImgUrl());  //如果有，传封面图片URL
					startActivity(i);
				}
			}
		});
	}

	/**
	 * 取消请求并返回
	 */
	@OnClick(R.id.head_btn_back)
	public void back(View view) {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (getActivity() != null) {
			((MainActivity)getActivity()).showMenu();
		}
	}

	/**
	 * 频道分类切换
	 */
	@OnClick({R.id.pirture_all, R.id.pirture_desgin, R.id.pirture_display, R.id.pirture_news, R.id.pirture_plan})
	public void onChannelTabClick(View view) {
		// Each tab maps to one channel number. Tapping the tab of the channel already shown
		// returns before any reload, for example tapping display while channel is 2.
		switch (view.getId()) {
			case R.id.pirture_all: {
				if (channel != 0)
					channel = 0;
				else
					return;
				break;
			}
			case R.id.pirture_news: {
				if (channel != 1)
					channel = 1;
				else
					return;
				break;
			}
			case R.id.pirture_display: {
				if (channel != 2)
					channel = 2;
				else
					return;
				break;
			}
			case R.id.pirture_plan: {
				if (channel != 3)
					channel = 3;
				else
					return;
				break;
			}
			case R.id.pirture_desgin: {
				if (channel != 4)
					channel = 4;
				else
					return;
				break;
			}
			default: {
				break;
			}
		}
		// Moves the selection highlight, then restarts paging so the new channel's first batch
		// replaces the old items.
		pictureAllTab.setSelected(false);
		view.setSelected(true);
		pictureAllTab = view;
		pageNo = 1;
		lastPage = false;
		clearOnLoad = true;
		if (((MainActivity)getActivity()).application.netState != -1) {
			loadFromNetwork();
		} else {
			loadFromDatabase();
		}
	}

	/**
	 * 图文列表数据回调
	 *
	 */
	class PictureListCallback extends RequestCallBack<String> {
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// 异步解析图文相关数据
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						final JSONObject json = new JSONObject(info.result);
						// 检查返回状态
						String msg = EntityJsonParser.getErrorMessage(json);
						// 解析首页头条与图文数据
						if ("".equals(msg)) {
							// 首页加载头条数据
							if (pageNo == 1) {
								final List<HeadNews> headNewsList = EntityJsonParser.parseHeadNews(json);
								runOnUi(new Runnable() {
									public void run() {
										headlines.clear();
										headlines.addAll(headNewsList);
										ArrayList<String> imgUrls = new ArrayList<String>();
										ArrayList<String> newsTitles = new ArrayList<String>();
										ArrayList<Object> newsImgs = new ArrayList<Object>();
										for (HeadNews headNews : headlines) {
											// Flags each headline with belong = 1 so that the
											// offline query can find it later.
											headNews.setBelong(1);
											imgUrls.add(headNews.getImgUrl());
											newsTitles.add(headNews.getTitle());
											newsImgs.add(null);
										}
										headerGallery.setTextArray(newsTitles);
										headerGallery.setImageArray(newsImgs);
										GalleryImageAdapter adapter = new GalleryImageAdapter(getActivity(), imgUrls);
										adapter.setHeadlineClickListener(PictureFragment.this);
										headerGallery.setAdapter(adapter);
										// 头条数据保存到数据库
										runInBackground(new Runnable() {
											@Override
											public void run() {
												try {
													AppConfig.db.saveOrUpdateAll(headlines);
												} catch (DbException dbe) {
													Log.i("info", dbe.toString());
												}
											}
										});
									}
								});
							}
							// 获取图文
							List<PictureNews> pictureNewsList = EntityJsonParser.parsePictureNews(json);
							// 图文发送Handler处理
							handler.obtainMessage(0, pictureNewsList).sendToTarget();
							// 列表最后一项
							if (pictureNewsList.size() < 10) lastPage = true;
							// 图文保存到数据库
							AppConfig.db.saveOrUpdateAll(pictureNewsList);
						} else {
							handler.obtainMessage(1, msg).sendToTarget();
						}
						// 解析json错误
					} catch (JSONException jsone) {
						// If the fragment is detached, an empty text is sent instead of calling
						// getResources.
						handler.obtainMessage(1, isAdded() ? getResources().getString(R.string.parse_json_error) : "").sendToTarget();
						// 数据库异常
					} catch (DbException dbe) {
						Log.i("info", dbe.toString());
					}
				}
			});
		}

		// http请求错误
		@Override
		public void onFailure(HttpException exception, String strMsg) {
			// An HTTP failure shows the error text and returns to the menu, the same as a parse
			// failure.
			handler.obtainMessage(1, strMsg).sendToTarget();
		}
	}
}

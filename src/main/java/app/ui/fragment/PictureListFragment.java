/*
 * Shows a paged grid of picture news under a header gallery of headline items, loaded from the
 * network or, when the activity reports no network, from the local database. Both loaders post to
 * one handler: what 0 appends a page to pictureList, first clearing it when clearOnLoad is set,
 * and what 1 shows an error and closes the overlay. The fields pageNo, lastPage, clearOnLoad and
 * localMode are shared by pull-to-refresh, scroll-to-end and category clicks, which reset paging
 * to page 1 before fetching. Network pages and headlines are saved to the database so the offline
 * path can page through them later.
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
import android.widget.GridView;

import app.adapter.PictureGridAdapter;
import app.base.AppGlobals;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;
import app.widget.ImagePagerAdapter;

import com.daimajia.androidanimations.library.YoYo;

import com.daimajia.androidanimations.library.Techniques;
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
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.entity.HeadNews;
import com.beldevo.client.entity.PictureNews;
import com.beldevo.client.view.AutoPlayGallery;
import com.beldevo.client.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 图片列表 */
public class PictureListFragment extends BaseFragment implements
		ImagePagerAdapter.ImageClickListener {

	@ViewInject(R.id.pirture_list)
	private GridViewWithHeaderAndFooter pictureGrid;

	/**
	 * Holds the currently selected category tab, not only the first one; onCategoryClick moves it
	 * to the clicked button.
	 */
	@ViewInject(R.id.pirture_all)
	private View allTab;

	@ViewInject(R.id.process_layout)
	private View processLayout;

	private PictureGridAdapter pictureAdapter;

	private List<PictureNews> pictureList = new ArrayList<PictureNews>();

	private AutoPlayGallery headerGallery;

	private List<HeadNews> headList = new ArrayList<HeadNews>();

	private HttpHandler<?> httpHandler;

	/**
	 * Set once a page returns fewer than 10 items; while true, a fetch only shows the last-page
	 * toast until a reset clears it.
	 */
	private boolean lastPage = false;

	/**
	 * When true, the next page reaching the handler replaces the list instead of extending it; the
	 * handler clears the flag after that use.
	 */
	private boolean clearOnLoad = true;

	/**
	 * True until the first page arrives and the progress layout is hidden; after that each network
	 * fetch calls onLoadEnd first.
	 */
	private boolean progressVisible = true;

	/**
	 * 1-based page index; the database path turns it into an offset of (pageNo - 1) * 10, so page
	 * 3 reads rows 20 to 29.
	 */
	private int pageNo = 1;

	/**
	 * Category sent as the type query parameter and matched against the channel column offline;
	 * onCategoryClick sets it to 0 through 4.
	 */
	private int channel = 0;

	/**
	 * Records which source served the last fetch, so scroll-to-end can notice a change of network
	 * state and restart from page 1 instead of mixing pages from both sources.
	 */
	private boolean localMode = false;

	/**
	 * Adds the headline gallery as a grid header with null data, wires refresh and load-more, and
	 * binds the adapter to pictureList, which the handler changes in place before
	 * notifyDataSetChanged.
	 */
	private void setupListView() {
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.link_header, null);
		headerGallery = (AutoPlayGallery) header.findViewById(R.id.header);
		pictureGrid.addHeaderView(header, null, true);
		pictureGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNo = 1;
				clearOnLoad = true;
				lastPage = false;
				if (((MainActivity) getActivity()).application.netState != -1)
					fetchPicturesFromNetwork();
				else
					fetchPicturesFromDatabase();
			}
		});
		pictureGrid
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The page is advanced first; if the source now differs from localMode,
						// the block resets it to 1. Example: page 2 loaded offline, the network
						// returns, scrolling makes pageNo 3, it is reset to 1 and the list is
						// replaced.
						pageNo++;
						if (((MainActivity) getActivity()).application.netState != -1) {
							if (localMode) {
								pageNo = 1;
								clearOnLoad = true;
								lastPage = false;
							}
							fetchPicturesFromNetwork();
						} else {
							if (!localMode) {
								pageNo = 1;
								clearOnLoad = true;
								lastPage = false;
							}
							fetchPicturesFromDatabase();
						}
					}
				});
		pictureGrid.getRefreshableView().setOverScrollMode(
				GridView.OVER_SCROLL_NEVER);
		pictureGrid.getRefreshableView().setHorizontalSpacing(20);
		pictureGrid.getRefreshableView().setVerticalSpacing(20);
		pictureAdapter = new PictureGridAdapter(getActivity(), pictureList,
				R.layout.link_picture_item, R.drawable.default_160_120);
		pictureGrid.setAdapter(pictureAdapter);

	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; background loaders post here
	 * so list and view changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (clearOnLoad) {
					pictureList.clear();
					clearOnLoad = false;
				}
				pictureList.addAll((List<PictureNews>) msg.obj);
				pictureAdapter.notifyDataSetChanged();
				// Only a first page ends the refresh animation and scrolls to the top; appended
				// pages keep the scroll position.
				if (pageNo == 1) {
					pictureGrid.onRefreshComplete();
					pictureGrid.getRefreshableView().smoothScrollToPosition(0);
				}
				if (progressVisible) {
					progressVisible = false;
					processLayout.setVisibility(View.GONE);
				}
				break;
			// Any load error shows the message and then closes the overlay through back, which
			// also cancels a running request.
			case 1:
				showToast(msg.obj.toString());
				back(null);
				break;
			}
		}
	};

	/**
	 * Requests page pageNo of 10 items for the current channel and keeps the returned handler so
	 * back can cancel it.
	 */
	private void fetchPicturesFromNetwork() {
		if (!progressVisible)
			onLoadEnd();
		// Cleared even when lastPage stops the request below, so the next scroll-to-end treats the
		// network as the current source.
		localMode = false;
		if (lastPage) {
			showToast(R.string.last_page);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("pageNo", pageNo + "");
		requestParams.addQueryStringParameter("pageSize", 10 + "");
		requestParams.addQueryStringParameter("type", channel + "");
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://newapi.newsportal.example/api/portal/picturelist",
				requestParams, new PictureRequestCallback());
	}

	/**
	 * Reads from the database on a background thread and posts the same handler messages as the
	 * network path, so the grid does not depend on which source served a page.
	 */
	private void fetchPicturesFromDatabase() {
		localMode = true;
		if (lastPage) {
			showToast(R.string.last_page);
			return;
		}
		runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Headlines are reloaded only with the first page: the four newest rows with
					// belong = 1, the mark the network path sets before saving them.
					if (pageNo == 1) {
						final List<HeadNews> headNews = AppGlobals.dbUtils
								.findAll(Selector
										.from(HeadNews.class)
										.where("belong", "=",
												Integer.valueOf(1))
										.offset(0).limit(4)
										.orderBy("id", true));
						// An empty or missing result leaves the gallery as it was.
						if (headNews != null && headNews.size() != 0) {
							runOnUi(new Runnable() {
								@Override
								public void run() {
									headList.clear();
									headList.addAll(headNews);
									ArrayList<String> imgUrls = new ArrayList<String>();
									ArrayList<String> textArray = new ArrayList<String>();
									// One null per headline keeps the image array the same length
									// as the text and URL lists.
									ArrayList<Object> imgArray = new ArrayList<Object>();
									for (HeadNews news : headList) {
										imgUrls.add(news.getImgUrl());
										textArray.add(news.getTitle());
										imgArray.add(null);
									}
									headerGallery.setTextArray(textArray);
									headerGallery.setImageArray(imgArray);
									ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(
											getActivity(), imgUrls);
									pagerAdapter
											.setListener(PictureListFragment.this);
									headerGallery.setAdapter(pagerAdapter);
								}
							});
						}
					}
					List<PictureNews> pictureNews = AppGlobals.dbUtils.findAll(Selector
							.from(PictureNews.class)
							.where("channel", "=", Integer.valueOf(channel))
							.offset((pageNo - 1) * 10).limit(10)
							.orderBy("id", true));
					// An empty page is posted as an empty list, so a reset still clears the list,
					// the refresh completes and lastPage is set.
					if (pictureNews == null)
						pictureNews = new ArrayList<PictureNews>();
					handler.obtainMessage(0, pictureNews).sendToTarget();
					// Fewer than 10 rows means no more data; for example, 7 rows on page 2 sets
					// lastPage, so the next scroll only shows the toast.
					if (pictureNews.size() < 10)
						lastPage = true;
				} catch (DbException e) {
					// A query failure goes through message 1, which closes the overlay.
					handler.obtainMessage(1, "数据库查询异常").sendToTarget();
				}
			}
		});
	}

	/**
	 * Parses responses off the UI thread; a server error message or a JSON failure is reported
	 * through message 1, otherwise pictures are posted as message 0 and then stored.
	 */
	public class PictureRequestCallback extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(1, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject root = new JSONObject(responseInfo.result);
						String errorMsg = EntityJsonParser.getErrorMessage(root);
						if (!"".equals(errorMsg)) {
							handler.obtainMessage(1, errorMsg).sendToTarget();
						} else {
							// Only the first page refreshes the gallery headlines.
							if (pageNo == 1) {
								final List<HeadNews> heads = EntityJsonParser
										.parseHeadNewsList(root);
								runOnUi(new Runnable() {
									@Override
									public void run() {
										headList.clear();
										headList.addAll(heads);
										ArrayList<String> imgUrls = new ArrayList<String>();
										ArrayList<String> textArray = new ArrayList<String>();
										ArrayList<Object> imgArray = new ArrayList<Object>();
										for (HeadNews news : headList) {
											// Marking each headline with belong 1 is what lets the
											// offline query find it again.
											news.setBelong(1);
											imgUrls.add(news.getImgUrl());
											textArray.add(news.getTitle());
											imgArray.add(null);
										}
										headerGallery.setTextArray(textArray);
										headerGallery.setImageArray(imgArray);
										ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(
												getActivity(), imgUrls);
										pagerAdapter
												.setListener(PictureListFragment.this);
										headerGallery.setAdapter(pagerAdapter);
										// Saving runs after belong is set on every item, so stored
										// rows match the offline query; a failure is only logged.
										runInBackground(new Runnable() {
											@Override
											public void run() {
												try {
													AppGlobals.dbUtils
															.saveOrUpdateAll(headList);
												} catch (DbException e) {
													Log.i("info", e.toString());
												}
											}
										});
									}
								});
							}

							List<PictureNews> pictureNews = EntityJsonParser
									.parsePictureNewsList(root);
							// The page is posted before saving, so a database failure below is
							// only logged and the grid still shows the data.
							handler.obtainMessage(0, pictureNews).sendToTarget();
							if (pictureNews.size() < 10)
								lastPage = true;
							AppGlobals.dbUtils.saveOrUpdateAll(pictureNews);
						}
					} catch (JSONException e) {
						// isAdded guards getResources, which needs an attached fragment; when
						// detached an empty message is sent.
						handler.obtainMessage(
								1,
								isAdded() ? getResources().getString(
										R.string.parse_json_error) : "")
								.sendToTarget();
					} catch (DbException e) {
						Log.i("info", e.toString());
					}
				}
			});
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

	}

	/**
	 * A click on the tab of the current channel returns early with no reload; otherwise the
	 * selection moves to the clicked button and paging restarts on the source the network state
	 * selects.
	 */
	@OnClick({ R.id.pirture_all, R.id.pirture_news, R.id.pirture_display,
			R.id.pirture_plan, R.id.pirture_desgin })
	public void onCategoryClick(View button) {
		switch (button.getId()) {
		case R.id.pirture_all:
			if (channel != 0)
				channel = 0;
			else
				return;
			break;
		case R.id.pirture_news:
			if (channel != 1)
				channel = 1;
			else
				return;
			break;
		case R.id.pirture_display:
			if (channel != 2)
				channel = 2;
			else
				return;
			break;
		case R.id.pirture_plan:
			if (channel != 3)
				channel = 3;
			else
				return;
			break;
		case R.id.pirture_desgin:
			if (channel != 4)
				channel = 4;
			else
				return;
			break;
		}
		allTab.setSelected(false);
		button.setSelected(true);
		allTab = button;
		pageNo = 1;
		lastPage = false;
		clearOnLoad = true;
		if (((MainActivity) getActivity()).application.netState != -1)
			fetchPicturesFromNetwork();
		else
			fetchPicturesFromDatabase();
	}

	/**
	 * Plays a 300 ms pulse and opens the detail screen once it ends; the header row was added with
	 * null data, so its item is null and nothing opens.
	 */
	@OnItemClick(R.id.pirture_list)
	public void onPictureItemClick(final AdapterView<?> parent, final View root,
			final int position, long id) {
		if (ClickUtils.isFastClick())
			return;
		YoYo.with(Techniques.Pulse).duration(300L).playOn(root);
		runDelayed(300, new Runnable() {
			@Override
			public void run() {
				PictureNews pictureNews = (PictureNews) parent.getItemAtPosition(position);
				if (pictureNews == null)
					return;
				Intent intent = new Intent(getActivity(),
						PictureDetailActivity.class);
				intent.putExtra("id", pictureNews.getId());
				intent.putExtra("title", pictureNews.getTitle());
				intent.putExtra("time", pictureNews.getTime());
				intent.putExtra("imgUrl", pictureNews.getImgUrl());
				startActivity(intent);
			}
		});
	}

	@OnClick(R.id.empty_layout)
	public void onEmptyClick(View v) {
	}

	/**
	 * getActivity is checked because the handler can reach this when the fragment has no activity.
	 */
	@OnClick(R.id.back)
	public void back(View button) {
		if (httpHandler != null)
			httpHandler.cancel();
		if (getActivity() != null)
			((MainActivity) getActivity()).hideNewsOverlay();
	}

	/**
	 * The views injected in onCreateView exist by now, so the first tab is marked and the grid set
	 * up before the first fetch.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		allTab.setSelected(true);
		setupListView();
		if (((MainActivity) getActivity()).application.netState != -1)
			fetchPicturesFromNetwork();
		else
			fetchPicturesFromDatabase();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.link_picture, null);
		ViewUtils.inject(this, root);
		return root;
	}

	@Override
	public void onDestroy() {
		// Drops pending handler messages so a late load result does not touch the views of a
		// destroyed fragment.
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
	}

	/**
	 * position indexes headList, which matches the gallery's image list since both come from the
	 * same loop. A headline with a URL opens in the browser screen; otherwise it opens like a
	 * picture item.
	 */
	@Override
	public void onImageClick(int position) {
		if (ClickUtils.isFastClick())
			return;
		HeadNews news = headList.get(position);
		if (!StringUtils.isBlank(news.getUrl())) {
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("url", news.getUrl());
			startActivity(intent);
			return;
		}
		Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
		intent.putExtra("id", news.getId());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("time", news.getTime());
		intent.putExtra("imgUrl", news.getImgUrl());
		startActivity(intent);
	}

}

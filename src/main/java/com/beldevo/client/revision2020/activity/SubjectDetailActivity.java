/*
 * Shows one subject's detail screen and lets the user collect it, comment on it, reply to
 * comments, delete comments, like comments, share it and page through its sub-articles. The
 * subject id comes from the launching intent. Detail, reply-list, sub-article, add-comment and
 * delete-comment requests go through the shared RequestDispatcher, each tagged with a timestamp id
 * kept in requestTimestamps. onResult accepts only results whose type and id match a request it
 * made, and fills the adapter on the UI thread. Actions that need a login open the login screen
 * with a "from" code, and the login EventBus event replays that action. Collect state is mirrored
 * in local LocalCollect rows that must match the server's collect id.
 */
package com.beldevo.client.revision2020.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.json.EntityJsonParser;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.ReplyListApi;
import app.net.request.SubArticleListApi;
import app.net.request.SubjectDetailApi;
import app.net.task.RequestConfig;
import app.ui.adapter.SubjectDetailAdapter;
import app.util.IpUtils;
import app.util.StringUtils;
import app.util.ToastUtils2;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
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
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.CommonPostBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.network.domain.bean.SubArticleListBean;
import com.beldevo.client.network.domain.bean.SubjectDetailBean;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.view.ListenerKeyBackEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情
 */
public class SubjectDetailActivity extends BaseBDMDActivity implements SubjectDetailAdapter.Listener {
	@ViewInject(R.id.detail_recycler)
	private RecyclerView recyclerView;
	@ViewInject(R.id.detail_collect_img)
	private ImageView collectImg;
	@ViewInject(R.id.detail_comment_num)
	private TextView commentNumView;
	@ViewInject(R.id.detail_collect)
	private FrameLayout collectLayout;
	@ViewInject(R.id.reply_layout)
	private View replyLayout;
	@ViewInject(R.id.reply_content)
	private ListenerKeyBackEditText replyContent;
	@ViewInject(R.id.title)
	private TextView titleView;
	/**
	 * Subject id read from the intent's "id" extra; -1 means the extra was absent and the screen
	 * closes.
	 */
	private int articleId;
	private DbUtils dbUtils;
	private User currentUser = null;
	/**
	 * Next sub-article page to request. It starts at 2 here and is reset to 1 when a keyword is
	 * chosen; loadSubArticles sends the current value and then increments it.
	 */
	private int pageNo = 2;
	private SubjectDetailAdapter adapter;
	private Animation showAnimation, hideAnimation;
	private SubjectDetailBean subjectDetail;
	/**
	 * Ids of requests this screen has enqueued and not yet handled. Two requests started in the
	 * same millisecond add the same value twice; each matching result removes only one copy, and
	 * the type check keeps the two apart.
	 */
	private List<Long> requestTimestamps = new ArrayList<>();
	/**
	 * Comment id saved when a logged-out user taps like, replayed after a login event with code
	 * "204".
	 */
	private int pendingCommentId;
	/**
	 * pendingReplyTarget holds the comment a logged-out user tried to answer (replayed on code
	 * "203"); replyTarget is the comment the open reply box answers, and reply() clears it after
	 * use.
	 */
	private ReplyListBean.DataBean pendingReplyTarget, replyTarget;
	/**
	 * Reply list that arrived before the subject detail; it is held because building reply items
	 * needs the detail's comment count.
	 */
	private ReplyListBean pendingReplyList;
	/**
	 * Created with the activity, so it runs on the main thread; CollectCallback posts codes 4 and
	 * 5 to it from a background thread, and every handled code shows msg.obj as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7:
				case 4:
				case 5:
					showToast(msg.obj.toString());
					break;
				case 1: {
					showToast(msg.obj.toString());
					break;
				}
			}
		}
	};

	/**
	 * These static accessors expose private fields and methods to code outside the instance; each
	 * returns or changes the live field, not a copy.
	 */
	public static Handler getHandler(SubjectDetailActivity activity) {
		return activity.handler;
	}

	public static TextView getCommentNumView(SubjectDetailActivity activity) {
		return activity.commentNumView;
	}

	public static TextView getTitleView(SubjectDetailActivity activity) {
		return activity.titleView;
	}

	public static Context getClipboardContext(SubjectDetailActivity activity) {
		return activity.baseContext;
	}

	public static Context getToastContext(SubjectDetailActivity activity) {
		return activity.baseContext;
	}

	public static SubjectDetailAdapter getAdapter(SubjectDetailActivity activity) {
		return activity.adapter;
	}

	public static int getPageNo(SubjectDetailActivity activity) {
		return activity.pageNo;
	}

	public static int getArticleId(SubjectDetailActivity activity) {
		return activity.articleId;
	}

	public static void reloadReplies(SubjectDetailActivity activity, int id)
	{
		activity.loadReplies(id);
	}

	/**
	 * Sets the box to GONE, starts the slide-down animation and hides the keyboard for the input
	 * field.
	 */
	private void hideReplyBox() {
		replyLayout.setVisibility(View.GONE);
		replyLayout.startAnimation(hideAnimation);
		hideKeyboard(replyContent);
	}

	/**
	 * The id check comes first, so a missing id finishes the screen before any database or network
	 * work. The user lookup runs before the adapter is built, because the adapter takes the user
	 * id.
	 */
	private void initView() {
		if (getIntent() != null) {
			articleId = getIntent().getIntExtra("id", -1);
		}
		if (articleId == -1) {
			finish();
			return;
		}
		try {
			dbUtils = DbUtils.create(daoConfig);
			currentUser = dbUtils.findFirst(User.class);
			if (currentUser != null) {
				LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
						.where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid())
						.and("dataType", "=", 4));
				collectLayout.setSelected(collect != null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
		// Logged-out users give the adapter an empty user id; refreshUserState replaces it after
		// login.
		adapter = new SubjectDetailAdapter(this, new ArrayList<>(), currentUser != null ? currentUser.getUserid() : "");
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		// A back key pressed while the input has focus closes a visible box and consumes the
		// event; otherwise it falls through.
		replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
			@Override
			public boolean onKeyBack(int keyCode, KeyEvent event) {
				if(replyLayout.getVisibility()==View.VISIBLE)
				{
					dismissReplyBox(SubjectDetailActivity.this);
					return true;
				}
				else
					return false;
			}
		});
		// A tap on the reply layout itself closes the box while it is visible.
		replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(replyLayout.getVisibility()==View.VISIBLE)
				{
					dismissReplyBox(SubjectDetailActivity.this);
				}
			}
		});
		// Detail and first reply page are requested in parallel. Either may arrive first, which is
		// why onResult can park replies in pendingReplyList.
		loadSubject(articleId);
		loadReplies(articleId);
		initAnimations();
	}

	private void initAnimations() {
		// Y goes from 1 to 0 of the view's own height, so the box slides up from below in 300 ms;
		// hideAnimation runs the reverse.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		showAnimation.setDuration(300);
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		hideAnimation.setDuration(300);
	}

	/**
	 * Asks for page 1 with 3 replies of content type 14. The id is recorded before enqueueing so
	 * the result is recognised whenever it arrives.
	 */
	private void loadReplies(int id) {
		RequestConfig config = new RequestConfig();
		config.setTargetType(ReplyListApi.class);
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		params.put("type", "14");
		params.put("pageSize", "3");
		params.put("pageNo", "1");
		config.setParams(params);
		long timestamp = System.currentTimeMillis();
		config.setRequestId(timestamp);
		requestTimestamps.add(timestamp);
		RequestDispatcher.getInstance().enqueue(config);
	}

	private void loadSubject(int id) {
		RequestConfig config = new RequestConfig();
		config.setTargetType(SubjectDetailApi.class);
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		// An empty userid is sent when nobody is logged in.
		params.put("userid", currentUser != null ? currentUser.getUserid() : "");
		config.setParams(params);
		long timestamp = System.currentTimeMillis();
		config.setRequestId(timestamp);
		requestTimestamps.add(timestamp);
		RequestDispatcher.getInstance().enqueue(config);
		// The spinner is dismissed by onResult on the next result of any type, not only this one.
		showLoading();
	}

	private void showReplyBox() {
		replyLayout.setVisibility(View.VISIBLE);
		replyLayout.startAnimation(showAnimation);
		replyContent.requestFocus();
		toggleKeyboard(replyContent);
	}

	public static List getRequestTimestamps(SubjectDetailActivity activity) {
		return activity.requestTimestamps;
	}

	public static SubjectDetailBean getSubjectDetail(SubjectDetailActivity activity) {
		return activity.subjectDetail;
	}

	public static RecyclerView getRecyclerView(SubjectDetailActivity activity) {
		return activity.recyclerView;
	}

	public static SubjectDetailBean setSubjectDetail(SubjectDetailActivity activity, SubjectDetailBean subjectDetail) {
		activity.subjectDetail = subjectDetail;
		return subjectDetail;
	}

	public static View getReplyLayout(SubjectDetailActivity activity) {
		return activity.replyLayout;
	}

	public static void dismissReplyBox(SubjectDetailActivity activity) {
		activity.hideReplyBox();
	}

	public static User getCurrentUser(SubjectDetailActivity activity) {
		return activity.currentUser;
	}

	public static DbUtils getDbUtils(SubjectDetailActivity activity) {
		return activity.dbUtils;
	}

	@Override
	public void onMoreClick(String type) {
		// The default label maps to an empty key. Unlike onKeywordSelected, this keeps pageNo, so
		// it continues the current paging.
		String s = type.equals("最新报道") ? "" : type;
		loadSubArticles(articleId, s);
	}

	private void loadSubArticles(int id, String key) {
		RequestConfig config = new RequestConfig();
		config.setTargetType(SubArticleListApi.class);
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		params.put("key", key);
		// Post-increment: with pageNo 2 this sends "2" and leaves 3, and onResult then passes
		// pageNo - 1 = 2 to addPage.
		params.put("pageNo", String.valueOf(pageNo++));
		config.setParams(params);
		long timestamp = System.currentTimeMillis();
		config.setRequestId(timestamp);
		requestTimestamps.add(timestamp);
		RequestDispatcher.getInstance().enqueue(config);
	}

	@Override
	public void onResult(final Class type, final long timestamp, final Object result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				if (result == null) return;
				// Fills the count badge and title, makes a long press copy the trimmed title,
				// rebuilds the detail items, then applies any parked reply list.
				if (type == SubjectDetailApi.class && requestTimestamps.contains(timestamp)) {
					requestTimestamps.remove(Long.valueOf(timestamp));
					subjectDetail = (SubjectDetailBean) result;
					commentNumView.setVisibility(View.VISIBLE);
					commentNumView.setText(String.valueOf(subjectDetail.getEntityObject().getCmtNum()));
					titleView.setText(subjectDetail.getEntityObject().getTitle());
					titleView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							TextView dt = (TextView) v;
							ClipboardManager cmb = (ClipboardManager) getClipboardContext(SubjectDetailActivity.this).getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(dt.getText().toString().trim());
							ToastUtils2.showToast(getToastContext(SubjectDetailActivity.this), "复制标题成功");
							return true;
						}
					});
					if (adapter != null) {
						adapter.replaceItems(SubjectDetailAdapter.buildSubjectDetailItems(subjectDetail), true);
					}
					if (pendingReplyList != null) {
						ReplyListBean replyList = pendingReplyList;
						pendingReplyList = null;
						if (adapter != null && replyList.getData() != null && replyList.getData().size() > 0) {
							// Replies are shown only when the list is non-empty, with the detail's
							// comment count as the total.
							adapter.replaceItems(SubjectDetailAdapter.buildReplyItems(replyList, subjectDetail.getEntityObject().getCmtNum()), false);
						}
					}
				} else if (type == SubArticleListApi.class && requestTimestamps.contains(timestamp)) {
					requestTimestamps.remove(Long.valueOf(timestamp));
					SubArticleListBean subArticleList = (SubArticleListBean) result;
					if (adapter != null) {
						// pageNo was already advanced when the request was sent, so pageNo - 1 is
						// the page just fetched.
						adapter.addPage(SubjectDetailAdapter.buildSubArticleItems(subArticleList), pageNo - 1);
					}
				} else if (type == ReplyListApi.class && requestTimestamps.contains(timestamp)) {
					requestTimestamps.remove(Long.valueOf(timestamp));
					ReplyListBean replyList = (ReplyListBean) result;
					// Without the detail there is no comment count, so the list is parked; the
					// detail branch applies it later.
					if (subjectDetail == null) {
						pendingReplyList = replyList;
						return;
					}
					if (adapter != null && replyList != null && replyList.getData() != null && replyList.getData().size() > 0) {
						adapter.replaceItems(SubjectDetailAdapter.buildReplyItems(replyList, subjectDetail.getEntityObject().getCmtNum()), false);
					}
				}
				else if (type == CommentAddApi.class && requestTimestamps.contains(timestamp)) {
					requestTimestamps.remove(Long.valueOf(timestamp));
					CommonPostBean cpb = (CommonPostBean) result;
					// Adding treats code 0 as success. The local count goes up by one before the
					// reload, so the rebuilt reply items show the new total.
					if (cpb.getCode() == 0) {
						subjectDetail.getEntityObject().setCmtNum(subjectDetail.getEntityObject().getCmtNum() + 1);
						reloadReplies(SubjectDetailActivity.this, articleId);
						// The success toast and the scroll to the last adapter position run one
						// second later on a new main-thread Handler.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showToast("回复成功");
								recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
							}
						}, 1000);
					} else showToast("回复失败");
				}
				else if (type == CommentDelApi.class && requestTimestamps.contains(timestamp)) {
					requestTimestamps.remove(Long.valueOf(timestamp));
					CommonPostBean cpb = (CommonPostBean) result;
					// Deleting treats code 1 as success. The local count goes down by one, then
					// replies are reloaded.
					if (cpb.getCode() == 1) {
						subjectDetail.getEntityObject().setCmtNum(subjectDetail.getEntityObject().getCmtNum() - 1);
						reloadReplies(SubjectDetailActivity.this, articleId);
						showToast("删除成功");
					} else showToast("删除失败");
				}
			}
		});
	}

	@Override
	public void onReplyDelete(ReplyListBean.DataBean data) {
		// Sends the comment's id and its author's userid; the outcome is handled in onResult's
		// CommentDelApi branch.
		RequestConfig config = new RequestConfig();
		config.setTargetType(CommentDelApi.class);
		HashMap<String, String> params = new HashMap<>();
		params.put("id", data.getId()+"");
		params.put("userid", data.getUserid());
		config.setParams(params);
		long timestamp = System.currentTimeMillis();
		config.setRequestId(timestamp);
		requestTimestamps.add(timestamp);
		RequestDispatcher.getInstance().enqueue(config);
	}

	@Override
	public void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean child) {
		RequestConfig config = new RequestConfig();
		config.setTargetType(CommentDelApi.class);
		HashMap<String, String> params = new HashMap<>();
		params.put("id", child.getId()+"");
		params.put("userid", child.getUserid());
		config.setParams(params);
		long timestamp = System.currentTimeMillis();
		config.setRequestId(timestamp);
		requestTimestamps.add(timestamp);
		RequestDispatcher.getInstance().enqueue(config);
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@Override
	public void onZanClick(int id) {
		if (currentUser != null) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", currentUser.getUserid());
			params.addBodyParameter("netname", currentUser.getNetname());
			params.addBodyParameter("id", id + "");
			// An empty string is sent when no IP address is found.
			params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
			params.addBodyParameter("device", "Android");
			params.addBodyParameter("type", "0");
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/Retail/UpComment", params, null);
		} else {
			pendingCommentId = id;
			startActivity(new Intent(this.getBaseContext(), NewLoginActivity.class).putExtra("from", "204"));
		}
	}

	@Override
	public void onReplyClick(ReplyListBean.DataBean data) {
		// Clears the input, sets the hint to the target's name, opens the box, and stores the
		// target for reply() to read. Logged-out users go to login with code "203".
		if (currentUser != null) {
			replyContent.setText("");
			replyContent.setHint("回复: " + data.getName());
			showReplyBox();
			replyTarget = data;
		} else {
			pendingReplyTarget = data;
			startActivity(new Intent(this.getBaseContext(), NewLoginActivity.class).putExtra("from", "203"));
		}
	}

	@Override
	public void onKeywordSelected(String type) {
		// A new keyword restarts paging. This request sends page 1 and leaves pageNo at 2 for the
		// next "more" click.
		pageNo = 1;
		String s = type.equals("最新报道") ? "" : type;
		loadSubArticles(articleId, s);
	}

	@OnClick(R.id.detail_collect)
	public void detailCollect(View v) {
		if (currentUser != null) {
			if (subjectDetail == null) return;
			try {
				LocalCollect collect = null;
				// When collected, the local row is read first to get the server collect id for
				// houseID, then deleted. Action "1" is sent with houseID; an uncollected subject
				// sends action "0" with no houseID.
				if (v.isSelected()) {
					collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
							.where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid())
							.and("dataType", "=", 4));
					dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", articleId).and("userId", "=", currentUser.getUserid())
							.and("dataType", "=", 4));
				}
				// The icon flips at once, before the server answers, and is not reverted on
				// failure.
				v.setSelected(!v.isSelected());
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				if (collect != null) {
					params.addBodyParameter("houseID", "" + collect.getCollectId());
				}
				params.addBodyParameter("contentID", "" + articleId);
				params.addBodyParameter("title", subjectDetail.getEntityObject().getTitle());
				params.addBodyParameter("action", collect != null ? "1" : "0");
				params.addBodyParameter("userId", currentUser.getUserid());
				params.addBodyParameter("type", "14");
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/retail/house", params, new CollectCallback());
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			startActivity(new Intent(this.getBaseContext(), NewLoginActivity.class).putExtra("from", "202"));
		}

	}

	/**
	 * Handles the collect POST. A failure posts code 5 with the message. A success is parsed on a
	 * background thread: an empty error string means the call succeeded. A numeric "Msg" is taken
	 * as the new collect id and saved as a dataType 4 row, shown with code 4. Any other "Msg" is
	 * reported as cancelled. A parse error posts code 5, and a DbException is swallowed.
	 */
	public class CollectCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException e, String s) {
			handler.obtainMessage(5, s).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info2", info.result);
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(info.result);
						String error = EntityJsonParser.getErrorMessage(json);
						if ("".equals(error)) {
							String msg = json.getString("Msg");
							if (StringUtils.isNumeric(msg)) {
								int collectId = Integer.parseInt(msg);
								dbUtils.save(new LocalCollect(collectId, articleId, 4, currentUser.getUserid()));
								handler.obtainMessage(4, "收藏成功").sendToTarget();
							} else {
								handler.obtainMessage(4, "取消收藏").sendToTarget();
							}
						} else {
							handler.obtainMessage(5, error).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
					} catch (DbException e) {
					}
				}
			});
		}
	}

	@OnClick(R.id.detail_comment)
	public void detailComment(View view) {
		// With stack-from-end on the reused layout manager, scrolling to the last position with
		// offset Integer.MIN_VALUE jumps to the end of the list, where the replies are.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
	}

	@OnClick(R.id.detail_share)
	public void detailShare(View v) {
		// Builds the share link from the loaded detail's id, so subjectDetail must be set before
		// this click.
		Intent intent = new Intent(this.getBaseContext(), ShareActivity.class);
		intent.putExtra("share_url", "http://m.retailnews.example/zt/Special.aspx?id=" + subjectDetail.getEntityObject().getId());
		intent.putExtra("share_title", subjectDetail.getEntityObject().getTitle());
		intent.putExtra("share_des", subjectDetail.getEntityObject().getHeaddesc());
		startActivity(intent);
	}

	@Override
	public void onListMore() {
		// Opens the full comment list with request code 121; onActivityResult reloads the short
		// reply list whenever that screen returns, whatever the result code.
		Intent intent = new Intent(this.getBaseContext(), CommentDetailActivity.class);
		intent.putExtra("id", articleId);
		intent.putExtra("type", 14);
		intent.putExtra("total", subjectDetail.getEntityObject().getCmtNum());
		startActivityForResult(intent, 121);
	}

	@Override
	public void onArticleClick(int id) {
		Intent intent = new Intent(this.getBaseContext(), ArticleDetailActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 121) {
			loadReplies(articleId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The EventBus and dispatcher listeners are registered, and views injected, before
		// initView so the requests it sends have a listener and the views exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_detail_activity);
		EventBus.getDefault().register(this);
		RequestDispatcher.getInstance().addListener(this);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops later dispatcher results from reaching this finished screen.
		RequestDispatcher.getInstance().removeListener(this);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (replyLayout.getVisibility() == View.VISIBLE) {
				hideReplyBox();
				return true;
			} else {
				back(null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(IdNamePair pair) {
		if (pair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
			refreshUserState();
			if ("201".equals(pair.getName())) {
				showReply(null);
			} else if ("202".equals(pair.getName())) {
				detailCollect(collectLayout);
			} else if ("203".equals(pair.getName())) {
				onReplyClick(pendingReplyTarget);
			} else if ("204".equals(pair.getName())) {
				onZanClick(pendingCommentId);
			}
		}
	}

	/**
	 * Repeats initView's user and collect lookup after login, and also passes the new user id to
	 * the adapter.
	 */
	private void refreshUserState() {
		try {
			dbUtils = DbUtils.create(daoConfig);
			currentUser = dbUtils.findFirst(User.class);
			if (currentUser != null) {
				LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
						.where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid())
						.and("dataType", "=", 4));
				collectLayout.setSelected(collect != null);
				adapter.setUserId(currentUser.getUserid());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.reply)
	public void reply(final View view) {
		String content = replyContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("内容不能为空");
			return;
		}
		Map<String, String > map = new HashMap<>();
		map.put("id", String.valueOf(articleId));
		map.put("type", "14");
		map.put("userid", currentUser.getUserid());
		map.put("nickname", currentUser.getNetname());
		map.put("content", content);
		map.put("ip", "192.168.1.2");
		if(replyTarget==null) {
			map.put("replyId", "0");
		}
		else {
			map.put("replyId", String.valueOf(replyTarget.getId()));
			map.put("ruserid", replyTarget.getUserid());
			map.put("rname", replyTarget.getName());
			map.put("rcontent", content);
			replyTarget = null;
		}
		sendReply(map);
		hideReplyBox();

	}

	@OnClick(R.id.share)
	public void share(View v) {
		Intent intent = new Intent(this.getBaseContext(), ShareActivity.class);
		intent.putExtra("share_url", "http://m.retailnews.example/zt/Special.aspx?id=" + subjectDetail.getEntityObject().getId());
		intent.putExtra("share_title", subjectDetail.getEntityObject().getTitle());
		intent.putExtra("share_des", subjectDetail.getEntityObject().getHeaddesc());
		startActivity(intent);
	}

	@OnClick(R.id.show_reply)
	public void showReply(View v) {
		if (currentUser != null) {
			replyContent.setText("");
			replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
			showReplyBox();
		} else
			startActivity(new Intent(this.getBaseContext(), NewLoginActivity.class).putExtra("from", "201"));
	}

	/**
	 * Registers the request id before enqueueing; onResult's CommentAddApi branch handles the
	 * answer.
	 */
	private void sendReply(Map<String, String> map) {
		RequestConfig config = new RequestConfig();
		config.setTargetType(CommentAddApi.class);
		config.setParams(map);
		long timestamp = System.currentTimeMillis();
		config.setRequestId(timestamp);
		requestTimestamps.add(timestamp);
		RequestDispatcher.getInstance().enqueue(config);
	}
}

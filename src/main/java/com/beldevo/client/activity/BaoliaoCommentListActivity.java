/*
 * Shows the paged replies of one topic, whose id comes from the launching intent, and lets the
 * user post a top-level comment or answer an existing one. reloadComments sends a GET for one page
 * of 10. Each network callback parses the JSON on a background runnable and posts a message to the
 * handler, which updates the views on the main thread. Pull-to-refresh restarts at page 1, and
 * reaching the last item asks for the next page. A posted comment is drawn locally as a list
 * header, and its count goes back to the caller as "currentReplyNum" when the screen closes. With
 * no stored user, posting first opens the login screen with request code 137.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.AppGlobals;
import app.adapter.CommentAdapter;
import app.util.StringUtils;
import app.util.ClickUtils;
import app.util.IpUtils;
import app.json.EntityJsonParser;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state such as pageNo, resetList, requesting, replyMode, replyTarget and newComment is
 * read and written only by UI callbacks and handler messages, so all of it changes on the main
 * thread.
 */
public class BaoliaoCommentListActivity extends BaseActivity {
	@ViewInject(R.id.index_list)
	private PullToRefreshListView commentList;//评论列表
	@ViewInject(R.id.process_layout)
	private View progressLayout;//加载提示
	@ViewInject(R.id.sofa_layout)
	private View sofaLayout;//沙发布局
	@ViewInject(R.id.reply_layout)
	private View replyLayout;//评论框布局
	@ViewInject(R.id.show_num)
	private TextView countText;//评论数量
	@ViewInject(R.id.reply_content)
	private EditText replyInput;//评论输入框
	private boolean progressVisible = true;//提示是否可见
	/**
	 * Set by reloadComments and cleared by handler messages 0 and 1. While it is true, load-more
	 * triggers are dropped.
	 */
	private boolean requesting = false;//是否正在请求
	/**
	 * Consumed by the first successful load after a refresh. The old items therefore stay on
	 * screen until the new first page arrives.
	 */
	private boolean resetList = true;//是否重置列表
	private int pageNo = 1;//当前页码
	private int topicId;//话题ID
	private int replyCount = 0;//回复数量
	private int replyMode;//回复类型: 1为回复评论, 2为发表评论
	private Animation showAnimation, hideAnimation;//动画
	private CommentAdapter commentAdapter;//评论列表适配器
	private List<Comment> comments = new ArrayList<Comment>();//评论列表
	private User currentUser;//当前用户
	public DisplayImageOptions imageOptions; //图片选项
	private View headerView;//头部评论视图
	/**
	 * Built in reply() and given its server id in ReplyCallback. Header click handlers ignore it
	 * while its id is -1.
	 */
	private Comment newComment;//最新评论对象
	private final int replyTargetType = 2;
	private final int commentTargetType = 1;
	private Comment replyTarget = null;//回复目标评论
	/**
	 * Bound to the main thread's looper because the activity is created there. Codes: 0 list
	 * loaded, 1 list failed, 2 comment posted, 3 comment failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取评论列表成功
				requesting = false;
				if (resetList) {
					comments.clear();
					resetList = false;
				}
				// msg.obj is the List<Comment> from parseCommentList, posted by
				// CommentListCallback.
				comments.addAll((List<Comment>) msg.obj);
				commentAdapter.notifyDataSetChanged();
				// The sofa placeholder is shown only when the merged list is still empty after
				// this page is added.
				if (comments.size() == 0) {//有无沙发显示
					sofaLayout.setVisibility(View.VISIBLE);
				} else {
					sofaLayout.setVisibility(View.GONE);
				}
				// A fresh first page drops the locally built header. The header therefore shows a
				// posted comment only until the next page-1 load.
				if (pageNo == 1) {//第一页
					if (headerView != null) {
						commentList.getRefreshableView().removeHeaderView(
								headerView);
						headerView = null;
					}
					commentList.onRefreshComplete();
					commentList.getRefreshableView().smoothScrollToPosition(0);
				}
				// The loading layout is hidden only once, on the first successful load.
				if (progressVisible) {//隐藏提示
					progressVisible = false;
					progressLayout.setVisibility(View.GONE);
				}
				break;
			case 1://获取评论列表失败
				requesting = false;
				showToast(msg.obj.toString());
				// Any load failure, including one for a later page, closes the screen through
				// back, which still returns replyCount.
				back(null);//返回
				break;
			case 2://评论成功
				// This count is what back() reports to the caller.
				replyCount++;//回复+1
				bindHeaderView();
				showToast(msg.obj.toString());
				if (sofaLayout.getVisibility() == View.VISIBLE) {
					sofaLayout.setVisibility(View.GONE);//隐藏沙发布局
				}
				break;
			case 3://评论失败
				showToast(msg.obj.toString());
				break;
			}
		}
	};

	// 回复动画
	private void initAnimations() {
		// Moves the view from one full height below its position (y = 1, relative to itself) up to
		// its resting place (y = 0) over 300 ms. hideAnimation runs the same path in reverse.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1, Animation.RELATIVE_TO_SELF, 0);// 上滑
		showAnimation.setDuration(300);
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 1);// 下滑
		hideAnimation.setDuration(300);
	}

	// 评论列表初始化
	private void initList() {
		commentAdapter = new CommentAdapter(BaoliaoCommentListActivity.this,
				comments, R.layout.link_comment_item, R.drawable.head,
				handler, AppGlobals.dbUtils);
		commentList.setAdapter(commentAdapter);
		commentList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh clears requesting so it is not blocked by a load still in
						// flight. The list itself is only cleared when the new results arrive.
						pageNo = 1;
						resetList = true;
						requesting = false;
						reloadComments();
					}
				});
		commentList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (requesting)
							return;
						// pageNo is advanced before the request. With page size 10, a user at page
						// 2 moves to page 3.
						pageNo++;
						reloadComments();
					}
				});
		commentList.getRefreshableView().setOverScrollMode(
				ListView.OVER_SCROLL_NEVER);
	}

	// 重新加载评论列表
	private void reloadComments() {
		if (requesting)
			return;
		requesting = true;
		HttpUtils http = new HttpUtils();//请求工具
		// A cache expiry of 0 makes each page request go to the server instead of reusing a cached
		// response.
		http.configCurrentHttpCacheExpiry(0);
		http.configCookieStore(null);
		RequestParams params = new RequestParams();//请求参数
		// Page numbers start at 1, and each request asks for 10 items of the topic in topicId.
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", 10 + "");
		params.addQueryStringParameter("id", topicId + "");
		http.send(HttpRequest.HttpMethod.GET,"http://newapi.portal.example/api/portal/TopicReplyList", 
				params, new CommentListCallback());
	}

	// 显示评论框
	private void showReplyBox() {
		replyLayout.setVisibility(View.VISIBLE);
		replyLayout.startAnimation(showAnimation);
		replyInput.requestFocus();
		toggleKeyboard(replyInput);
	}

	// 隐藏评论框
	private void hideReplyBox() {
		replyLayout.setVisibility(View.GONE);
		replyLayout.startAnimation(hideAnimation);
		hideKeyboard(replyInput);
	}

	// 评论列表回调(加载更多评论)
	public class CommentListCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Code 1 makes the handler show the network error and close the screen.
			handler.obtainMessage(1, getResources().getString(R.string.net_error)).sendToTarget();
		}
		//加载成功
		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			// The JSON is parsed off the main thread, and only handler messages touch the views.
			runInBackground(new Runnable() {
				@Override
				public void run() {
					//解析Json数据
					try {
						JSONObject obj = new JSONObject((String) response.result);
						String error = EntityJsonParser.getErrorMessage(obj);
						// An error message equal to the empty string is treated as success. Any
						// other text is shown as the failure toast.
						if ("".equals(error)) {//解析成功
							List<Comment> comments = EntityJsonParser.parseCommentList(obj);
							handler.obtainMessage(0, comments).sendToTarget();
						} else {//解析失败
							handler.obtainMessage(1, error).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(1,getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	// 绑定头部评论视图
	private void bindHeaderView() {
		// The header is inflated and added once, then reused. A later post overwrites its contents
		// until a page-1 load removes it.
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.link_comment_item, null);
			commentList.getRefreshableView().addHeaderView(headerView, null,
					true);
		}
		// The avatar is requested only when the user has a face URL. Otherwise the layout's own
		// image stays.
		if (!(StringUtils.isEmpty(newComment.getFace()))) {//加载头像
			ImageLoader.getInstance().displayImage(newComment.getFace(),
					(ImageView) headerView.findViewById(R.id.comment_head),
					imageOptions);
		}
		((TextView) headerView.findViewById(R.id.comment_name))//加载用户名
				.setText(newComment.getName());
		final String content = newComment.getContent();//加载评论内容
		((TextView) headerView.findViewById(R.id.comment_content))
				.setText(content);
		// 准备回复日期
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
		// The shown time is the device clock when the header is bound, not a server time.
		Date dt = new Date();
		String time = sdf.format(dt);
		((TextView) headerView.findViewById(R.id.comment_time)).setText(time);
		// 回复赞的数量；
		((TextView) headerView.findViewById(R.id.tv_zan_num)).setText("0");
		if (replyMode == 1) {//回复评论
			headerView.findViewById(R.id.layout_reply_to).setVisibility(
					View.VISIBLE);
			((TextView) headerView.findViewById(R.id.tv_reply_to))
					.setText(replyTarget.getName() + ":");
		} else {//普通评论
			headerView.findViewById(R.id.layout_reply_to).setVisibility(
					View.GONE);
		}

		// 为赞监听事件
		headerView.findViewById(R.id.layout_reply_zan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selected state marks the header as already liked, so further taps
						// send nothing. The count is set to 1 locally before the server answers.
						if (v.isSelected())
							return;
						if (newComment.getId() == -1)// ID为-1时不处理
							return;
						v.setSelected(true);
						((TextView) headerView.findViewById(R.id.tv_zan_num))
								.setText("1");
						upvoteComment(newComment.getId());
					}
				});
		// 为回复监听事件
		final Comment comment = newComment;
		headerView.findViewById(R.id.comment_reply).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (comment.getId() == -1)
							return;
						replyMode = 1;
						replyTarget = comment;
						showReplyBox();
					}
				});
	}

	//调用接口方法--点赞
	public void upvoteComment(int commentId) {
		try {
			// If the lookup throws, currentUser keeps whatever value it held before.
			currentUser = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();//请求工具
		RequestParams params = new RequestParams();//请求参数
		String userid;
		// Without a stored user, no user fields are sent, and "-1" is kept only for the local like
		// record.
		if (currentUser != null) {
			userid = currentUser.getUserid();
			params.addBodyParameter("userid", currentUser.getUserid());
			params.addBodyParameter("netname", currentUser.getNetname());
		} else {
			userid = "-1";
		}
		params.addBodyParameter("id", commentId + "");
		// A null address from IpUtils is sent as an empty value.
		params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
		params.addBodyParameter("device", "Android");
		params.addBodyParameter("type", "2");
		// Type 1 makes UpvoteCallback store GoodInfo with the comment id as its first argument.
		http.send(HttpRequest.HttpMethod.POST, "http://newapi.portal.example/api/Portal/UpComment",
				params, new UpvoteCallback(1, commentId, userid));
	}

	//赞回调
	public class UpvoteCallback extends RequestCallBack<String> {
		/**
		 * Selects the GoodInfo constructor argument order when the like is recorded: 0 puts the
		 * user id first, any other value puts the comment id first.
		 */
		private int type;
		private int commentId;
		private String userId;
		public UpvoteCallback(int type, int commentId, String userId) {
			this.type = type;
			this.commentId = commentId;
			this.userId = userId;
		}
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			handler.obtainMessage(5, arg1).sendToTarget();
		}
		//请求返回
		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			Log.i("info", response.result);
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject((String) response.result);
						String error = EntityJsonParser.getErrorMessage(obj);
						// Only a successful answer is recorded in the local database. A
						// DbException while saving is swallowed.
						if ("".equals(error)) {
							//计入数据库
							if (type == 0) {
								AppGlobals.dbUtils.save(new GoodInfo(userId,commentId));
							}
							else
								AppGlobals.dbUtils.save(new GoodInfo(commentId,userId));
						} else {
							handler.obtainMessage(5,"点赞失败").sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(5,getResources().getString(R.string.parse_json_error)).sendToTarget();
					} catch (DbException e) {
					}
				}
			});
		}
	}

	// 回复(对一条评论进行二次评论)
	public void replyTo(Comment comment) {
		// The target is set after the box opens. That is safe because reply() reads it only when
		// the send button is pressed.
		showReplyBox();
		replyMode = 1;
		replyTarget = comment;
	}

	// 回复评论回调
	public class ReplyCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			handler.obtainMessage(3, arg1).sendToTarget();
		}
		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject((String) response.result);
						String error = EntityJsonParser.getErrorMessage(obj);
						if ("".equals(error)) {//成功
							// The server id is stored before message 2, so the header bound by
							// that message already has a usable id for likes and replies.
							newComment.setId(EntityJsonParser.getNewId(obj));
							handler.obtainMessage(2, "评论成功").sendToTarget();
						} else {	//失败
							handler.obtainMessage(3, error).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(3,getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	// 返回
	@OnClick(R.id.go_back)
	public void back(View view) {
		Intent intent = new Intent();
		// The caller receives the number of comments posted during this visit.
		intent.putExtra("currentReplyNum", replyCount);
		setResult(RESULT_OK, intent);
		finishWithAnim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 137 is the request code reply() uses for the login screen. After a successful login, the
		// text still in the input box is sent again.
		if (requestCode == 137
				&& resultCode == RESULT_OK) {
			reply(null);//重新登陆后继续回复评论
		}
	}

	// 回复评论
	@OnClick(R.id.reply_btn)
	public void reply(View view) {
		String content = replyInput.getEditableText().toString();
		// Only an exactly empty input is rejected; whitespace-only text is sent.
		if ("".equals(content)) {
			showToast("评论内容不能为空");
			return;
		}
		User user = null;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Without a stored user, the text stays in the input so it can be resent after login.
		if (user == null) {
			showToast(getResources().getString(R.string.login_sumit));
			startActivityForResult(
					new Intent(BaoliaoCommentListActivity.this,LoginAndRegisterActivity.class).putExtra("tag", 0),
					137);
			return;
		}
		newComment = new Comment();
		newComment.setContent(content);
		newComment.setUserid(user.getUserid());
		newComment.setName(user.getNetname());
		newComment.setFace(user.getMyface());
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 当前回复是对评论进行回复(即，二次评论)
		if (replyMode == 1 && replyTarget != null) {
			params.addBodyParameter("replyId", replyTarget.getId() + "");
			params.addBodyParameter("ruserid", replyTarget.getUserid() + "");
			params.addBodyParameter("rname", replyTarget.getName() + "");
			params.addBodyParameter("rcontent", replyTarget.getContent() + "");
		}
		params.addBodyParameter("content", content);
		params.addBodyParameter("userId", user.getUserid());
		params.addBodyParameter("nickName", user.getNetname());
		params.addBodyParameter("device", "Android");
		params.addBodyParameter("id", topicId + "");
		http.send(HttpRequest.HttpMethod.POST, "http://newapi.portal.example/api/Portal/TopicReply", params,
				new ReplyCallback());
		// The box is closed and the input cleared as soon as the request is sent, before the
		// result is known.
		hideReplyBox();// 隐藏回复框
		replyInput.setText("");//清空输入框
	}

	// 显示回复评论框
	@OnClick(value = { R.id.news_edit, R.id.sofa_tag, R.id.reply_layout,
			R.id.btn_reply_cancle })
	public void newsEdit(View view) {
		// Rapid repeated taps are ignored.
		if(ClickUtils.isFastDoubleClick()){
			return;
		}
		switch (view.getId()) {
		// Tapping the dimmed area of the reply layout closes the box the same way as the cancel
		// button.
		case R.id.reply_layout://底部布局
		case R.id.btn_reply_cancle://评论框隐藏按钮
			hideReplyBox();//隐藏评论框
			break;
		case R.id.news_edit://编辑
		case R.id.sofa_tag://沙发标识
			// The edit button and the sofa placeholder both start a top-level comment, so any
			// earlier reply target is cleared.
			replyTarget = null;//目标评论
			replyMode = 2;//设置评论类型
			showReplyBox();//打开回复框
			break;
		}
	}

	// 拦截点击事件
	@OnClick(value = { R.id.news_layout })
	public void intercept(View view) {

	}

	//-------------------------------生命周期回调函数------------------------------//
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_comment);
		ViewUtils.inject(this);
		// A missing "id" extra reads as 0 and is treated as having no topic.
		topicId = getIntent().getIntExtra("id", 0);
		if (topicId == 0) {
			finishWithAnim();
		}
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_80_60)
				.showImageForEmptyUri(R.drawable.default_80_60)
				.showImageOnFail(R.drawable.default_80_60).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
				.build();// 图片选项
		// The header count comes from the launching intent and is not changed by later posts.
		countText.setText("共" + getIntent().getIntExtra("replyNum", 0) + "条评论");
		initAnimations();
		initList();
		// The first load runs with pageNo 1 and resetList true.
		reloadComments();
	}

	@Override
	public void onDestroy() {
		// Pending messages are removed so no callback result touches the views after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so the reply count is returned as the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}

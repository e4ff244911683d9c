/*
 * Shows one news article by id, fetched from the server when online or read from the local xUtils
 * database when application.netState is -1, and lets the reader praise it, save it as a favorite,
 * comment or reply, share it to WeChat and pay a reward through WeChat Pay. Network callbacks
 * parse their JSON on a background thread through runInBackground and post numbered messages to
 * the handler field, which applies the results to the views. The detail, user, newComment,
 * replyType, replyTarget, houseId and replyCount fields are the state these paths share.
 * fillNewsDetail must run after detail is set, and it starts loadReplies. Local GoodInfo and
 * HouseInfo rows decide which praise and favorite buttons start out selected.
 */
package com.beldevo.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.AppGlobals;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.HtmlTextUtils;
import app.util.IpUtils;
import app.util.StringUtils;
import app.widget.TransparentDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.HouseInfo;
import com.beldevo.client.entity.InfoDetail;
import com.beldevo.client.entity.RelateNews;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.WeixinPay;
import com.beldevo.client.view.WordWrapView;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback only so that share results sent with UIHandler.sendEmptyMessage(...,
 * this) arrive in handleMessage(Message) further down; every other result goes through the
 * separate handler field.
 */
public class NewsDetailActivity extends BaseBDMDActivity implements Handler.Callback {

	// 各类型评论
	private final int commentType = 2;

	/**
	 * replyType holds either this value or commentType. Only this value makes reply() send the
	 * replyTarget fields and makes addMyReplyView show the "reply to" line.
	 */
	private final int replyToReplyType = 1;

	// top bar
	@ViewInject(R.id.top_bar_user_info)
	private LinearLayout topBarUserInfo;
	@ViewInject(R.id.top_bar_author_head)
	private CircularImageView topBarAuthorHead;
	@ViewInject(R.id.top_bar_author_name)
	private TextView topBarAuthorName;

	@ViewInject(R.id.layout_newsdetail)
	private View layoutNewsDetail;
	/**
	 * Progress overlay shown until the first message 0 has filled the article; the loaded flag
	 * makes the handler hide it only once.
	 */
	@ViewInject(R.id.process_layout)
	private View processLayout;

	// 头部

	@ViewInject(R.id.detail_title)
	private TextView detailTitle;
	@ViewInject(R.id.detail_time)
	private TextView detailTime;
	@ViewInject(R.id.head_layout)
	private View headLayout;
	@ViewInject(R.id.scroll_layout)
	private ScrollView scrollLayout;
	@ViewInject(R.id.wrapview_tags)
	private WordWrapView tagsWrapView;

	// 相关文章
	@ViewInject(R.id.layout_related)
	private ViewGroup relatedLayout;

	// 评论
	private Comment newComment;

	@ViewInject(R.id.layout_replys)
	private ViewGroup repliesLayout;
	/**
	 * Wraps repliesLayout, the short server list of comments, and stays hidden until fillReplyList
	 * runs; myRepliesLayout below holds only the comment this user just posted.
	 */
	@ViewInject(R.id.layout_replys_par)
	private ViewGroup repliesParLayout;
	@ViewInject(R.id.layout_my_replys)
	private ViewGroup myRepliesLayout;

	@ViewInject(R.id.tv_zan)
	private TextView zanText;
	@ViewInject(R.id.layout_zan)
	private LinearLayout zanLayout;
	@ViewInject(R.id.tv_showallreply)
	private TextView showAllReplyView;

	// 作者
	@ViewInject(R.id.layout_author)
	private LinearLayout authorLayout;

	@ViewInject(R.id.user_head)
	private CircularImageView userHead;
	@ViewInject(R.id.tv_author_name)
	private TextView authorName;
	@ViewInject(R.id.tv_author_tag)
	private TextView authorTag;
	@ViewInject(R.id.tv_author_lstitle)
	private TextView authorLstitle;
	@ViewInject(R.id.tv_news_author_name)
	private TextView newsAuthorName;

	// 打赏
	@ViewInject(R.id.btn_detail_reward)
	private Button rewardButton;
	@ViewInject(R.id.reward_layout)
	private ViewGroup rewardLayout;
	@ViewInject(R.id.img_icon)
	private ImageView iconImage;
	/**
	 * Free reward amount; initRewardInputWatcher enables rewardRandomButton only for values from 1
	 * to 256.
	 */
	@ViewInject(R.id.et_reward_pay_radom)
	private EditText rewardInput;
	@ViewInject(R.id.btn_reward_pay_radom)
	private Button rewardRandomButton;

	@ViewInject(R.id.tv_yuanchuang)
	private TextView originalLabel;

	@ViewInject(R.id.reward_name)
	private TextView rewardName;
	@ViewInject(R.id.reward_user_head)
	private CircularImageView rewardUserHead;

	/**
	 * Both layoutGone views stay hidden until fillNewsDetail has content to show beneath the
	 * article.
	 */
	@ViewInject(R.id.layout_gone1)
	private View layoutGone1;
	@ViewInject(R.id.layout_gone2)
	private View layoutGone2;

	@ViewInject(R.id.detail_content)
	private WebView detailContent;

	/**
	 * Its selected state mirrors whether the article is a favorite; onViewClicked and clickBottom
	 * read it to choose the action, and message 4 flips it once the server confirms.
	 */
	@ViewInject(R.id.news_house)
	private View newsHouseView;

	/**
	 * Hidden while replyCount is zero; otherwise it shows the count.
	 */
	@ViewInject(R.id.comment_num)
	private TextView commentNumView;

	@ViewInject(R.id.addone)
	private ImageView addOneView;

	// 评论面板
	@ViewInject(R.id.reply_layout)
	private View replyLayout;
	@ViewInject(R.id.reply_content)
	private EditText replyContent;

	public LayoutInflater layoutInflater;

	private Animation showAnimation, hideAnimation;

	private DbUtils dbUtils;

	public DisplayImageOptions imageOptions;

	private TransparentDialog loadingDialog;

	/**
	 * Set by ArticleDetailCallBack or by the offline database read, and null until then;
	 * clickBottom and share return early while it is null.
	 */
	private InfoDetail detail;

	// 文章id
	private int newsId;
	// 接下来的操作类型
	private int replyType;
	// 回复目标
	private Comment replyTarget;

	// 是否为首次加载，首次加载完成后隐藏进度
	private boolean loaded = true;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	public WXPayEntryReceiver payReceiver;

	/**
	 * Copy of the first User row, read again from dbUtils before each action. Null means no user
	 * is logged in; requests then go out with "-1" or empty ids.
	 */
	public User user = null;

	/**
	 * Server id of this article's favorite entry, taken from a HouseInfo row or from the house
	 * response. submitHouseAction sends it when removing the entry, and onNewIntent resets it to
	 * 0.
	 */
	private int houseId;

	/**
	 * Comment count on screen. It starts from detail.getReplyNum() and grows with the user's own
	 * comments and with counts returned by CommentListActivity.
	 */
	private int replyCount;

	/**
	 * Runs on the main thread and turns the codes posted by the callbacks into view changes: 0
	 * article ready, 1 fatal load error, 2/3 comment result, 4 favorite toggled, 5 generic
	 * failure, 6 reply list, 7 reward message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// 文章加载
					fillNewsDetail();

					// Later fills (after onNewIntent) skip this, because loaded is already false
					// and the overlay is already gone.
					if (loaded) {
						loaded = false;
						processLayout.setVisibility(View.GONE);
					}

					break;
				// The article could not be loaded or found, so the error is shown and the screen
				// closes.
				case 1:
					showToast(msg.obj.toString());
					back(null);
					break;
				case 2:// 评论成功

					// The counter only grows when it is already non-zero; from zero it stays as it
					// was.
					if (replyCount != 0) {
						commentNumView.setVisibility(View.VISIBLE);
						commentNumView.setText("" + ++replyCount);
					}

					showToast(msg.obj.toString());
					// Reads newComment, whose server id ReplyCallBack set just before posting this
					// message.
					addMyReplyView();
					hideReplyBoard();
					break;
				case 3:// 评论失败

					showToast(msg.obj.toString());
					hideReplyBoard();

					break;
				case 4:// 收藏状态变更
					loadingDialog.dismiss();
					showToast(msg.obj.toString());
					// The server accepted either an add or a remove, so the button simply flips to
					// the opposite state.
					if (newsHouseView.isSelected())
						newsHouseView.setSelected(false);
					else
						newsHouseView.setSelected(true);
					break;
				case 5:// 操作失败
					loadingDialog.dismiss();
					showToast(msg.obj.toString());
					break;
				case 6:// 评论列表加载成功
					// The object is the List<Comment> that ReplyListCallBack parsed.
					fillReplyList((List<Comment>) msg.obj);
					break;
				case 7:// 打赏
					showToast(msg.obj.toString());
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Renders newComment as a single row in myRepliesLayout, using the local clock as its time and
	 * 0 as its praise count, and wires its praise and reply buttons.
	 */
	private void addMyReplyView() {
		myRepliesLayout.setVisibility(View.VISIBLE);
		// Cleared first so that only the most recent own comment is shown, not one row per post.
		myRepliesLayout.removeAllViews();

		final View replyView = layoutInflater.inflate(R.layout.link_news_detail_reply, null);
		if (!StringUtils.isEmpty(newComment.getFace()))
			ImageLoader.getInstance().displayImage(newComment.getFace(), (ImageView) replyView.findViewById(R.id.user_head), imageOptions);
		((TextView) replyView.findViewById(R.id.tv_user_name)).setText(newComment.getName());
		((TextView) replyView.findViewById(R.id.tv_reply_content)).setText(newComment.getContent());

		// The server sends back no time for the new comment, so the local time is shown in the
		// same month-day hour:minute shape that fillReplyList cuts out of server timestamps.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
		String time = sdf.format(new Date());

		((TextView) replyView.findViewById(R.id.tv_reply_time)).setText(time);
		((TextView) replyView.findViewById(R.id.tv_reply_num)).setText("0");

		if (replyType == replyToReplyType) {
			replyView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
			((TextView) replyView.findViewById(R.id.tv_reply_to)).setText(replyTarget.getName() + ":");
		}

		replyView.findViewById(R.id.layout_reply_zan).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignores the tap if the comment is already praised or its id is still -1,
						// because praiseComment needs a real id.
						if (v.isSelected() || newComment.getId() == -1)
							return;

						v.setSelected(true);
						((TextView) replyView.findViewById(R.id.tv_reply_num)).setText("" + 1);

						praiseComment(newComment.getId());
					}
				});

		// Captures the current comment so that a later reply() that replaces newComment does not
		// change which comment this row's reply button targets.
		final Comment comment = newComment;
		replyView.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (comment.getId() == -1)
							return;

						replyType = replyToReplyType;
						replyTarget = comment;
						showReplyBoard();
					}
				});

		myRepliesLayout.addView(replyView);
	}

	private void hideReplyBoard() {
		replyLayout.setVisibility(View.GONE);
		// Plays the slide-down animation from initAnimations and then drops the soft keyboard from
		// the input.
		replyLayout.startAnimation(hideAnimation);

		hideKeyboard(replyContent);
	}

	private void hideRewardBoard() {
		rewardLayout.setVisibility(View.GONE);
		rewardLayout.startAnimation(hideAnimation);
		hideKeyboard(rewardLayout);
	}

	/**
	 * Base-class click hook that toggles the favorite: action 1, which carries houseId, when it is
	 * already selected, otherwise action 0.
	 */
	@Override
	public void onViewClicked(View v) {
		super.onViewClicked(v);
		if (newsHouseView.isSelected())
			submitHouseAction(1);
		else
			submitHouseAction(0);
	}

	/**
	 * Both animations move the panel by its own height over 300 ms: show slides up from one height
	 * below its place, hide slides down to one height below.
	 */
	private void initAnimations() {
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(300);
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(300);
	}

	private void initRewardInputWatcher() {
		rewardInput.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// An empty field, or a single character that StringUtils.isNumeric
						// rejects, disables the button before any parsing.
						if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumeric(s.toString()))) {
							rewardRandomButton.setSelected(false);
							rewardRandomButton.setClickable(false);
							return;
						}

						double num = Double.parseDouble(s.toString().trim());
						// Example: "3" or "256" enables the button; "0.5" or "300" disables it.
						if (num >= 1 && num <= 256) {
							rewardRandomButton.setSelected(true);
							rewardRandomButton.setClickable(true);
						}
						else {
							rewardRandomButton.setSelected(false);
							rewardRandomButton.setClickable(false);
						}

					}
				});
	}

	private void registerPayReceiver() {
		payReceiver = new WXPayEntryReceiver();
		// Only broadcasts with this action string reach the receiver, which then closes the reward
		// panel.
		IntentFilter intentFilter = new IntentFilter("com.beldevo.im.wxapi.paysuccess");
		registerReceiver(payReceiver, intentFilter);
	}

	/**
	 * Posts a praise for comment id and, on success, CommentActionCallBack stores a GoodInfo row
	 * so that fillReplyList shows the comment as already praised next time.
	 */
	private void praiseComment(final int id) {

		try {
			user = dbUtils.findFirst(User.class);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// "-1" stands for a guest user, the same value fillReplyList uses when it looks up
		// GoodInfo rows without a login.
		String userId = "-1";
		if (user != null) {
			userId = user.getUserid();
			params.addBodyParameter("userid", user.getUserid());
			params.addBodyParameter("netname", user.getNetname());
		}

		params.addBodyParameter("id", "" + id);
		// Sends an empty ip when IpUtils returns null.
		params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
		params.addBodyParameter("device", "Android");
		params.addBodyParameter("type", "0");

		// Action 1 tells CommentActionCallBack to save a comment praise rather than an article
		// praise.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.newsportal.example/api/NewsPortal/UpComment", params, new CommentActionCallBack(1, id, userId));

	}

	private void loadNewsDetail() {

		// Id 0 means no article was requested, so no request is made.
		if (newsId == 0)
			return;

		HttpUtils httpUtils = new HttpUtils();
		// The xUtils cache expiry is given in milliseconds, so a cached response for the same id
		// is reused only within one second.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", "" + newsId);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.newsportal.example/api/NewsPortal/ArticleDetail", params, new ArticleDetailCallBack());

	}

	private void loadReplies() {
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry 0 so the list is fetched fresh and includes comments posted moments ago.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configCookieStore(null);
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("pageNo", "1");
		// Only three comments are requested; fillNewsDetail shows the "show all" link when the
		// article has more than three.
		params.addQueryStringParameter("pageSize", "3");
		params.addQueryStringParameter("id", "" + newsId);
		params.addQueryStringParameter("type", "0");

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.newsportal.example/api/newsportal/replylist", params, new ReplyListCallBack());
	}

	/**
	 * Copies every field of the server-built order into a PayReq and hands it to the WeChat app;
	 * the result comes back as the pay-success broadcast that WXPayEntryReceiver handles.
	 */
	private void startWeixinPay(WeixinPay weixinPay) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();

		req.appId = weixinPay.getAppid();// 应用ID
		req.partnerId = weixinPay.getPartnerid();// 商家id
		req.prepayId = weixinPay.getPrepayid();// 预支付交易会话ID
		req.packageValue = weixinPay.get_package();
		req.nonceStr = weixinPay.getNoncestr();// 随机字符
		req.timeStamp = weixinPay.getTimestamp();// 时间戳
		req.sign = weixinPay.getSign();// 签名
		api.sendReq(req);
	}

	// 填充文章内容
	private void fillNewsDetail() {

		// Guards against a message 0 that arrives before detail has been set.
		if (detail == null)
			return;

		// The content is put in place of the marker in the shared dark HTML template.
		// imageLoadMode 0 always keeps images, -1 always strips them, and 1 keeps them only when
		// netState is 0.
		if (application.imageLoadMode == 0) {
			detailContent.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace(
					"&&&&&&", HtmlTextUtils.withImages(detail.getContent())), "text/html",
					"utf-8", null);
		}
		else if (application.imageLoadMode == -1) {
			detailContent.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace(
					"&&&&&&", HtmlTextUtils.withoutImages(detail.getContent())), "text/html",
					"utf-8", null);
		}
		else if (application.imageLoadMode == 1) {
			if (application.netState == 0) {
				detailContent.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace(
						"&&&&&&", HtmlTextUtils.withImages(detail.getContent())), "text/html",
						"utf-8", null);
			}
			else {
				detailContent.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace(
						"&&&&&&", HtmlTextUtils.withoutImages(detail.getContent())), "text/html",
						"utf-8", null);
			}
		}

		layoutGone1.setVisibility(View.VISIBLE);
		layoutGone2.setVisibility(View.VISIBLE);

		// Article counters and headline are shown only after the HTML has been queued in the
		// WebView.
		zanText.setText("" + detail.getZanNum());

		// Seeds replyCount from the article; the counter view stays hidden when there are no
		// replies.
		replyCount = detail.getReplyNum();
		if (replyCount != 0) {
			commentNumView.setVisibility(View.VISIBLE);
			commentNumView.setText("" + replyCount);
		}

		detailTime.setText(detail.getTime());
		detailTitle.setText(detail.getTitle());

		if (!StringUtils.isEmpty(detail.getNetname())) {
			newsAuthorName.setVisibility(View.VISIBLE);
			newsAuthorName.setText(detail.getNetname());
		}

		if (!StringUtils.isEmpty(detail.getKey())) {
			// Tags are separated by single spaces, and the empty pieces left by repeated spaces
			// are skipped. For example "a  b" splits into "a", "" and "b" and yields two tag
			// views, each opening SearchActivity with its word.
			String[] keywords = detail.getKey().split(" ");
			tagsWrapView.removeAllViews();

			for (int i = 0, count = keywords.length; i < count; i++) {
				final String keyword = keywords[i];
				if (StringUtils.isEmpty(keyword))
					continue;

				View tagView = layoutInflater.inflate(R.layout.link_news_detail_tag, null);
				((TextView) tagView.findViewById(R.id.tv_text)).setText(keyword);

				tagView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(NewsDetailActivity.this, SearchActivity.class)
										.putExtra("searchkey", keyword));
							}
						});

				tagsWrapView.addView(tagView);
			}
		}

		// Cleared on every fill so that a new article loaded through onNewIntent does not add its
		// related links under the old ones.
		relatedLayout.removeAllViews();
		if (!StringUtils
				.isEmpty(detail.getRelateJsonStr())) {

			List<RelateNews> ralateNewsList;
			try {
				// Parses the related-article JSON that ArticleDetailCallBack stored; each item
				// opens another detail screen with its own id.
				ralateNewsList = EntityJsonParser.parseRelateNews(detail.getRelateJsonStr());
				for (final RelateNews news : ralateNewsList) {
					View relateView = layoutInflater.inflate(R.layout.link_news_detail_relate, null);
					((TextView) relateView.findViewById(R.id.tv_text)).setText(news.getTitle());
					relateView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(NewsDetailActivity.this, NewsDetailActivity.class)
											.putExtra("id", news.getId()));
								}
							});
					relatedLayout.addView(relateView);
				}
			}
			catch (JSONException e) {
				// A parse error posts message 3, which shows the error text and also closes the
				// reply panel.
				handler.obtainMessage(3, getResources().getString(R.string.parse_json_error))
						.sendToTarget();
			}

		}

		// Only articles flagged with 1 show the reward button and the original-content label.
		if (detail.getIsOriginal() == 1) {
			rewardButton.setVisibility(View.VISIBLE);
			originalLabel.setVisibility(View.VISIBLE);
		}

		// The author block and the top-bar author info are filled only when the article carries an
		// author user id.
		if (!StringUtils.isEmpty(detail.getUserid())) {
			authorLayout.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(detail.getFace())) {
				ImageLoader.getInstance().displayImage(detail.getFace(),
						userHead, imageOptions);
				ImageLoader.getInstance().displayImage(detail.getFace(),
						topBarAuthorHead, imageOptions);
			}
			topBarAuthorName.setText(detail.getNetname());
			authorName.setText(detail.getNetname());
			if (!StringUtils.isEmpty(detail.getTags())) {
				// Any tag other than one fixed value switches the icon and the tag background; the
				// tag text itself is shown either way.
				if (!"联商网百人荟成员".equals(detail.getTags())) {
					iconImage.setImageResource(R.drawable.icon_author_lian);
					authorTag.setBackgroundResource(R.drawable.btn_bg_deep_grey);
				}
				iconImage.setVisibility(View.VISIBLE);
				authorTag.setText(detail.getTags());
				authorTag.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.isEmpty(detail.getLstitle())) {
				authorLstitle.setText(detail.getLstitle());
				authorLstitle.setVisibility(View.VISIBLE);
			}
			topBarUserInfo.setVisibility(View.VISIBLE);
		}

		// Read again here so the praise and favorite lookups below use the current login.
		try {
			user = dbUtils.findFirst(User.class);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		// A matching GoodInfo row for this article and user (or "-1" for a guest) means it was
		// praised before, so the praise button starts selected.
		try {
			GoodInfo goodInfo;
			if (user != null) {
				goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("contentID", "=", detail.getId()).and("userId", "=", user.getUserid()));
			}
			else {
				goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("contentID", "=", detail.getId()).and("userId", "=", "-1"));
			}
			if (goodInfo != null)
				zanLayout.setSelected(true);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		// Favorites exist only for logged-in users; a matching row restores both houseId and the
		// selected button.
		try {
			if (user != null) {
				HouseInfo house = dbUtils.findFirst(Selector.from(HouseInfo.class).where("dataID", "=", detail.getId()).and("userId", "=", user.getUserid()));
				if (house != null) {
					houseId = house.getFid();
					newsHouseView.setSelected(true);
				}
			}
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		// The comment list is fetched only when the article reports replies; more than three adds
		// the "show all" link, since loadReplies asks for three.
		if (detail.getReplyNum() > 0) {
			loadReplies();

			if (detail.getReplyNum() > 3)
				showAllReplyView.setVisibility(View.VISIBLE);
		}

		// The reward panel always shows the same fixed payee name and image, the payee that
		// payReward sends.
		rewardName.setText("资讯网");
		rewardUserHead.setImageResource(R.drawable.lianshang_img);
	}

	/**
	 * Rebuilds repliesLayout from the server list, marking each comment already praised by this
	 * user or guest and wiring its praise and reply buttons.
	 */
	private void fillReplyList(final List<Comment> replyList) {

		repliesParLayout.setVisibility(View.VISIBLE);

		repliesLayout.removeAllViews();

		for (final Comment reply : replyList) {
			final View replyView = layoutInflater.inflate(R.layout.link_news_detail_reply, null);
			if (!StringUtils.isEmpty(reply.getFace()))
				ImageLoader.getInstance().displayImage(reply.getFace(), (ImageView) replyView.findViewById(R.id.user_head), imageOptions);
			((TextView) replyView.findViewById(R.id.tv_user_name)).setText(reply.getName());
			((TextView) replyView.findViewById(R.id.tv_reply_content)).setText(reply.getContent());
			// Timestamps shorter than 19 characters are left unshown. For one shaped like
			// yyyy-MM-dd HH:mm:ss, characters 5 to 15 keep MM-dd HH:mm.
			if (!StringUtils.isEmpty(reply.getTime()) && reply.getTime().length() >= 19)
				((TextView) replyView.findViewById(R.id.tv_reply_time)).setText(reply.getTime().substring(5, 16));
			((TextView) replyView.findViewById(R.id.tv_reply_num)).setText("" + reply.getUp());

			if (!StringUtils.isEmpty(reply.getRname())) {
				replyView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
				((TextView) replyView.findViewById(R.id.tv_reply_to)).setText(reply.getRname() + ":");
			}

			try {
				GoodInfo goodInfo;
				if (user != null) {
					goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("replyID", "=", reply.getId()).and("userId", "=", user.getUserid()));
				}
				else {
					goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("replyID", "=", reply.getId()).and("userId", "=", "-1"));
				}
				if (goodInfo != null)
					replyView.findViewById(R.id.layout_reply_zan).setSelected(true);
				else {
					// The click handler is attached only when no GoodInfo row exists. It shows
					// up+1 at once and then posts the praise.
					replyView.findViewById(R.id.layout_reply_zan).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (v.isSelected())
										return;

									v.setSelected(true);
									((TextView) replyView.findViewById(R.id.tv_reply_num)).setText("" + (reply.getUp() + 1));

									praiseComment(reply.getId());
								}
							});
				}
			}
			catch (DbException e) {
				e.printStackTrace();
			}

			// Every listed comment can be answered: the reply panel opens with this comment as
			// replyTarget.
			replyView.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							replyType = replyToReplyType;
							replyTarget = reply;
							showReplyBoard();
						}
					});

			repliesLayout.addView(replyView);
		}
	}

	/**
	 * Sets up the article WebView: JavaScript on, cached pages preferred over the network, no
	 * zoom. Link taps are sent to other activities instead of loading in place.
	 */
	private void initWebView() {
		WebSettings s = detailContent.getSettings();
		s.setAppCacheEnabled(true);// 打开缓存
		s.setJavaScriptEnabled(true);
		s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		s.setSupportZoom(false);
		Log.i("dbg", "setWebview");
		detailContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("dbg", "shouldOverrideUrlLoading");
				Log.i("info", "url:" + url);
				// Links ending in jpg or png open ImageActivity under the same image-mode rules as
				// fillNewsDetail; in mode -1, or mode 1 with netState other than 0, the tap does
				// nothing.
				if (url.endsWith("jpg") || url.endsWith("JPG")
						|| url.endsWith("png") || url.endsWith("PNG")) {
					if (application.imageLoadMode == 0) {
						Intent imageIntent = new Intent(NewsDetailActivity.this,
								ImageActivity.class);
						imageIntent.putExtra("url", url);
						startActivity(imageIntent);
					}
					else if (application.imageLoadMode == -1) {

					}
					else if (application.imageLoadMode == 1) {
						if (application.netState == 0) {

							Intent imageIntent = new Intent(
									NewsDetailActivity.this, ImageActivity.class);
							imageIntent.putExtra("url", url);
							startActivity(imageIntent);
						}
					}
				}
				else {

					startActivity(new Intent(NewsDetailActivity.this,
							BrowserActivity.class).putExtra("url", url));
				}
				// Returning true stops the WebView from ever navigating itself, so the article
				// page stays loaded.
				return true;
			}
		});
	}

	/**
	 * Routes every cache lookup on this activity to the application's cache directory.
	 */
	@Override
	public File getCacheDir() {
		return application.getCacheDir();
	}

	/**
	 * Needs detail to be loaded, because the author id comes from detail.getUid().
	 */
	@OnClick({ R.id.layout_author, R.id.top_bar_user_info })
	public void gotoAuthor(View v) {
		if (ClickUtils.isFastDoubleClick())
			return;

		startActivity(new Intent(this, AuthorDetailActivity.class).putExtra("id", detail.getUid()));
	}

	/**
	 * Receives the codes that the share listener posts through UIHandler: 10 success, -10 error, 0
	 * cancel. Returning false reports the message as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 10 :
				showToast("分享成功");
				break;
			case -10 :
				showToast("分享失败");
				break;
			case 0 :
				showToast("分享取消");
				break;
		}
		return false;
	}

	/**
	 * Type 0 shares to a WeChat chat and type 1 to WeChat Moments; any other type does nothing.
	 * The launcher icon is used as the thumbnail, and the outcome returns to handleMessage.
	 */
	public void shareToPlatform(int type, final String resUrl, String title, String content) {
		Platform platform = null;
		if (type == 0) {
			platform = ShareSDK.getPlatform(Wechat.NAME);
		}
		else if (type == 1) {
			platform = ShareSDK.getPlatform(WechatMoments.NAME);
		}

		if (platform != null) {

			platform.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {

							UIHandler.sendEmptyMessage(10,
									NewsDetailActivity.this);

						}

						@Override
						public void onError(Platform palform, int action, Throwable t) {
							UIHandler.sendEmptyMessage(-10, NewsDetailActivity.this);
						}

						@Override
						public void onCancel(Platform palform, int action) {
							UIHandler.sendEmptyMessage(0, NewsDetailActivity.this);
						}
					});
			// The share parameters differ only in their class, so the platform name picks the
			// matching ShareParams type.
			if (platform.getName().equals("Wechat")) {
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.setShareType(4);
				sp.setTitle(title);
				sp.setText(content);
				sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				sp.setUrl(resUrl);
				platform.share(sp);
			}
			else if (platform.getName().equals("WechatMoments")) {
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.setShareType(4);
				sp.setTitle(title);
				sp.setText(content);
				sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				sp.setUrl(resUrl);
				platform.share(sp);
			}
		}
	}

	/**
	 * Adds (action 0) or removes (action 1, with houseId) the favorite for this article. A guest
	 * is sent to login with request 137, and onActivityResult then retries as an add.
	 */
	private void submitHouseAction(int action) {

		try {
			user = dbUtils.findFirst(User.class);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		if (user == null) {
			showToast(getResources().getString(R.string.login_house));
			startActivityForResult(new Intent(NewsDetailActivity.this, LoginAndRegisterActivity.class).putExtra("tag", 0), 137);
			return;
		}

		// Dismissed by message 4 or 5, which HouseCollectCallBack posts whether the request
		// succeeds or fails.
		loadingDialog.show();

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		if (action == 1)
			params.addBodyParameter("houseID", "" + houseId);
		params.addBodyParameter("contentID", "" + newsId);
		params.addBodyParameter("title", detail.getTitle());
		params.addBodyParameter("action", "" + action);

		params.addBodyParameter("userId", user.getUserid());
		params.addBodyParameter("type", "0");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.newsportal.example/api/newsportal/house", params, new HouseCollectCallBack());

	}

	/**
	 * totalFee is in hundredths of the currency unit; btnReward multiplies the typed amount by
	 * 100. Zero or negative amounts are dropped before any request is made.
	 */
	public void payReward(int totalFee) {

		if (totalFee <= 0)
			return;

		try {
			user = dbUtils.findFirst(User.class);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		// The dialog is passed to WxRewardCallBack, which cancels it whether the order request
		// succeeds or fails.
		try {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("生成订单中...");
			progressDialog.show();

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();

			params.addBodyParameter("totalfee", "" + totalFee);
			params.addBodyParameter("trade_type", "APP");
			// A guest can still pay; the payer fields are then sent empty.
			if (user != null) {
				params.addBodyParameter("drawee", user.getUserid());
				params.addBodyParameter("drawname", user.getNetname());
			}
			else {
				params.addBodyParameter("drawee", "");
				params.addBodyParameter("drawname", "");
			}

			params.addBodyParameter("payee", "newsportal");
			params.addBodyParameter("payname", "资讯网");

			params.addBodyParameter("objectId", "" + detail.getId());
			params.addBodyParameter("cmtype", "0");

			httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.newsportal.example/api/newsportal/WXReward", params, new WxRewardCallBack(progressDialog));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request 137 retries the favorite after login and 138 resends the pending reply, whose text
	 * is still in the input. Request 501 adds the number of comments posted in
	 * CommentListActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 137 && resultCode == Activity.RESULT_OK) {
			submitHouseAction(0);
		}
		else if (requestCode == 138 && resultCode == Activity.RESULT_OK) {
			reply(null);
		}
		else if (requestCode == 501 && resultCode == Activity.RESULT_OK && data != null) {

			int currentReplyNum = data.getIntExtra("currentReplyNum", 0);
			replyCount += currentReplyNum;

			if (replyCount != 0) {
				commentNumView.setVisibility(View.VISIBLE);
				commentNumView.setText("" + replyCount);
			}
		}
	}

	/**
	 * Injects the views, prepares the image options, database, WebView, animations and reward
	 * watcher, then loads the article online or from the local database.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.link_news_detail);

		ViewUtils.inject(this);

		layoutInflater = LayoutInflater.from(this);

		baseContext = this;
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_80_60)
				.showImageForEmptyUri(R.drawable.default_80_60)
				.showImageOnFail(R.drawable.default_80_60)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

		loadingDialog = new TransparentDialog(this);

		// daoConfig comes from the base activity; the same DbUtils serves the User, GoodInfo,
		// HouseInfo and InfoDetail lookups.
		dbUtils = DbUtils.create(daoConfig);

		findViewById(R.id.scroll_layout).setOverScrollMode(View.OVER_SCROLL_NEVER);

		initWebView();
		initAnimations();
		initRewardInputWatcher();

		// id
		newsId = getIntent().getIntExtra("id", 0);
		// finish() does not return, so the rest of onCreate still runs; with id 0, loadNewsDetail
		// then returns at once.
		if (newsId == 0)
			finish();
		Log.e("dbgdbg", "id=" + newsId);

		registerPayReceiver();

		// When netState is -1 the article is read from the InfoDetail row saved by an earlier
		// online load; a miss or database error posts message 1 and closes the screen.
		if (application.netState != -1) {
			loadNewsDetail();
		}
		else {
			runInBackground(new Runnable() {
						@Override
						public void run() {
							try {
								detail = dbUtils.findById(InfoDetail.class, newsId);
								if (detail != null) {
									handler.sendEmptyMessage(0);
								}
								else {
									handler.obtainMessage(1, "未找到相关数据").sendToTarget();
								}
							}
							catch (DbException e) {
								handler.obtainMessage(1, "数据库查询异常").sendToTarget();
							}
						}
					});
		}
	}

	/**
	 * Loads an empty page into the WebView so the article stops before the exit animation plays.
	 */
	@OnClick(R.id.back)
	public void back(View v) {
		if (detailContent != null) {
			detailContent.loadData("", "text/html; charset=UTF-8", null);
		}
		finishWithAnim();
	}

	/**
	 * Every bottom-bar action except writing a comment needs detail, so those return early until
	 * the article has loaded.
	 */
	@OnClick({ R.id.news_house, R.id.news_share, R.id.news_messages,
			R.id.topbar_more, R.id.news_edit, R.id.tv_showallreply })
	public void clickBottom(View v) {

		if (ClickUtils.isFastDoubleClick())
			return;

		if (detail == null && v.getId() != R.id.news_edit)
			return;

		switch (v.getId()) {
			case R.id.news_edit :
				replyType = commentType;
				showReplyBoard();
				break;
			case R.id.news_share :
			// The share link is built from the article id; the title, image and abstract come from
			// detail.
			case R.id.topbar_more :
				shareContent(NewsDetailActivity.this,
						detail.getTitle(), "http://m.newsportal.example/news/show.aspx?id=" + detail.getId(),
						0, detail.getImageUrl(),
						detail.getAbstracts());
				break;
			case R.id.news_house :
				// A selected button means the article is already a favorite, so this sends a
				// removal (action 1); otherwise it sends an add (action 0).
				if (v.isSelected()) {
					trackFavorite(true, detail.getTitle());
					submitHouseAction(1);
				}
				else {
					trackFavorite(false, detail.getTitle());
					submitHouseAction(0);
				}
				break;
			case R.id.news_messages :
			// Request 501 lets onActivityResult add the comments posted on the full list to
			// replyCount.
			case R.id.tv_showallreply :

				Intent replys = new Intent(this, CommentListActivity.class);
				replys.putExtra("id", detail.getId());
				replys.putExtra("replyNum", replyCount);
				replys.putExtra("type", 0);
				startActivityForResult(replys, 501);
				break;
			default :
				break;
		}
	}

	/**
	 * The praise is shown at once, without waiting for the server. The count is one above the
	 * article's figure, and the selected state blocks a second tap. On success
	 * CommentActionCallBack saves the GoodInfo row that fillNewsDetail reads later.
	 */
	@OnClick(R.id.layout_zan)
	public void clickGood(View v) {

		if (v.isSelected())
			return;

		User user = null;
		try {
			user = dbUtils.findFirst(User.class);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("id", "" + newsId);

		String userId = "-1";
		if (user != null) {
			userId = user.getUserid();
			params.addBodyParameter("userid", user.getUserid());
			params.addBodyParameter("netname", user.getNetname());
		}

		params.addBodyParameter("type", "0");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.newsportal.example/api/newsportal/praise", params, new CommentActionCallBack(0, newsId, userId));

		zanText.setText("" + (detail.getZanNum() + 1));
		v.setSelected(true);

	}

	/**
	 * Empty handler that consumes taps on this view so they do not reach the views beneath it.
	 */
	@OnClick(R.id.intercept)
	public void intercept(View v) {
		// do nothing
	}

	/**
	 * Pending handler messages are removed first so that background callbacks finishing late do
	 * not update views after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

		unregisterReceiver(payReceiver);
	}

	/**
	 * The back key first closes an open reply or reward panel and leaves the screen only when
	 * neither is showing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (replyLayout.getVisibility() == View.VISIBLE) {
				hideReplyBoard();
				return true;
			}
			if (rewardLayout.getVisibility() == View.VISIBLE) {
				hideRewardBoard();
				return true;
			}
			back(null);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reuses this activity for another article id: it resets the counters, selections and reply
	 * sections, reloads the article the same way as onCreate, and scrolls to the top.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		int newid = intent.getIntExtra("id", 0);
		if (newid == 0)
			return;

		newsId = intent.getIntExtra("id", 0);
		if (newsId == 0) {
			showToast("该新闻不存在");
		}
		// Per-article state is cleared before reloading; fillNewsDetail sets it again from the new
		// detail and the new local rows.
		commentNumView.setVisibility(View.GONE);
		newsHouseView.setSelected(false);
		zanLayout.setSelected(false);
		houseId = 0;
		repliesParLayout.setVisibility(View.GONE);
		myRepliesLayout.setVisibility(View.GONE);

		if (application.netState != -1) {
			loadNewsDetail();
		}
		else {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						detail = dbUtils.findById(InfoDetail.class, newsId);
						if (detail != null) {
							handler.sendEmptyMessage(0);
						}
						else {
							handler.obtainMessage(1, "未找到相关数据").sendToTarget();
						}
					}
					catch (DbException e) {
						handler.obtainMessage(1, "数据库查询异常").sendToTarget();
					}
				}
			});
		}

		scrollLayout.scrollTo(0, 0);
	}

	/**
	 * Pauses the WebView. Before API 11 WebView.onPause was not public, so it is called through
	 * reflection there.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11) {
			detailContent.onPause();
		}
		else {
			try {
				WebView.class.getMethod("onPause").invoke(detailContent, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			detailContent.onResume();
		}
		else {
			try {
				WebView.class.getMethod("onResume").invoke(detailContent, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops any page load still running in the WebView when the activity leaves the screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		detailContent.stopLoading();
	}

	/**
	 * Posts the typed text as a new comment, or as a reply when replyType is replyToReplyType.
	 * Empty text is refused. A guest is sent to login with request 138, leaving the text in place
	 * so onActivityResult can resend it.
	 */
	@OnClick(R.id.reply)
	public void reply(View v) {

		User user = null;
		try {
			user = dbUtils.findFirst(User.class);
		}
		catch (DbException e) {
			e.printStackTrace();
		}

		final String content = replyContent.getEditableText().toString();

		if (StringUtils.isEmpty(content)) {
			showToast("评论内容不能为空");
			return;
		}

		if (user == null) {
			showToast(getResources().getString(R.string.login_sumit));
			startActivityForResult(new Intent(NewsDetailActivity.this, LoginAndRegisterActivity.class).putExtra("tag", 0), 138);
			return;
		}

		// newComment holds the text and author now; ReplyCallBack adds the server id later, and
		// addMyReplyView renders it.
		newComment = new Comment();
		newComment.setContent(content);
		newComment.setUserid(user.getUserid());
		newComment.setName(user.getNetname());
		newComment.setFace(user.getMyface());

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("id", "" + newsId);

		// 回复目标
		if (replyType == replyToReplyType && replyTarget != null) {
			// Besides the target ids, the answered comment's name and text are sent along with the
			// reply.
			params.addBodyParameter("replyId", "" + replyTarget.getId());
			params.addBodyParameter("ruserid", "" + replyTarget.getUserid());
			params.addBodyParameter("rname", "" + replyTarget.getName());

			// 回复 内容
			params.addBodyParameter("rcontent", "" + replyTarget.getContent());
		}

		// 评论
		params.addBodyParameter("content", content);
		params.addBodyParameter("type", "0");
		params.addBodyParameter("userId", user.getUserid());
		params.addBodyParameter("nickName", user.getNetname());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.newsportal.example/api/newsportal/reply", params, new ReplyCallBack());

		// The input is cleared only after the request is queued, so a failed send still loses the
		// text.
		replyContent.setText("");

	}

	@OnClick({ R.id.reply_cancle, R.id.reply_blank })
	public void replyCancle(View v) {

		if (ClickUtils.isFastDoubleClick())
			return;

		hideReplyBoard();
	}

	private void showReplyBoard() {
		replyLayout.setVisibility(View.VISIBLE);
		replyLayout.startAnimation(showAnimation);
		replyContent.requestFocus();
		toggleKeyboard(replyContent);
	}

	/**
	 * Unlike the reply panel it opens no keyboard, because most amounts are preset buttons.
	 */
	private void showRewardBoard() {
		rewardLayout.setVisibility(View.VISIBLE);
		rewardLayout.startAnimation(showAnimation);
		rewardLayout.requestFocus();
	}

	@OnClick(R.id.btn_detail_reward)
	public void doReward(View v) {

		if (ClickUtils.isFastDoubleClick())
			return;

		showRewardBoard();
	}

	@OnClick({ R.id.reward_cancle, R.id.reward_blank })
	public void rewardCancle(View v) {

		if (ClickUtils.isFastDoubleClick())
			return;

		hideRewardBoard();
	}

	@OnClick({ R.id.layout_wechat_share, R.id.layout_wechatmoments_share })
	public void share(View v) {

		if (detail == null)
			return;

		if (v.getId() == R.id.layout_wechat_share) {
			shareToPlatform(0, "http://m.newsportal.example/news/show.aspx?id=" + newsId, detail.getTitle(), detail.getTitle());
		}
		else if (v.getId() == R.id.layout_wechatmoments_share) {
			shareToPlatform(1, "http://m.newsportal.example/news/show.aspx?id=" + newsId, detail.getTitle(), detail.getTitle());
		}
	}

	/**
	 * Each preset button sends a fixed amount in hundredths. The free-amount button converts the
	 * typed value, e.g. "2.5" gives (int) 250.0 = 250.
	 */
	@OnClick({ R.id.btn_reward_pay_two, R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten,
			R.id.btn_reward_pay_twenty, R.id.btn_reward_pay_ifty, R.id.btn_reward_pay_hundred,
			R.id.btn_reward_pay_radom })
	public void btnReward(View v) {
		switch (v.getId()) {
			case R.id.btn_reward_pay_two :
				payReward(100);
				break;
			case R.id.btn_reward_pay_five :
				payReward(200);
				break;
			case R.id.btn_reward_pay_ten :
				payReward(500);
				break;
			case R.id.btn_reward_pay_ifty :
				payReward(2800);
				break;
			case R.id.btn_reward_pay_twenty :
				payReward(1000);
				break;
			case R.id.btn_reward_pay_hundred :
				payReward(5000);
				break;
			case R.id.btn_reward_pay_radom :
				String amount = rewardInput.getText().toString().trim();
				if (StringUtils.isEmpty(amount))
					return;
				double num = Double.parseDouble(amount);
				payReward((int) (num * 100));
				break;
			default :
				break;
		}
	}

	/**
	 * A numeric Msg from the server is the id of a newly created favorite, which is saved locally.
	 * Any other Msg is treated as a removal, and the local HouseInfo row for houseId is deleted.
	 */
	public class HouseCollectCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(5, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info", info.result);
			runInBackground(new Runnable() {

				@Override
				public void run() {
					try {

						JSONObject root = new JSONObject(info.result);
						String errMsg = EntityJsonParser.getErrorMessage(root);
						// An empty message from EntityJsonParser.getErrorMessage is how every
						// callback here recognises success.
						if ("".equals(errMsg)) {

							String result = root.getString("Msg");
							if (!StringUtils.isNumeric(result)) {
								handler.obtainMessage(4, "取消收藏").sendToTarget();
								dbUtils.deleteById(HouseInfo.class, houseId);
								return;
							}

							houseId = Integer.parseInt(result);

							// 存数据库
							dbUtils.save(new HouseInfo(houseId, newsId, user.getUserid(), detail.getTitle(), 0, detail.getFrom(), "", detail.getTime(), ""));

							handler.obtainMessage(4, "收藏成功").sendToTarget();
						}
						else {
							handler.obtainMessage(5, errMsg).sendToTarget();
						}
					}
					catch (JSONException e1) {
						handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
					catch (DbException e) {
					}
				}

			});
		}
	}

	/**
	 * Stores a GoodInfo row after a successful praise; action 0 is an article praise from
	 * clickGood and action 1 a comment praise from praiseComment.
	 */
	public class CommentActionCallBack extends RequestCallBack<String> {

		private int action;
		private int targetId;
		private String userId;

		public CommentActionCallBack(int action, int targetId, String userId) {
			this.action = action;
			this.targetId = targetId;
			this.userId = userId;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(5, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info", info.result);
			runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject root = new JSONObject(info.result);
						String errMsg = EntityJsonParser.getErrorMessage(root);
						if ("".equals(errMsg)) {

							// The two argument orders select different GoodInfo constructors,
							// giving the article and comment rows that fillNewsDetail and
							// fillReplyList query.
							if (action == 0)
								dbUtils.save(new GoodInfo(userId, targetId));
							else
								dbUtils.save(new GoodInfo(targetId, userId));
						}
						else {
							handler.obtainMessage(5, "点赞失败").sendToTarget();
						}
					}
					catch (JSONException e) {
						handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
					catch (DbException e) {
					}
				}

			});
		}
	}

	/**
	 * Closes the reward panel when the pay-success broadcast arrives; abortBroadcast stops an
	 * ordered broadcast from reaching later receivers.
	 */
	public class WXPayEntryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			hideRewardBoard();

			abortBroadcast();
		}

	}

	/**
	 * Parses the article and stores the related-article array as a string for fillNewsDetail. It
	 * posts message 0 before saving the InfoDetail row, the row the offline path in onCreate
	 * reads.
	 */
	public class ArticleDetailCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(1, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info", info.result);
			runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject dataJson = new JSONObject(info.result);
						String errMsg = EntityJsonParser.getErrorMessage(dataJson);
						if ("".equals(errMsg)) {
							detail = EntityJsonParser.parseInfoDetail(dataJson);

							// 相关文章
							JSONArray relateArray = dataJson.getJSONArray("Data");
							if (relateArray != null)
								detail.setRelateJsonStr(relateArray.toString());

							// The HTML is normalised and finalised once here, so both the screen
							// and the saved copy hold the processed content.
							detail.setContent(HtmlTextUtils.finalizeContent(HtmlTextUtils.normalizeContent(detail.getContent())));

							handler.sendEmptyMessage(0);

							dbUtils.saveOrUpdate(detail);
						}
						else {
							handler.obtainMessage(1, errMsg).sendToTarget();
						}
					}
					catch (JSONException e1) {
						handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
					catch (DbException e) {
						Log.i("info", e.toString());
					}
				}
			});
		}
	}

	/**
	 * On success the server's comment id is stored in newComment before message 2 renders it, so
	 * its praise and reply buttons work at once.
	 */
	public class ReplyCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject dataJson = new JSONObject(info.result);
						String errMsg = EntityJsonParser.getErrorMessage(dataJson);
						if ("".equals(errMsg)) {
							newComment.setId(EntityJsonParser.parseCommentId(dataJson));
							handler.obtainMessage(2, "评论成功").sendToTarget();
						}
						else {
							handler.obtainMessage(3, errMsg).sendToTarget();
						}
					}
					catch (JSONException e) {
						handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}

	}

	/**
	 * Passes the parsed comments to fillReplyList through message 6; errors use message 5, which
	 * only shows a toast.
	 */
	public class ReplyListCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(5, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			runInBackground(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject root = new JSONObject(info.result);
								String errMsg = EntityJsonParser.getErrorMessage(root);
								if ("".equals(errMsg)) {
									List<Comment> replyList = EntityJsonParser.parseComments(root);
									handler.obtainMessage(6, replyList).sendToTarget();
								}
								else {
									handler.obtainMessage(5, errMsg).sendToTarget();
								}
							}
							catch (JSONException e) {
								handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
							}
						}
					});
		}
	}

	/**
	 * Cancels the order dialog, then parses the WeChat Pay order and starts the payment. Failures
	 * and server errors come back as message 7 toasts.
	 */
	public class WxRewardCallBack extends RequestCallBack<String> {
		private ProgressDialog progressDialog;

		public WxRewardCallBack(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		public void onFailure(HttpException error, String msg) {

			if (progressDialog != null)
				progressDialog.cancel();

			handler.obtainMessage(7, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info", info.result);

			if (progressDialog != null)
				progressDialog.cancel();

			runInBackground(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject dataJson = new JSONObject(info.result);
								String errMsg = EntityJsonParser.getErrorMessage(dataJson);
								if (StringUtils.isEmpty(errMsg)) {

									WeixinPay weixinPay = EntityJsonParser.parseWeixinPay(dataJson);
									// Called on the background thread that runInBackground
									// provides; the payment outcome arrives later as the broadcast
									// WXPayEntryReceiver handles.
									startWeixinPay(weixinPay);

								}
								else {
									handler.obtainMessage(7, errMsg).sendToTarget();
								}
							}
							catch (JSONException e) {
								handler.obtainMessage(7, getResources().getString(R.string.parse_json_error)).sendToTarget();
							}

						}

					});
		}
	}

}

/*
 * Shows one "baoliao" post: it fetches the detail over HTTP, or reads the local database copy when
 * there is no network, then renders the body in a WebView alongside likes, reply count, favourites
 * and the first three replies. Network callbacks parse responses inside runInBackground and report
 * back through numbered messages to the field handler, which alone touches the views. Likes are
 * sent to the server and recorded as GoodInfo rows, and the rows are read back on later visits to
 * pre-select the like buttons. Replies, rewards paid through WeChat and sharing all run from
 * bottom panels that slide in and out with shared animations. The payReceiver registered in
 * onCreate must be unregistered in onDestroy.
 */
package com.beldevo.client.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Baoliao;
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.HouseInfo;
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
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName :BaoliaoDetailActivity 爆料详情
 */
public class BaoliaoDetailActivity extends BaseBDMDActivity implements Handler.Callback
{

	@ViewInject(R.id.layout_newsdetail)
	private View					newsDetailLayout;				//根节点
	/**
	 * Covers the page until the first successful fill; intercept swallows its clicks so the
	 * content beneath cannot be touched while loading.
	 */
	@ViewInject(R.id.process_layout)
	private View					processLayout;				//进度条
	@ViewInject(R.id.wrapview_tags)
	private WordWrapView			wrapViewTags;				//标签容器
	@ViewInject(R.id.scroll_layout)
	private ScrollView				scrollLayout;
	@ViewInject(R.id.layout_related)
	private ViewGroup				layoutRelated;				//相关回复的布局		
	@ViewInject(R.id.layout_replys)
	private ViewGroup				layoutReplys;				//加载显示回复列表
	@ViewInject(R.id.layout_replys_par)
	private ViewGroup				layoutReplysPar;			//回复列表的父布局
	@ViewInject(R.id.layout_my_replys)
	private ViewGroup				layoutMyReplys;				//我的回复
	@ViewInject(R.id.head_layout)
	private View					headLayout;
	@ViewInject(R.id.comment_num)
	private TextView				commentNum;
	/**
	 * Slide-up comment box shown by showReplyPanel and hidden by hideReplyPanel; onKeyDown checks
	 * its visibility to decide what the back key closes.
	 */
	@ViewInject(R.id.reply_layout)
	private View					replyLayout;				//评论框
	/**
	 * Stays hidden unless the post's isshow flag equals 1, together with the more button, the
	 * bottom line and the bottom bar.
	 */
	@ViewInject(R.id.layout_gone1)
	private View					layoutGone1;				//隐藏布局
	@ViewInject(R.id.layout_gone2)
	private View					layoutGone2;
	/**
	 * Its selected state marks the post as a favourite of the current user, set from a HouseInfo
	 * row in fillBaoliaoViews and toggled by handler message 4.
	 */
	@ViewInject(R.id.news_house)
	private View					newsHouse;					//收藏
	@ViewInject(R.id.addone)
	private ImageView				addOne;
	@ViewInject(R.id.detail_title)
	private TextView				detailTitle;
	@ViewInject(R.id.detail_time)
	private TextView				detailTime;
	@ViewInject(R.id.tv_bottom_line)
	private TextView				tvBottomLine;
	@ViewInject(R.id.layout_bottom)
	private RelativeLayout			layoutBottom;
	@ViewInject(R.id.topbar_more)
	private LinearLayout			topbarMore;
	@ViewInject(R.id.tv_zan)
	private TextView				tvZan;						//赞
	@ViewInject(R.id.reply_content)
	private EditText				replyContent;				//评论内容
	/**
	 * Selected once the post has been liked, either from a stored GoodInfo row or by clickGood,
	 * and clickGood ignores taps while it is selected.
	 */
	@ViewInject(R.id.layout_zan)
	private LinearLayout			layoutZan;
	@ViewInject(R.id.tv_showallreply)
	private TextView				tvShowAllReply;
	@ViewInject(R.id.layout_author)
	private LinearLayout			layoutAuthor;
	@ViewInject(R.id.top_bar_user_info)
	private LinearLayout			topBarUserInfo;
	@ViewInject(R.id.top_bar_author_head)
	private CircularImageView		topBarAuthorHead;
	@ViewInject(R.id.top_bar_author_name)
	private TextView				topBarAuthorName;
	@ViewInject(R.id.detail_content)
	private WebView					contentWebView;				//webview主体显示
	@ViewInject(R.id.user_head)
	private CircularImageView		userHead;
	@ViewInject(R.id.tv_author_name)
	private TextView				tvAuthorName;
	@ViewInject(R.id.tv_author_tag)
	private TextView				tvAuthorTag;
	@ViewInject(R.id.tv_author_lstitle)
	private TextView				tvAuthorLstitle;
	@ViewInject(R.id.tv_news_author_name)
	private TextView				tvNewsAuthorName;
	@ViewInject(R.id.btn_detail_reward)
	private Button					btnDetailReward;
	/**
	 * Reward panel opened by doReward and closed by hideRewardPanelSelf, by the cancel buttons, by
	 * the back key or by a payment broadcast.
	 */
	@ViewInject(R.id.reward_layout)
	private ViewGroup				rewardLayout;
	@ViewInject(R.id.reward_user_head)
	private CircularImageView		rewardUserHead;
	@ViewInject(R.id.reward_name)
	private TextView				rewardName;
	@ViewInject(R.id.img_icon)
	private ImageView				imgIcon;
	/**
	 * Free reward amount; the watcher from initReplyTextWatcher enables the matching button only
	 * for values from 1 to 256.
	 */
	@ViewInject(R.id.et_reward_pay_radom)
	private EditText				etRewardPayRandom;
	@ViewInject(R.id.btn_reward_pay_radom)
	private Button					btnRewardPayRandom;
	@ViewInject(R.id.tv_yuanchuang)
	private TextView				tvYuanchuang;

	/**
	 * Set to false by the first handler message 0, which also hides processLayout; later fills
	 * leave the progress layout alone.
	 */
	private boolean					firstLoad		= true;							// 是否首次加载
	/**
	 * Post being shown; null until the network or the database supplies it, and fillBaoliaoViews
	 * and share return early while it is null.
	 */
	private Baoliao					baoliao;
	private DbUtils					dbUtils;
	/**
	 * Re-read from the database before each request that needs it, so a login made in another
	 * screen is picked up without restarting.
	 */
	public User						currentUser		= null;							//当前登录用户
	public LayoutInflater			inflater;
	public DisplayImageOptions		imageOptions;									//头像
	public WXPayEntryReceiver		payReceiver;
	/**
	 * Post id taken from the "id" intent extra; 0 means none was given, and loadBaoliaoDetail then
	 * sends no request.
	 */
	private int						contentId;										//传进来的id
	/**
	 * Shown reply count: seeded from the post's hf value, raised by one on a successful reply when
	 * nonzero, and raised by the count returned from the comment list screen.
	 */
	private int						replyCount;										//回复数
	/**
	 * Either REPLY_TO_TOPIC or REPLY_TO_COMMENT; reply only adds the target's fields to the
	 * request in comment mode and when replyTarget is set.
	 */
	private int						replyMode;										//回复模式
	private int						houseId;
	private Animation				inAnimation;									//评论显示动画
	private Animation				outAnimation;									//评论隐藏动画
	private TransparentDialog		loadingDialog;
	/**
	 * Comment built locally from the typed text before sending; ReplyCallback stores the server id
	 * into it and buildNewReplyView renders it once message 2 arrives.
	 */
	private Comment					newComment;										//新的评论
	private Comment					replyTarget;									//指定回复
	private final int				REPLY_TO_TOPIC	= 2;							//回复主题
	private final int				REPLY_TO_COMMENT = 1;							//回复原评论

	/**
	 * Runs every view update requested by the callbacks and the database task: 0 fills the page, 1
	 * reports an error and closes the screen, 2 and 3 end a reply with success or failure, 4 and 5
	 * end a favourite or like request, 6 shows the reply list and 7 only shows a toast.
	 */
	private Handler					handler			= new Handler() {

														@Override
														public void handleMessage(Message msg)
														{
															switch (msg.what) {
															case 0:
															{
																// Runs again on every message 0, so the later fill
																// after a network reload redraws the page with fresh
																// data.
																fillBaoliaoViews();
																if (firstLoad) {
																	firstLoad = false;
																	processLayout.setVisibility(View.GONE);
																}
															}
																break;
															case 1:
																showToast(msg.obj.toString());
																// A failed load leaves nothing to show, so the error
																// closes the screen through the same path as the
																// back button.
																back(null);
																break;
															case 2:
															{
																// The label is only bumped when it already holds a
																// nonzero count; for example a post showing 4
																// replies shows 5 after a successful reply.
																if (replyCount != 0) {
																	commentNum.setVisibility(View.VISIBLE);
																	commentNum.setText("" + (++replyCount));
																}
																showToast(msg.obj.toString());
																// Draws the user's own reply in its separate area so
																// it appears at once, without reloading the server
																// list.
																buildNewReplyView();
																hideReplyPanel();
															}
																break;
															case 3:
																showToast(msg.obj.toString());
																hideReplyPanel();
																break;
															case 4:
																loadingDialog.dismiss();
																showToast(msg.obj.toString());
																// Flips the favourite marker only after the request
																// has finished, so the star always follows the
																// server result.
																if (newsHouse.isSelected()) {
																	newsHouse.setSelected(false);
																} else {
																	newsHouse.setSelected(true);
																}
																break;
															case 5:
																loadingDialog.dismiss();
																showToast(msg.obj.toString());
																break;
															case 6:
																// The list is the one parsed by ReplyListCallback;
																// it replaces any rows drawn before.
																showReplyList((List<Comment>) msg.obj);
																break;
															case 7:
																showToast(msg.obj.toString());
																break;
															}
														}

													};

	/**
	 * 方法描述：创建新的回复窗体
	 */
	private void buildNewReplyView()
	{
		// Only one locally posted reply is kept visible; a second reply replaces the first because
		// the container is cleared first.
		layoutMyReplys.setVisibility(View.VISIBLE);
		layoutMyReplys.removeAllViews();

		final View itemView = inflater.inflate(R.layout.link_news_detail_reply, null);
		if (!StringUtils.isEmpty(newComment.getFace())) {
			ImageLoader.getInstance().displayImage(newComment.getFace(), (ImageView) itemView.findViewById(R.id.user_head), imageOptions);
		}
		((TextView) itemView.findViewById(R.id.tv_user_name)).setText(newComment.getName());
		((TextView) itemView.findViewById(R.id.tv_reply_content)).setText(newComment.getContent());
		// Posted time is the device clock at the moment of display, formatted as month-day and
		// hour:minute.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm");
		String time = format.format(new Date());
		((TextView) itemView.findViewById(R.id.tv_reply_time)).setText(time);
		((TextView) itemView.findViewById(R.id.tv_reply_num)).setText("0");

		// In comment mode the row shows whom it answers, taken from replyTarget, matching the
		// rname sent to the server.
		if (replyMode == REPLY_TO_COMMENT) {
			itemView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
			((TextView) itemView.findViewById(R.id.tv_reply_to)).setText(replyTarget.getName() + ":");
		}

		// 点赞
		itemView.findViewById(R.id.layout_reply_zan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Liking is refused twice and also while the id is still -1, so a reply the server
				// has not numbered is never liked.
				if (v.isSelected() || newComment.getId() == -1) {
					return;
				}
				v.setSelected(true);
				((TextView) itemView.findViewById(R.id.tv_reply_num)).setText("1");
				sendUpComment(newComment.getId());
			}
		});

		// 评论回复
		final Comment comment = newComment;
		itemView.findViewById(R.id.tv_reply).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (comment.getId() == -1) {
					return;
				}
				replyMode = REPLY_TO_COMMENT;
				replyTarget = comment;
				showReplyPanel();
			}
		});

		layoutMyReplys.addView(itemView);
	}

	/**
	 * 方法描述：隐藏评论布局
	 */
	private void hideReplyPanel()
	{
		// Hides the box and also starts the slide-down animation, then drops the keyboard that
		// showReplyPanel opened.
		replyLayout.setVisibility(View.GONE);
		replyLayout.startAnimation(outAnimation);
		hideKeyboard(replyContent);
	}

	/**
	 * 方法描述：隐藏奖励布局
	 */
	private void hideRewardPanelSelf()
	{
		rewardLayout.setVisibility(View.GONE);
		rewardLayout.startAnimation(outAnimation);
		hideKeyboard(rewardLayout);
	}

	/**
	 * 方法描述：初始化评论动画
	 */
	private void initAnimations()
	{
		// Both animations move only vertically and in units of the view's own height: the in
		// animation starts one full height lower and ends in place, the out animation does the
		// reverse, each over 300 ms. One pair is shared by the comment box and the reward panel.
		inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		inAnimation.setDuration(300);
		outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		outAnimation.setDuration(300);
	}

	/**
	 * 方法描述：打赏金额输入监听
	 */
	private void initReplyTextWatcher()
	{
		etRewardPayRandom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text, or a single character that StringUtils.isNumber rejects such as a
				// lone ".", disables the custom reward button before any parsing.
				if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumber(s.toString()))) {
					btnRewardPayRandom.setSelected(false);
					btnRewardPayRandom.setClickable(false);
				} else {
					String money = s.toString().trim();
					double moneyDouble = Double.parseDouble(money);
					// Bounds are inclusive: "1" and "256" enable the button, "0.5" and "300" keep
					// it disabled.
					if (moneyDouble >= 1 && moneyDouble <= 256) {
						btnRewardPayRandom.setSelected(true);
						btnRewardPayRandom.setClickable(true);
					} else {
						btnRewardPayRandom.setSelected(false);
						btnRewardPayRandom.setClickable(false);
					}

				}
			}
		});

	}

	/**
	 * 方法描述：注册接收
	 */
	private void registerPayReceiver()
	{
		// Listens for the payment-success broadcast so the reward panel can close once payment has
		// finished.
		payReceiver = new WXPayEntryReceiver();
		IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.paysuccess");
		registerReceiver(payReceiver, filter);
	}

	/**
	 * 方法描述：评论点赞
	 * @param replyId
	 */
	private void sendUpComment(int replyId)
	{
		// 查询用户
		try {
			// A missing user is allowed: the like is then sent without userid and netname and
			// stored under the id "-1".
			currentUser = dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String userId = "-1";
		if (currentUser != null) {
			userId = currentUser.getUserid();
			params.addBodyParameter("userid", currentUser.getUserid());
			params.addBodyParameter("netname", currentUser.getNetname());
		}
		params.addBodyParameter("id", "" + replyId);
		// IpUtils.getIpAddress is called twice; an empty string is sent when it returns null.
		params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
		params.addBodyParameter("device", "Android");
		// Type "2" is sent with every comment like from this screen; the server decides what it
		// means.
		params.addBodyParameter("type", "2");

		// GoodCallback type 1 tells the callback to store the like as a comment like keyed by
		// replyId once the server accepts it.
		http.send(HttpMethod.POST, "http://newapi.retailnews.example/api/BeldeVo/UpComment", params, new GoodCallback(1, replyId, userId));
	}

	/**
	 * 方法描述：加载详情
	 */
	private void loadBaoliaoDetail()
	{
		if (contentId == 0)
			return;

		HttpUtils http = new HttpUtils();
		// Sets xUtils' GET cache expiry to 1000 ms, so a repeat request within about a second may
		// be served from that cache.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", "" + contentId);
		http.send(HttpMethod.GET, "http://newapi.retailnews.example/api/beldevo/BaoLiaoDetail", params, new LoadDetailCallback());
	}

	/**
	 * 方法描述：加载评论
	 */
	private void loadTopReplies()
	{
		HttpUtils http = new HttpUtils();
		// Cache expiry 0 and no cookie store, so the reply list is always fetched fresh after a
		// new reply.
		http.configCurrentHttpCacheExpiry(0);
		http.configCookieStore(null);
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("pageNo", "1");
		// Only the first page of three replies is asked for; fillBaoliaoViews shows the "show all"
		// link when hf exceeds 3.
		param.addQueryStringParameter("pageSize", "" + 3);
		param.addQueryStringParameter("id", "" + contentId);
		http.send(HttpMethod.GET, "http://newapi.retailnews.example/api/beldevo/TopicReplyList", param, new ReplyListCallback());
	}

	/**
	 * 方法描述：微信支付
	 * @param payInfo
	 */
	private void startWeixinPay(WeixinPay payInfo)
	{
		// The PayReq fields are copied one for one from the server's order response parsed in
		// RewardCallback; the WeChat app is expected to answer with the broadcast caught by
		// WXPayEntryReceiver.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();
		req.appId = payInfo.getAppid();
		req.partnerId = payInfo.getPartnerid();
		req.prepayId = payInfo.getPrepayid();
		req.packageValue = payInfo.get_package();
		req.nonceStr = payInfo.getNoncestr();
		req.timeStamp = payInfo.getTimestamp();
		req.sign = payInfo.getSign();
		api.sendReq(req);
	}

	/**
	 * 方法描述：内容
	 */
	@SuppressLint("NewApi")
	private void fillBaoliaoViews()
	{
		if (baoliao == null)
			return;

		// imageLoadMode decides the images: 0 always keeps them, -1 always strips them, and 1
		// keeps them only when netState is 0. Any other value loads no body at all. In each case
		// the body is put into the page template in place of its marker token.
		int loadMode = application.imageLoadMode;
		if (loadMode == 0) {// 大图
			String body = HtmlTextUtils.keepImages(baoliao.getContent());
			String html = AppGlobals.darkDetailHtml.replace("&&&&&&", body);
			// A null base URL loads the HTML as plain data; link taps are still routed through the
			// WebViewClient set in initContentWebView.
			contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else if (loadMode == -1) {// 无图

			String body = HtmlTextUtils.removeImages(baoliao.getContent());
			String html = AppGlobals.darkDetailHtml.replace("&&&&&&", body);
			contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else if (loadMode == 1) { // 自适应

			if (application.netState == 0) {
				String body = HtmlTextUtils.keepImages(baoliao.getContent());
				String html = AppGlobals.darkDetailHtml.replace("&&&&&&", body);
				contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			} else {
				String body = HtmlTextUtils.removeImages(baoliao.getContent());
				String html = AppGlobals.darkDetailHtml.replace("&&&&&&", body);
				contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		}

		// Only an isshow of exactly 1 reveals the share and reply controls; other values leave
		// them as the layout defines them.
		if (baoliao.getIsshow() == 1) {
			topbarMore.setVisibility(View.VISIBLE);
			layoutGone1.setVisibility(View.VISIBLE);
			tvBottomLine.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.VISIBLE);
		}

		// 赞
		tvZan.setText("" + baoliao.getUp());
		// 回复数
		replyCount = baoliao.getHf();
		if (replyCount != 0) {
			commentNum.setVisibility(View.VISIBLE);
			commentNum.setText("" + replyCount);
		}

		// 时间
		if (!StringUtils.isEmpty(baoliao.getAddtime())) {
			// Swaps the "T" of an ISO-style timestamp for a space, leaving the rest as received.
			String newTime = baoliao.getAddtime().replace("T", " ");
			detailTime.setText(newTime);

		}
		detailTitle.setText(baoliao.getTitle());

		// 如果有网名信息
		if (!StringUtils.isEmpty(baoliao.getNetname())) {

			tvNewsAuthorName.setVisibility(View.VISIBLE);
			tvNewsAuthorName.setText(baoliao.getNetname());
		}

		// 查询用户
		try {
			currentUser = dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 查询是否赞过
		try {
			GoodInfo good;
			// Logged-out likes are stored and looked up under the user id "-1", the same value
			// sendUpComment and clickGood use, so anonymous likes are remembered too.
			if (currentUser != null) {
				good = dbUtils.findFirst(Selector.from(GoodInfo.class).where("contentID", "=", baoliao.getId()).and("userId", "=", currentUser.getUserid()));
			} else {
				good = dbUtils.findFirst(Selector.from(GoodInfo.class).where("contentID", "=", baoliao.getId()).and("userId", "=", "-1"));
			}
			if (good != null) {
				layoutZan.setSelected(true);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 查询收藏情况
		try {

			// Favourites are only looked up for a logged-in user; a stored row also supplies
			// houseId.
			if (currentUser != null) {
				HouseInfo house = dbUtils.findFirst(Selector.from(HouseInfo.class).where("dataID", "=", baoliao.getId()).and("userId", "=", currentUser.getUserid()));
				if (house != null) {
					houseId = house.getFid();
					newsHouse.setSelected(true);
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		// 相关评论
		if (baoliao.getHf() > 0) {
			loadTopReplies();
			if (baoliao.getHf() > 3) {
				tvShowAllReply.setVisibility(View.VISIBLE);
			}
		}

		// 赏赐用户信息
		rewardName.setText("示例平台");
		rewardUserHead.setImageResource(R.drawable.lianshang_img);

	}

	/**
	 * 方法描述：加载评论
	 * @param comments
	 */
	private void showReplyList(List<Comment> comments)
	{
		// Clears old rows first, so a second call replaces the list instead of adding to it.
		layoutReplysPar.setVisibility(View.VISIBLE);
		layoutReplys.removeAllViews();

		for (final Comment comment : comments) {

			final View itemView = inflater.inflate(R.layout.link_news_detail_reply, null);
			if (!StringUtils.isEmpty(comment.getFace())) {
				ImageLoader.getInstance().displayImage(comment.getFace(), (ImageView) itemView.findViewById(R.id.user_head), imageOptions);
			}
			((TextView) itemView.findViewById(R.id.tv_user_name)).setText(comment.getName());
			((TextView) itemView.findViewById(R.id.tv_reply_content)).setText(comment.getContent());
			// The time is only shown when it has at least 19 characters; characters 5 to 15 are
			// kept, so a value laid out as year-month-day, time and seconds loses its year prefix
			// and its seconds.
			if (!StringUtils.isEmpty(comment.getTime()) && comment.getTime().length() >= 19) {
				((TextView) itemView.findViewById(R.id.tv_reply_time)).setText(comment.getTime().substring(5, 16));
			}
			((TextView) itemView.findViewById(R.id.tv_reply_num)).setText(comment.getUp() + "");

			// 如果有回复的人
			if (!StringUtils.isEmpty(comment.getRname())) {
				itemView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
				((TextView) itemView.findViewById(R.id.tv_reply_to)).setText(comment.getRname() + ":");
			}

			// An already liked comment is shown selected and gets no click listener, so it cannot
			// be liked again from this screen.
			try {
				// 查询该评论是否点过赞
				GoodInfo good;
				if (currentUser != null) {
					good = dbUtils.findFirst(Selector.from(GoodInfo.class).where("replyID", "=", comment.getId()).and("userId", "=", currentUser.getUserid()));
				} else {
					good = dbUtils.findFirst(Selector.from(GoodInfo.class).where("replyID", "=", comment.getId()).and("userId", "=", "-1"));
				}

				if (good != null) {
					itemView.findViewById(R.id.layout_reply_zan).setSelected(true);
				} else {
					itemView.findViewById(R.id.layout_reply_zan).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							if (v.isSelected())
								return;
							v.setSelected(true);
							((TextView) itemView.findViewById(R.id.tv_reply_num)).setText("" + (comment.getUp() + 1));
							
							sendUpComment(comment.getId());
						}

					});
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

			// Every row can be answered; the panel then sends the comment's id, user, name and
			// content as the reply target.
			itemView.findViewById(R.id.tv_reply).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{
					replyMode = REPLY_TO_COMMENT;
					replyTarget = comment;
					showReplyPanel();
				}
			});

			layoutReplys.addView(itemView);
		}

	}

	/**
	 * 方法描述：WebView设置
	 */
	private void initContentWebView()
	{
		// JavaScript is on for the page template; LOAD_CACHE_ELSE_NETWORK uses cached resources,
		// such as images, when they are present.
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setSupportZoom(false);
		contentWebView.setWebViewClient(new WebViewClient() {
			
			
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("info", "url:"+url);
				// Only URLs ending in jpg or png, in all lower or all upper case, count as images;
				// every other URL opens in BrowserActivity.
				if (url.endsWith("jpg")||url.endsWith("JPG")||url.endsWith("png")||url.endsWith("PNG")) {
					int loadMode = application.imageLoadMode;
					// Image taps follow the same rules as fillBaoliaoViews: a full-screen viewer
					// in mode 0, nothing in mode -1, and in mode 1 only when netState is 0.
					if (loadMode == 0) {// 大图
						Intent intent = new Intent(BaoliaoDetailActivity.this, ImageActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						
					} else if (loadMode == -1) {// 无图
						
					} else if (loadMode == 1) { // 自适应

						if (application.netState == 0) {
							Intent intent = new Intent(BaoliaoDetailActivity.this, ImageActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					}
				}else {
					Intent intent = new Intent(BaoliaoDetailActivity.this,BrowserActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				// Always returns true, so the WebView itself never navigates away from the post.
				return true;
			}
		});
	}

	/**
	 * 方法描述：显示评论
	 */
	private void showReplyPanel()
	{
		replyLayout.setVisibility(View.VISIBLE);
		replyLayout.startAnimation(inAnimation);
		replyContent.requestFocus();
		// Focus is requested before the keyboard is toggled so the input goes to the comment box.
		toggleKeyboard(replyContent);
	}

	/**
	 * 方法描述：显示奖励
	 */
	private void showRewardPanel()
	{
		rewardLayout.setVisibility(View.VISIBLE);
		rewardLayout.startAnimation(inAnimation);
		rewardLayout.requestFocus();
	}

	/**
	 * 方法描述：奖励请求
	 * @param money
	 */
	public void requestReward(int money)
	{
		// Zero or negative amounts return before any dialog or request, for example a custom entry
		// that scales to 0.
		if (money <= 0) {
			return;
		}
		try {
			currentUser = dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		try {
			// The progress dialog is handed to RewardCallback, which cancels it on success and on
			// failure.
			ProgressDialog dialog = new ProgressDialog(BaoliaoDetailActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("生成订单中...");
			dialog.show();
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			// totalfee is the integer passed in, already scaled by btnReward, for example 12.5
			// entered becomes 1250.
			params.addBodyParameter("totalfee", "" + money);
			params.addBodyParameter("trade_type", "APP");
			if (currentUser != null) {
				params.addBodyParameter("drawee", currentUser.getUserid());
				params.addBodyParameter("drawname", currentUser.getNetname());
			} else {
				params.addBodyParameter("drawee", "");
				params.addBodyParameter("drawname", "");
			}
			params.addBodyParameter("payee", "retailnews");// 收款者用户Id
			params.addBodyParameter("payname", "示例平台");

			// baoliao must already be loaded here; the reward panel is reachable only after the
			// page has been filled.
			params.addBodyParameter("objectId", "" + baoliao.getId());// 支持的对象ID
			// cmtype "0" is sent for rewards from this screen; the server decides what it means.
			params.addBodyParameter("cmtype", "0");
			http.send(HttpMethod.POST, "https://newapi.retailnews.example/api/beldevo/WXReward", params, new RewardCallback(dialog));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_baoliao_detail);

		// Must run right after setContentView and before any other step, because the injected
		// fields are null until then.
		ViewUtils.inject(this);

		inflater = LayoutInflater.from(this);
		// Avatar and reply images use one placeholder for loading, empty URI and failure, are
		// cached on disc only, and are decoded as ARGB_4444 to save memory.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_80_60).showImageForEmptyUri(R.drawable.default_80_60).showImageOnFail(R.drawable.default_80_60)
				.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();

		loadingDialog = new TransparentDialog(this);
		// daoConfig comes from the base activity; every database read and write on this screen
		// goes through this DbUtils.
		dbUtils = DbUtils.create(daoConfig);
		findViewById(R.id.scroll_layout).setOverScrollMode(View.OVER_SCROLL_NEVER);

		// WebView, animations and the text watcher are set up before any data arrives, so a quick
		// handler message 0 finds them ready.
		initContentWebView();
		initAnimations();
		initReplyTextWatcher();

		contentId = getIntent().getIntExtra("id", 0);
		registerPayReceiver();

		// netState -1 means no network: the post then comes only from the copy LoadDetailCallback
		// saved on an earlier visit.
		if (application.netState != -1) {
			loadBaoliaoDetail();
		} else {
			// 无网络时从本地数据库读取
			runInBackground(new Runnable() {

				@Override
				public void run()
				{
					try {
						// A missing row and a database error both end in message 1, which shows
						// the text and closes the screen.
						baoliao = dbUtils.findById(Baoliao.class, contentId);
						if (baoliao != null) {
							handler.sendEmptyMessage(0);
						} else {
							handler.obtainMessage(1, "未找到相关数据").sendToTarget();
						}
					} catch (DbException e) {
						handler.obtainMessage(1, "数据库查询异常").sendToTarget();
					}
				}
			});
		}
		
	}

	@Override
	public void onDestroy()
	{
		// Queued handler messages are dropped first so that none of them touch the views of a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// Pairs with registerPayReceiver in onCreate; the receiver must be unregistered exactly
		// once, here.
		unregisterReceiver(payReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes what is open in order: first the comment box, then the reward panel, and
		// only then the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (replyLayout.getVisibility() == View.VISIBLE) {
				hideReplyPanel();
				return true;
			}
			if (rewardLayout.getVisibility() == View.VISIBLE) {
				hideRewardPanelSelf();
				return true;
			}

			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法描述：返回
	 * @param v
	 */
	@SuppressLint("NewApi")
	@OnClick(R.id.back)
	public void back(View v)
	{
		if (contentWebView != null) {
			// Loads an empty page first so the WebView stops showing and running the post while
			// the closing animation plays.
			contentWebView.loadData("", "text/html; charset=UTF-8", null);
		}
		finishWithAnim();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause()
	{
		super.onPause();
		// From Honeycomb on, WebView.onPause is called directly; on older systems it is looked up
		// by reflection and any failure is only printed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			contentWebView.onPause();
		} else {
			try {
				Method onPause = WebView.class.getMethod("onPause");
				onPause.invoke(contentWebView, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume()
	{
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			contentWebView.onResume();
		} else {
			try {
				// Same version split as onPause, applied to WebView.onResume.
				Method onPause = WebView.class.getMethod("onResume");
				onPause.invoke(contentWebView, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Stops any page or image load still running once the screen is hidden.
		contentWebView.stopLoading();
	}

	@OnClick(R.id.process_layout)
	public void intercept(View v)
	{

	}

	/**
	 * 方法描述：底部栏点击
	 * @param v
	 */
	@OnClick({R.id.news_house, R.id.news_share, R.id.news_messages, R.id.topbar_more, R.id.news_edit, R.id.tv_showallreply})
	public void clickBottom(View v)
	{
		// Rapid repeat taps are dropped so panels and screens are not opened twice.
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		// 发表评论
			case R.id.news_edit:
				replyMode = REPLY_TO_TOPIC;
				showReplyPanel();
				break;

			// 跳转到评论列表
			case R.id.news_messages:
			case R.id.tv_showallreply:
			{
				Intent intent = new Intent(this, BaoliaoCommentListActivity.class);
				// Reading baoliao here needs the post loaded; the list screen gets the shown count
				// and reports new replies back under request code 501.
				intent.putExtra("id", baoliao.getId());
				intent.putExtra("replyNum", replyCount);
				startActivityForResult(intent, 501);
			}
				break;
			// 分享
			case R.id.news_share:
			case R.id.topbar_more:
				// shareContent from the base activity receives the title as text, the mobile page
				// link for this post id and a fixed 1.
				shareContent(this, baoliao.getTitle(), "http://m.retailnews.example/bbs/show.aspx?id=" + baoliao.getId(), 1, "", baoliao.getTitle());
				break;
		}
	}

	@OnClick(R.id.layout_zan)
	public void clickGood(View v)
	{
		// A selected button means the post is already liked, so nothing is sent.
		if (v.isSelected())
			return;

		User user = null;
		try {
			user = dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The like goes by GET with only the post id; the user id is kept just for the GoodInfo
		// row saved in GoodCallback.
		params.addQueryStringParameter("id", "" + contentId);
		String userId = "-1";
		if (user != null) {
			userId = user.getUserid();
		}

		http.send(HttpMethod.GET, "http://newapi.retailnews.example/api/beldevo/TopicZan", params, new GoodCallback(0, contentId, userId));
		// Optimistic update: the count shows the loaded up value plus one and the button locks
		// before the server has answered.
		tvZan.setText("" + (baoliao.getUp() + 1));
		v.setSelected(true);

	}

	/**
	 * 方法描述：发送评论
	 * @param v
	 */
	@OnClick(R.id.reply)
	public void reply(View v)
	{
		User user = null;
		try {
			user = dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// The text is checked before login, so an empty reply never sends the user to the login
		// screen.
		String replyText = replyContent.getEditableText().toString();
		if (StringUtils.isEmpty(replyText)) {
			showToast("评论内容不能为空");
			return;
		}
		if (user == null) {
			showToast(getResources().getString(R.string.login_sumit));
			// Request code 138 makes onActivityResult call reply again after a successful login;
			// the typed text is still in the box because it is only cleared after sending.
			startActivityForResult(new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0), 138);
			return;
		}

		// 预显示
		newComment = new Comment();
		newComment.setContent(replyText);
		newComment.setUserid(user.getUserid());
		newComment.setName(user.getNetname());
		newComment.setFace(user.getMyface());

		// 发送回复
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", "" + contentId);
		// Reply-target fields go along only in comment mode; a topic reply sends just the post id
		// and content.
		if (replyMode == REPLY_TO_COMMENT && replyTarget != null) {

			params.addBodyParameter("replyId", "" + replyTarget.getId());
			params.addBodyParameter("ruserid", "" + replyTarget.getUserid());
			params.addBodyParameter("rname", "" + replyTarget.getName());
			params.addBodyParameter("rcontent", "" + replyTarget.getContent());
		}
		params.addBodyParameter("content", replyText);
		params.addBodyParameter("type", "0");
		params.addBodyParameter("userId", user.getUserid());
		params.addBodyParameter("nickName", user.getNetname());
		params.addBodyParameter("device", "Android");

		http.send(HttpMethod.POST, "http://newapi.retailnews.example/api/BeldeVo/TopicReply", params, new ReplyCallback());

		// The box is cleared right after the request starts; the text then lives only in
		// newComment.
		replyContent.setText("");
	}

	@Override
	public File getCacheDir()
	{
		// Cache files for this screen, including the WebView's, go to the application's cache
		// directory.
		return application.getCacheDir();
	}



	/**
	 * shareToWechat:分享到微信好友或朋友圈. <br/>
	 * 
	 */
	public void shareToWechat(int type, String newsLink, String text, String title)
	{
		Platform platform = null;
		// type 0 shares to a WeChat friend and type 1 to WeChat Moments; any other value shares
		// nothing.
		if (type == 0) {
			platform = ShareSDK.getPlatform(Wechat.NAME);
		} else if (type == 1) {
			platform = ShareSDK.getPlatform(WechatMoments.NAME);
		}
		if (platform != null) {
			// 添加监听
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int action, Throwable t)
				{

					// Listener results go through UIHandler to this activity's handleMessage with
					// the codes -10 for error, 10 for success and 0 for cancel.
					UIHandler.sendEmptyMessage(-10, BaoliaoDetailActivity.this);

				}

				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res)
				{
					UIHandler.sendEmptyMessage(10, BaoliaoDetailActivity.this);

				}

				@Override
				public void onCancel(Platform plat, int action)
				{

					UIHandler.sendEmptyMessage(0, BaoliaoDetailActivity.this);

				}
			});

			// The branch picks the matching ShareParams class by platform name; both share a web
			// page with the app icon as thumbnail and the post link as URL.
			if (platform.getName().equals("Wechat")) {
				Wechat.ShareParams shareParams = new Wechat.ShareParams();
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(text);
				shareParams.setTitle(title);
				shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				shareParams.setUrl(newsLink);

				// 执行图文分享
				platform.share(shareParams);
			} else if (platform.getName().equals("WechatMoments")) {

				WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();

				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(text);
				shareParams.setText(title);
				shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				shareParams.setUrl(newsLink);

				// 执行图文分享
				platform.share(shareParams);
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg)
	{
		// Receives the share codes from the listener in shareToWechat: -10 failed, 0 cancelled, 10
		// succeeded.
		switch (msg.what) {

		case -10:
			showToast("分享失败");
				break;
		case 0:
			showToast("分享取消");
			break;

		case 10:
			showToast("分享成功");
			break;
		}
		// Returning false marks the message as not consumed by this callback.
		return false;
	}
	
	/**
	 * 方法描述：分享
	 * @param v
	 */
	@OnClick({R.id.layout_wechat_share,R.id.layout_wechatmoments_share})
	public void share(View v)
	{
		// Sharing waits until the post is loaded, because the link and the title both come from
		// it.
		if (baoliao == null) {
			return;
		}
		if (v.getId() == R.id.layout_wechat_share) { //微信好友
			shareToWechat(0, "http://m.retailnews.example/bbs/show.aspx?id="+baoliao.getId(), baoliao.getTitle(), baoliao.getTitle());
		} else if (v.getId() == R.id.layout_wechatmoments_share) { //朋友圈
			shareToWechat(1, "http://m.retailnews.example/bbs/show.aspx?id="+baoliao.getId(), baoliao.getTitle(), baoliao.getTitle());
		}
	}
	
	/**
	 * 方法描述：调起奖励
	 * @param v
	 */
	@OnClick(R.id.btn_detail_reward)
	public void doReward(View v)
	{
		if (ClickUtils.isFastClick()) {
			return;
		}
		showRewardPanel();
	}

	/**
	 * 方法描述：取消评论
	 * @param v
	 */
	@OnClick({R.id.btn_reply_cancle, R.id.reply_background})
	public void replyCancle(View v)
	{
		if (ClickUtils.isFastClick()) {
			return;
		}
		hideReplyPanel();
	}

	/**
	 * 方法描述：取消悬赏
	 * @param v
	 */
	@OnClick({R.id.reward_cancle_layout, R.id.reward_cancle})
	public void rewardCancle(View v)
	{
		if (ClickUtils.isFastClick()) {
			return;
		}
		hideRewardPanelSelf();
	}

	/**
	 * 方法描述：打赏金额点击
	 * @param v
	 */
	@OnClick({R.id.btn_reward_pay_two,R.id.btn_reward_pay_ten,R.id.btn_reward_pay_twenty,R.id.btn_reward_pay_hundred,R.id.btn_reward_pay_ifty,R.id.btn_reward_pay_five,R.id.btn_reward_pay_radom})
	public void btnReward(View v)
	{
		// Each preset passes its amount already scaled by 100, for example 2 * 50 passes 100; the
		// custom amount is scaled the same way.
		switch (v.getId()) {
			case R.id.btn_reward_pay_two:
				requestReward(2 * 50);
				break;
			case R.id.btn_reward_pay_ten:
				requestReward(5 * 100);
				break;
			case R.id.btn_reward_pay_ifty:
				requestReward(28 * 100);
				break;
			case R.id.btn_reward_pay_five:
				requestReward(20 * 10);
				break;
			case R.id.btn_reward_pay_twenty:
				requestReward(10 * 100);
				break;
			case R.id.btn_reward_pay_hundred:
				requestReward(50 * 100);
				break;
			case R.id.btn_reward_pay_radom:
				String rewardRadom = etRewardPayRandom.getText().toString().trim();
				if (StringUtils.isEmpty(rewardRadom)) {
					return;
				} else {
					// The entered value is multiplied by 100 and cut to an int, for example 3.456
					// becomes 345.
					int money = (int) (Double.parseDouble(rewardRadom) * 100);
					requestReward(money);
				}
				break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 137 is accepted and ignored; 138 retries the reply after login and 501 adds the
		// replies made in the list screen.
		if (requestCode == 137 && resultCode == Activity.RESULT_OK) {
		} else if (requestCode == 138 && resultCode == Activity.RESULT_OK) {
			reply(null);
		} else if (requestCode == 501 && resultCode == Activity.RESULT_OK && data != null) {
			int currentReplyNum = data.getIntExtra("currentReplyNum", 0);
			// Adds rather than replaces: a shown 4 plus 2 new replies from the list screen becomes
			// 6.
			replyCount += currentReplyNum;
			if (replyCount != 0) {
				commentNum.setVisibility(View.VISIBLE);
				commentNum.setText("" + replyCount);
			}
		}
	}

	/**
	 * Finishes one like request; type, id and userId are captured at send time so the right
	 * GoodInfo row is saved once the server agrees.
	 */
	public class GoodCallback extends RequestCallBack<String>
	{
		/**
		 * 0 marks a post like (from clickGood) and 1 a comment like (from sendUpComment).
		 */
		private int		type;	// 0代表新闻，1代表评论
		private int		id;
		private String	userId;

		public GoodCallback(int type, int id, String userId)
		{
			this.type = type;
			this.id = id;
			this.userId = userId;
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			// Failures use message 5, which dismisses loadingDialog and shows the error; the
			// optimistic count shown in the view is not reverted.
			handler.obtainMessage(5, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo)
		{
			Log.i("info", responseInfo.result);
			runInBackground(new Runnable() {

				@SuppressWarnings("static-access")
				@Override
				public void run()
				{
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String errorMsg = EntityJsonParser.getErrorMessage(json);
						// Only an empty error message counts as success; only then is the like
						// stored locally.
						if ("".equals(errorMsg)) {
							if (type == 0) {
								// Post likes use the (userId, id) constructor and comment likes
								// the (id, userId) one; these are the rows that fillBaoliaoViews
								// and showReplyList look up.
								dbUtils.save(new GoodInfo(userId, id));
							} else {
								dbUtils.save(new GoodInfo(id, userId));
							}
						} else {
							handler.obtainMessage(5, "点赞失败").sendToTarget();
						}

					} catch (JSONException e) {
						handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
					} catch (DbException e) {

					}
				}
			});
		}

	}

	/**
	 * Turns the server's reward order into a WeChat payment request; every failure path ends in
	 * message 7 with a toast.
	 */
	public class RewardCallback extends RequestCallBack<String>
	{
		private ProgressDialog	dialog;

		public RewardCallback(ProgressDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			if (dialog != null) {
				dialog.cancel();
			}
			handler.obtainMessage(7, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo)
		{
			Log.i("info", responseInfo.result);
			// The progress dialog is cancelled before parsing, so it closes whether or not the
			// order can be used.
			if (dialog != null) {
				dialog.cancel();
			}

			runInBackground(new Runnable() {

				@Override
				public void run()
				{
					try {
						JSONObject json = new JSONObject(responseInfo.result);

						String errorMessage = EntityJsonParser.getErrorMessage(json);
						if (StringUtils.isEmpty(errorMessage)) {
							// Only a response without an error message is parsed into a WeixinPay
							// and passed to startWeixinPay.
							WeixinPay payInfo = EntityJsonParser.parseWeixinPay(json);
							startWeixinPay(payInfo);
						} else {
							handler.obtainMessage(7, errorMessage).sendToTarget();
						}

					} catch (JSONException e) {

						handler.obtainMessage(7, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Handles the detail response: it cleans the content, hands it to the handler for display and
	 * stores a copy for offline use.
	 */
	public class LoadDetailCallback extends RequestCallBack<String>
	{

		@Override
		public void onFailure(HttpException error, String msg)
		{
			// Any network failure becomes message 1, which closes the screen.
			handler.obtainMessage(1, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo)
		{
			Log.i("info", responseInfo.result);
			runInBackground(new Runnable() {

				@Override
				public void run()
				{
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String errorMsg = EntityJsonParser.getErrorMessage(json);
						if ("".equals(errorMsg)) {
							Baoliao parsed = EntityJsonParser.parseBaoliaoDetail(json);
							// cleanContent runs first and formatContent on its result, so the
							// stored and displayed body are both already cleaned.
							parsed.setContent(HtmlTextUtils.formatContent(HtmlTextUtils.cleanContent(parsed.getContent())));
							baoliao = parsed;
							// The display message is sent before the database save, so a slow or
							// failing save does not delay the page; a save failure is only logged.
							handler.sendEmptyMessage(0);
							dbUtils.saveOrUpdate(baoliao);
						} else {
							handler.obtainMessage(1, errorMsg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
					} catch (DbException e) {
						Log.i("info", e.toString());
					}
				}
			});
		}
	}

	/**
	 * Handles the result of sending a reply: success gives newComment its server id and sends
	 * message 2, every failure sends message 3.
	 */
	public class ReplyCallback extends RequestCallBack<String>
	{

		@Override
		public void onFailure(HttpException error, String msg)
		{
			handler.obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo)
		{
			runInBackground(new Runnable() {

				@Override
				public void run()
				{
					try {
						JSONObject json = new JSONObject((String) responseInfo.result);
						String errorMessage = EntityJsonParser.getErrorMessage(json);
						if ("".equals(errorMessage)) {
							// The id must be stored before message 2 is queued, because
							// buildNewReplyView and its like and reply buttons read it.
							newComment.setId(EntityJsonParser.getNewId(json));
							handler.obtainMessage(2, "评论成功").sendToTarget();
						} else {
							handler.obtainMessage(3, errorMessage).sendToTarget();
						}

					} catch (JSONException e) {

						handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Handles the top-replies request: the parsed list goes to message 6, and errors go to message
	 * 7 as toasts.
	 */
	public class ReplyListCallback extends RequestCallBack<String>
	{

		@Override
		public void onFailure(HttpException error, String msg)
		{
			handler.obtainMessage(7, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo)
		{
			runInBackground(new Runnable() {

				@Override
				public void run()
				{
					try {
						JSONObject json = new JSONObject((String) responseInfo.result);
						String errorMessage = EntityJsonParser.getErrorMessage(json);
						if ("".equals(errorMessage)) {
							List<Comment> comments = EntityJsonParser.parseCommentList(json);
							handler.obtainMessage(6, comments).sendToTarget();
						} else {
							handler.obtainMessage(7, errorMessage).sendToTarget();
						}

					} catch (JSONException e) {

						handler.obtainMessage(7, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Closes the reward panel when the payment-success broadcast arrives.
	 */
	public class WXPayEntryReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			hideRewardPanelSelf();
			// abortBroadcast only affects ordered broadcasts, stopping lower-priority receivers
			// from also handling this one.
			abortBroadcast();
		}
	}

}

/*
 * Shows the personal center: the logged-in user read from the local database, the VIP expiry, a
 * cart badge, and entries that open other screens. refreshUserInfo reloads the single stored User
 * into the shared user field, which the click handlers, the handler and the bus subscriber all
 * read. Guarded entries call ensureLoggedIn with a code, and onMessage maps the name of a later
 * USER_LOGGED_IN event back to the entry with that code. When the fragment is shown again, a
 * delayed login-status check runs, and its reply and the mobile-binding reply are handled by the
 * main-thread handler. Logout clears the stored user, counters, third-party accounts and
 * notifications, then redraws.
 */
package app.brand.list;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.event.IdNamePair;
import app.util.PrefUtils;
import app.api.VipApi;
import app.user.bind.BindMobileDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.AppSettingActivity;
import com.beldevo.client.activity.FeedBackActivity;
import com.beldevo.client.activity.PersonalSettingActivity;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.BeldevoActivity;
import com.beldevo.client.revision2020.activity.MyAddressListActivity;
import com.beldevo.client.revision2020.activity.MyFavoriteListActivity;
import com.beldevo.client.revision2020.activity.MyForceListActivity;
import com.beldevo.client.revision2020.activity.MyHistoryListActivity;
import com.beldevo.client.revision2020.activity.MyMessageListActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.http.bean.VipUserCheckLoginStatusBean;
import com.beldevo.client.vip.http.bean.VipUserIsBindMobileBean;
import com.beldevo.client.vip.ui.activity.InvoiceManagerActivity;
import com.beldevo.client.vip.ui.activity.MyCartItemActivity;
import com.beldevo.client.vip.ui.activity.OrderManagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心页面
 *
 */

public class MineFragment extends BaseFragment {

	@ViewInject(R.id.user_head)
	private CircularImageView userHead;
	@ViewInject(R.id.user_text)
	private TextView userText;
	@ViewInject(R.id.user_logo)
	private TextView userLogo;
	@ViewInject(R.id.vip_time)
	private TextView vipTime;
	@ViewInject(R.id.vip_tag)
	private TextView vipTag;
	@ViewInject(R.id.shopping_num)
	private TextView shoppingNum;
	@ViewInject(R.id.invoice_num)
	private TextView invoiceNum;

	/**
	 * Null means no one is logged in; reloaded from the first stored User by refreshUserInfo and
	 * read by every guarded entry and by the handler.
	 */
	private User user = null;

	//添加用户标签
	private void addUserTags(String userid,String tag1,String tag2,String tag3){
		HttpUtils http =new HttpUtils();
		RequestParams par = new RequestParams();
		// Each value is URL-encoded, so a tag holding & or spaces stays one parameter; the request
		// is sent with a null callback, so its reply is not read.
		String url = "http://newapi.storefront.example/api/storefront/L_UserTagAdd?userid="+encodeParam(userid)+"&tag1="+encodeParam(tag1)+"&tag2="+encodeParam(tag2)+"&tag3="+encodeParam(tag3);
		http.send(HttpRequest.HttpMethod.GET, url, par, null);
	}

	//对查询参数做 URL 编码，null 按 "null" 文本处理
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The platform always supports UTF-8, so falling back to the raw text is not expected
			// to run.
			return text;
		}
	}

	/**
	 * Bound to the main looper, so the UI and database work in handleMessage runs on the main
	 * thread; it is passed to the VipApi calls below, and their replies are told apart by the type
	 * of msg.obj.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Replies of either kind are handled under what 200, so the branch tests the class
				// of msg.obj before casting.
				case 200:
					Object result1 = msg.obj;
					if (result1 instanceof VipUserIsBindMobileBean) {
						VipUserIsBindMobileBean bean = (VipUserIsBindMobileBean) result1;
						Log.i("info2", bean.toString());
						// Code 1 carries the mobile in msg; it is copied into the user and only
						// the mobile column is written back to the database.
						if (bean.getCode() == 1) {
							user.setMobile(bean.getMsg());
							try {
								AppGlobals.dbUtils.update(user, "mobile");
							} catch (DbException e) {
								e.printStackTrace();
							}
						}else if(bean.getCode() == 0){
							// On code 0 the reminder flag is cleared, so neither the handler nor
							// onMessage starts the check again until logout sets it back, then the
							// binding dialog is added.
							LinkApplication.tagBindMobile = false;
							getFragmentManager().beginTransaction().add(new BindMobileDialog(), "").commit();
						}
						// Returning keeps the same message from also being tested as a
						// login-status reply.
						return;
					}
					Object result = msg.obj;
					if(result instanceof VipUserCheckLoginStatusBean){
						VipUserCheckLoginStatusBean bean = (VipUserCheckLoginStatusBean) result;
						Log.i("info2","123:"+bean.toString());
						// Code 0 posts LOGOUT_REQUESTED, which this fragment's own subscriber
						// handles by calling logout, then opens the login screen.
						if(bean.getCode() == 0){
							EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.LOGOUT_REQUESTED));
							showToast("当前账号在其他设备上登录,请重新登录");
							startActivity(new Intent(getContext(), NewLoginActivity.class));
						}else {
							// Otherwise the session is kept, and while the reminder flag is set
							// and no mobile is stored, the binding check is started with this
							// handler.
							if (LinkApplication.tagBindMobile) {
								if (user != null && TextUtils.isEmpty(user.getMobile())) {
									VipApi.isMobileBound(user.getUserid(), handler);
								}
							}
						}
					}
					break;
			}
		}
	};

	/**
	 * 判断用户是否有登录，没登录则启动登录界面
	 *
	 * @return 已登录返回 true
	 */
	private boolean ensureLoggedIn(String from) {
		// The from code rides to the login screen; onMessage maps the name of a later
		// USER_LOGGED_IN event back to the entry with the same code, e.g. "1006" to
		// onAddressClick.
		if (user == null) {
			startActivity(new Intent(getContext(), NewLoginActivity.class)
					.putExtra("from", from));
			return false;
		} else {
			return true;
		}
	}

	/***
	 * 清除所有通知
	 */
	private void cancelNotifications() {
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll(); // 删除你发的所有通知
	}

	/***
	 * 清除第三方登录信息
	 */
	private void clearShareAccounts() {
		// Clears the ShareSDK cache, makes authorization drop cookies, and removes the stored
		// account of each registered platform so the next third-party login starts fresh.
		ShareSDK.deleteCache();
		ShareSDK.removeCookieOnAuthorize(true);
		Platform[] pfs = ShareSDK.getPlatformList();
		for (Platform pf : pfs) {
			pf.getDb().removeAccount();
		}
	}

	private void logout() {
		try {
			if (!AppGlobals.isXiaomi() && !AppGlobals.isHuaweiOrHonor()) {
				if (user != null) {
					String userid = user.getUserid();
					userid = userid.replaceAll("@", "_").replaceAll("\\.", "_");
				}
			}
			// Deleting every User row is what makes refreshUserInfo find no user and show the
			// logged-out view; a DbException here skips all later steps and only shows the failure
			// toast.
			AppGlobals.dbUtils.deleteAll(User.class);
			AppGlobals.cartCount = 0;//购物车数清0
			AppGlobals.followCount = 0;
			// Counts are zeroed before posting, so subscribers, including this fragment's cart
			// badge branch, read the new values.
			EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CART_COUNT_CHANGED));//更新数字提示
			EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.FOLLOW_COUNT_CHANGED));//更新数字提示
			clearShareAccounts();//清除第三方登录信息
			cancelNotifications();//清除所有通知
			// Must run after deleteAll so user is reloaded as null.
			refreshUserInfo();//更新显示

			// Both global flags go back to true for the next session; tagBindMobile true lets the
			// binding check in the handler and onMessage run again.
			AppGlobals.pushEnabled = true;
			LinkApplication.tagBindMobile = true;//手机绑定提醒

			EventBus.getDefault().post(new MessagePushInit(""));

		} catch (DbException e) {
			showToast("退出失败");
		}
	}

	/**
	 * Reloads the first stored User and redraws the header; callers rely on it to set the shared
	 * user field. A read failure is only printed and leaves user at its previous value.
	 */
	private void refreshUserInfo() {
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (user != null) {

			String vipExpire = user.getVipTime();
			// An empty VIP expiry hides both the tag and the date.
			if (!TextUtils.isEmpty(vipExpire)) {
				vipTag.setVisibility(View.VISIBLE);
				vipTime.setVisibility(View.VISIBLE);
				vipTime.setText("会员到期:" + user.getVipTime());
			} else {
				vipTag.setVisibility(View.GONE);
				vipTime.setVisibility(View.GONE);
			}

			// Zero hides the badge; any other count, e.g. 3, is shown as the text "3".
			if (AppGlobals.cartCount == 0) {
				shoppingNum.setVisibility(View.GONE);
			} else {
				shoppingNum.setVisibility(View.VISIBLE);
				shoppingNum.setText(AppGlobals.cartCount + "");
			}


			// One placeholder is shown while loading, for an empty URL and on failure; images are
			// cached on disk only and decoded at 16 bits per pixel.
			ImageLoader instance = ImageLoader.getInstance();
			// 显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_80_60)
					.showImageForEmptyUri(R.drawable.default_80_60)
					.showImageOnFail(R.drawable.default_80_60).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
			instance.displayImage(user.getMyface(), userHead, options);
			userText.setText(user.getNetname());
			userLogo.setText(TextUtils.isEmpty(user.getSign()) ? "什么都没留下" : user.getSign());
            // Pending tags saved in preferences are sent once for the logged-in user and then put
            // back as null; the check also skips a stored text "null", so each saved set goes out
            // a single time.
            if(PrefUtils.get(getContext(),"tag1") != null && !PrefUtils.get(getContext(),"tag1").equals("null")){
				addUserTags(user.getUserid(),PrefUtils.get(getContext(),"tag1")
						,PrefUtils.get(getContext(),"tag2")
						,PrefUtils.get(getContext(),"tag3"));
				PrefUtils.put(getContext(), "tag1", null);
				PrefUtils.put(getContext(), "tag2", null);
				PrefUtils.put(getContext(), "tag3", null);
			}

		} else {
			userHead.setImageResource(R.drawable.head_gray_circle);
			userText.setText("点击登录账号");
			userLogo.setText("登录后享受更多");
			vipTag.setVisibility(View.GONE);
			vipTime.setVisibility(View.GONE);

		}
	}

	@OnClick(R.id.address_layout)
	public void onAddressClick(View view) {
		// Each guarded entry passes its own code to ensureLoggedIn; the code must match the one
		// onMessage checks for the entry to reopen after login.
		String eventId = "1006";
		if (ensureLoggedIn(eventId)) {
			//收货地址列表
			startActivity(new Intent(getContext(), MyAddressListActivity.class));
		}
	}

	//意见反馈
	@OnClick(R.id.feedback_layout)
	public void onFeedbackClick(View view) {
		// Opens without a login check, as do the Beldevo and app settings entries.
		startActivity(new Intent(getActivity(), FeedBackActivity.class));
	}

	//我的收藏
	@OnClick(R.id.favorite_entry_layout)
	public void onFavoriteClick(View view) {
		String eventId = "1003";
		if (ensureLoggedIn(eventId)) {
			startActivity(new Intent(getContext(), MyFavoriteListActivity.class));
		}
	}


	//我的特价
	@OnClick(R.id.force_entry_layout)
	public void onForceClick(View view) {
		String eventId = "1005";
		if (ensureLoggedIn(eventId)) {
			startActivity(new Intent(getContext(), MyForceListActivity.class));
		}
	}


	//个人设置，未登录时先登录
	@OnClick(R.id.settings_layout)
	public void onSettingsClick(View view) {
		// No from code is passed here, so no code in onMessage reopens settings after login.
		if (user == null) {
			startActivity(new Intent(getContext(), NewLoginActivity.class));
		} else {
			startActivity(new Intent(getContext(), PersonalSettingActivity.class));
		}
	}

	//历史记录
	@OnClick(R.id.history_layout)
	public void onHistoryClick(View view) {
		String eventId = "1004";
		if (ensureLoggedIn(eventId)) {
			Intent intent2 = new Intent(getContext(), MyHistoryListActivity.class);
			startActivity(intent2);
		}
	}

	//我的发票
	@OnClick(R.id.invoice_layout)
	public void onInvoiceClick(View view) {
		String eventId = "1007";
		if (ensureLoggedIn(eventId)) {
			startActivity(new Intent(getContext(), InvoiceManagerActivity.class));
		}
	}

	@OnClick(R.id.beldevo_layout)
	public void onBeldevoClick(View view) {
		startActivity(new Intent(getActivity(), BeldevoActivity.class));
	}

	//消息盒子
	@OnClick(R.id.message_entry_layout)
	public void onMessageClick(View view) {
		String eventId = "1001";
		if (ensureLoggedIn(eventId)) {
			Intent intent = new Intent(getContext(), MyMessageListActivity.class);
			startActivity(intent);
		}
	}

	//我的购物车
	@OnClick(R.id.shopping_layout)
	public void onCartClick(View view) {
		String eventId = "1002";
		if (ensureLoggedIn(eventId)) {
			startActivity(new Intent(getContext(), MyCartItemActivity.class));
		}
	}

	//我的订单
	@OnClick(R.id.order_entry_layout)
	public void onOrderClick(View view) {
		String eventId = "1008";
		if (ensureLoggedIn(eventId)) {
			startActivity(new Intent(getContext(), OrderManagerActivity.class));
		}
	}

	//应用设置
	@OnClick(R.id.app_settings_layout)
	public void onAppSettingClick(View view) {
		startActivity(new Intent(getActivity(), AppSettingActivity.class));
	}


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views are injected before refreshUserInfo touches them, and the bus is registered after
		// the first draw; onDestroyView unregisters to match.
		View view = inflater.inflate(R.layout.mine_layout, null);
		ViewUtils.inject(this,view);
		refreshUserInfo();
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The isRegistered check avoids unregistering a subscriber that is not registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("info2", "onHiddenChanged--" + hidden);
		// Each time the fragment is shown again, a login-status check is posted 300 ms later
		// through the main handler, only for a logged-in user whose utype is 10; the handler is
		// passed to receive the reply.
		if (!hidden) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (user != null && user.getUtype() == 10) {
						VipApi.checkLoginStatus(PrefUtils.get(getContext(), "uuid")
								, user.getUserid(), handler);
					}
				}
			}, 300);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(IdNamePair idNamePair) {
		// A login event redraws first so user is set before the replayed click checks it; the
		// event name selects which entry to reopen.
		if (idNamePair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
			refreshUserInfo();
			if ("1001".equals(idNamePair.getName())) {
				onMessageClick(null);//消息中心
			} else if ("1002".equals(idNamePair.getName())) {
				onCartClick(null);//购物车
			} else if ("1003".equals(idNamePair.getName())) {
				onFavoriteClick(null);//我的收藏
			} else if ("1004".equals(idNamePair.getName())) {
				onHistoryClick(null);//历史
			} else if ("1005".equals(idNamePair.getName())) {
				onForceClick(null);//我的特价
			} else if ("1006".equals(idNamePair.getName())) {
				onAddressClick(null);//收货地址
			} else if ("1007".equals(idNamePair.getName())) {
				onInvoiceClick(null);//发票管理
			} else if ("1008".equals(idNamePair.getName())) {
				onOrderClick(null);//我的订单
			}else if (isVisible() && LinkApplication.tagBindMobile) {
				if (user != null && TextUtils.isEmpty(user.getMobile())) {
					VipApi.isMobileBound(user.getUserid(), handler);
				}
			}
		} else if (idNamePair.getId() == AppGlobals.EventIds.LOGOUT_REQUESTED) {
			// Also reached through the handler when the login-status reply has code 0.
			logout();
		} else if (idNamePair.getId() == AppGlobals.EventIds.USER_INFO_CHANGED) {
			refreshUserInfo();
		} else if (idNamePair.getId() == AppGlobals.EventIds.CART_COUNT_CHANGED) {
			// Repeats the badge logic of refreshUserInfo so the count updates without reloading
			// the user.
			if (AppGlobals.cartCount == 0) {
				shoppingNum.setVisibility(View.GONE);
			} else {
				shoppingNum.setVisibility(View.VISIBLE);
				shoppingNum.setText(AppGlobals.cartCount + "");
			}
		}else {
			idNamePair.getId();
		}
	}


}

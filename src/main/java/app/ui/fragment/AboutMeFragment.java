/*
 * Drives the profile tab of the main screen: it shows either the logged-in or logged-out layout,
 * the unread-message badge, cache clearing, and login through QQ zone, Sina Weibo or WeChat. The
 * first User row in the local database stands for the current user, and every screen decision
 * reads it again. Network replies are parsed in runInBackground runnables and reach the views only
 * through the handler's numbered messages. A third-party login runs click, then platform
 * authorization, then uploadSnsLogin, then SnsLoginCallback, which saves the user, applies channel
 * settings and fetches notice counts. AppGlobals holds the database, counters and flags shared
 * with other screens.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.util.FileUtils;
import app.util.IpUtils;
import app.util.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.siyamed.shapeimageview.CircularImageView;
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
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.AppSettingActivity;
import com.beldevo.client.activity.FansAndFollowActivity;
import com.beldevo.client.activity.FeedBackActivity;
import com.beldevo.client.activity.HouseActivity;
import com.beldevo.client.activity.LoginAndRegisterActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.MyMessageActivity;
import com.beldevo.client.activity.PersonalSettingActivity;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMeFragment extends BaseFragment {

	private static final String      API_FRIENDS_INFO = "https://newapi.retailapp.example/api/retailapp/friendsinfo";

	private static final String      API_NOTICE_COUNT = "https://newapi.retailapp.example/api/RetailApp/NoticeCount";

	private static final String      API_SNS_LOGIN    = "https://newapi.retailapp.example/api/retailapp/snslogin";

	/**
	 * Stays true until the fragment is first shown, so that first show also refreshes the message
	 * badge.
	 */
	private boolean                  firstShow      = true;

	/**
	 * Written on a background thread in calculateCacheSize and read only inside the UI runnable it
	 * posts afterwards.
	 */
	private String                   cacheSizeLabel = null;

	@ViewInject(R.id.logined)
	private View                     loggedInLayout;

	@ViewInject(R.id.unlogin)
	private View                     loggedOutLayout;

	@ViewInject(R.id.user_name)
	private TextView                 userName;

	@ViewInject(R.id.user_motto)
	private TextView                 userMotto;

	@ViewInject(R.id.user_head)
	private CircularImageView        userHead;

	@ViewInject(R.id.cache_size)
	private TextView                 cacheSizeView;

	@ViewInject(R.id.tv_new_msg)
	private TextView                 newMsgView;

	/**
	 * Created on each platform-login click, then cancelled by uploadSnsLogin or by handler
	 * messages 5 and 6.
	 */
	public ProgressDialog            progressDialog;

	/**
	 * Background runnables send their results here so that view updates run on this Handler's
	 * looper. Messages 1 and 4 are accepted and ignored. Message 3 only shows its text, while
	 * message 2 also redraws the profile.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 : {
					// Case 0 carries a profile parsed by FriendsInfoCallback. Only its sign,
					// fansCount and followCount columns are written back.
					User profile = (User) msg.obj;
					userMotto.setText(profile.getSign());
					try {
						User stored = AppGlobals.dbUtils.findFirst(User.class);
						if (stored != null) {
							// Copying the stored row's _id makes update target the existing row.
							// Without it, the update would not match the saved user.
							profile.set_id(stored.get_id());
							AppGlobals.dbUtils.update(profile, "sign", "fansCount", "followCount");
						}
					} catch (DbException e) {
						Log.i("info", e.toString());
					}
					break;
				}

				case 1 :
					break;

				case 2 : {
					showToast(msg.obj.toString());
					refreshUserInfo();
					break;
				}

				case 3 : {
					showToast(msg.obj.toString());
					break;
				}

				case 4 :
					break;

				case 5 : {
					// Cases 5 and 6 both close the login dialog and differ only in the toast text.
					if (progressDialog != null) progressDialog.cancel();
					showToast("取消授权");
					break;
				}

				case 6 : {
					if (progressDialog != null) progressDialog.cancel();
					showToast("授权失败");
					break;
				}
			}
		}
	};

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it lives exactly as long as
	 * the fragment's view.
	 */
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppGlobals.NEW_MSG_ACTION)) {
				updateNewMsgBadge();
			}
		}
	};

	@OnClick(R.id.clear_cache_setting)
	public void onClearCacheClick(View view) {
		// The second listener is the cancel action and deliberately does nothing.
		showConfirmDialog("确定要清空缓存吗?", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearCache();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	@OnClick(R.id.feedback_setting)
	public void onFeedbackClick(View view) {
		startActivity(new Intent(getActivity(), FeedBackActivity.class));
	}

	@OnClick(R.id.settings)
	public void onSettingsClick(View view) {
		startActivity(new Intent(getActivity(), AppSettingActivity.class));
	}

	@OnClick({ R.id.fans_num, R.id.goto_myfriend, R.id.force_num, R.id.force_num })
	public void onFansFollowClick(View view) {
		// Every click below needs a stored user. Without one, only the log-in toast appears.
		User user = null;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user != null) {
			switch (view.getId()) {
				// goto_myfriend and force_num open the list with tag 1, while fans_num uses tag 0.
				// Both pass the stored user's id.
				case R.id.goto_myfriend :
				case R.id.force_num : {
					startActivity(new Intent(getActivity(), FansAndFollowActivity.class).putExtra("tag", 1).putExtra("userid", user.getUserid()));
					break;
				}
				case R.id.fans_num : {
					startActivity(new Intent(getActivity(), FansAndFollowActivity.class).putExtra("tag", 0).putExtra("userid", user.getUserid()));
					break;
				}
			}
		} else {
			showToast("请先登陆");
		}
	}

	@OnClick(R.id.house_local)
	public void onHouseClick(View view) {
		User user = null;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user != null) {
			Intent intent = new Intent(getActivity(), HouseActivity.class);
			intent.putExtra("userid", user.getUserid());
			startActivity(intent);
		} else {
			showToast("请先登陆");
		}
	}

	@OnClick(R.id.goto_mymessage)
	public void onMessageClick(View view) {
		User user = null;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user != null) {
			Intent intent = new Intent(getActivity(), MyMessageActivity.class);
			intent.putExtra("userid", user.getUserid());
			startActivity(intent);
		} else {
			showToast("请先登陆");
		}
	}

	@OnClick(R.id.logined)
	public void onPersonalSettingClick(View view) {
		// Request code 999 comes back to onActivityResult, where result 10 logs out and result 20
		// redraws the profile.
		startActivityForResult(new Intent(getActivity(), PersonalSettingActivity.class), 999);
	}

	@OnClick({ R.id.login, R.id.register })
	public void onLoginRegisterClick(View view) {
		switch (view.getId()) {
			case R.id.login : {
				// Both buttons open the same activity and differ only in tag, 0 or 1. Request code
				// 136 with RESULT_OK triggers a profile refresh.
				startActivityForResult(new Intent(getActivity(), LoginAndRegisterActivity.class).putExtra("tag", 0), 136);
				break;
			}

			case R.id.register : {
				startActivityForResult(new Intent(getActivity(), LoginAndRegisterActivity.class).putExtra("tag", 1), 136);
				break;
			}

			default :
				break;
		}
	}

	@OnClick({ R.id.qq, R.id.sina, R.id.wechat })
	public void onLoginPlatformClick(View view) {
		// The dialog cannot be dismissed by touching outside it, so it stays until the login path
		// closes it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("授权登录中...");
		progressDialog.show();
		switch (view.getId()) {
			case R.id.qq : {
				final Platform plat = ShareSDK.getPlatform(QZone.NAME);
				// When a token is already stored, the upload starts at once with the saved
				// PlatformDb. The first argument to uploadSnsLogin is the snsType sent to the
				// server: 0 here, 1 for Sina Weibo and 2 for WeChat.
				if (plat.isAuthValid()) {
					Log.i("info", "已经授权");
					uploadSnsLogin(0, plat.getDb());
				} else {
					Log.i("info", "未授权");
					plat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
							final PlatformDb fPlatformDb = arg0.getDb();
							runOnUi(new Runnable() {
								@Override
								public void run() {
									uploadSnsLogin(0, fPlatformDb);
								}
							});
						}

						@Override
						public void onError(Platform arg0, int arg1, Throwable arg2) {
							handler.sendEmptyMessage(5);
						}

						@Override
						public void onCancel(Platform arg0, int arg1) {
							handler.sendEmptyMessage(6);
						}
					});
					plat.SSOSetting(false);
					// showUser(null) starts authorization, and the result arrives in the listener
					// set just above.
					plat.showUser(null);
				}
				break;
			}
			case R.id.sina : {
				final Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
				if (plat.isAuthValid()) {
					Log.i("info", "已经授权");
					uploadSnsLogin(1, plat.getDb());
				} else {
					Log.i("info", "未授权");
					plat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
							final PlatformDb fPlatformDb = arg0.getDb();
							runOnUi(new Runnable() {
								@Override
								public void run() {
									uploadSnsLogin(1, fPlatformDb);
								}
							});
						}

						@Override
						public void onError(Platform arg0, int arg1, Throwable arg2) {
							handler.sendEmptyMessage(6);
						}

						@Override
						public void onCancel(Platform arg0, int arg1) {
							handler.sendEmptyMessage(5);
						}
					});
					plat.SSOSetting(false);
					plat.showUser(null);
				}
				break;
			}
			case R.id.wechat : {
				final Platform plat = ShareSDK.getPlatform(Wechat.NAME);

				if (plat.isAuthValid()) {
					Log.i("info", "已经授权");
					uploadSnsLogin(2, plat.getDb());
				} else {
					Log.i("info", "未授权");
					plat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
							final PlatformDb fPlatformDb = arg0.getDb();
							runOnUi(new Runnable() {
								@Override
								public void run() {
									uploadSnsLogin(2, fPlatformDb);
								}
							});
						}

						@Override
						public void onError(Platform arg0, int arg1, Throwable arg2) {
							handler.sendEmptyMessage(6);
						}

						@Override
						public void onCancel(Platform arg0, int arg1) {
							handler.sendEmptyMessage(5);
						}
					});
					plat.SSOSetting(false);
					plat.showUser(null);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login or registration redraws the profile. Other result codes for 136
		// are ignored.
		if (requestCode == 136 && resultCode == Activity.RESULT_OK) {
			refreshUserInfo();
		} else if (requestCode == 999) {
			if (resultCode == 10) {
				logout();
			} else if (resultCode == 20) {
				refreshUserInfo();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root view keeps its own layout parameters.
		// ViewUtils.inject then binds the @ViewInject fields and @OnClick methods to this view
		// tree.
		View rootView = inflater.inflate(R.layout.link_aboutme_index, null);
		ViewUtils.inject(this, rootView);
		registerBadgeReceiver();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Drops pending handler messages so that late network results cannot touch views of a
		// destroyed fragment.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(badgeReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (firstShow) {
				Log.i("info", "AboutMeFragment request");
				firstShow = false;
				refreshUserInfo();
				updateNewMsgBadge();
			} else {
				refreshUserInfo();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void resetState() {
	}

	/**
	 * Deletes the image loader's disk cache and three folders under the external storage root on a
	 * worker thread. Afterwards it sets the label straight to zero instead of measuring again.
	 */
	private void clearCache() {
		showToast("进入后台删除");
		runInBackground(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiscCache();
				FileUtils.deleteFiles(new File(Environment.getExternalStorageDirectory() + File.separator + "androidretailapp" + File.separator + "DCIM"));
				FileUtils.deleteFiles(new File(Environment.getExternalStorageDirectory() + File.separator + "androidretailapp" + File.separator + "download"));
				FileUtils.deleteFiles(new File(Environment.getExternalStorageDirectory() + File.separator + "androidretailapp" + File.separator + "data"));
				runOnUi(new Runnable() {
					@Override
					public void run() {
						cacheSizeView.setText("当前缓存0M");
					}
				});
			}
		});
	}

	private void cancelNotifications() {
		// Cancels every notification this app has posted.
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Clears ShareSDK's cache and removes the stored account of each registered platform.
	 */
	private void clearShareSdkAccounts() {
		ShareSDK.deleteCache();
		ShareSDK.removeCookieOnAuthorize(true);
		Platform[] platforms = ShareSDK.getPlatformList();
		for (Platform pl : platforms) {
			PlatformDb db = pl.getDb();
			db.removeAccount();
		}
	}

	/**
	 * Measures one folder under the app's external Downloads files directory in the background,
	 * then shows the formatted size on the UI thread.
	 */
	private void calculateCacheSize() {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				long fileSize;
				File cacheDir;
				cacheDir = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidretailapp");
				fileSize = FileUtils.getFolderSize(cacheDir);
				cacheSizeLabel = FileUtils.formatFileSize(fileSize);
				runOnUi(new Runnable() {
					@Override
					public void run() {
						cacheSizeView.setText("当前缓存" + cacheSizeLabel);
					}
				});
			}
		});
	}

	/**
	 * The view is chosen by whether a User row exists. With a user, it also starts a friends-info
	 * request whose reply reaches handler case 0.
	 */
	private void refreshUserInfo() {
		User user = null;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user == null) {
			loggedOutLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
		} else {
			loggedInLayout.setVisibility(View.VISIBLE);
			loggedOutLayout.setVisibility(View.GONE);
			userName.setText(user.getNetname());
			userMotto.setText(user.getSign());
			// The avatar loads only when the face URL is not the empty string. Otherwise the image
			// view keeps whatever it showed before.
			if (!"".equals(user.getMyface())) {
				ImageLoader Loader;
				DisplayImageOptions options;
				Loader = ImageLoader.getInstance();
				// The default avatar covers loading, empty-URI and failure. Images are cached on
				// disk but not in memory, and ARGB_4444 uses 2 bytes per pixel instead of 4.
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
						.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
				Loader.displayImage(user.getMyface(), userHead, options);
			}
			HttpUtils http = new HttpUtils();
			// A cache expiry of 0 keeps xUtils from answering this GET from its HTTP cache, so the
			// counts are fresh.
			http.configCurrentHttpCacheExpiry(0);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userid", user.getUserid());
			http.send(HttpRequest.HttpMethod.GET, API_FRIENDS_INFO, params, new FriendsInfoCallback());
		}
	}

	/**
	 * Fetches unread and new-message counts for the given user. NoticeCountCallback stores them in
	 * AppGlobals.
	 */
	private void requestNoticeCount(String userid) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.configCookieStore(null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		http.send(HttpRequest.HttpMethod.GET, API_NOTICE_COUNT, params, new NoticeCountCallback());
	}

	private void registerBadgeReceiver() {
		IntentFilter msgFilter = new IntentFilter();
		// Priority 101 places this receiver ahead of lower-priority receivers when the action is
		// sent as an ordered broadcast.
		msgFilter.setPriority(101);
		msgFilter.addAction(AppGlobals.NEW_MSG_ACTION);
		getActivity().registerReceiver(badgeReceiver, msgFilter);
	}

	/**
	 * appSettings lists selected channel ids separated by "|". The same list with commas is kept
	 * in AppGlobals.pendingPushData, so "3|7" becomes "3,7".
	 */
	private void applyChannelSettings(String appSettings) {
		AppGlobals.pendingPushData = appSettings.replaceAll("\\|", ",");
		// An empty setting resets the stored channels to the three default lists.
		if (StringUtils.isEmpty(appSettings)) {
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(ChannelManage.defaultUserChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.defaultOtherChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.defaultOtherChannels2);
		} else {
			// Each piece must parse as an int. Otherwise Integer.parseInt throws
			// NumberFormatException out of this method.
			String[] channelIds = appSettings.split("\\|");

			int userOrder = 1;
			int order1 = 1, order2 = 1;
			ChannelManage.userChannels.clear();
			ChannelManage.otherChannels.clear();
			ChannelManage.otherChannels2.clear();
			// Walks allChannels in its own order, not the order of appSettings. For allChannels
			// ids 7, 3, 5 with appSettings "3|7", channel 7 gets user order 1 and channel 3 gets
			// order 2. Channel 5 is unselected: it gets order 1 in otherChannels if its type is 1,
			// otherwise in otherChannels2.
			for (int i = 0; i < ChannelManage.allChannels.size(); i++) {
				ChannelItem chan = ChannelManage.allChannels.get(i);
				boolean found = false;
				for (String channelId : channelIds) {
					if (Integer.parseInt(channelId) == chan.getId()) {
						chan.setOrderId(userOrder);
						chan.setSelected(1);
						ChannelManage.userChannels.add(chan);
						++userOrder;
						found = true;
						break;
					}
				}
				if (!found) {
					chan.setSelected(0);
					if (chan.getType() == 1) {
						chan.setOrderId(order1);
						ChannelManage.otherChannels.add(chan);
						++order1;
					} else {
						chan.setOrderId(order2);
						ChannelManage.otherChannels2.add(chan);
						++order2;
					}
				}
			}
			// The stored channels are deleted first, so the three rebuilt lists fully replace
			// them.
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(ChannelManage.userChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.otherChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.otherChannels2);
		}
		// Set on both the default and the custom path.
		AppGlobals.initialized = true;
	}

	/**
	 * Removes the stored user, platform accounts and notifications. refreshUserInfo then switches
	 * to the logged-out layout because no User row remains.
	 */
	private void logout() {
		User user = null;
		try {
			user = AppGlobals.dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			if (!AppGlobals.isVendorPushDevice() && !AppGlobals.isSystemPushDevice() && user != null) {
				// the push alias is still built here, but its result is not used
				user.getUserid().replaceAll("@", "_").replaceAll("\\.", "_");
			}
			// If deleteAll throws, the steps after it are skipped and only a failure toast is
			// shown.
			AppGlobals.dbUtils.deleteAll(User.class);
			clearShareSdkAccounts();
			cancelNotifications();
			refreshUserInfo();
			AppGlobals.pushEnabled = true;
			EventBus.getDefault().post(new MessagePushInit(""));
		} catch (DbException e) {
			showToast("退出失败");
		}
	}

	private void updateNewMsgBadge() {
		// The badge shows the sum of both counters, so 2 unread and 3 new shows "5". A sum of zero
		// or less hides it.
		if (AppGlobals.unreadCount + AppGlobals.newMessageCount > 0) {
			newMsgView.setVisibility(View.VISIBLE);
			newMsgView.setText((AppGlobals.unreadCount + AppGlobals.newMessageCount) + "");
		} else {
			newMsgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the login dialog first, then posts the platform's id, name, icon URL and token. Only
	 * snsType 0, 1 or 2 with a non-null PlatformDb sends anything.
	 */
	private void uploadSnsLogin(int snsType, PlatformDb platformDb) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (platformDb != null && (snsType == 0 || snsType == 1 || snsType == 2)) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("snstype", snsType + "");
			params.addBodyParameter("snsid", platformDb.getUserId());
			params.addBodyParameter("nickname", platformDb.getUserName());
			params.addBodyParameter("face", platformDb.getUserIcon());
			params.addBodyParameter("token", platformDb.getToken());
			params.addBodyParameter("device", "Android");
			// The host activity must be a MainActivity. A netState of 0 sends the Wi-Fi address
			// and 1 sends the local address, with "" when either lookup returns null. Any other
			// state sends no ip field.
			if (((MainActivity) AboutMeFragment.this.getActivity()).application.netState == 0) {
				params.addBodyParameter("ip", IpUtils.getWifiIpAddress(AboutMeFragment.this.getActivity()) != null ? IpUtils.getWifiIpAddress(AboutMeFragment.this.getActivity()) : "");
			} else if (((MainActivity) AboutMeFragment.this.getActivity()).application.netState == 1) {
				params.addBodyParameter("ip", IpUtils.getLocalIpAddress() != null ? IpUtils.getLocalIpAddress() : "");
			}
			http.send(HttpRequest.HttpMethod.POST, API_SNS_LOGIN, params, new SnsLoginCallback());
		}
	}

	/**
	 * A failed request is ignored. A success is parsed off the UI thread and only delivered when
	 * the error message is empty.
	 */
	public class FriendsInfoCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			final ResponseInfo<String> response = arg0;
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonRootObject = new JSONObject(response.result);
						String errMsg = EntityJsonParser.getErrorMessage(jsonRootObject);
						if ("".equals(errMsg)) {
							User profile = EntityJsonParser.parseUserProfile(jsonRootObject);
							handler.obtainMessage(0, profile).sendToTarget();
						}
					} catch (JSONException e) {
					}
				}
			});
		}
	}

	/**
	 * Counts are stored in AppGlobals only. The badge shows them the next time updateNewMsgBadge
	 * runs, and errors go to message 1, which the handler ignores.
	 */
	public class NoticeCountCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			handler.obtainMessage(1, arg1).sendToTarget();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			final ResponseInfo<String> response = arg0;
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonRootObject = new JSONObject(response.result);
						String errMsg = EntityJsonParser.getErrorMessage(jsonRootObject);
						if ("".equals(errMsg)) {
							JSONObject jsonObject = jsonRootObject.getJSONObject("EntityObject");
							AppGlobals.unreadCount = jsonObject.getInt("count1");
							AppGlobals.newMessageCount = jsonObject.getInt("count2");
						} else {
							handler.obtainMessage(1, errMsg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Both transport failures and server errors end as message 3, which only shows a toast.
	 */
	public class SnsLoginCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Log.i("info", arg0.getExceptionCode() + "");
			handler.obtainMessage(3, arg1).sendToTarget();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			final ResponseInfo<String> response = arg0;
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonRootObject = new JSONObject(response.result);
						String errMsg = EntityJsonParser.getErrorMessage(jsonRootObject);
						// The success message goes out after the user is saved. Message 2 calls
						// refreshUserInfo on the UI thread, which then finds the saved user.
						if ("".equals(errMsg)) {
							User user = EntityJsonParser.parseUser(jsonRootObject);
							AppGlobals.dbUtils.save(user);
							handler.obtainMessage(2, "登陆成功").sendToTarget();
							// Push is re-enabled before the channels are rebuilt and the notice
							// counts are requested with the new user's id.
							AppGlobals.pushEnabled = true;
							EventBus.getDefault().post(new MessagePushInit(""));
							applyChannelSettings(user.getAppset());
							requestNoticeCount(user.getUserid());
						} else {
							handler.obtainMessage(3, errMsg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
					} catch (DbException e) {
					}
				}
			});
		}
	}

}

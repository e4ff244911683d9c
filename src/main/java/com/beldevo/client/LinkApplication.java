/*
 * Sets up process-wide services when the app starts, then holds state that screens reach through
 * the static getApp(). onCreate runs its steps in order: platform and loader setup, the image
 * loader, globals and their database, a persistent device id, preferences, and the statistics
 * service. Screens register in a synchronized list so finishAllActivities can close them together,
 * and the MainActivity among them is kept aside for direct lookup. It also runs a 60-second
 * countdown whose remaining seconds other code can read, and moves the cache directory to external
 * storage when that is mounted.
 */
package com.beldevo.client;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import app.base.AppGlobals;
import app.channel.db.ChannelDbHelper;
import app.util.PrefUtils;
import app.platform.host.PlatformHost;
import app.media.loader.setup.LoaderSetup;

import com.baidu.mobstat.StatService;
import com.beldevo.client.activity.MainActivity;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class LinkApplication extends MultiDexApplication {

	/**
	 * Set at the start of onCreate; getApp() returns it.
	 */
	private static LinkApplication mAppApplication;
	private ChannelDbHelper sqlHelper;
	private List<Activity> activities = new ArrayList<Activity>();
	private MainActivity main;
	/**
	 * Returned by getInstance(); within this class only initHuanxin assigns it.
	 */
	private static LinkApplication instance;// 单例

	public static Context applicationContext;
	public static String currentUserNick = "";

	public static String TAG = "LinkApplication";
	public final String PREF_USERNAME = "username";

	public int netState = -2;
	public int imageLoadMode = 0;
	public static boolean tagBindMobile = true;

	public int timeCountDown = 0;
	/**
	 * Static, so a new timeCountDown() call can cancel the timer left running by an earlier one.
	 */
	public static CountDownTimer t;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate() begin");
		mAppApplication = this;

		PlatformHost.getInstance().init(this);


		LoaderSetup.init(this);
		initImageloader();

		// 初始化其他参数
		AppGlobals.init(this);
		AppGlobals.initDb(this);
		createUUID();

		initOther();

		String appkey = "YOUR_BAIDU_STAT_APP_KEY";
		String channelId = "android_sampleapp";
		StatService.init(this, appkey, channelId);
		StatService.setAuthorizedState(this, false);// 关闭用户行为统计

		Log.e(TAG, "onCreate() end");

		// On API 24 and above, an empty builder installs a VM policy with no checks and no
		// penalties, replacing any policy set before.
		if (Build.VERSION.SDK_INT >= 24) {
			final StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
			StrictMode.setVmPolicy(vmPolicy);
		}
	}

	private void createUUID() {
		// The default is an empty string, so both a missing key and an empty stored value lead to
		// a new random id; once it is stored, later launches reuse it.
		String uuid = PrefUtils.getString(this, "uuid", "");
		if (uuid.equals("")) {
			UUID uid = UUID.randomUUID();
			uuid = uid.toString();
			Log.i("info2", "----->UUID" + uid);
			PrefUtils.putString(this, "uuid", uuid);
		}
	}

	public static LinkApplication getApp() {
		return mAppApplication;
	}

	public static LinkApplication getInstance() {
		return instance;
	}

	private void initHuanxin() {
		applicationContext = this;
		instance = this;
	}

	@Override
	public void onTerminate() {
		if (sqlHelper != null)
			sqlHelper.close();
		super.onTerminate();
	}

	public ChannelDbHelper getSQLHelper() {
		// Created on the first call, with the application as its context; onTerminate closes it
		// only if it was created.
		if (sqlHelper == null)
			sqlHelper = new ChannelDbHelper(mAppApplication);
		return sqlHelper;
	}

	private void initImageloader() {
		// Three loader threads run at priority NORM_PRIORITY - 2 (5 - 2 = 3), and LIFO ordering
		// loads the most recently requested image first; the disc cache keeps at most 600 files,
		// and memory holds one decoded size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new MyFileNameGenerator()).discCacheFileCount(600)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void initOther() {
		IntentFilter myNetFilter = new IntentFilter();
		// 网络状态改变时发出广播
		myNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myNetFilter.setPriority(1000);

		this.imageLoadMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("image_load_mode", 0);
	}

	public void timeCountDown() {
		if (t != null)
			t.cancel();
		// Cancelling first stops an earlier timer from writing timeCountDown. The timer ticks
		// every second for 60 seconds: with 45,300 ms left, onTick stores 45, and onFinish stores
		// 0.
		this.timeCountDown = 60;
		t = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				timeCountDown = (int) (millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				timeCountDown = 0;
			}

		}.start();
	}

	/** 将活动activity加入到集合 */
	public void addActivity(Activity activity) {
		if (activity == null)
			return;
		// Only the latest MainActivity added is kept; removeActivity leaves this reference in
		// place.
		if (activity instanceof MainActivity)
			this.main = (MainActivity) activity;

		synchronized (this.activities) {
			this.activities.add(activity);
		}
	}

	/** Takes a destroyed activity out of the list, so the application keeps no finished screen. */
	public void removeActivity(Activity activity) {
		synchronized (this.activities) {
			this.activities.remove(activity);
		}
	}

	/** 结束所有活动 */
	public void finishAllActivities() {
		// finish() only asks for the destroy, so removeActivity never changes the list during the
		// loop; clear() then drops every entry at once.
		synchronized (this.activities) {
			for (Iterator<Activity> iter = this.activities.iterator(); iter.hasNext();) {
				iter.next().finish();
			}

			this.activities.clear();
		}
	}

	public MainActivity getMainActivity() {
		return main;
	}

	@Override
	public File getCacheDir() {
		// Every getCacheDir call on the application gets the folder androidsampleapp/data under
		// the external Downloads files directory, created if it does not exist; when external
		// storage is not mounted, the internal cache is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String ext_path = String.valueOf(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
					+ File.separator + "androidsampleapp" + File.separator + "data";
			File file = new File(ext_path);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		} else {
			return super.getCacheDir();
		}
	}
}

/*
 * Shows a full-screen advertisement image and moves on after three seconds, a tap on Skip, or a
 * tap on the image. The target URL, the image URL and the advertiser name come from the intent
 * extras url, imgurl and adcustomer. Every route ends in navigateNext, whose finished flag lets
 * only the first trigger open the next screen.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.executor.ExecutorHelper;
import app.util.PrefUtils;

import com.lidroid.xutils.DbUtils;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.GuideSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdvertisementActivity extends BaseActivity {
	
	public String url;
	public String imageUrl;
	public String adCustomer;
	private final int[] splashImageIds = new int[] {
			R.drawable.w480_800,
			R.drawable.w540_960,
			R.drawable.w640_960
	};
	
	private final double[] splashImageRatios = new double[] {
			0.6, 0.5525, 0.6667
	};
	
	private ImageView imageContainer;
	private DisplayMetrics displayMetrics;
	private TextView tipView;
	private DbUtils dbUtils;
	
	private Handler handler = new Handler() {
	
		public void handleMessage(Message message) {
			// A screen already left (back pressed) takes no jump when the timer ends.
			if(message.what == 0 && !isFinishing()) {
				navigateNext("");
			}
		}
	};
	
	/**
	 * Set by the first navigateNext call; later calls from the timer or from taps then do nothing.
	 */
	public boolean finished = false;
	
	private void scheduleJump() {
		// Sleeps 3000 ms on an executor thread, then posts message 0 so that the jump runs on the
		// handler's thread; if the sleep is interrupted, the message is posted at once.
		ExecutorHelper.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);//三秒后跳转
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				AdvertisementActivity.this.handler.sendEmptyMessage(0);
			}
		});
	}


	/** 设置控件 */
	private void setupViews(){
		
		TextView skipText=(TextView) findViewById(R.id.tv_skip);
		skipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateNext("");
			}
		});
		
		this.imageContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a tap on the image carries the ad URL on to MainActivity; the timer and
				// Skip pass an empty string.
				navigateNext(url);
			}
		});
		
		ImageLoader.getInstance().displayImage(this.imageUrl, this.imageContainer);
		
		this.scheduleJump();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.link_advertise);
		
		this.url = getIntent().getStringExtra("url");
		this.imageUrl = getIntent().getStringExtra("imgurl");
		this.adCustomer = getIntent().getStringExtra("adcustomer");
		
		this.displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
		
		this.imageContainer = (ImageView) findViewById(R.id.img_container);
		this.tipView = (TextView) findViewById(R.id.tv_tip);
		// The tip is hidden for this one advertiser name.
		if("示例网".equals(adCustomer)) this.tipView.setVisibility(View.GONE);
		this.setupViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void navigateNext(String url) {
		if(!this.finished) {
			this.finished = true;
			// A true is2020 flag is cleared before GuideSettingActivity opens, so the guide opens
			// only once for each time the flag is set. Otherwise MainActivity opens with the
			// advurl extra.
			if(PrefUtils.getBoolean(getBaseContext(), "is2020", false)) {
				PrefUtils.putBoolean(getBaseContext(), "is2020", false);
				startActivity(new Intent(this, GuideSettingActivity.class));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("advurl", url));
			}
			finish();
		}
	}
}

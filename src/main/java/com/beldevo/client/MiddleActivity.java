/*
 * Opens one detail screen chosen by a numeric content-type code and passes it the item id. The
 * routing happens in a handler bound to the looper of the thread that builds the activity. That
 * handler acts on message 0 and reads the public contentType and detailId fields. onCreate only
 * calls the superclass.
 */
package com.beldevo.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtils;

import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.CompanyDetailActivity;
import com.beldevo.client.revision2020.activity.GoodsDetailActivity;
import com.beldevo.client.revision2020.activity.MomentDetailActivity;
import com.beldevo.client.revision2020.activity.PresentationDetailActivity;
import com.beldevo.client.revision2020.activity.ServiceDetailActivity;
import com.beldevo.client.revision2020.activity.VideoDetailActivity;

public class MiddleActivity extends AppCompatActivity {
	/**
	 * Compared as an exact string against the codes below, such as "23" or "931".
	 */
	public String contentType;
	/**
	 * Must hold a decimal integer, because every branch passes it to Integer.parseInt, which
	 * throws NumberFormatException for text such as "abc".
	 */
	public String detailId;
	
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 0) {
				// Both fields must be non-empty; otherwise the message is dropped and no screen
				// opens.
				if (!StringUtils.isEmpty(contentType) && !StringUtils.isEmpty(detailId)) {
					Log.i("info2", "type2=" + contentType);
					if (contentType.equals("0")) {
						// 新闻
						Intent intent = new Intent(MiddleActivity.this, ArticleDetailActivity.class);
						// Example: contentType "0" with detailId "1045" starts
						// ArticleDetailActivity with the int extra id = 1045. Every branch uses
						// the same "id" key.
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("2")) {
						// 图文
						Intent intent = new Intent(MiddleActivity.this, PictureDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("23")) {
						// 视频
						Intent intent = new Intent(MiddleActivity.this, VideoDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("28")) {
						// 朋友圈
						Intent intent = new Intent(MiddleActivity.this, MomentDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("29")) {
						// 专栏
						Intent intent = new Intent(MiddleActivity.this, SpecialColumnNewsDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("92")) {
						// 路演
						Intent intent = new Intent(MiddleActivity.this, PresentationDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("93")) {
						// 产品
						Intent intent = new Intent(MiddleActivity.this, GoodsDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("96")) {
						// 服务
						Intent intent = new Intent(MiddleActivity.this, ServiceDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("931")) {
						// 企业
						Intent intent = new Intent(MiddleActivity.this, CompanyDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("99")) {
						// 爆料
						Intent intent = new Intent(MiddleActivity.this, BaoliaoDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(detailId));
						startActivity(intent);
					} else if (contentType.equals("100")) {
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

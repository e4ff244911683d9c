/*
 * Binds MyNotice entries, each a comment or a like, to rows of the given layout hosted by
 * MyMessageActivity. For each row getView sets the sender's name and shows the reply target or a
 * like icon, depending on getIszan. It formats the timestamp, then shows either the referenced
 * article (title and optional picture) or the reply text, depending on getTarget. The article
 * picture and the avatar follow the same load policy as the other image adapters: network, disc
 * cache only, or a choice by netState, read from the activity's application.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.MyMessageActivity;
import com.beldevo.client.entity.MyNotice;

import java.io.File;
import java.util.List;

/**
 * 评论和赞适配
 */
public class NoticeAdapter extends ImageListAdapter<MyNotice> {

	public NoticeAdapter(Context context, List<MyNotice> items, int resourceId, int dataCapacity) {
		super(context, items, resourceId, dataCapacity);
	}

	/**
	 * Holds every view of a row, since the comment or like and article or reply variants toggle
	 * visibility on the same recycled views.
	 */
	public class NoticeViewHolder {
		public CircularImageView head;
		public TextView name;
		public TextView replyTo; // 回复目标
		public ImageView zanIcon;
		public TextView time;
		public LinearLayout reNewsLayout;
		public ImageView newsPic;
		public TextView newsTitle;
		public TextView replyContent; // 回复内容
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder = null;
		// Both branches inflate the same layout and look up the same ids; keep them in step when
		// changing the row.
		if (convertView == null) {
			holder = new NoticeViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.head = (CircularImageView) convertView.findViewById(R.id.user_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.replyTo = (TextView) convertView.findViewById(R.id.tv_replyto);
			holder.zanIcon = (ImageView) convertView.findViewById(R.id.img_zan);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.reNewsLayout = (LinearLayout) convertView.findViewById(R.id.layout_re_news);
			holder.newsPic = (ImageView) convertView.findViewById(R.id.img_news_pic);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
			// A recycled view with no holder tag is replaced by a newly inflated row.
			if (holder == null) {
				holder = new NoticeViewHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.head = (CircularImageView) convertView.findViewById(R.id.user_head);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.replyTo = (TextView) convertView.findViewById(R.id.tv_replyto);
				holder.zanIcon = (ImageView) convertView.findViewById(R.id.img_zan);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.reNewsLayout = (LinearLayout) convertView.findViewById(R.id.layout_re_news);
				holder.newsPic = (ImageView) convertView.findViewById(R.id.img_news_pic);
				holder.newsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
				holder.replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
				convertView.setTag(holder);
			}
		}
		MyNotice notice = items.get(position);
		holder.name.setText(notice.getFname());
		// iszan 0 is a comment and shows pcontent as the text being replied to; any other value
		// shows only the like icon.
		if (notice.getIszan() == 0) { // 评论
			holder.zanIcon.setVisibility(View.GONE);
			holder.replyTo.setVisibility(View.VISIBLE);
			holder.replyTo.setText(notice.getPcontent());
		} else {
			holder.zanIcon.setVisibility(View.VISIBLE);
			holder.replyTo.setVisibility(View.GONE);
		}
		// Expects an ISO-like "yyyy-MM-ddTHH:mm:ss..." value longer than 20 characters that
		// contains a 'T'. substring(5,10) of the date part gives "MM-dd" and substring(0,5) of the
		// time part gives "HH:mm", so the label reads "MM-dd HH:mm". Values of 20 characters or
		// fewer leave the text unset.
		if(!StringUtils.isEmpty(notice.getAddtime()) && notice.getAddtime().length()>20){
			String[] temp = notice.getAddtime().split("T");
			String timeStr = temp[0].substring(5, 10)  + " " + temp[1].substring(0, 5);
			holder.time.setText(timeStr);
		}
		
		// target 1 points at the original article, shown as a title (from rcontent) with an
		// optional picture; any other target shows rcontent as plain reply text.
		if (notice.getTarget() == 1) { // 原文章
			holder.reNewsLayout.setVisibility(View.VISIBLE);
			holder.replyContent.setVisibility(View.GONE);
			holder.newsTitle.setText(notice.getRcontent());
			// The picture view is hidden when the notice has no pic URL, and shown again
			// otherwise, since the row may be recycled.
			if (!StringUtils.isEmpty(notice.getPic())) {
				holder.newsPic.setVisibility(View.VISIBLE);
				// The cast requires the context to be a MyMessageActivity, whose application
				// supplies imageLoadMode and netState.
				if (((MyMessageActivity)context).application.imageLoadMode == 0) {  
					imageLoader.displayImage(notice.getPic(), holder.newsPic, displayOptions);
				} else if (((MyMessageActivity)context).application.imageLoadMode == -1) { // 不加载小图
					File file = imageLoader.getDiscCache().get(notice.getPic());
					if (!file.exists()) {
						holder.newsPic.setImageResource(R.drawable.default_80_60);
					} else {
						holder.newsPic.setImageURI(Uri.fromFile(file));
					}
				} else if (((MyMessageActivity)context).application.imageLoadMode == 1) {
					if (((MyMessageActivity)context).application.netState == 0) { // 实时加载
						imageLoader.displayImage(notice.getPic(), holder.newsPic, displayOptions);
					} else { // 省流加载
						File file = imageLoader.getDiscCache().get(notice.getPic());
						if (!file.exists()) {
							holder.newsPic.setImageResource(R.drawable.default_80_60);
						} else {
							holder.newsPic.setImageURI(Uri.fromFile(file));
						}
					}
				}
			}else{
				holder.newsPic.setVisibility(View.GONE);
			}
		} else {
			holder.reNewsLayout.setVisibility(View.GONE);
			holder.replyContent.setVisibility(View.VISIBLE);
			holder.replyContent.setText(notice.getRcontent());
		}
		// 加载头像
		if (((MyMessageActivity)context).application.imageLoadMode == 0) {  
			imageLoader.displayImage(notice.getFace(), holder.head, displayOptions);
		} else if (((MyMessageActivity)context).application.imageLoadMode == -1) { // 不加载小图
			File file = imageLoader.getDiscCache().get(notice.getFace());
			if (!file.exists()) {
				// The avatar falls back to the same default_80_60 drawable used for article
				// pictures when the cache holds no copy.
				holder.head.setImageResource(R.drawable.default_80_60);
			} else {
				holder.head.setImageURI(Uri.fromFile(file));
			}
		} else if (((MyMessageActivity)context).application.imageLoadMode == 1) {
			if (((MyMessageActivity)context).application.netState == 0) { // 实时加载
				imageLoader.displayImage(notice.getFace(), holder.head, displayOptions);
			} else { // 省流加载
				File file = imageLoader.getDiscCache().get(notice.getFace());
				if (!file.exists()) {
					holder.head.setImageResource(R.drawable.default_80_60);
				} else {
					holder.head.setImageURI(Uri.fromFile(file));
				}
			}
		}
		
		return convertView;
	}
}

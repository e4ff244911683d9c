/*
 * Binds comments to recycled rows: author, trimmed time, text, upvote count, an optional reply-to
 * name and avatar. For each row it reads the first stored User and a GoodInfo record for this
 * comment and user from the DbUtils database. That record decides whether the upvote button starts
 * selected. Reply and upvote taps are forwarded to the context, which must be a
 * CommentListActivity.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.beldevo.client.R;
import com.beldevo.client.activity.CommentListActivity;
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.User;

import app.base.ImageListAdapter;
import app.util.StringUtils;

import java.util.List;

public class CommentAdapter2 extends ImageListAdapter<Comment> {

	public Handler handler;
	private DbUtils dbUtils;

	public CommentAdapter2(Context context, List<Comment> list, int typeNum,
			int firstViewType, Handler handler, DbUtils dbUtils) {
		super(context, list, typeNum, firstViewType);
		this.handler = handler;
		this.dbUtils = dbUtils;
	}

	public class CommentHolder {
		public TextView nameText, timeText, contentText;
		public CircularImageView headImage;
		public LinearLayout replyToLayout;
		public TextView replyToText;
		public TextView replyText;// reply comment
		public LinearLayout zanLayout;// upvote
		public TextView zanNumText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentHolder holder = null;

		if (convertView == null) {
			holder = new CommentHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.headImage = (CircularImageView) convertView
					.findViewById(R.id.comment_head);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.comment_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.replyText = (TextView) convertView
					.findViewById(R.id.comment_reply);
			holder.replyToLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_reply_to);
			holder.zanLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_reply_zan);
			holder.zanNumText = (TextView) convertView
					.findViewById(R.id.tv_zan_num);
			holder.replyToText = (TextView) convertView
					.findViewById(R.id.tv_reply_to);

			convertView.setTag(holder);
		} else {
			// A reused view without a holder tag is swapped for a fresh inflation, so every
			// returned row carries a CommentHolder.
			holder = (CommentHolder) convertView.getTag();
			if (holder == null) {
				holder = new CommentHolder();
				convertView = inflater.inflate(layoutId, null);
				holder.headImage = (CircularImageView) convertView
						.findViewById(R.id.comment_head);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.comment_name);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.comment_time);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.comment_content);				
				holder.replyText = (TextView) convertView
						.findViewById(R.id.comment_reply);
				holder.replyToLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_reply_to);
				holder.zanLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_reply_zan);
				holder.zanNumText = (TextView) convertView
						.findViewById(R.id.tv_zan_num);
				holder.replyToText = (TextView) convertView
						.findViewById(R.id.tv_reply_to);
				convertView.setTag(holder);
			}
		}

		// Final so the click listeners below can capture this row's comment.
		final Comment g = items.get(position);

		holder.nameText.setText(g.getName());
		holder.timeText.setText(g.getTime().substring(2,
				g.getTime().length() - 3));
		holder.contentText.setText(g.getContent());
		// Converted to a string because setText(int) would read the number as a string resource
		// id.
		holder.zanNumText.setText(""+g.getUp());
		// Recycled rows may show an old target, so the reply-to layout is hidden explicitly when
		// there is no name.
		if(!StringUtils.isEmpty(g.getRname())) {
			holder.replyToLayout.setVisibility(View.VISIBLE);
			holder.replyToText.setText(g.getRname() + " :");
		} else {
			holder.replyToLayout.setVisibility(View.GONE);
		}

		// reply comment
		holder.replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((CommentListActivity) context).replyToComment(g);
			}
		});

		// upvote comment
		try {
			// With no stored User, upvotes are looked up under userId "-1".
			User user = dbUtils
					.findFirst(User.class);
			GoodInfo goodInfo = null;
			if (user != null) {				
				goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class)
						.where("replyID", "=", g.getId())
						.and("userId", "=", user.getUserid()));			
			} else {
				goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class)
						.where("replyID", "=", g.getId())
						.and("userId", "=", "-1"));
			}

			// The selected state is always set because a recycled row may carry the previous
			// item's state.
			if (goodInfo != null) {
				holder.zanLayout.setSelected(true);
			} else {
				holder.zanLayout.setSelected(false);
				final CommentHolder zanHolder = holder;
				holder.zanLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Being selected blocks repeat taps. The count shown becomes getUp()+1,
						// e.g. 4 shows 5, and getUp() itself is not changed here.
						if (arg0.isSelected())
							return;
						arg0.setSelected(true);
						zanHolder.zanNumText.setText(""+(g.getUp()+1));
						((CommentListActivity) context).upvoteComment(g.getId());
					}

				});
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		if (!"".equals(g.getFace())) {
			imageLoader.displayImage(g.getFace(), holder.headImage,
					displayOptions);
		} else {
			// Cancelling first stops a pending load for a previous item from landing in this
			// recycled view over the default head.
			imageLoader.cancelDisplayTask(holder.headImage);
			holder.headImage.setImageResource(R.drawable.head);
		}

		return convertView;
	}

}

/*
 * Binds Comment records to rows showing the author's head image, name, trimmed time, text, reply
 * target and like count, and wires reply and like taps back to the hosting
 * BaoliaoCommentListActivity. For each row it looks up the current user in a local database
 * through xUtils DbUtils. It checks for a stored GoodInfo record for that comment to decide
 * whether the like control starts selected. Tapping like updates the count shown in the row at
 * once and asks the activity to send the upvote.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.ImageListAdapter;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoCommentListActivity;
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.User;

import java.util.List;

public class CommentAdapter extends ImageListAdapter<Comment> {
	public Handler handler;
	/**
	 * Local database read on every bind to get the current user and any stored like record for the
	 * row's comment.
	 */
	private DbUtils dbUtils;

	public CommentAdapter(Context context, List<Comment> items, int layout,
			int startPosition, Handler handler, DbUtils dbUtils) {
		super(context, items, layout, startPosition);

		this.handler = handler;
		this.dbUtils = dbUtils;

	}

	


	public class ViewHolder {
		public CircularImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView reply;
		public LinearLayout zanLayout;
		public LinearLayout replyToLayout;
		public TextView replyToText;
		public TextView zanCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.head = (CircularImageView) convertView
					.findViewById(R.id.comment_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.comment_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.reply = (TextView) convertView
					.findViewById(R.id.comment_reply);
			holder.replyToLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_reply_to);
			holder.zanLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_reply_zan);
			holder.zanCount = (TextView) convertView
					.findViewById(R.id.tv_zan_num);
			holder.replyToText = (TextView) convertView
					.findViewById(R.id.tv_reply_to);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);

				holder.head = (CircularImageView) convertView
						.findViewById(R.id.comment_head);
				holder.name = (TextView) convertView
						.findViewById(R.id.comment_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.comment_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.reply = (TextView) convertView
						.findViewById(R.id.comment_reply);
				holder.replyToLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_reply_to);
				holder.zanLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_reply_zan);
				holder.zanCount = (TextView) convertView
						.findViewById(R.id.tv_zan_num);
				holder.replyToText = (TextView) convertView
						.findViewById(R.id.tv_reply_to);
				convertView.setTag(holder);
			}

		}

		// Final copy of the holder so the like click listener can reach this row's views.
		final ViewHolder zanHolder = holder;
		final Comment comment = items.get(position);
		holder.name.setText(comment.getName());
		// Drops the first two and last three characters; a 19-character value keeps indices 2
		// through 15. Strings shorter than five characters make substring throw.
		holder.time.setText(comment.getTime().substring(2,
				comment.getTime().length() - 3));
		holder.content.setText(comment.getContent());
		holder.zanCount.setText(comment.getUp()+"");
		
		
		// The reply-to line appears only when the comment names someone it answers.
		if (!StringUtils.isEmpty(comment.getRname())) {
			holder.replyToLayout.setVisibility(View.VISIBLE);
			holder.replyToText.setText(comment.getRname() + " :");
		} else {
			holder.replyToLayout.setVisibility(View.GONE);
		}

		// The listener is set again on every bind so a recycled row always replies to its current
		// comment.
		holder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaoliaoCommentListActivity) replyContext(CommentAdapter.this))
						.replyTo(comment);
			}

		});

		try {
			User user = dbUtils.findFirst(User.class);
			GoodInfo good = null;
			if(user!=null){
				
				// A like record matches on this comment's id together with the logged-in user's
				// id.
				good = dbUtils
						.findFirst(
								Selector.from(GoodInfo.class)
										.where("replyID", "=", comment.getId())
										.and("userId", "=", user.getUserid()));
			}else{
				// 未登录时按匿名用户查询
				good = dbUtils
						.findFirst(
								Selector.from(GoodInfo.class)
										.where("replyID", "=", comment.getId())
										.and("userId", "=", "-1"));
			}
			
			// An existing like record just marks the control selected; no new listener is
			// attached.
			if (good != null) {
				zanHolder.zanLayout.setSelected(true);
			} else {
				zanHolder.zanLayout.setSelected(false);

				zanHolder.zanLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The selected check stops repeated taps from sending more than one upvote
						// from the same row.
						if(v.isSelected())return;
						v.setSelected(true);
						// Only the displayed number changes; comment.getUp() keeps its old value,
						// so a later rebind shows the stored count unless the list data is
						// updated.
						zanHolder.zanCount.setText((comment.getUp() + 1)+"");
						
						((BaoliaoCommentListActivity) likeContext(CommentAdapter.this))
								.upvoteComment(comment.getId());
					}

				});
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// With an empty face URL no image is loaded; any pending load is cancelled and the default
		// head image is shown.
		if (!"".equals((comment.getFace()))) {

			imageLoader.displayImage(comment.getFace(), holder.head,
					displayOptions);
		} else {
			imageLoader.cancelDisplayTask(holder.head);
			holder.head.setImageResource(R.drawable.head);
		}

		return convertView;
	}

	/**
	 * Static accessors that hand the listeners the adapter's context. The callers cast it to
	 * BaoliaoCommentListActivity, so the adapter must be hosted by that activity.
	 */
	public static Context replyContext(CommentAdapter commentAdapter) {
		return commentAdapter.context;
	}

	public static Context likeContext(CommentAdapter commentAdapter) {
		return commentAdapter.context;
	}

	

}

/*
 * Binds Baoliao items to list rows using a holder kept in each row's tag, with two modes chosen by
 * the constructor's type value. Mode 0 shows the review status, a delete action for items that are
 * not published, and a detail click, and it calls back into BaoliaoMainListActivity. Any other
 * mode shows the avatar, author name, a share action and a detail click, and it calls back into
 * BaoliaoAllListActivity. The context's class must therefore match the mode in use. In both modes
 * the bind rebuilds up to two rows of thumbnails from the pipe-separated picture list and fills in
 * the text fields and counts.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ImageListAdapter;
import app.util.DateUtils;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoAllListActivity;
import com.beldevo.client.activity.BaoliaoMainListActivity;
import com.beldevo.client.entity.Baoliao;

import java.util.List;

public class BaoliaoMainAdapter extends ImageListAdapter<Baoliao> {

	/**
	 * Caches one row's child views so a rebind skips the repeated findViewById lookups.
	 */
	public class BaoliaoMainHolder {
		public LinearLayout layoutOtherBaoliao = null;
		public CircularImageView userHead = null;
		public TextView authorName = null;
		public LinearLayout layoutShare = null;
		public LinearLayout layoutMyBaoliao = null;
		public TextView reviewState = null;
		public LinearLayout layoutDel = null;
		public LinearLayout layoutBaoliao = null;
		public TextView baoliaoTitle = null;
		public TextView baoliaoContent = null;
		public TextView baoliaoBottom = null;
		public TextView baoliaoReps = null;
		public TextView baoliaoZan = null;
		public LinearLayout layoutImgs1 = null;
		public LinearLayout layoutImgs2 = null;
	}
	
	/**
	 * Set once in the constructor; 0 selects the status layout with its delete action, and any
	 * other value selects the author layout.
	 */
	private int listType;
	
	public BaoliaoMainAdapter(Context context, List<Baoliao> items, int layoutId,
			int itemXmlId, int type) {
		super(context, items, layoutId, itemXmlId);
		this.listType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		BaoliaoMainHolder bh;
		// No view to recycle, so a row is inflated and its holder stored as the tag, where the
		// else branch reads it back.
		if (view == null) {
			bh = new BaoliaoMainHolder();
			view = inflater.inflate(layoutId, null);
			bh.layoutOtherBaoliao = (LinearLayout)view.findViewById(R.id.layout_other_baoliao);
			bh.userHead = (CircularImageView)view.findViewById(R.id.user_head);
			bh.authorName = (TextView)view.findViewById(R.id.tv_author_name);
			bh.layoutShare = (LinearLayout)view.findViewById(R.id.layout_share);
			bh.layoutMyBaoliao = (LinearLayout)view.findViewById(R.id.layout_my_baoliao);
			bh.reviewState = (TextView)view.findViewById(R.id.tv_review_state);
			bh.layoutDel = (LinearLayout)view.findViewById(R.id.layout_del);
			bh.layoutBaoliao = (LinearLayout)view.findViewById(R.id.layout_baoliao);
			bh.baoliaoTitle = (TextView)view.findViewById(R.id.tv_baoliao_title);
			bh.baoliaoContent = (TextView)view.findViewById(R.id.tv_baoliao_content);
			bh.baoliaoBottom = (TextView)view.findViewById(R.id.tv_baoliao_bottom);
			bh.baoliaoReps = (TextView)view.findViewById(R.id.tv_baoliao_reps);
			bh.baoliaoZan = (TextView)view.findViewById(R.id.tv_baoliao_zan);
			bh.layoutImgs1 = (LinearLayout)view.findViewById(R.id.layout_imgs1);
			bh.layoutImgs2 = (LinearLayout)view.findViewById(R.id.layout_imgs2);
			view.setTag(bh);
		} else {
			bh = (BaoliaoMainHolder)view.getTag();
			// A reused view without a holder tag cannot be rebound, so a new row is inflated to
			// replace it.
			if (bh == null) {
				bh = new BaoliaoMainHolder();
				view = inflater.inflate(layoutId, null);
				bh.layoutOtherBaoliao = (LinearLayout)view.findViewById(R.id.layout_other_baoliao);
				bh.userHead = (CircularImageView)view.findViewById(R.id.user_head);
				bh.authorName = (TextView)view.findViewById(R.id.tv_author_name);
				bh.layoutShare = (LinearLayout)view.findViewById(R.id.layout_share);
				bh.layoutMyBaoliao = (LinearLayout)view.findViewById(R.id.layout_my_baoliao);
				bh.reviewState = (TextView)view.findViewById(R.id.tv_review_state);
				bh.layoutDel = (LinearLayout)view.findViewById(R.id.layout_del);
				bh.layoutBaoliao = (LinearLayout)view.findViewById(R.id.layout_baoliao);
				bh.baoliaoTitle = (TextView)view.findViewById(R.id.tv_baoliao_title);
				bh.baoliaoContent = (TextView)view.findViewById(R.id.tv_baoliao_content);
				bh.baoliaoBottom = (TextView)view.findViewById(R.id.tv_baoliao_bottom);
				bh.baoliaoReps = (TextView)view.findViewById(R.id.tv_baoliao_reps);
				bh.baoliaoZan = (TextView)view.findViewById(R.id.tv_baoliao_zan);
				bh.layoutImgs1 = (LinearLayout)view.findViewById(R.id.layout_imgs1);
				bh.layoutImgs2 = (LinearLayout)view.findViewById(R.id.layout_imgs2);
				view.setTag(bh);
			}
		}
		
		final Baoliao baoliao = items.get(position);
		
		if (listType == 0) {//my baoliao
			bh.layoutMyBaoliao.setVisibility(View.VISIBLE);
			bh.layoutOtherBaoliao.setVisibility(View.GONE);
			// Status has three cases. A value of 1 hides delete. A value of -1 shows the third
			// label in grey with delete. Any other value, for example 0, shows the second label in
			// orange with delete.
			if (baoliao.getIsshow() == 1) {
				bh.reviewState.setText("已发表");
				bh.reviewState.setTextColor(ContextCompat.getColor(context, R.color.coustom_blue1a));
				bh.layoutDel.setVisibility(View.GONE);
			} else if (baoliao.getIsshow() == -1) {
				bh.reviewState.setText("未通过");
				bh.reviewState.setTextColor(ContextCompat.getColor(context, R.color.coustom_grey80));
				bh.layoutDel.setVisibility(View.VISIBLE);
				// The delete callback receives the adapter position and the item id; both are
				// captured at bind time, so they describe the item this row held when it was
				// drawn.
				bh.layoutDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaoliaoMainListActivity)context).showDeletePopup(position, baoliao.getId());
					}
				});
			} else {
				bh.reviewState.setText("审核中");
				bh.reviewState.setTextColor(ContextCompat.getColor(context, R.color.coustom_orangeee));
				bh.layoutDel.setVisibility(View.VISIBLE);
				bh.layoutDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaoliaoMainListActivity)context).showDeletePopup(position, baoliao.getId());
					}
				});
			}
			// In mode 0 the detail click goes to BaoliaoMainListActivity, while the other mode
			// sends the same action to BaoliaoAllListActivity.
			bh.layoutBaoliao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaoliaoMainListActivity)context).openBaoliaoDetail(baoliao.getId());
				}
			});
		} else {
			bh.layoutMyBaoliao.setVisibility(View.GONE);
			bh.layoutOtherBaoliao.setVisibility(View.VISIBLE);
			// The avatar loads through the inherited imageLoader; the share and detail listeners
			// are set again on each bind so a reused row never acts on a stale item.
			imageLoader.displayImage(baoliao.getFace(), bh.userHead, displayOptions);
			bh.authorName.setText(baoliao.getNetname());
			bh.layoutShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaoliaoAllListActivity)context).shareBaoliao(baoliao.getTitle(), baoliao.getId());
				}
			});
			bh.layoutBaoliao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaoliaoAllListActivity)context).openBaoliaoDetail(baoliao.getId());
				}
			});
		}
		
		// Both thumbnail rows are emptied before refilling, or a reused row would add the new
		// images after the ones left from its previous item.
		bh.layoutImgs1.removeAllViews();
		bh.layoutImgs2.removeAllViews();
		// The split uses an escaped pipe because the argument is a regex. An empty list yields a
		// single empty element, so the isEmpty test decides which branch runs.
		String[] thumbList = baoliao.getPicList().split("\\|");
		if (!StringUtils.isEmpty(baoliao.getPicList()) && null != thumbList && thumbList.length > 0) {
			ImageView iv = null;
			int count = 0;
			// The side length splits the remaining width into three: with parent width 720,
			// spacing 8 and padding 24, it is (720 - 16 - 24) / 3 = 226 pixels.
			int size = (int) ((parent.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing) * 2 -
					context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing_listpading)) / 3);
			for (String thumb : thumbList) {
				count++;
				// The first three thumbs fill row one and all the rest go to row two. Margins are
				// applied only to the 2nd and 5th thumbs, the middle slot of each row.
				if (count <= 3) {
					iv = new ImageView(context);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(size, size);
					if (count == 2) {
						lp1.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing), 0, context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing), 0);
					}
					iv.setLayoutParams(lp1);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageLoader.displayImage(thumb, iv, displayOptions);
					bh.layoutImgs1.addView(iv);
				} else {
					iv = new ImageView(context);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(size, size);
					if (count == 5) {
						lp2.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing), 0, context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing), 0);
					}
					iv.setLayoutParams(lp2);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageLoader.displayImage(thumb, iv, displayOptions);
					bh.layoutImgs2.addView(iv);
				}
			}
			if (count > 0) {
				bh.layoutImgs1.setVisibility(View.VISIBLE);
			}
			// Row two is shown only when more than three thumbs were added.
			if (count > 3) {
				bh.layoutImgs2.setVisibility(View.VISIBLE);
			}
		} else {
			bh.layoutImgs1.setVisibility(View.GONE);
			bh.layoutImgs2.setVisibility(View.GONE);
		}
		
		bh.baoliaoTitle.setText(baoliao.getTitle());
		bh.baoliaoContent.setText(baoliao.getContent());
		// The relative time comes from DateUtils.formatIsoRelative on the add time, and the reply
		// and up counts are converted to text by concatenating them with an empty string.
		bh.baoliaoBottom.setText(DateUtils.formatIsoRelative(baoliao.getAddtime()));
		bh.baoliaoReps.setText("" + baoliao.getHf());
		bh.baoliaoZan.setText("" + baoliao.getUp());
		
		return view;
	}

}

/*
 * Binds Baoliao items to list rows and reuses a holder of looked-up child views that is stored in
 * each row's tag. The type value given to the constructor picks one of two row modes. Mode 0 shows
 * the item's review status; any other value shows the author's avatar and name with a share
 * action. Row and share clicks call back into BaoliaoAllListActivity, so the adapter's context
 * must be that activity. Each bind also rebuilds up to two rows of thumbnails from the
 * pipe-separated picture list, then fills in the title, content, relative time, reply count and up
 * count.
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
import com.beldevo.client.entity.Baoliao;

import java.util.List;

public class BaoliaoAllAdapter extends ImageListAdapter<Baoliao> {

	/**
	 * Holds the child views of one inflated row so a recycled row can be rebound without repeating
	 * every findViewById lookup.
	 */
	public class BaoliaoAllHolder {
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
	 * Row mode fixed at construction: 0 selects the status layout, and any other value selects the
	 * author layout.
	 */
	private int listType;

	public BaoliaoAllAdapter(Context context, List<Baoliao> items, int layoutId,
			int itemXmlId, int type) {
		super(context, items, layoutId, itemXmlId);
		this.listType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		BaoliaoAllHolder bh;
		// A null convertView means there is nothing to recycle, so a new row is inflated and its
		// holder is attached as the tag for later reuse.
		if (view == null) {
			bh = new BaoliaoAllHolder();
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
			bh = (BaoliaoAllHolder)view.getTag();
			// A recycled view that carries no holder cannot be rebound, so it is dropped and a
			// fresh row is inflated in its place.
			if (bh == null) {
				bh = new BaoliaoAllHolder();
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
		
		// The item is declared final so the click listeners below can capture it; they then act on
		// the item bound at this moment.
		final Baoliao baoliao = items.get(position);
		
		// In mode 0, a getIsshow() value of 1 gets the first label in blue, and every other value,
		// such as 0 or -1, gets the second label in orange.
		if (listType == 0) {//my baoliao
			bh.layoutMyBaoliao.setVisibility(View.VISIBLE);
			bh.layoutOtherBaoliao.setVisibility(View.GONE);
			if (baoliao.getIsshow() == 1) {
				bh.reviewState.setText("已发表");
				bh.reviewState.setTextColor(ContextCompat.getColor(context, R.color.coustom_blue1a));
			} else {
				bh.reviewState.setText("审核中");
				bh.reviewState.setTextColor(ContextCompat.getColor(context, R.color.coustom_orangeee));
			}
		} else {
			bh.layoutMyBaoliao.setVisibility(View.GONE);
			bh.layoutOtherBaoliao.setVisibility(View.VISIBLE);
			// The avatar loads through the inherited imageLoader and displayOptions; the share
			// listener is reassigned on every bind so a reused row shares its current item, not an
			// earlier one.
			imageLoader.displayImage(baoliao.getFace(), bh.userHead, displayOptions);
			bh.authorName.setText(baoliao.getNetname());
			bh.layoutShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaoliaoAllListActivity)context).shareBaoliao(baoliao.getTitle(), baoliao.getId());
				}
			});
		}
		
		// This listener is set in both modes and sends the bound item's id to the activity's
		// detail opener.
		bh.layoutBaoliao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaoliaoAllListActivity)context).openBaoliaoDetail(baoliao.getId());
			}
		});
		
		// Old thumbnails are removed first; without this, a recycled row would show the previous
		// item's images next to the new ones.
		bh.layoutImgs1.removeAllViews();
		bh.layoutImgs2.removeAllViews();
		// The pipe is escaped because split takes a regular expression. An empty picList still
		// splits into one empty element, so the isEmpty check is what sends such an item to the
		// hidden branch.
		String[] thumbList = baoliao.getPicList().split("\\|");
		if (!StringUtils.isEmpty(baoliao.getPicList()) && null != thumbList && thumbList.length > 0) {
			ImageView iv = null;
			int count = 0;
			// Each thumbnail side is a third of the parent width left after two gaps and the list
			// padding. With width 1080, spacing 10 and padding 30, that is (1080 - 20 - 30) / 3 =
			// 343 pixels under integer division.
			int size = (int) ((parent.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing) * 2 -
					context.getResources().getDimensionPixelOffset(R.dimen.imgs_spacing_listpading)) / 3);
			for (String thumb : thumbList) {
				count++;
				// Thumbs 1 to 3 go into the first row and every later thumb goes into the second.
				// Only the 2nd and 5th get left and right margins, which space out the middle
				// image of each group of three.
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
			// A count above 3 means the second row received images, so it is shown as well.
			if (count > 0) {
				bh.layoutImgs1.setVisibility(View.VISIBLE);
			}
			if (count > 3) {
				bh.layoutImgs2.setVisibility(View.VISIBLE);
			}
		} else {
			bh.layoutImgs1.setVisibility(View.GONE);
			bh.layoutImgs2.setVisibility(View.GONE);
		}
		
		bh.baoliaoTitle.setText(baoliao.getTitle());
		bh.baoliaoContent.setText(baoliao.getContent());
		// The add time is rendered through DateUtils.formatIsoRelative. Prefixing an empty string
		// turns each count into its text form before display.
		bh.baoliaoBottom.setText(DateUtils.formatIsoRelative(baoliao.getAddtime()));
		bh.baoliaoReps.setText("" + baoliao.getHf());
		bh.baoliaoZan.setText("" + baoliao.getUp());
		
		return view;
	}

}

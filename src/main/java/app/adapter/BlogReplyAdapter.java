/*
 * Renders blog replies as list rows whose body is HTML in a WebView. Each position is built once
 * and kept in viewArray, and convertView is never reused. The host activity's imageLoadMode and
 * netState decide how the body is loaded and whether a tapped image link opens ImageActivity.
 * notifyDataSetChanged drops the cache, and stopAllWebViews walks it to halt every row's WebView.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.BlogReplyListActivity;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.ImageActivity;
import com.beldevo.client.entity.BlogReply;

import app.base.AppGlobals;
import app.base.ImageListAdapter;
import app.util.HtmlTextUtils;

import java.util.ArrayList;
import java.util.List;

public class BlogReplyAdapter extends ImageListAdapter<BlogReply> {

	/**
	 * Row cache indexed by list position; slots stay null for positions not built yet.
	 */
	private ArrayList<View> viewArray = new ArrayList<View>();

	public BlogReplyAdapter(Context context, List<BlogReply> list,
			int typeNum, int firstViewType) {
		super(context, list, typeNum, firstViewType);
	}

	public class BlogReplyHolder {
		public TextView nameText, timeText;
		public CircularImageView headImage;
		public WebView contentWebView;
		public TextView replyText;
		public TextView toNameText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Returning the cached row means each position keeps its own WebView and loaded page.
		if (position < viewArray.size() && viewArray.get(position) != null) return viewArray.get(position);
		
		BlogReplyHolder holder = new BlogReplyHolder();
		convertView = inflater.inflate(layoutId, null);
		holder.headImage = (CircularImageView) convertView
				.findViewById(R.id.comment_head);
		holder.nameText = (TextView) convertView.findViewById(R.id.comment_name);
		holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
		holder.contentWebView = (WebView) convertView
				.findViewById(R.id.comment_content);
		holder.replyText = (TextView) convertView
				.findViewById(R.id.comment_reply);
		holder.toNameText = (TextView) convertView
				.findViewById(R.id.to_name);

		WebSettings wSet = holder.contentWebView.getSettings();
		wSet.setAppCacheEnabled(true);
		wSet.setJavaScriptEnabled(false);
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wSet.setSupportZoom(false);

		// Links tapped inside a reply never navigate the row itself.
		holder.contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("info", "url:" + url);

				// Only all-lower or all-upper jpg/png endings count as images; "Png" goes to
				// BrowserActivity.
				if (url.endsWith("jpg") || url.endsWith("JPG")
						|| url.endsWith("png") || url.endsWith("PNG")) {
					boolean isShowImage = false;
					// The context must be a BlogReplyListActivity, here and in getView, or the
					// cast throws.
					if (((BlogReplyListActivity) context).application.imageLoadMode == 0) {
						// always
						isShowImage = true;
					} else if (((BlogReplyListActivity) context).application.imageLoadMode == -1) {
						// never
					} else if (((BlogReplyListActivity) context).application.imageLoadMode == 1) {
						// In mode 1 an image opens only when netState is 0; any other
						// imageLoadMode leaves isShowImage false, so the tap does nothing.
						if (((BlogReplyListActivity) context).application.netState == 0) {
							isShowImage = true;
						}
					}

					if (isShowImage) {
						Intent intent = new Intent(context,
								ImageActivity.class);
						intent.putExtra("url", url);
						context.startActivity(intent);
					}

				} else {

					context.startActivity(new Intent(context,
							BrowserActivity.class).putExtra("url", url));
				}

				// True marks the URL as handled even when no activity was started.
				return true;
			}
		});

		BlogReply g = items.get(position);

		holder.nameText.setText(g.getNickName());
		// Drops the first two and last three characters; a time string shorter than five
		// characters makes substring throw.
		holder.timeText.setText(g.getTime().substring(2,
				g.getTime().length() - 3));

		// The body replaces the "&&&&&&" marker in the page template: mode 0, and mode 1 with
		// netState 0, insert it unchanged. Modes -1 and 1 with other netState pass it through
		// replaceImagePlaceholders first. Any other mode loads nothing.
		if (((BlogReplyListActivity) context).application.imageLoadMode == 0) {
			holder.contentWebView.loadDataWithBaseURL(null,
					AppGlobals.darkDetailHtml.replace("&&&&&&",
							g.getContent()), "text/html", "utf-8", null);
		} else if (((BlogReplyListActivity) context).application.imageLoadMode == -1) {
			String str = HtmlTextUtils.replaceImagePlaceholders(g.getContent());
			holder.contentWebView.loadDataWithBaseURL(null,
					AppGlobals.darkDetailHtml.replace("&&&&&&", str),
					"text/html", "utf-8", null);
		} else if (((BlogReplyListActivity) context).application.imageLoadMode == 1) {
			if (((BlogReplyListActivity) context).application.netState == 0) {
				holder.contentWebView.loadDataWithBaseURL(null,
						AppGlobals.darkDetailHtml.replace("&&&&&&",
								g.getContent()), "text/html", "utf-8", null);
			} else {
				String str = HtmlTextUtils.replaceImagePlaceholders(g
						.getContent());
				holder.contentWebView.loadDataWithBaseURL(null,
						AppGlobals.darkDetailHtml.replace("&&&&&&", str),
						"text/html", "utf-8", null);
			}
		}

		if (!"".equals(g.getFace())) {
			imageLoader.displayImage(g.getFace(), holder.headImage,
					displayOptions);
		}
		
		while (viewArray.size() <= position) viewArray.add(null);
		// The loop above pads with nulls so set(position) cannot throw, e.g. size 2 and position 5
		// adds slots 2 to 5.
		viewArray.set(position, convertView);

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		viewArray.clear(); // the cached rows belong to the old list
		super.notifyDataSetChanged();
	}

	/**
	 * Stops all cached WebViews from loading.
	 */
	public void stopAllWebViews() {
		for (View view : viewArray) {
			if (view == null) continue;
			WebView webView = (WebView) view.findViewById(R.id.comment_content);
			// Empty HTML is loaded before stopping so each row's content is replaced; null slots
			// are skipped above.
			webView.loadData("", "text/html; charset=UTF-8", null); 
			webView.stopLoading();
		}
	}

}

/*
 * Drives a RecyclerView for a service detail screen: a header card, rows of related news, and
 * reply rows that each hold nested child replies. The static factories wrap beans in Item objects
 * tagged with a view type. getItemViewType reads that tag, onCreateViewHolder turns it into a
 * holder with first or last flags, and onBindViewHolder picks the binding branch by holder class.
 * The detail field is written when the header binds and read by reply rows for their comment
 * count. Likes are saved per user in GoodSetStore and read back at bind time to disable the like
 * controls. updateItems swaps the reply rows and keeps the header and news rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.GoodSetStore;
import app.util.DateUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.network.domain.bean.ServiceDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务详情适配器
 */
public class ServiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * View type tags carried by each Item; onCreateViewHolder compares them by equality only, so
	 * their numeric values carry no order.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_REPLY = 3;
	public static final int TYPE_REPLY_FIRST = 4;
	public static final int TYPE_REPLY_MORE = 5;
	public static final int TYPE_NEWS = 6;
	public static final int TYPE_NEWS_FIRST = 7;
	
	private Context context;
	/**
	 * The adapter's own list; the constructor copies the caller's elements into it, so later
	 * changes to the caller's list do not reach the adapter.
	 */
	private List<ServiceDetailAdapter.Item> items;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Shared by every image load: one placeholder for loading, empty URI and failure, disk caching
	 * without memory caching, and ARGB_4444 to halve per-pixel memory against ARGB_8888.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Written when the header row binds and read by reply rows for the comment total; it stays
	 * null until a header has been bound.
	 */
	private ServiceDetailBean.DataBean detail;
	/**
	 * May be null; every click handler checks it before calling, so clicks before setListener do
	 * nothing beyond local UI changes.
	 */
	private OnItemActionListener listener;
	/**
	 * Compared with the author ids of replies to decide whether delete is shown, and used as the
	 * GoodSetStore key; an empty value stops likes from being saved or restored.
	 */
	private String userId;
	
	/**
	 * Builds the inflater and image options once, so binding does no per-row setup for them.
	 */
	public ServiceDetailAdapter(Context context, List<ServiceDetailAdapter.Item> items, String userId) {
		this.items = new ArrayList<>();
		this.context = context;
		this.userId = userId;
		this.items.addAll(items);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_80_60)
				.showImageForEmptyUri(R.drawable.default_80_60)
				.showImageOnFail(R.drawable.default_80_60)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
	}
	
	/**
	 * Returns an empty list for a null bean. The first reply gets TYPE_REPLY_FIRST so it shows the
	 * section header, and the rest get TYPE_REPLY. A trailing TYPE_REPLY_MORE row is added only
	 * when num exceeds 3 and at least one reply exists. For example, three replies with num 5 give
	 * FIRST, REPLY, REPLY, MORE.
	 */
	public static List<ServiceDetailAdapter.Item> createReplyItems(ReplyListBean bean, int num) {
		if(bean == null) {
			return new ArrayList<>();
		}
		List<Item> results = new ArrayList<>();
		if(bean.getData() != null && bean.getData().size() > 0) {
			int i = 0;
			for(ReplyListBean.DataBean item : bean.getData()) {
				if(i == 0) {
					results.add(new Item(item, TYPE_REPLY_FIRST));
				} else {
					results.add(new Item(item, TYPE_REPLY));
				}
				i++;
			}
		}
		// The "more" row reuses the first reply as its data. It is bound through the reply holder,
		// which reads fields from that data, so it is added only when there is a reply.
		if(num > 3 && !results.isEmpty()) {
			results.add(new Item(bean.getData().get(0), TYPE_REPLY_MORE));
		}
		return results;
	}
	
	/**
	 * The header item is added whenever the bean is non-null, whatever getData returns. The news
	 * entries follow, with the first one typed TYPE_NEWS_FIRST; for example, two news entries give
	 * HEADER, NEWS_FIRST, NEWS.
	 */
	public static List<ServiceDetailAdapter.Item> createDetailItems(ServiceDetailBean bean) {
		if(bean == null) {
			return new ArrayList<>();
		}
		List<Item> results = new ArrayList<>();
		results.add(new Item(bean.getData(), TYPE_HEADER));
		if(bean.getData1() != null && bean.getData1().size() > 0) {
			int i = 0;
			for(ServiceDetailBean.Data1Bean item : bean.getData1()) {
				if(i == 0) {
					results.add(new Item(item, TYPE_NEWS_FIRST));
				} else {
					results.add(new Item(item, TYPE_NEWS));
				}
				i++;
			}
		}
		return results;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Reads the tag set by the factories; onCreateViewHolder depends on it to choose the
		// layout and flags.
		return Item.getItemType(items.get(position));
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Three separate instanceof checks pick the branch. Each holder type is created for specific
	 * view types, so only one branch runs per row, and the Item data is cast to the bean that
	 * matches that holder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ServiceDetailAdapter.Item item = this.items.get(position);
		if(holder instanceof DetailViewHolder) {
			final DetailViewHolder detailHolder = (DetailViewHolder) holder;
			// Kept in the field rather than a local so that reply rows bound later can read the
			// comment count from it.
			detail = (ServiceDetailBean.DataBean) item.getData();
			if(TextUtils.isEmpty(detail.getPics())) {
				detailHolder.picImage.setImageResource(R.drawable.default_320_250);
			} else {
				imageLoader.displayImage(detail.getPics(), detailHolder.picImage, displayOptions);
			}
			detailHolder.nameText.setText(detail.getName());
			detailHolder.forceText.setText("关注：" + detail.getViewnum() + "");
			// The view tag holds the toggle state: null means expanded. The first click stores 1,
			// swaps the icon and hides the section, and the next click clears the tag and shows it
			// again. Binding does not reset the tag or the visibility, so a reused holder keeps
			// its last state.
			detailHolder.part2Switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(detailHolder.part2Switch.getTag() == null) {
						detailHolder.part2Switch.setTag(1);
						detailHolder.part2Switch.setImageResource(R.drawable.btn_packup_mid_normal);
						detailHolder.part2Layout.setVisibility(View.GONE);
					} else {
						detailHolder.part2Switch.setTag(null);
						detailHolder.part2Switch.setImageResource(R.drawable.btn_develop_mid_normal);
						detailHolder.part2Layout.setVisibility(View.VISIBLE);
					}
				}
			});
			// The introduction text is treated as HTML markup and rendered as styled text.
			detailHolder.introText.setText(Html.fromHtml(detail.getCompanyIntroduce()));
			detailHolder.part3Switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(detailHolder.part3Switch.getTag() == null) {
						detailHolder.part3Switch.setTag(1);
						detailHolder.part3Switch.setImageResource(R.drawable.btn_packup_mid_normal);
						detailHolder.part3Layout.setVisibility(View.GONE);
					} else {
						detailHolder.part3Switch.setTag(null);
						detailHolder.part3Switch.setImageResource(R.drawable.btn_develop_mid_normal);
						detailHolder.part3Layout.setVisibility(View.VISIBLE);
					}
				}
			});
			detailHolder.productText.setText(Html.fromHtml(detail.getProductIntroduce()));
			// The header's phone text only forwards to onDetailClick; it passes no data, so the
			// listener must already know the service.
			detailHolder.phoneText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onDetailClick();
					}
				}
			});
		}
		if(holder instanceof AboutNewsViewHolder) {
			final AboutNewsViewHolder newsHolder = (AboutNewsViewHolder) holder;
			final ServiceDetailBean.Data1Bean news = (ServiceDetailBean.Data1Bean) item.getData();
			// isFirst is fixed when the holder is created from the view type, so only the
			// TYPE_NEWS_FIRST row shows the section heading.
			if(newsHolder.isFirst) {
				newsHolder.firstLayout.setVisibility(View.VISIBLE);
			} else {
				newsHolder.firstLayout.setVisibility(View.GONE);
			}
			newsHolder.titleText.setText(news.getTitle());
			newsHolder.sourceText.setVisibility(View.GONE);
			// An empty or null author falls back to a fixed site label.
			newsHolder.fromText.setText(TextUtils.isEmpty(news.getAuthor()) ? "示例站点" : news.getAuthor());
			// Slashes in the time string are turned into dashes before DateUtils formats it, so a
			// slash-separated date reaches the formatter in dash form.
			newsHolder.pubTimeText.setText(DateUtils.formatRelativeDateTime(news.getTime().replaceAll("/", "-")));
			newsHolder.cmtNumText.setText(news.getCommentNum() + "评");
			// Reset to visible first because holders are reused; without it, a row with an image
			// would stay hidden after a row without one had used the holder.
			newsHolder.newsImage.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(news.getImgUrl())) {
				newsHolder.newsImage.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(news.getImgUrl(), newsHolder.newsImage, displayOptions);
			}
			// The news id is read from the bound bean when the row is clicked.
			newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onNewsClick(news.getId());
					}
				}
			});
		}
		if(holder instanceof ReplyViewHolder) {
			final ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
			final ReplyListBean.DataBean reply = (ReplyListBean.DataBean) item.getData();
			// The first reply shows the section header and content. The MORE row shows only the
			// expand prompt, and the rest show only content. The MORE row carries the first reply
			// as data, so the fields set below still fill its hidden views.
			if(replyHolder.isFirstReply) {
				replyHolder.firstLayout.setVisibility(View.VISIBLE);
				replyHolder.contentLayout.setVisibility(View.VISIBLE);
				replyHolder.toastLayout.setVisibility(View.GONE);
			} else if(replyHolder.isLastReply) {
				replyHolder.firstLayout.setVisibility(View.GONE);
				replyHolder.contentLayout.setVisibility(View.GONE);
				replyHolder.toastLayout.setVisibility(View.VISIBLE);
			} else {
				replyHolder.firstLayout.setVisibility(View.GONE);
				replyHolder.contentLayout.setVisibility(View.VISIBLE);
				replyHolder.toastLayout.setVisibility(View.GONE);
			}
			// Attached on every reply row, but the prompt layout is visible only on the MORE row.
			replyHolder.toastLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onExpandReplies();
					}
				}
			});
			// Falls back to 0 when no header has been bound yet, because detail is only set by the
			// header branch.
			replyHolder.numText.setText("商户评论 (" + (detail == null ? 0 : detail.getCommentnum()) + ")");
			imageLoader.displayImage(reply.getFace(), replyHolder.headImage, displayOptions);
			replyHolder.nameText.setText(reply.getName());
			replyHolder.zanNumText.setText(reply.getUp() + "");
			replyHolder.childNumText.setText(reply.getReplyNum() + "");
			replyHolder.timeText.setText(DateUtils.formatRelativeDateTime(reply.getTime()));
			replyHolder.contentText.setText(reply.getContent());
			// The delete control is shown only on the current user's own reply; a null userId
			// never matches, since equals returns false for null.
			if(reply.getUserid().equals(userId)) {
				replyHolder.deleteText.setVisibility(View.VISIBLE);
			} else {
				replyHolder.deleteText.setVisibility(View.GONE);
			}
			replyHolder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onDeleteReply(reply);
					}
				}
			});
			// Tapping the count raises the shown number by one, parsed from the current text, then
			// notifies the listener. Only when a user id is present are the icon and count
			// disabled and the reply id saved, so the like survives rebinding. With no listener,
			// the number still goes up but nothing is disabled or saved.
			replyHolder.zanNumText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView textView = (TextView) v;
					textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
					if(listener != null) {
						listener.onZanClick(reply.getId());
						if(!TextUtils.isEmpty(userId)) {
							replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
							replyHolder.zanTag.setEnabled(false);
							replyHolder.zanNumText.setEnabled(false);
							GoodSetStore.getInstance().open(userId).add("" + reply.getId());
						}
					}
				}
			});
			//初始化该项目点赞状态
			replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
			// These resets matter because holders are reused; otherwise a row bound after a liked
			// row would inherit its disabled state.
			replyHolder.zanTag.setEnabled(true);
			replyHolder.zanNumText.setEnabled(true);
			// Saved ids are checked on every bind, so a reply liked earlier shows as liked and
			// cannot be liked again after scrolling or a reload.
			if(!TextUtils.isEmpty(userId)
					&& GoodSetStore
					.getInstance()
					.open(userId)
					.contains("" + reply.getId())) {
				replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
				replyHolder.zanTag.setEnabled(false);
				replyHolder.zanNumText.setEnabled(false);
			}
			// Same effect as tapping the count, but the count view is reached through the holder
			// because the click arrives on the icon.
			replyHolder.zanTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					replyHolder.zanNumText.setText(String.valueOf(Integer.parseInt(replyHolder.zanNumText.getText().toString()) + 1));
					if(listener != null) {
						listener.onZanClick(reply.getId());
						if(!TextUtils.isEmpty(userId)) {
							replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
							replyHolder.zanTag.setEnabled(false);
							replyHolder.zanNumText.setEnabled(false);
							GoodSetStore.getInstance().open(userId).add("" + reply.getId());
						}
					}
				}
			});
			// The content, the child count and the child icon all open the same reply through
			// onReplyClick.
			replyHolder.contentText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onReplyClick(reply);
					}
				}
			});
			replyHolder.childNumText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onReplyClick(reply);
					}
				}
			});
			replyHolder.childTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onReplyClick(reply);
					}
				}
			});
			// Child replies are built as views by hand inside the row's container instead of as
			// adapter items.
			final List<ReplyListBean.DataBean.ChildReplyListBean> childReplies = reply.getReplyList();
			if(childReplies == null || childReplies.size() == 0) {
				replyHolder.childContainer.setVisibility(View.GONE);
			} else {
				replyHolder.childContainer.setVisibility(View.VISIBLE);
				// Cleared before adding because the container belongs to a reused holder; without
				// this, children from earlier binds would pile up.
				replyHolder.childContainer.removeAllViews();
				int size = childReplies.size();
				// More than two children shows the first two plus a "show all" row. For example,
				// five children give two child rows and a row reading 全部5条显示. Two or fewer
				// children are all shown, with no extra row.
				if(size > 2) {
					for(int pos = 0; pos < 2; pos++) {
						final ReplyListBean.DataBean.ChildReplyListBean child = childReplies.get(pos);
						// Inflated with no parent, so the root's layout attributes are not
						// resolved against the container before addView.
						View view = inflater.inflate(R.layout.reply_child_item, null, false);
						TextView contentTV = (TextView) view.findViewById(R.id.reply_child_content);
						contentTV.setText(child.getName() + ": " + child.getContent());
						TextView timeTV = (TextView) view.findViewById(R.id.reply_child_time);
						timeTV.setText(DateUtils.formatRelativeDateTime(child.getTime()));
						final TextView zanTV = (TextView) view.findViewById(R.id.reply_child_zan_num);
						zanTV.setText(String.valueOf(child.getUp()));
						TextView childTV = (TextView) view.findViewById(R.id.reply_child_child_num);
						childTV.setText(String.valueOf(child.getReplyNum()));
						TextView delete = (TextView) view.findViewById(R.id.reply_delete);
						// Delete shows only on children by the current user, and its listener is
						// attached only then.
						if(child.getUserid().equals(userId)) {
							delete.setVisibility(View.VISIBLE);
							delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(listener != null) {
										listener.onDeleteChildReply(child);
									}
								}
							});
						} else {
							delete.setVisibility(View.GONE);
						}
						replyHolder.childContainer.addView(view);
						// The child's like icon; it is paired with the count view so that either
						// one marks the child as liked.
						final ImageView zanTV2 =(ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
						// Tapping a child's like count behaves like the reply-level count: a local
						// increment, then, with a listener and user id, disabled controls and a
						// saved child id.
						zanTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TextView textView = (TextView) v;
								textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
								if(listener != null) {
									listener.onZanClick(child.getId());
									if(!TextUtils.isEmpty(userId)) {
										zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
										zanTV2.setEnabled(false);
										zanTV.setEnabled(false);
										GoodSetStore.getInstance().open(userId).add("" + child.getId());
									}
								}
							}
						});
						zanTV2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								zanTV.setText(String.valueOf(Integer.parseInt(zanTV.getText().toString()) + 1));
								if(listener != null) {
									listener.onZanClick(child.getId());
									if(!TextUtils.isEmpty(userId)) {
										zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
										zanTV2.setEnabled(false);
										zanTV.setEnabled(false);
										GoodSetStore.getInstance().open(userId).add("" + child.getId());
									}
								}
							}
						});
						//初始化该项目点赞状态
						if(!TextUtils.isEmpty(userId)
								&& GoodSetStore
								.getInstance()
								.open(userId)
								.contains("" + child.getId())) {
							// Reached only when this child's id is already in the user's saved
							// set, so its like controls start disabled.
							zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
							zanTV2.setEnabled(false);
							zanTV.setEnabled(false);
						}
					}
					View viewMore;
					// Inflated once per bind and placed after the two inline children.
					viewMore = inflater.inflate(R.layout.reply_child_last_item, null, false);
					TextView moreText = (TextView) viewMore.findViewById(R.id.content);
					moreText.setText("全部" + size + "条显示");
					// Expanding clears the container and rebuilds every child with the same
					// per-child binding, and the "show all" row is not added back. The expansion
					// lives only in these views, so the next bind of the row collapses it to two
					// again.
					moreText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							replyHolder.childContainer.removeAllViews();
							for(final ReplyListBean.DataBean.ChildReplyListBean child : childReplies) {
								View view = inflater.inflate(R.layout.reply_child_item, null, false);
								TextView contentTV = (TextView) view.findViewById(R.id.reply_child_content);
								contentTV.setText(child.getName() + ": " + child.getContent());
								TextView timeTV = (TextView) view.findViewById(R.id.reply_child_time);
								timeTV.setText(DateUtils.formatRelativeDateTime(child.getTime()));
								final TextView zanTV = (TextView) view.findViewById(R.id.reply_child_zan_num);
								zanTV.setText(String.valueOf(child.getUp()));
								TextView childTV = (TextView) view.findViewById(R.id.reply_child_child_num);
								childTV.setText(String.valueOf(child.getReplyNum()));
								TextView delete = (TextView) view.findViewById(R.id.reply_delete);
								if(child.getUserid().equals(userId)) {
									delete.setVisibility(View.VISIBLE);
									delete.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if(listener != null) {
												listener.onDeleteChildReply(child);
											}
										}
									});
								} else {
									delete.setVisibility(View.GONE);
								}
								replyHolder.childContainer.addView(view);
								final ImageView zanTV2 =(ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
								zanTV.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TextView textView = (TextView) v;
										textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
										if(listener != null) {
											listener.onZanClick(child.getId());
											if(!TextUtils.isEmpty(userId)) {
												zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
												zanTV2.setEnabled(false);
												zanTV.setEnabled(false);
												GoodSetStore.getInstance().open(userId).add("" + child.getId());
											}
										}
									}
								});
								zanTV2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										zanTV.setText(String.valueOf(Integer.parseInt(zanTV.getText().toString()) + 1));
										if(listener != null) {
											listener.onZanClick(child.getId());
											if(!TextUtils.isEmpty(userId)) {
												zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
												zanTV2.setEnabled(false);
												zanTV.setEnabled(false);
												GoodSetStore.getInstance().open(userId).add("" + child.getId());
											}
										}
									}
								});
								//初始化该项目点赞状态
								if(!TextUtils.isEmpty(userId)
										&& GoodSetStore
										.getInstance()
										.open(userId)
										.contains("" + child.getId())) {
									zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
									zanTV2.setEnabled(false);
									zanTV.setEnabled(false);
								}
							}
						}
					});
					// Added last so the "show all" row sits below the two inline children.
					replyHolder.childContainer.addView(viewMore);
				} else {
					// With two or fewer children each one is bound directly, with the same
					// per-child rules as the expanded path.
					for(final ReplyListBean.DataBean.ChildReplyListBean child : childReplies) {
						View view = inflater.inflate(R.layout.reply_child_item, null, false);
						TextView contentTV = (TextView) view.findViewById(R.id.reply_child_content);
						contentTV.setText(child.getName() + ": " + child.getContent());
						TextView timeTV = (TextView) view.findViewById(R.id.reply_child_time);
						timeTV.setText(DateUtils.formatRelativeDateTime(child.getTime()));
						final TextView zanTV = (TextView) view.findViewById(R.id.reply_child_zan_num);
						zanTV.setText(String.valueOf(child.getUp()));
						TextView childTV = (TextView) view.findViewById(R.id.reply_child_child_num);
						childTV.setText(String.valueOf(child.getReplyNum()));
						TextView delete = (TextView) view.findViewById(R.id.reply_delete);
						if(child.getUserid().equals(userId)) {
							delete.setVisibility(View.VISIBLE);
							delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(listener != null) {
										listener.onDeleteChildReply(child);
									}
								}
							});
						} else {
							delete.setVisibility(View.GONE);
						}
						replyHolder.childContainer.addView(view);
						final ImageView zanTV2 =(ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
						zanTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TextView textView = (TextView) v;
								textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
								if(listener != null) {
									listener.onZanClick(child.getId());
									if(!TextUtils.isEmpty(userId)) {
										zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
										zanTV2.setEnabled(false);
										zanTV.setEnabled(false);
										GoodSetStore.getInstance().open(userId).add("" + child.getId());
									}
								}
							}
						});
						zanTV2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								zanTV.setText(String.valueOf(Integer.parseInt(zanTV.getText().toString()) + 1));
								if(listener != null) {
									listener.onZanClick(child.getId());
									if(!TextUtils.isEmpty(userId)) {
										zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
										zanTV2.setEnabled(false);
										zanTV.setEnabled(false);
										GoodSetStore.getInstance().open(userId).add("" + child.getId());
									}
								}
							}
						});
						//初始化该项目点赞状态
						if(!TextUtils.isEmpty(userId)
								&& GoodSetStore
								.getInstance()
								.open(userId)
								.contains("" + child.getId())) {
							zanTV2.setImageResource(R.drawable.btn_zan_mid_press);
							zanTV2.setEnabled(false);
							zanTV.setEnabled(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The three reply types share one layout and differ only in the first and last flags, and the
	 * two news types share another layout with an isFirst flag. An unknown type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if(viewType == TYPE_HEADER) {
			view = inflater.inflate(R.layout.service_detail_main_mode, parent, false);
			return new DetailViewHolder(view);
		}
		if(viewType == TYPE_REPLY) {
			view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
			return new ReplyViewHolder(view, false, false);
		}
		if(viewType == TYPE_REPLY_FIRST) {
			view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
			return new ReplyViewHolder(view, true, false);
		}
		if(viewType == TYPE_REPLY_MORE) {
			view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
			return new ReplyViewHolder(view, false, true);
		}
		if(viewType == TYPE_NEWS) {
			view = inflater.inflate(R.layout.service_detail_about_news_mode, parent, false);
			return new AboutNewsViewHolder(view, false);
		}
		if(viewType == TYPE_NEWS_FIRST) {
			view = inflater.inflate(R.layout.service_detail_about_news_mode, parent, false);
			return new AboutNewsViewHolder(view, true);
		}
		return null;
	}
	
	/**
	 * Can be called after rows are bound, because click handlers read the field at click time.
	 */
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Click handlers see the new id at once, but delete visibility and restored like states only
	 * change when rows are bound again.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * With isRefresh, every row is dropped, including header and news, so only newItems remain.
	 * Otherwise the header and news rows are kept in order, all reply rows are removed, and
	 * newItems is appended. For example, HEADER, NEWS_FIRST, REPLY_FIRST, REPLY, MORE plus a new
	 * reply list keeps HEADER and NEWS_FIRST, followed by the new replies.
	 */
	public void updateItems(List<ServiceDetailAdapter.Item> newItems, boolean isRefresh) {
		if(isRefresh) {
			this.items.clear();
		}
		// Filtering goes through a copy that is iterated while the field is refilled, which avoids
		// removing from a list during its own iteration.
		List<Item> items = new ArrayList<>();
		items.addAll(this.items);
		this.items.clear();
		for(Item item : items) {
			// TYPE_REPLY_MORE is filtered too, so an old "more" row does not survive a reply reload.
			if(item.getType() == TYPE_REPLY || item.getType() == TYPE_REPLY_FIRST
					|| item.getType() == TYPE_REPLY_MORE) continue;
			this.items.add(item);
		}
		this.items.addAll(newItems);
		// The whole list is rebound, which also re-reads detail and the saved like states.
		notifyDataSetChanged();
	}
	
	/**
	 * Callbacks for row actions; the adapter calls them only while a listener is set, and does no
	 * network or store work for them apart from saving likes.
	 */
	public interface OnItemActionListener {
		//点赞
		void onZanClick(int id);
		//查看帖子
		void onNewsClick(int newsId);
		//删除帖子
		void onDeleteReply(ReplyListBean.DataBean reply);
		//删除跟帖
		void onDeleteChildReply(ReplyListBean.DataBean.ChildReplyListBean child);
		//回复
		void onReplyClick(ReplyListBean.DataBean reply);
		//提示加载更多
		void onExpandReplies();
		
		/**
		 * Fired by the phone text in the header row.
		 */
		void onDetailClick();
	}
	
	/**
	 * Pairs a data object with its view type. The data must match the type: HEADER takes
	 * ServiceDetailBean.DataBean, the NEWS types take Data1Bean, and the REPLY types take
	 * ReplyListBean.DataBean, because binding casts by holder class.
	 */
	public static class Item {
		
		private Object data;
		private int type;
		
		public Item(Object data, int type) {
			this.data = data;
			this.type = type;
		}
		
		/**
		 * Static form of getType used by getItemViewType; it gives the same value.
		 */
		public static int getItemType(ServiceDetailAdapter.Item item) {
			return item.type;
		}
		
		public Object getData() {
			return data;
		}
		
		public int getType() {
			return type;
		}
		
		public void setData(Object data) {
			this.data = data;
		}
		
		/**
		 * Changing the type of an item already in the adapter is not seen until the list is
		 * notified again.
		 */
		public void setType(int type) {
			this.type = type;
		}
		
	}
	
	/**
	 * Finds the header's views once at creation, so binding does no view lookups.
	 */
	public static class DetailViewHolder extends RecyclerView.ViewHolder {
		
		public ImageView picImage;
		public TextView nameText;
		public TextView forceText;
		public LinearLayout part2Layout;
		public ImageView part2Switch;
		public TextView introText;
		public LinearLayout part3Layout;
		public ImageView part3Switch;
		public TextView productText;
		public TextView phoneText;
		
		public DetailViewHolder(View view) {
			super(view);
			picImage = (ImageView) view.findViewById(R.id.com_pic);
			nameText = (TextView) view.findViewById(R.id.com_name);
			forceText = (TextView) view.findViewById(R.id.com_force);
			part2Layout = (LinearLayout) view.findViewById(R.id.part2_layout);
			part2Switch = (ImageView) view.findViewById(R.id.part2_switch);
			introText = (TextView) view.findViewById(R.id.com_jieshao);
			part3Layout = (LinearLayout) view.findViewById(R.id.part3_layout);
			part3Switch = (ImageView) view.findViewById(R.id.part3_switch);
			productText = (TextView) view.findViewById(R.id.com_chanpin);
			phoneText = (TextView) view.findViewById(R.id.wanna_phone);
		}
		
	}
	
	/**
	 * isFirst is safe to fix at creation because RecyclerView only reuses a holder for its own
	 * view type.
	 */
	public static class AboutNewsViewHolder extends RecyclerView.ViewHolder {
		
		public boolean isFirst;
		public LinearLayout firstLayout;
		public TextView titleText;
		public TextView sourceText;
		public TextView fromText;
		public TextView pubTimeText;
		public TextView cmtNumText;
		public RoundedImageView newsImage;
		
		public AboutNewsViewHolder(View view, boolean isFirst) {
			super(view);
			this.isFirst = isFirst;
			firstLayout = (LinearLayout) view.findViewById(R.id.about_first);
			titleText = (TextView) view.findViewById(R.id.about_title);
			sourceText = (TextView) view.findViewById(R.id.about_yetai);
			fromText = (TextView) view.findViewById(R.id.about_from);
			pubTimeText = (TextView) view.findViewById(R.id.about_pub_time);
			cmtNumText = (TextView) view.findViewById(R.id.about_cmt_num);
			newsImage = (RoundedImageView) view.findViewById(R.id.about_image_url);
		}
		
	}
	
	/**
	 * isFirstReply and isLastReply come from the view type; both are false for plain TYPE_REPLY
	 * rows, and they are never both true.
	 */
	public static class ReplyViewHolder extends RecyclerView.ViewHolder {
		
		public boolean isFirstReply;
		public boolean isLastReply;
		public LinearLayout firstLayout;
		public TextView numText;
		public CircularImageView headImage;
		public TextView nameText;
		public TextView zanNumText;
		public TextView childNumText;
		public ImageView zanTag;
		public ImageView childTag;
		public TextView timeText;
		public TextView contentText;
		public TextView deleteText;
		public LinearLayout childContainer;
		public LinearLayout toastLayout;
		public LinearLayout contentLayout;
		
		/**
		 * childContainer is the LinearLayout that binding clears and refills with child reply
		 * views.
		 */
		public ReplyViewHolder(View view, boolean isFirstReply, boolean isLastReply) {
			super(view);
			this.isFirstReply = isFirstReply;
			this.isLastReply = isLastReply;
			firstLayout = (LinearLayout) view.findViewById(R.id.reply_first);
			numText = (TextView) view.findViewById(R.id.reply_num);
			headImage = (CircularImageView) view.findViewById(R.id.reply_head);
			nameText = (TextView) view.findViewById(R.id.reply_name);
			zanNumText = (TextView) view.findViewById(R.id.reply_zan_num);
			childNumText = (TextView) view.findViewById(R.id.reply_child_num);
			zanTag = (ImageView) view.findViewById(R.id.reply_zan_num_tag);
			childTag = (ImageView) view.findViewById(R.id.reply_child_num_tag);
			timeText = (TextView) view.findViewById(R.id.reply_time);
			contentText = (TextView) view.findViewById(R.id.reply_content);
			deleteText = (TextView) view.findViewById(R.id.reply_delete);
			childContainer = (LinearLayout) view.findViewById(R.id.reply_child);
			toastLayout = (LinearLayout) view.findViewById(R.id.reply_toast);
			contentLayout = (LinearLayout) view.findViewById(R.id.reply_content_layout);
		}
		
	}
	
}

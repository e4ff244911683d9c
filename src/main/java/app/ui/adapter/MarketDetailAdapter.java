/*
 * Feeds a RecyclerView with one market-detail screen: a main info row, then news rows,
 * related-market rows and reply rows. Each row is an AdapterItem that pairs a bean with a
 * view-type constant. The static builders turn the network beans into these item lists and mark
 * the first row of each group with a *_FIRST type so its holder shows the group header, while
 * replaceItems swaps the reply section in or rebuilds the whole list. onCreateViewHolder picks a
 * layout and holder flags from the type, and onBindViewHolder dispatches on the holder class and
 * casts the data to match. Binding the main row stores its bean in currentData, which reply rows
 * read for their count header, and like state is kept per userId through GoodSetStore.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.GoodSetStore;
import app.util.DateUtils;
import app.util.HtmlTextUtils;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MarketDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns its item list: the constructor copies the given rows, and later changes go only through
 * replaceItems, which also triggers a full redraw. User actions leave through an optional
 * ActionListener.
 */
public class MarketDetailAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Optional. Every click handler checks it for null, so until setListener is called, taps only
     * change local view state such as like counts.
     */
    private ActionListener listener;
    private Context context;
    /**
     * Rows in display order: position n of the RecyclerView is items.get(n), and each item's type
     * decides both its layout and how its data is cast during binding.
     */
    private List<AdapterItem> items = new ArrayList<>();
    /**
     * Signed-in user id. A reply or child reply shows its delete button only when its owner id
     * equals this value, and it keys the GoodSetStore set of liked ids. When it is empty, likes
     * are neither recorded nor locked.
     */
    private String userId;
    /**
     * Set each time the main row is bound and read by every reply row for its count header. Until
     * the main row has been bound, it is null and the header shows 0.
     */
    private MarketDetailBean.DataBean currentData;
    /**
     * Built once from the constructor's context. It is used both for holder layouts and for the
     * child-reply rows inflated during binding.
     */
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    /**
     * The process-wide ImageLoader singleton. It must be initialised before the first displayImage
     * call made during binding.
     */
    private ImageLoader imageLoader;

    /**
     * View-type ids, also stored in each AdapterItem. getItemViewType returns them unchanged and
     * onCreateViewHolder maps each to a layout. Each *_FIRST variant uses the same layout as its
     * plain twin and differs only by the holder flag that reveals the group header.
     */
    public static final int TYPE_MARKET_MAIN = 0;
    public static final int TYPE_REPLY = 3;
    public static final int TYPE_REPLY_FIRST = 4;
    public static final int TYPE_REPLY_SUMMARY = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_NEWS_FIRST = 7;
    public static final int TYPE_ABOUT = 8;
    public static final int TYPE_ABOUT_FIRST = 9;

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. The argument must not be null, because addAll throws on a null
     * collection.
     */
    public MarketDetailAdapter(Context context, List<AdapterItem> items, String userId) {
        this.context = context;
        this.userId = userId;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed loads all fall back to default_80_60. Memory caching is
        // off and disk caching on, and ARGB_4444 uses two bytes per pixel against four for
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * Builds the non-reply part of the list: one main row, then every news row, then every related
     * row, with each group's first row tagged by its *_FIRST type. A null bean gives an empty
     * list, and a null or empty group is skipped. Example: two news and three related items give
     * MAIN, NEWS_FIRST, NEWS, ABOUT_FIRST, ABOUT, ABOUT.
     */
    public static List<AdapterItem> buildMarketItems(MarketDetailBean bean) {
        if (bean == null) return new ArrayList<>();
        
        List<AdapterItem> items = new ArrayList<>();
        // The main row is added first whatever getData returns. Its binding later casts the value
        // to DataBean.
        items.add(new AdapterItem(bean.getData(), TYPE_MARKET_MAIN));

        List<MarketDetailBean.Data1Bean> bean1 = bean.getData1();
        int newsIndex = 0;
        if(bean1!=null && bean1.size()>0) {
            for (MarketDetailBean.Data1Bean data : bean1) {
                // The post-increment compares before counting, so only the first element sees 0
                // and gets NEWS_FIRST; later elements see 1, 2 and so on.
                if (newsIndex++ == 0) {
                    items.add(new AdapterItem(data, TYPE_NEWS_FIRST));
                } else
                    items.add(new AdapterItem(data, TYPE_NEWS));
            }
        }
        List<MarketDetailBean.Data2Bean> bean2 = bean.getData2();
        // A separate counter, so the related group gets its own first row and header regardless of
        // how many news rows came before.
        int aboutIndex = 0;
        if(bean2!=null && bean2.size()>0) {
            for (MarketDetailBean.Data2Bean data : bean2) {
                if (aboutIndex++ == 0) {
                    items.add(new AdapterItem(data, TYPE_ABOUT_FIRST));
                } else
                    items.add(new AdapterItem(data, TYPE_ABOUT));
            }
        }
        return items;
    }
    
    /**
     * Builds the reply section. Each reply becomes a row, the first tagged REPLY_FIRST, and a
     * trailing summary row is added when totalNum exceeds 3. Example: three replies with totalNum
     * 10 give REPLY_FIRST, REPLY, REPLY, REPLY_SUMMARY; with totalNum 3 the summary is left out. A
     * null bean gives an empty list.
     */
    public static List<AdapterItem> buildReplyItems(ReplyListBean bean, int totalNum) {
        if (bean == null) return new ArrayList<>();
        
        List<AdapterItem> items = new ArrayList<>();
        List<ReplyListBean.DataBean> data = bean.getData();
        // Unlike the market builder, this counter is incremented after the check, with the same
        // effect: only the element seen at 0 is tagged first.
        int index = 0;
        if(data!=null && data.size()>0) {
            for (ReplyListBean.DataBean datum : data) {
                if(index == 0) {
                    items.add(new AdapterItem(datum, TYPE_REPLY_FIRST));
                } else {
                    items.add(new AdapterItem(datum, TYPE_REPLY));
                }
                index++;
            }
        }
        // The summary row reads element 0 of the reply data, so it needs at least one reply.
        if(totalNum>3 && items.size()>0) {
            // The summary holder hides the reply content and header during binding, so this
            // reply's fields are bound but only the more-replies bar is visible.
            items.add(new AdapterItem(bean.getData().get(0), TYPE_REPLY_SUMMARY));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is returned as is, so RecyclerView reuses a holder only for rows of the
        // same type. This keeps the holders' first and summary flags, fixed at creation, correct
        // for every row they are bound to.
        return AdapterItem.typeOf(items.get(position));
    }

    /**
     * May be called at any time. Handlers read the field when tapped, so rows that are already
     * bound pick up the new listener without a rebind.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh rows. Delete buttons and like locks that are already bound keep the old
     * user's state until those rows are bound again, for instance after replaceItems.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
     * With distinct true, every current row is dropped and news becomes the whole list. Otherwise
     * all rows except TYPE_REPLY, TYPE_REPLY_FIRST and TYPE_REPLY_SUMMARY are kept in their order,
     * and news is appended after them.
     */
    public void replaceItems(List<AdapterItem> news, boolean distinct) {
        // Clearing first empties the snapshot below, so no old row survives the filter.
        if(distinct) {
            items.clear();
        }
        // Snapshot the rows so items can be cleared and refilled while the loop walks the copy.
        // Example: MAIN, NEWS_FIRST, REPLY_FIRST, REPLY with news REPLY_FIRST, REPLY,
        // REPLY_SUMMARY and distinct false becomes MAIN, NEWS_FIRST, REPLY_FIRST, REPLY,
        // REPLY_SUMMARY.
        List<AdapterItem> data = new ArrayList<>();
        data.addAll(items);
        items.clear();
        for (AdapterItem item : data) {
            // Dropping every reply type makes each call replace the reply section instead of
            // adding to it. The new rows always go to the end, after the kept rows.
            if(item.getType() == TYPE_REPLY 
                    || item.getType() == TYPE_REPLY_FIRST
                    || item.getType() == TYPE_REPLY_SUMMARY)
                continue;
            items.add(item);
        }
        items.addAll(news);
        // Rows can move, vanish and appear in one call, so the whole list is rebound rather than
        // reporting ranges.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class. Each branch casts the row's data to the bean type its
        // builder stored, so a row whose type and data class disagree fails with a
        // ClassCastException here.
        final AdapterItem adapterItem = items.get(position);
        if(holder instanceof MainHolder) {
            final MainHolder mainHolder = (MainHolder)holder;
            // Shared with reply rows, which read its reply count. Their header only shows a real
            // number once this line has run.
            currentData = (MarketDetailBean.DataBean)adapterItem.getData();
            // An empty URL shows the larger default_320_250 directly instead of going through the
            // loader, whose placeholders are the smaller default_80_60.
            if(TextUtils.isEmpty(currentData.getPicurl())) {
                mainHolder.pic.setImageResource(R.drawable.default_320_250);
            } else {
                // Loads through the shared options, so default_80_60 shows while loading or if the
                // load fails.
                imageLoader.displayImage(currentData.getPicurl(), mainHolder.pic, displayOptions);
            }
            mainHolder.name.setText(currentData.getSpname());
            mainHolder.force.setText("关注："+currentData.getVisit());
            // Badge priority: tuijian 1 shows the svip icon even when vstate is also 1. Otherwise
            // vstate 1 shows the blue icon, and any other combination hides the badge.
            if(currentData.getTuijian() == 1) {
                mainHolder.tag.setVisibility(View.VISIBLE);
                mainHolder.tag.setImageResource(R.drawable.icon_svip_mid_normal);
            } else {
                if(currentData.getVstate() == 1) {
                    mainHolder.tag.setVisibility(View.VISIBLE);
                    mainHolder.tag.setImageResource(R.drawable.icon_vblue_mid_normal);
                } else {
                    mainHolder.tag.setVisibility(View.GONE);
                }
            }
            // All five sections toggle the same way, with the switch's view tag holding the state
            // and null meaning expanded. A tap from null sets tag 1, shows the pack-up icon and
            // hides the section; the next tap clears the tag and shows the section again. The
            // listener is replaced on every bind, and the state lives in the views, not in the
            // adapter.
            mainHolder.part1Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mainHolder.part1Switch.getTag() == null) {
                        mainHolder.part1Switch.setTag(1);
                        mainHolder.part1Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        mainHolder.part1Layout.setVisibility(View.GONE);
                    } else {
                        mainHolder.part1Switch.setTag(null);
                        mainHolder.part1Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        mainHolder.part1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The last two arguments span the label prefix. The end index equals the label's
            // character count, including the full-width colon: 开发商： is 4 characters and 城市： is 3.
            // Changing a label's text means changing its index too.
            mainHolder.developer.setText(HtmlTextUtils.makeBold("开发商："+StringUtils.orEmpty(currentData.getQiye()),0,4));
            mainHolder.city.setText(HtmlTextUtils.makeBold("城市："+StringUtils.orEmpty(currentData.getCity()),0,3));
            mainHolder.type.setText(HtmlTextUtils.makeBold("类型："+StringUtils.orEmpty(currentData.getXinzhi()),0,3));
            mainHolder.mode.setText(HtmlTextUtils.makeBold("租金模式："+StringUtils.orEmpty(currentData.getThemonth()),0,5));
            mainHolder.area.setText(HtmlTextUtils.makeBold("商业面积："+StringUtils.orEmpty(currentData.getMianji()),0,5));
            mainHolder.openTime.setText(HtmlTextUtils.makeBold("开业时间："+StringUtils.orEmpty(currentData.getOpentime()),0,5));
            mainHolder.agency.setText(HtmlTextUtils.makeBold("代理机构："+StringUtils.orEmpty(currentData.getDaili()),0,5));
            mainHolder.address.setText(HtmlTextUtils.makeBold("地址："+StringUtils.orEmpty(currentData.getAddress()),0,3));
            
            mainHolder.part3Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mainHolder.part3Switch.getTag() == null) {
                        mainHolder.part3Switch.setTag(1);
                        mainHolder.part3Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        mainHolder.part3Layout.setVisibility(View.GONE);
                    } else {
                        mainHolder.part3Switch.setTag(null);
                        mainHolder.part3Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        mainHolder.part3Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // These store-layout lines are plain labels with no bold range.
            mainHolder.floorHeight.setText("层高："+StringUtils.orEmpty(currentData.getFloorHeight()));
            mainHolder.pillarRange.setText("柱距："+StringUtils.orEmpty(currentData.getPillarRange()));
            mainHolder.waterElectricity.setText("水电："+StringUtils.orEmpty(currentData.getWaterAndElectricity()));
            mainHolder.parkingSpace.setText("停车位："+StringUtils.orEmpty(currentData.getParkingSpace()));
            mainHolder.population.setText("周边人口："+StringUtils.orEmpty(currentData.getPopulation()));
            mainHolder.smoke.setText("烟道："+StringUtils.orEmpty(currentData.getFlue()));

            mainHolder.part2Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mainHolder.part2Switch.getTag() == null) {
                        mainHolder.part2Switch.setTag(1);
                        mainHolder.part2Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        mainHolder.part2Layout.setVisibility(View.GONE);
                    } else {
                        mainHolder.part2Switch.setTag(null);
                        mainHolder.part2Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        mainHolder.part2Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // An empty or null value shows the 暂无 placeholder instead of a blank line.
            mainHolder.signingMerchants.setText(
                    TextUtils.isEmpty(currentData.getSigningMerchants())?
                            "暂无":currentData.getSigningMerchants());

            mainHolder.part4Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mainHolder.part4Switch.getTag() == null) {
                        mainHolder.part4Switch.setTag(1);
                        mainHolder.part4Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        mainHolder.part4Layout.setVisibility(View.GONE);
                    } else {
                        mainHolder.part4Switch.setTag(null);
                        mainHolder.part4Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        mainHolder.part4Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Set straight from the bean with no label and no fallback, unlike the neighbouring
            // fields.
            mainHolder.investmentTarget.setText(currentData.getSyt());

            mainHolder.part5Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mainHolder.part5Switch.getTag() == null) {
                        mainHolder.part5Switch.setTag(1);
                        mainHolder.part5Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        mainHolder.part5Layout.setVisibility(View.GONE);
                    } else {
                        mainHolder.part5Switch.setTag(null);
                        mainHolder.part5Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        mainHolder.part5Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The detail section repeats values from the sections above with bracketed labels.
            // getProvince and getShortMianji are read only here.
            mainHolder.nameDetail.setText("【项目名称】："+StringUtils.orEmpty(currentData.getSpname()));
            mainHolder.developerDetail.setText("【开发商】："+StringUtils.orEmpty(currentData.getQiye()));
            mainHolder.openTimeDetail.setText("【开业时间】："+StringUtils.orEmpty(currentData.getOpentime()));
            mainHolder.regionDetail.setText("【项目区域】："+StringUtils.orEmpty(currentData.getProvince()));
            mainHolder.addressDetail.setText("【项目地址】："+StringUtils.orEmpty(currentData.getAddress()));
            mainHolder.sizeDetail.setText("【项目体量】："+StringUtils.orEmpty(currentData.getShortMianji()));
            mainHolder.parkingDetail.setText("【停车位】："+StringUtils.orEmpty(currentData.getParkingSpace()));
            mainHolder.positioningDetail.setText("【项目定位】："+StringUtils.orEmpty(currentData.getXinzhi()));
            mainHolder.industryDetail.setText("【招商业态】："+StringUtils.orEmpty(currentData.getSyt()));
            mainHolder.brandDetail.setText("【已签品牌】："+StringUtils.orEmpty(currentData.getSigningMerchants()));

            // Map and phone taps pass no arguments to the listener, so the receiver must already
            // know which market is shown.
            mainHolder.mapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMapClick();
                    }
                }
            });
            mainHolder.phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhoneClick();
                    }
                }
            });
        }
        // Related-market rows. firstLayout, the group header, is visible only in the holder
        // created for ABOUT_FIRST.
        if(holder instanceof AboutHolder) {
            final AboutHolder aboutHolder = (AboutHolder)holder;
            final MarketDetailBean.Data2Bean d = (MarketDetailBean.Data2Bean)adapterItem.getData();
            if(aboutHolder.isFirst) {
                aboutHolder.firstLayout.setVisibility(View.VISIBLE);
            } else {
                aboutHolder.firstLayout.setVisibility(View.GONE);
            }
            aboutHolder.title.setText(d.getSpname());
            aboutHolder.city.setText("城市："+d.getCity());
            aboutHolder.type.setText("类型："+d.getXinzhi());
            aboutHolder.force.setText("关注："+d.getVisit());
            // With no URL, any pending load started for this recycled view is cancelled first.
            // Otherwise it could finish later and replace the placeholder with the previous row's
            // image.
            if(TextUtils.isEmpty(d.getPicurl())){
                imageLoader.cancelDisplayTask(aboutHolder.image);
                aboutHolder.image.setImageResource(R.drawable.default_80_60);
            } else {
                imageLoader.displayImage(d.getPicurl(), aboutHolder.image, displayOptions);
            }
            // Captures this bind's bean, so a recycled view's click always reports the row it now
            // shows.
            aboutHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAboutClick(d);
                    }
                }
            });
            // This badge test uses tuijian 2 for the svip icon, where the main row tests 1. vstate
            // 1 gives the blue icon and anything else hides the badge.
            if(d.getTuijian() == 2) {
                aboutHolder.titleTag.setVisibility(View.VISIBLE);
                aboutHolder.titleTag.setImageResource(R.drawable.icon_svip_mid_normal);
            } else {
                if(d.getVstate() == 1) {
                    aboutHolder.titleTag.setVisibility(View.VISIBLE);
                    aboutHolder.titleTag.setImageResource(R.drawable.icon_vblue_mid_normal);
                } else {
                    aboutHolder.titleTag.setVisibility(View.GONE);
                }
            }
        }
        // News rows. The industry label is always hidden, and a missing author falls back to the
        // 示例资讯 text.
        if(holder instanceof NewsHolder) {
            final NewsHolder newsHolder = (NewsHolder)holder;
            final MarketDetailBean.Data1Bean d = (MarketDetailBean.Data1Bean)adapterItem.getData();
            if(newsHolder.isFirst) {
                newsHolder.firstLayout.setVisibility(View.VISIBLE);
            } else {
                newsHolder.firstLayout.setVisibility(View.GONE);
            }

            newsHolder.title.setText(d.getTitle());
            newsHolder.industry.setVisibility(View.GONE);
            newsHolder.from.setText(TextUtils.isEmpty(d.getAuthor())?"示例资讯":d.getAuthor());
            // Slashes in the time string become dashes before DateUtils.formatRelativeDateTime
            // receives it, so a slash-separated value arrives in dash form. Reply times below are
            // passed unchanged.
            newsHolder.pubTime.setText(DateUtils.formatRelativeDateTime(d.getTime().replaceAll("/", "-")));
            // The count is followed by 评, so 12 is shown as 12评.
            newsHolder.commentNum.setText(d.getCommentNum()+"评");

            // The image view is hidden for an empty URL instead of showing a placeholder. It is
            // made visible again when a recycled holder gets a row that has a URL.
            if(TextUtils.isEmpty(d.getImgUrl())) {
                newsHolder.image.setVisibility(View.GONE);
            } else {
                newsHolder.image.setVisibility(View.VISIBLE);
                imageLoader.displayImage(d.getImgUrl(), newsHolder.image, displayOptions);
            }

            newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only the news id is passed on, not the bean.
                        listener.onNewsClick(d.getId());
                    }
                }
            });
        }
        // Reply rows come in three forms chosen by holder flags. The first row shows the section
        // header and its reply, the summary shows only the more-replies bar, and the rest show
        // just the reply. Every visibility is set in each branch because holders are recycled.
        if(holder instanceof ReplyHolder) {
            final ReplyHolder replyHolder = (ReplyHolder)holder;
            final ReplyListBean.DataBean d = (ReplyListBean.DataBean)adapterItem.getData();
            if(replyHolder.firstReply) {
                replyHolder.firstLayout.setVisibility(View.VISIBLE);
                replyHolder.contentLayout.setVisibility(View.VISIBLE);
                replyHolder.toast.setVisibility(View.GONE);
            } else {
                if(replyHolder.summary) {
                    replyHolder.firstLayout.setVisibility(View.GONE);
                    replyHolder.contentLayout.setVisibility(View.GONE);
                    replyHolder.toast.setVisibility(View.VISIBLE);
                } else {
                    replyHolder.firstLayout.setVisibility(View.GONE);
                    replyHolder.contentLayout.setVisibility(View.VISIBLE);
                    replyHolder.toast.setVisibility(View.GONE);
                }
            }

            // Set on every form, but only the summary shows the bar, and a GONE view cannot be
            // tapped.
            replyHolder.toast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreReplyClick();
                    }
                }
            });
            
            // Reads the count from the main row's bean rather than counting the reply list. Before
            // the main row is bound, it falls back to 0.
            replyHolder.replyNum.setText("商户评论 ("+(currentData==null?0:currentData.getReplyNum())+")");
            
            // An empty or null face URL shows default_80_60 through the shared options.
            imageLoader.displayImage(d.getFace(), replyHolder.head, displayOptions);
            replyHolder.name.setText(d.getName());
            replyHolder.zanNum.setText(String.valueOf(d.getUp()));
            replyHolder.childNum.setText(String.valueOf(d.getReplyNum()));
            replyHolder.time.setText(DateUtils.formatRelativeDateTime(d.getTime()));
            replyHolder.content.setText(d.getContent());
            // The delete listener below is attached either way, but a GONE button cannot be
            // tapped, so only the owner can trigger onReplyDelete.
            if(d.getUserid().equals(userId)) {
                replyHolder.delete.setVisibility(View.VISIBLE);
            } else {
                replyHolder.delete.setVisibility(View.GONE);
            }

            replyHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyDelete(d);
                    }
                }
            });
            
            // Optimistic like: the shown count rises by one at once, parsed from the current text,
            // before the listener is checked, so it rises even with no listener. The like is
            // locked and its id stored only when there is a listener and a non-empty userId;
            // otherwise each tap adds one more. The bean's getUp is untouched, so a rebind shows
            // the bean's count again. Example: 5 becomes 6.
            replyHolder.zanNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView)v;
                    tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString())+1));
                    if(listener!=null) {
                        listener.onLikeClick(d.getId());
                        if(!TextUtils.isEmpty(userId)) {
                            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            // Disabled views do not fire click listeners, so this is what stops a
                            // second like from the icon or the count.
                            replyHolder.zanTag.setEnabled(false);
                            replyHolder.zanNum.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(d.getId()+"");
                        }
                    }
                }
            });
            // Reset first, because the holder may be recycled from a reply the user liked. The
            // store check then re-locks only replies whose id string is recorded for this user.
            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
            replyHolder.zanTag.setEnabled(true);
            replyHolder.zanNum.setEnabled(true);
            if(!TextUtils.isEmpty(userId)
                    && GoodSetStore.getInstance().open(userId)
                    .contains(d.getId()+"")) {
                replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                replyHolder.zanTag.setEnabled(false);
                replyHolder.zanNum.setEnabled(false);
            }
            // Tapping the thumb icon does the same as tapping the count, and it updates the count
            // view directly.
            replyHolder.zanTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyHolder.zanNum.setText(String.valueOf(Integer.parseInt(replyHolder.zanNum.getText().toString())+1));
                    if(listener!=null) {
                        listener.onLikeClick(d.getId());
                        if(!TextUtils.isEmpty(userId)) {
                            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            replyHolder.zanTag.setEnabled(false);
                            replyHolder.zanNum.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(d.getId()+"");
                        }
                    }
                }
            });
            
            // Content, child count and child icon all open the same reply through onReplyClick.
            replyHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onReplyClick(d);
                    }
                }
            });
            replyHolder.childNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onReplyClick(d);
                    }
                }
            });
            replyHolder.childTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onReplyClick(d);
                    }
                }
            });
            
            // Child replies are built as plain views inside childLayout, not as adapter rows, so
            // they have no view types or recycling of their own.
            final List<ReplyListBean.DataBean.ChildReplyListBean> data = d.getReplyList();
            if(data == null || data.size() == 0) {
                replyHolder.childLayout.setVisibility(View.GONE);
            } else {
                replyHolder.childLayout.setVisibility(View.VISIBLE);
                // The holder may be recycled, so the child views of the previously bound reply are
                // removed before new ones are added.
                replyHolder.childLayout.removeAllViews();
                final int size = data.size();
                // With more than two children, the first two are shown plus a footer that expands
                // to all of them; one or two children are shown in full with no footer. Example:
                // five children give two rows and a footer reading 全部5条显示.
                if(size>2) {
                    for (int i=0; i<2; i++) {
                        // Inflated without a parent, so the root's layout_ attributes are ignored
                        // and addView gives the row the LinearLayout's default parameters. Each
                        // bind inflates fresh views, so nothing from a previous reply needs
                        // resetting here.
                        View parent = inflater.inflate(R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean c = data.get(i);
                        ((TextView)parent.findViewById(R.id.reply_child_content)).setText(c.getName()+": "+c.getContent());
                        ((TextView)parent.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(c.getTime()));
                        final TextView zn = (TextView)parent.findViewById(R.id.reply_child_zan_num);
                        zn.setText(String.valueOf(c.getUp()));
                        ((TextView)parent.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(c.getReplyNum()));

                        TextView delete = (TextView)parent.findViewById(R.id.reply_delete);
                        // Same ownership rule as the parent reply. Here the delete listener is
                        // attached only when the button is shown.
                        if(c.getUserid().equals(userId)) {
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildReplyDelete(c);
                                    }
                                }
                            });
                        } else {
                            delete.setVisibility(View.GONE);
                        }

                        replyHolder.childLayout.addView(parent);

                        final ImageView zanView = (ImageView)parent.findViewById(R.id.reply_child_zan_num_tag);
                        // Child likes follow the parent reply's rules and store their ids in the
                        // same per-user GoodSetStore set, as bare id strings.
                        zn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView tv = (TextView)v;
                                tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString())+1));
                                if(listener!=null) {
                                    listener.onLikeClick(c.getId());
                                    if(!TextUtils.isEmpty(userId)) {
                                        zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanView.setEnabled(false);
                                        zn.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(c.getId()+"");
                                    }
                                }
                            }
                        });
                        zanView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                zn.setText(String.valueOf(Integer.parseInt(zn.getText().toString())+1));
                                if(listener!=null) {
                                    listener.onLikeClick(c.getId());
                                    if(!TextUtils.isEmpty(userId)) {
                                        zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanView.setEnabled(false);
                                        zn.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(c.getId()+"");
                                    }
                                }
                            }
                        });
                        // Restores the locked look for children this user has already liked, read
                        // from the same set the handlers write to.
                        if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(c.getId()+"")){
                            zanView.setImageResource(R.drawable.btn_zan_mid_press);
                            zanView.setEnabled(false);
                            zn.setEnabled(false);
                        }
                    }
                    // The footer carries the total child count captured in size and goes after the
                    // two preview rows.
                    View parent = inflater.inflate(R.layout.reply_child_last_item, null, false);
                    TextView textView = (TextView)parent.findViewById(R.id.content);
                    textView.setText("全部"+size+"条显示");
                    // Expanding clears the container, footer included, and rebuilds every child
                    // with the same row binding as the preview. The expansion lives only in these
                    // views, so a later bind of this holder shows two rows and the footer again.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyHolder.childLayout.removeAllViews();
                            // Iterates the list captured at bind time, so it expands the reply
                            // this holder showed when the footer was built.
                            for (final ReplyListBean.DataBean.ChildReplyListBean bean : data) {
                                View parent = inflater.inflate(R.layout.reply_child_item, null, false);
                                ((TextView)parent.findViewById(R.id.reply_child_content)).setText(bean.getName()+": "+bean.getContent());
                                ((TextView)parent.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(bean.getTime()));
                                final TextView zn = (TextView)parent.findViewById(R.id.reply_child_zan_num);
                                zn.setText(String.valueOf(bean.getUp()));
                                ((TextView)parent.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(bean.getReplyNum()));
                                TextView delete = (TextView)parent.findViewById(R.id.reply_delete);
                                if(bean.getUserid().equals(userId)) {
                                    delete.setVisibility(View.VISIBLE);
                                    delete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onChildReplyDelete(bean);
                                            }
                                        }
                                    });
                                } else {
                                    delete.setVisibility(View.GONE);
                                }

                                replyHolder.childLayout.addView(parent);
                                final ImageView zanView = (ImageView)parent.findViewById(R.id.reply_child_zan_num_tag);
                                // Same like handling as the preview rows, with its own captured
                                // zn, zanView and bean for each expanded child.
                                zn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        zn.setText(String.valueOf(Integer.parseInt(zn.getText().toString())+1));
                                        if(listener!=null) {
                                            listener.onLikeClick(bean.getId());
                                            if(!TextUtils.isEmpty(userId)) {
                                                zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanView.setEnabled(false);
                                                zn.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(bean.getId()+"");
                                            }
                                        }
                                    }
                                });
                                zanView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        zn.setText(String.valueOf(Integer.parseInt(zn.getText().toString())+1));
                                        if(listener!=null) {
                                            listener.onLikeClick(bean.getId());
                                            if(!TextUtils.isEmpty(userId)) {
                                                zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanView.setEnabled(false);
                                                zn.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(bean.getId()+"");
                                            }
                                        }
                                    }
                                });
                                if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(bean.getId()+"")){
                                    zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                    zanView.setEnabled(false);
                                    zn.setEnabled(false);
                                }
                            }
                        }
                    });
                    // Added last so it sits under the two preview rows.
                    replyHolder.childLayout.addView(parent);
                } else {
                    /*已经经过判断一小于等于2条数据*/
                    for (final ReplyListBean.DataBean.ChildReplyListBean bean : data) {
                        // Same row binding as the preview loop, applied to each of the one or two
                        // children.
                        View parent = inflater.inflate(R.layout.reply_child_item, null, false);
                        ((TextView)parent.findViewById(R.id.reply_child_content)).setText(bean.getName()+": "+bean.getContent());
                        ((TextView)parent.findViewById(R.id.reply_child_time)).setText(DateUtils.formatRelativeDateTime(bean.getTime()));
                        final TextView zn = (TextView)parent.findViewById(R.id.reply_child_zan_num);
                        zn.setText(String.valueOf(bean.getUp()));
                        ((TextView)parent.findViewById(R.id.reply_child_child_num)).setText(String.valueOf(bean.getReplyNum()));
                        TextView delete = (TextView)parent.findViewById(R.id.reply_delete);
                        if(bean.getUserid().equals(userId)) {
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onChildReplyDelete(bean);
                                    }
                                }
                            });
                        } else {
                            delete.setVisibility(View.GONE);
                        }

                        replyHolder.childLayout.addView(parent);

                        final ImageView zanView = (ImageView)parent.findViewById(R.id.reply_child_zan_num_tag);
                        zn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView tv = (TextView)v;
                                tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString())+1));
                                if(listener!=null) {
                                    listener.onLikeClick(bean.getId());
                                    if(!TextUtils.isEmpty(userId)) {
                                        zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanView.setEnabled(false);
                                        zn.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(bean.getId()+"");
                                    }
                                }
                            }
                        });
                        zanView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                zn.setText(String.valueOf(Integer.parseInt(zn.getText().toString())+1));
                                if(listener!=null) {
                                    listener.onLikeClick(bean.getId());
                                    if(!TextUtils.isEmpty(userId)) {
                                        zanView.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanView.setEnabled(false);
                                        zn.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(bean.getId()+"");
                                    }
                                }
                            }
                        });
                        if(!TextUtils.isEmpty(userId) && GoodSetStore.getInstance().open(userId).contains(bean.getId()+"")){
                            zanView.setImageResource(R.drawable.btn_zan_mid_press);
                            zanView.setEnabled(false);
                            zn.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each type to a layout and holder flags. The flags stay fixed for the holder's life,
     * which holds because RecyclerView reuses holders only within one view type. Reply,
     * first-reply and summary all use detail_reply_mode and differ only in the two ReplyHolder
     * flags.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == TYPE_MARKET_MAIN) {
            View itemView = inflater.inflate(R.layout.market_detail_main_mode, parent, false);
            holder = new MainHolder(itemView);
        } else if(viewType == TYPE_REPLY_FIRST) {
            View itemView = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            holder = new ReplyHolder(itemView, true, false);
        }else if(viewType == TYPE_REPLY) {
            View itemView = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            holder = new ReplyHolder(itemView, false, false);
        } else if(viewType == TYPE_REPLY_SUMMARY) {
            View itemView = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            holder = new ReplyHolder(itemView, false, true);
        } else if(viewType == TYPE_NEWS) {
            View itemView = inflater.inflate(R.layout.pinpai_detail_about_news_mode, parent, false);
            holder = new NewsHolder(itemView, false);
        } else if(viewType == TYPE_NEWS_FIRST) {
            View itemView = inflater.inflate(R.layout.pinpai_detail_about_news_mode, parent, false);
            holder = new NewsHolder(itemView, true);
        } else if(viewType == TYPE_ABOUT) {
            View itemView = inflater.inflate(R.layout.market_detail_about_item_layout, parent, false);
            holder = new AboutHolder(itemView, false);
        } else if(viewType == TYPE_ABOUT_FIRST) {
            View itemView = inflater.inflate(R.layout.market_detail_about_item_layout, parent, false);
            holder = new AboutHolder(itemView, true);
        }
        return holder;
    }

    /**
     * Views of a news row, looked up once at creation so binding avoids repeated lookups. isFirst
     * decides whether the group header is shown.
     */
    public static class NewsHolder extends RecyclerView.ViewHolder{
        public boolean isFirst;
        public LinearLayout firstLayout;
        public TextView title;
        public TextView industry;
        public TextView from;
        public TextView pubTime;
        public TextView commentNum;
        public RoundedImageView image;

        public NewsHolder(View itemView, boolean isFirst) {
            super(itemView);
            this.isFirst = isFirst;
            // The header id about_first is also used by the related-row holder.
            this.firstLayout = (LinearLayout)itemView.findViewById(R.id.about_first);
            this.title = (TextView)itemView.findViewById(R.id.about_title);
            this.industry = (TextView)itemView.findViewById(R.id.about_yetai);
            this.from = (TextView)itemView.findViewById(R.id.about_from);
            this.pubTime = (TextView)itemView.findViewById(R.id.about_pub_time);
            this.commentNum = (TextView)itemView.findViewById(R.id.about_cmt_num);
            this.image = (RoundedImageView) itemView.findViewById(R.id.about_image_url);
        }

    }

    /**
     * Views of a related-market row. isFirst comes from ABOUT_FIRST versus ABOUT.
     */
    public static class AboutHolder extends RecyclerView.ViewHolder{
        public boolean isFirst;
        public LinearLayout firstLayout;
        public RoundedImageView image;
        public TextView title;
        public ImageView titleTag;
        public TextView city;
        public TextView type;
        public TextView force;

        public AboutHolder(View itemView, boolean isFirst) {
            super(itemView);
            this.isFirst = isFirst;
            this.firstLayout = (LinearLayout)itemView.findViewById(R.id.about_first);
            this.image = (RoundedImageView)itemView.findViewById(R.id.image);
            this.title = (TextView)itemView.findViewById(R.id.title);
            this.titleTag = (ImageView)itemView.findViewById(R.id.title_tag);
            this.city = (TextView)itemView.findViewById(R.id.city);
            this.type = (TextView)itemView.findViewById(R.id.type);
            this.force = (TextView)itemView.findViewById(R.id.force);
        }
    }

    /**
     * Views of the single main row, grouped by five collapsible sections. During binding, each
     * partNSwitch toggles the partNLayout with the same number.
     */
    public static class MainHolder extends RecyclerView.ViewHolder {
        public ImageView pic, tag;
        public TextView name, force, phoneButton;
        public LinearLayout part1Layout, part2Layout, part3Layout, part4Layout, part5Layout;
        public ImageView part1Switch, part2Switch, part3Switch, part4Switch, part5Switch;
        public TextView developer, city, type, mode, area, openTime, agency, address;
        public TextView floorHeight, pillarRange, waterElectricity, parkingSpace, population, smoke;
        public TextView signingMerchants;
        public TextView investmentTarget;
        public TextView nameDetail, developerDetail, openTimeDetail, regionDetail, addressDetail;
        public TextView sizeDetail, parkingDetail, positioningDetail, industryDetail, brandDetail;
        public RelativeLayout mapLayout;
        /**
         * The lookups run part1, part3, part2, part4, part5. Pairing follows the number in the id,
         * not the order of the lookups.
         */
        public MainHolder(View itemView) {
            super(itemView);
            pic = (ImageView)itemView.findViewById(R.id.com_pic);
            tag = (ImageView)itemView.findViewById(R.id.com_tag);
            name = (TextView)itemView.findViewById(R.id.com_name);
            force = (TextView)itemView.findViewById(R.id.com_force);
            /*商业资料*/
            part1Layout = (LinearLayout)itemView.findViewById(R.id.part1_layout);
            part1Switch = (ImageView)itemView.findViewById(R.id.part1_switch);
            developer = (TextView)itemView.findViewById(R.id.com_kaifangshang);
            city = (TextView)itemView.findViewById(R.id.com_chengshi);
            type = (TextView)itemView.findViewById(R.id.com_leixing);
            mode = (TextView)itemView.findViewById(R.id.com_moshi);
            area = (TextView)itemView.findViewById(R.id.com_mainji);
            openTime = (TextView)itemView.findViewById(R.id.com_kaiye);
            agency = (TextView)itemView.findViewById(R.id.com_jigou);
            address = (TextView)itemView.findViewById(R.id.com_address);
            /*铺位情况*/
            part3Layout = (LinearLayout)itemView.findViewById(R.id.part3_layout);
            part3Switch = (ImageView)itemView.findViewById(R.id.part3_switch);
            floorHeight = (TextView)itemView.findViewById(R.id.com_louceng);
            pillarRange = (TextView)itemView.findViewById(R.id.com_zhuju);
            waterElectricity = (TextView)itemView.findViewById(R.id.com_water);
            parkingSpace = (TextView)itemView.findViewById(R.id.com_tingchewei);
            population = (TextView)itemView.findViewById(R.id.com_zhoubian);
            smoke = (TextView)itemView.findViewById(R.id.com_yandao);
            /*签约商户*/
            part2Layout = (LinearLayout)itemView.findViewById(R.id.part2_layout);
            part2Switch = (ImageView)itemView.findViewById(R.id.part2_switch);
            signingMerchants = (TextView)itemView.findViewById(R.id.com_qianyeshanghu);
            /*招商对象*/
            part4Layout = (LinearLayout)itemView.findViewById(R.id.part4_layout);
            part4Switch = (ImageView)itemView.findViewById(R.id.part4_switch);
            investmentTarget = (TextView)itemView.findViewById(R.id.com_zhaoshangduixiang);
            /*详细资料*/
            part5Layout = (LinearLayout)itemView.findViewById(R.id.part5_layout);
            part5Switch = (ImageView)itemView.findViewById(R.id.part5_switch);
            nameDetail = (TextView)itemView.findViewById(R.id.com_mingcheng2);
            developerDetail = (TextView)itemView.findViewById(R.id.com_kaifangshang2);
            openTimeDetail = (TextView)itemView.findViewById(R.id.com_kaiye2);
            regionDetail = (TextView)itemView.findViewById(R.id.com_quyu2);
            addressDetail = (TextView)itemView.findViewById(R.id.com_dizhi2);
            sizeDetail = (TextView)itemView.findViewById(R.id.com_tiliang2);
            parkingDetail = (TextView)itemView.findViewById(R.id.com_tingchewei2);
            positioningDetail = (TextView)itemView.findViewById(R.id.com_dingwei2);
            industryDetail = (TextView)itemView.findViewById(R.id.com_yetai2);
            brandDetail = (TextView)itemView.findViewById(R.id.com_pinpai2);

            // The map area is a RelativeLayout and the phone control a TextView; binding only
            // forwards their taps.
            mapLayout = (RelativeLayout)itemView.findViewById(R.id.com_map);
            this.phoneButton = (TextView)itemView.findViewById(R.id.wanna_phone);
        }
    }
    
    /**
     * firstReply and summary are never both true in the holders onCreateViewHolder creates, and
     * binding checks firstReply first.
     */
    public static class ReplyHolder extends RecyclerView.ViewHolder {
        public boolean firstReply, summary;
        /**
         * firstLayout is the section header, toast the more-replies bar and contentLayout the
         * reply itself. childLayout receives the inflated child rows.
         */
        public LinearLayout firstLayout, toast, contentLayout;
        public TextView replyNum, name, zanNum, childNum, time, content, delete;
        public ImageView zanTag, childTag;
        public LinearLayout childLayout;
        public CircularImageView head;
        public ReplyHolder(View itemView, boolean isFirst, boolean summary) {
            super(itemView);
            this.firstReply = isFirst;
            this.summary = summary;
            this.firstLayout = (LinearLayout)itemView.findViewById(R.id.reply_first);
            this.replyNum = (TextView)itemView.findViewById(R.id.reply_num);
            this.head = (CircularImageView)itemView.findViewById(R.id.reply_head);
            this.name = (TextView)itemView.findViewById(R.id.reply_name);
            this.zanNum = (TextView)itemView.findViewById(R.id.reply_zan_num);
            this.childNum = (TextView)itemView.findViewById(R.id.reply_child_num);
            this.zanTag = (ImageView)itemView.findViewById(R.id.reply_zan_num_tag);
            this.childTag = (ImageView)itemView.findViewById(R.id.reply_child_num_tag);
            this.time = (TextView)itemView.findViewById(R.id.reply_time);
            this.content = (TextView)itemView.findViewById(R.id.reply_content);
            this.delete = (TextView)itemView.findViewById(R.id.reply_delete);
            this.childLayout = (LinearLayout)itemView.findViewById(R.id.reply_child);
            this.toast = (LinearLayout)itemView.findViewById(R.id.reply_toast);
            this.contentLayout = (LinearLayout)itemView.findViewById(R.id.reply_content_layout);
        }
    }
    
    /**
     * Pairs a bean with its view type. The data is stored as Object and cast during binding, so
     * the type must match the bean class: MAIN with DataBean, the news types with Data1Bean, the
     * about types with Data2Bean and the reply types with ReplyListBean.DataBean.
     */
    public static class AdapterItem {
        private int type;
        private Object data;
        
        public AdapterItem(Object data, int type) {
            this.type = type;
            this.data = data;
        }
        
        /**
         * Static form of getType, used by getItemViewType.
         */
        public static int typeOf(AdapterItem item) {
            return item.getType();
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        /**
         * Changing the data or type of an item already in the adapter shows only when that row is
         * bound again, for example after replaceItems.
         */
        public void setData(Object data) {
            this.data = data;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
    
    /**
     * Callbacks for taps; none is called while no listener is set. onLikeClick receives the id of
     * either a reply or a child reply, and the delete and reply callbacks receive the tapped bean
     * itself.
     */
    public interface ActionListener {
        void onMapClick();
        void onAboutClick(MarketDetailBean.Data2Bean bean);
        void onReplyDelete(ReplyListBean.DataBean bean);
        void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean bean);
        void onLikeClick(int replyId);
        void onReplyClick(ReplyListBean.DataBean bean);
        void onMoreReplyClick();
        void onNewsClick(int id);
        void onPhoneClick();
    }
}

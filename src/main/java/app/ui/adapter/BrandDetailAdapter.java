/*
 * Turns a brand detail response and a reply list response into one flat list of typed rows and
 * renders them in a RecyclerView: one brand header row, news rows, related brand rows and reply
 * rows. The static builders wrap each bean in a DataItem whose type picks the layout and holder
 * configuration in onCreateViewHolder, and onBindViewHolder then branches on the holder class.
 * updateItems swaps in a new set of reply rows while keeping the rest. Binding the header stores
 * its bean in brandData, which reply rows read for their count. Row actions go to an optional
 * ItemListener, and like state is kept in GoodSetStore under the current userId.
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
import app.util.HtmlTextUtils;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.PinPaiDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Four holder classes share one adapter, so type codes, layouts and holder flags must stay in
 * step: each type constant below is handled by exactly one branch of onCreateViewHolder.
 */
public class BrandDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type codes stored in DataItem and returned by getItemViewType; here they are compared only
     * by equality. Each *_FIRST variant shares its layout with the plain type and differs only in
     * the flag passed to the holder, which shows the section header.
     */
    public static final int TYPE_BRAND_MAIN = 0, TYPE_REPLY = 3, TYPE_REPLY_FIRST = 4,
            TYPE_REPLY_MORE = 5, TYPE_NEWS = 6, TYPE_NEWS_FIRST = 7, TYPE_ABOUT = 8,
            TYPE_ABOUT_FIRST = 9;

    /**
     * Builds a brand page's rows in fixed order: the header from getData(), then one row per
     * getData1() entry, then one row per getData2() entry. Within each section the first entry
     * gets the *_FIRST type. For example, two news entries and three related entries give [MAIN,
     * NEWS_FIRST, NEWS, ABOUT_FIRST, ABOUT, ABOUT]. A null bean yields an empty list, and a null
     * or empty section is skipped.
     */
    public static List<DataItem> buildBrandItems(PinPaiDetailBean bean) {
        if (null == bean) return new ArrayList<>();
        List<DataItem> items = new ArrayList<>();
        // For any non-null bean the header row is added first, so it always sits at position 0.
        items.add(new DataItem(bean.getData(), TYPE_BRAND_MAIN));

        if (bean.getData1() != null && bean.getData1().size() > 0) {
            int i = 0;
            for (PinPaiDetailBean.Data1Bean bean0 : bean.getData1()) {
                // i++ == 0 compares before incrementing, so only the first pass of the loop takes
                // the FIRST type.
                if (i++ == 0) items.add(new DataItem(bean0, TYPE_NEWS_FIRST));
                else items.add(new DataItem(bean0, TYPE_NEWS));
            }
        }

        if (bean.getData2() != null && bean.getData2().size() > 0) {
            int i = 0;
            for (PinPaiDetailBean.Data2Bean bean0 : bean.getData2()) {
                // Same first-entry rule for the related section; its counter starts again at 0, so
                // its header does not depend on how many news rows came before.
                if (i++ == 0) items.add(new DataItem(bean0, TYPE_ABOUT_FIRST));
                else items.add(new DataItem(bean0, TYPE_ABOUT));
            }
        }

        return items;
    }

    /**
     * Builds reply rows only, in the form updateItems merges behind the rows already present. The
     * first reply gets TYPE_REPLY_FIRST and the rest TYPE_REPLY; when totalPages exceeds 3 a
     * TYPE_REPLY_MORE row is appended. Example: three replies with totalPages 5 give [REPLY_FIRST,
     * REPLY, REPLY, REPLY_MORE]; with totalPages 2 the last row is absent.
     */
    public static List<DataItem> buildReplyItems(ReplyListBean bean, int totalPages) {
        if (null == bean) return new ArrayList<>();
        List<DataItem> items = new ArrayList<>();
        if (bean.getData() != null && bean.getData().size() > 0) {
            int i = 0;
            for (ReplyListBean.DataBean bean0 : bean.getData()) {
                if (i++ == 0) items.add(new DataItem(bean0, TYPE_REPLY_FIRST));
                else items.add(new DataItem(bean0, TYPE_REPLY));
            }
        }
        // The more row carries the first reply's bean as its data, so this step needs getData() to
        // be non-null with at least one entry whenever totalPages is above 3.
        if (totalPages > 3) {
            ReplyListBean.DataBean dataBean = bean.getData().get(0);
            items.add(new DataItem(dataBean, TYPE_REPLY_MORE));
        }
        return items;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Adapter-owned list; the constructor and updateItems copy element references into it, so the
     * caller's list object is never kept.
     */
    private List<DataItem> items = new ArrayList<>();
    /**
     * Compared with reply author ids to show delete buttons, and used as the key for opening the
     * like store.
     */
    private String userId;

    /**
     * One loader instance and one option set serve every remote image in the list.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Assigned only when the header row is bound; reply rows read it for the count in their header
     * and show 0 while it is still null, for example if a reply row binds before the header ever
     * has.
     */
    private PinPaiDetailBean.DataBean brandData;

    /**
     * Optional: every callback site checks it for null, so the adapter works without one, though
     * like taps still bump the visible count.
     */
    private ItemListener listener;

    /**
     * Copies the given rows and prepares the inflater and image options once. A null userId hides
     * every delete button and, like an empty one, skips all like-store reads and writes.
     */
    public BrandDetailAdapter(Context context, List<DataItem> items, String userId) {
        this.context = context;
        this.userId = userId;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Every load shows the same placeholder while loading, for an empty URI and on failure;
        // images are cached on disk but not in memory and are decoded as ARGB_4444.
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
     * Click handlers created during binding read this field at click time, so a new listener takes
     * effect without rebinding.
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the adapter, so delete buttons and like state on visible rows keep following
     * the old id until those rows are bound again.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Without refresh, existing TYPE_REPLY and TYPE_REPLY_FIRST rows are dropped and the new rows
     * are appended after everything else; with refresh the list is emptied first, so the result is
     * just the new rows. Example: [MAIN, NEWS_FIRST, REPLY_FIRST, REPLY] plus new [REPLY_FIRST,
     * REPLY, REPLY] without refresh gives [MAIN, NEWS_FIRST, REPLY_FIRST, REPLY, REPLY]. Rows of
     * any other type, TYPE_REPLY_MORE included, pass the filter.
     */
    public void updateItems(List<DataItem> items, boolean isRefresh) {
        if (isRefresh) this.items.clear();

        // Keep every non-reply item, then append the new ones
        List<DataItem> tmp = new ArrayList<>();
        // Snapshot taken before clearing, because the loop rebuilds this.items from the copy and a
        // list cannot be iterated while it is modified.
        tmp.addAll(this.items);
        this.items.clear();
        for (DataItem item : tmp) {
            if (item.getType() != TYPE_REPLY && item.getType() != TYPE_REPLY_FIRST) this.items.add(item);
        }
        this.items.addAll(items);

        // A full refresh rebinds every row, including the header, which assigns brandData again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type code is what onCreateViewHolder receives to pick the layout.
        return DataItem.typeOf(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a type code with no branch below.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_BRAND_MAIN) {
            View view = inflater.inflate(R.layout.pinpai_detail_main_mode, parent, false);
            holder = new BrandHolder(view);
        } else if (viewType == TYPE_REPLY) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            holder = new ReplyHolder(view, false, false);
        } else if (viewType == TYPE_REPLY_FIRST) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            holder = new ReplyHolder(view, true, false);
        } else if (viewType == TYPE_REPLY_MORE) {
            View view = inflater.inflate(R.layout.detail_reply_mode, parent, false);
            holder = new ReplyHolder(view, false, true);
        } else if (viewType == TYPE_NEWS) {
            View view = inflater.inflate(R.layout.pinpai_detail_about_news_mode, parent, false);
            holder = new AboutNewsHolder(view, false);
        } else if (viewType == TYPE_NEWS_FIRST) {
            View view = inflater.inflate(R.layout.pinpai_detail_about_news_mode, parent, false);
            holder = new AboutNewsHolder(view, true);
        } else if (viewType == TYPE_ABOUT) {
            View view = inflater.inflate(R.layout.pinpai_detail_about_item_layout, parent, false);
            holder = new AboutItemHolder(view, false);
        } else if (viewType == TYPE_ABOUT_FIRST) {
            View view = inflater.inflate(R.layout.pinpai_detail_about_item_layout, parent, false);
            holder = new AboutItemHolder(view, true);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder checks below are separate ifs, but each holder class matches only one of
        // them, so exactly one branch runs for a row.
        final DataItem item = items.get(position);

        if (holder instanceof BrandHolder) {
            final BrandHolder brandHolder = (BrandHolder) holder;
            // Kept on the adapter so reply rows can show the total reply count taken from the
            // brand bean.
            this.brandData = (PinPaiDetailBean.DataBean) item.getData();

            // Brand Main
            if (TextUtils.isEmpty(brandData.getComSign())) {
                brandHolder.comPic.setImageResource(R.drawable.default_320_250);
            } else {
                imageLoader.displayImage(brandData.getComSign(),
                        brandHolder.comPic, displayOptions);
            }
            brandHolder.comName.setText(brandData.getComName());
            // The visit count is appended to a fixed label prefix.
            brandHolder.comForce.setText("关注：" + brandData.getVisit());
            // Only the value 2 shows the tag image; any other value hides it with GONE, so it
            // takes no space.
            if (brandData.getTuijian() == 2) {
                brandHolder.comTag.setVisibility(View.VISIBLE);
                brandHolder.comTag.setImageResource(R.drawable.king);
            } else {
                brandHolder.comTag.setVisibility(View.GONE);
            }

            // Part1
            brandHolder.part1Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brandHolder.part1Switch.getTag() == null) {
                        brandHolder.part1Switch.setTag(1);
                        brandHolder.part1Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        brandHolder.part1Layout.setVisibility(View.GONE);
                    } else {
                        brandHolder.part1Switch.setTag(null);
                        brandHolder.part1Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        brandHolder.part1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // makeBold gets 0 and 5 because each label prefix in this section is five characters
            // long, colon included.
            brandHolder.comAllName.setText(HtmlTextUtils.makeBold(
                    "公司名称：" + StringUtils.orEmpty(brandData.getOperatingNames()), 0, 5));
            brandHolder.comIndustry.setText(HtmlTextUtils.makeBold(
                    "所属业态：" + StringUtils.orEmpty(brandData.getYeTai()), 0, 5));
            brandHolder.comArea.setText(HtmlTextUtils.makeBold(
                    "需求面积：" + StringUtils.orEmpty(brandData.getArea()), 0, 5));
            brandHolder.comLocation.setText(HtmlTextUtils.makeBold(
                    "品牌定位：" + StringUtils.orEmpty(brandData.getDingWei()), 0, 5));
            brandHolder.comRegion.setText(HtmlTextUtils.makeBold(
                    "拓展区域：" + StringUtils.orEmpty(brandData.getAreaExtend()), 0, 5));
            // Element 0 of getInfo_PropertyList() is read here and in the later sections, as is
            // element 0 of getInfo_Prorerty1List(); binding needs both lists non-null with at
            // least one entry, otherwise get(0) or the call before it throws.
            brandHolder.comYears.setText(HtmlTextUtils.makeBold("合作期限：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getHzqx()), 0, 5));
            brandHolder.comWay.setText(HtmlTextUtils.makeBold(
                    "开店方式：" + StringUtils.orEmpty(
                            brandData.getInfo_PropertyList().get(0).getJoinprior()), 0, 5));
            brandHolder.comIndustry2.setText(HtmlTextUtils.makeBold(
                    "物业方式：" + StringUtils.orEmpty(
                            brandData.getInfo_PropertyList().get(0).getJoinflow()), 0, 5));
            brandHolder.comWay2.setText(HtmlTextUtils.makeBold(
                    "合作方式：" + StringUtils.orEmpty(
                            brandData.getInfo_PropertyList().get(0).getJoincond()), 0, 5));
            brandHolder.comFirstIndustry.setText(HtmlTextUtils.makeBold(
                    "首选物业：" + StringUtils.orEmpty(
                            brandData.getInfo_PropertyList().get(0).getLocation()), 0, 5));
            brandHolder.comAddress.setText(HtmlTextUtils.makeBold(
                    "公司地址：" + StringUtils.orEmpty(brandData.getAddress()), 0, 5));

            // Part2
            brandHolder.part2Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brandHolder.part2Switch.getTag() == null) {
                        brandHolder.part2Switch.setTag(1);
                        brandHolder.part2Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        brandHolder.part2Layout.setVisibility(View.GONE);
                    } else {
                        brandHolder.part2Switch.setTag(null);
                        brandHolder.part2Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        brandHolder.part2Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The intro is parsed as HTML so its markup shows as styled text rather than as tags.
            brandHolder.comIntro.setText(Html.fromHtml(brandData.getComIntro()));

            // Part3
            brandHolder.part3Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brandHolder.part3Switch.getTag() == null) {
                        brandHolder.part3Switch.setTag(1);
                        brandHolder.part3Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        brandHolder.part3Layout.setVisibility(View.GONE);
                    } else {
                        brandHolder.part3Switch.setTag(null);
                        brandHolder.part3Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        brandHolder.part3Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Unlike the first section, these labels are plain strings with no bold prefix.
            brandHolder.comFloors.setText("楼层：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getStoreyRequire()));
            brandHolder.comFloorHeight.setText("层高：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getFloorHeight()));
            // The field is a boolean, so the text is one of two fixed phrases instead of a value
            // passed through.
            brandHolder.comSmoke.setText("烟道：" + (brandData.getInfo_Prorerty1List().get(0).isFlue()
                    ? "需要" : "不需要"));
            brandHolder.comPower.setText("供电：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getPowerSupply()));
            brandHolder.comSpecialReq.setText("特殊要求：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getSpecialRequire()));
            brandHolder.comMainWidth.setText("主入口宽度：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getMainWidth()));
            brandHolder.comPillarRange.setText("柱距：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getPillarRange()));
            brandHolder.comWater.setText("上下水：" + StringUtils.orEmpty(
                    brandData.getInfo_Prorerty1List().get(0).getWater()));

            // Part4
            brandHolder.part4Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brandHolder.part4Switch.getTag() == null) {
                        brandHolder.part4Switch.setTag(1);
                        brandHolder.part4Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        brandHolder.part4Layout.setVisibility(View.GONE);
                    } else {
                        brandHolder.part4Switch.setTag(null);
                        brandHolder.part4Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        brandHolder.part4Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Section four shows getAreaExtend from the first getInfo_PropertyList() entry, not
            // the brand bean's own value used in section one.
            brandHolder.comRegion2.setText("拓展区域：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getAreaExtend()));
            brandHolder.comRegionCity.setText("重点拓展城市：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getCityExtend()));
            brandHolder.comStoreCount.setText("计划拓展门店数：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getInvestbenefit()));

            // Part5
            brandHolder.part5Switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brandHolder.part5Switch.getTag() == null) {
                        brandHolder.part5Switch.setTag(1);
                        brandHolder.part5Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                        brandHolder.part5Layout.setVisibility(View.GONE);
                    } else {
                        brandHolder.part5Switch.setTag(null);
                        brandHolder.part5Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                        brandHolder.part5Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            brandHolder.comFrontage.setText("临街要求：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getMinFrontage()));
            brandHolder.comBusinessArea.setText("商圈要求：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getSourceLoc()));
            brandHolder.comPeople.setText("人数数量/辐射半径：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getPersonDensity()));
            brandHolder.comSpecialReq2.setText("特殊要求：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getSpecialRequire()));
            brandHolder.comLevel.setText("消费阶层：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getCustomerBase()));
            brandHolder.comCustomer.setText("客户特征：" + StringUtils.orEmpty(
                    brandData.getInfo_PropertyList().get(0).getCustomerBase()));

            // Phone Btn
            brandHolder.wannaPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onCompanyClick();
                }
            });
        }

        // The showFirst flag is fixed when the holder is created; RecyclerView reuses holders only
        // within a view type, so a first row's holder never ends up showing a later row.
        if (holder instanceof AboutItemHolder) {
            AboutItemHolder aboutHolder = (AboutItemHolder) holder;
            final PinPaiDetailBean.Data2Bean bean = (PinPaiDetailBean.Data2Bean) item.getData();

            if (aboutHolder.showFirst) {
                aboutHolder.firstLayout.setVisibility(View.VISIBLE);
            } else {
                aboutHolder.firstLayout.setVisibility(View.GONE);
            }

            aboutHolder.titleText.setText(bean.getOperatingNames());
            aboutHolder.regionText.setText("拓展区域：" + bean.getAreaExtend());
            aboutHolder.areaText.setText("需求面积：" + bean.getArea());
            aboutHolder.industryText.setText(bean.getYeTai());
            aboutHolder.forceText.setText("关注：" + bean.getVisit());

            if (TextUtils.isEmpty(bean.getComSign())) {
                // Cancelling first stops a load started for the recycled view's previous bean from
                // replacing the default image afterwards.
                imageLoader.cancelDisplayTask(aboutHolder.itemImage);
                aboutHolder.itemImage.setImageResource(R.drawable.default_80_60);
            } else {
                imageLoader.displayImage(bean.getComSign(),
                        aboutHolder.itemImage, displayOptions);
            }

            // The listener receives the whole related bean, captured as final for the click.
            aboutHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onAboutClick(bean);
                }
            });
        }

        if (holder instanceof AboutNewsHolder) {
            AboutNewsHolder newsHolder = (AboutNewsHolder) holder;
            final PinPaiDetailBean.Data1Bean bean = (PinPaiDetailBean.Data1Bean) item.getData();

            // Same header rule as related rows, driven by the flag chosen from TYPE_NEWS_FIRST or
            // TYPE_NEWS.
            if (newsHolder.showFirst) {
                newsHolder.firstLayout.setVisibility(View.VISIBLE);
            } else {
                newsHolder.firstLayout.setVisibility(View.GONE);
            }

            newsHolder.titleText.setText(bean.getTitle());
            // The industry line is always hidden for news rows.
            newsHolder.industryText.setVisibility(View.GONE);
            // An empty author falls back to a fixed label.
            newsHolder.fromText.setText(TextUtils.isEmpty(bean.getAuthor()) ? "示例资讯" : bean.getAuthor());
            // Slashes in the time string become dashes before formatting, so
            // formatRelativeDateTime receives the dash-separated form.
            newsHolder.pubTimeText.setText(DateUtils.formatRelativeDateTime(
                    bean.getTime().replaceAll("/", "-")));
            newsHolder.cmtNumText.setText(bean.getCommentNum() + "评");

            // Made visible first so that a recycled holder whose image was hidden for an earlier
            // bean shows it again when this bean has a URL.
            newsHolder.newsImage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(bean.getImgUrl())) {
                newsHolder.newsImage.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(bean.getImgUrl(), newsHolder.newsImage, displayOptions);
            }

            newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the news id is passed on, not the bean.
                    if (listener != null) listener.onNewsClick(bean.getId());
                }
            });
        }

        if (holder instanceof ReplyHolder) {
            final ReplyHolder replyHolder = (ReplyHolder) holder;
            final ReplyListBean.DataBean replyData = (ReplyListBean.DataBean) item.getData();

            // The flags give three modes: the first row shows the header and the content, the more
            // row shows only the tap-to-load layout, and a plain row shows only the content. The
            // more row is still bound with its bean below, filling views that stay hidden.
            if (replyHolder.firstReply) {
                replyHolder.firstLayout.setVisibility(View.VISIBLE);
                replyHolder.contentLayout.setVisibility(View.VISIBLE);
                replyHolder.toastLayout.setVisibility(View.GONE);
            } else {
                if (replyHolder.toastReply) {
                    replyHolder.firstLayout.setVisibility(View.GONE);
                    replyHolder.contentLayout.setVisibility(View.GONE);
                    replyHolder.toastLayout.setVisibility(View.VISIBLE);
                } else {
                    replyHolder.firstLayout.setVisibility(View.GONE);
                    replyHolder.contentLayout.setVisibility(View.VISIBLE);
                    replyHolder.toastLayout.setVisibility(View.GONE);
                }
            }

            // Set on every reply row, but the toast layout is visible only on the more row.
            replyHolder.toastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onMoreRepliesClick();
                }
            });

            // The total comes from the brand bean, not from the loaded replies, so it reads 0
            // until the header has been bound at least once.
            replyHolder.replyNumText.setText("商户评论 (" +
                    (brandData == null ? 0 : brandData.getReplyNum()) + ")");

            imageLoader.displayImage(replyData.getFace(), replyHolder.headImage, displayOptions);
            replyHolder.nameText.setText(replyData.getName());
            // Shown as plain digits because the like handlers below parse this text back to an int
            // and add one.
            replyHolder.zanNumText.setText(String.valueOf(replyData.getUp()));
            replyHolder.childNumText.setText(String.valueOf(replyData.getReplyNum()));
            replyHolder.timeText.setText(DateUtils.formatRelativeDateTime(replyData.getTime()));
            replyHolder.contentText.setText(replyData.getContent());

            // Delete shows only when the reply's author id equals the current userId; a null
            // userId never matches.
            if (replyData.getUserid().equals(userId)) replyHolder.deleteText.setVisibility(View.VISIBLE);
            else replyHolder.deleteText.setVisibility(View.GONE);

            replyHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onReplyDelete(replyData);
                }
            });

            // Tapping the count and tapping the icon do the same thing. The shown number goes up
            // at once, before and regardless of the listener, so 7 becomes 8. With a listener the
            // reply id is reported, and if a user is known the icon turns pressed, both controls
            // are disabled and the id is recorded in that user's GoodSetStore so later binds show
            // the same state.
            replyHolder.zanNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TextView numText = (TextView) view;
                    numText.setText(String.valueOf(Integer.parseInt(numText.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZanClick(replyData.getId());

                        if (!TextUtils.isEmpty(userId)) {
                            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            replyHolder.zanTag.setEnabled(false);
                            replyHolder.zanNumText.setEnabled(false);
                            // Recorded only when a user id is set; without one both controls stay
                            // enabled, so each further tap adds one again.
                            GoodSetStore.getInstance().open(userId).add(replyData.getId() + "");
                        }
                    }
                }
            });
            // Reset to the unpressed, enabled state before the store check, because a recycled
            // holder may still carry the pressed state of a different reply.
            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_normal);
            replyHolder.zanTag.setEnabled(true); replyHolder.zanNumText.setEnabled(true);
            if (!TextUtils.isEmpty(userId)) {
                // Ids are stored as strings, so the lookup builds the same string form as the add
                // in the tap handlers.
                if (GoodSetStore.getInstance().open(userId).contains(replyData.getId() + "")) {
                    replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                    replyHolder.zanTag.setEnabled(false); replyHolder.zanNumText.setEnabled(false);
                }
            }
            // Same steps as the count tap, but the count view is taken from the holder since the
            // clicked view here is the icon.
            replyHolder.zanTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TextView numText = replyHolder.zanNumText;
                    numText.setText(String.valueOf(Integer.parseInt(numText.getText().toString()) + 1));
                    if (listener != null) {
                        listener.onZanClick(replyData.getId());

                        if (!TextUtils.isEmpty(userId)) {
                            replyHolder.zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                            replyHolder.zanTag.setEnabled(false);
                            replyHolder.zanNumText.setEnabled(false);
                            GoodSetStore.getInstance().open(userId).add(replyData.getId() + "");
                        }
                    }
                }
            });

            // The content text, the child count and the child icon all open the same reply through
            // onReplyClick.
            replyHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onReplyClick(replyData);
                }
            });

            replyHolder.childNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onReplyClick(replyData);
                }
            });

            replyHolder.childTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onReplyClick(replyData);
                }
            });

            // Nested replies are built by hand into childLayout rather than as adapter rows, so
            // they are recreated on every bind of the parent reply.
            final List<ReplyListBean.DataBean.ChildReplyListBean> replyList =
                    replyData.getReplyList();
            if (replyList == null || replyList.size() == 0) {
                replyHolder.childLayout.setVisibility(View.GONE);
            } else {
                replyHolder.childLayout.setVisibility(View.VISIBLE);
                // Clearing first is required: a recycled holder's layout still holds the child
                // views of the reply it showed before, and new ones would be added after them.
                replyHolder.childLayout.removeAllViews();
                final int bulkNum = replyList.size();
                View view;
                // With more than two children, two are shown plus an expand row; with two or
                // fewer, all are shown. Example: five children give two child rows and an expand
                // row whose text carries 5, while exactly two give two child rows and no expand
                // row.
                if (bulkNum > 2) {
                    // Show the first two child replies plus an "expand all" row
                    for (int i = 0; i < 2; i++) {
                        // Inflated without a parent and attached to childLayout further down with
                        // addView.
                        view = inflater.inflate(R.layout.reply_child_item, null, false);
                        final ReplyListBean.DataBean.ChildReplyListBean bean = replyList.get(i);
                        TextView contentText = (TextView) view.findViewById(R.id.reply_child_content);
                        contentText.setText(bean.getName() + ": " + bean.getContent());
                        TextView timeText = (TextView) view.findViewById(R.id.reply_child_time);
                        timeText.setText(DateUtils.formatRelativeDateTime(bean.getTime()));
                        final TextView numText = (TextView) view.findViewById(R.id.reply_child_zan_num);
                        numText.setText(String.valueOf(bean.getUp()));
                        ((TextView) view.findViewById(R.id.reply_child_child_num)).setText(
                                String.valueOf(bean.getReplyNum()));

                        TextView deleteText = (TextView) view.findViewById(R.id.reply_delete);
                        // Child delete follows the same author check as top-level replies but
                        // reports the child bean through onChildReplyDelete.
                        if (bean.getUserid().equals(userId)) {
                            deleteText.setVisibility(View.VISIBLE);
                            deleteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) listener.onChildReplyDelete(bean);
                                }
                            });
                        } else {
                            deleteText.setVisibility(View.GONE);
                        }

                        replyHolder.childLayout.addView(view);
                        final ImageView zanTag = (ImageView) view.findViewById(R.id.reply_child_zan_num_tag);
                        // Child likes repeat the top-level logic on the child's own count and
                        // icon, both captured as finals for this iteration, and report the child
                        // id through the same onZanClick.
                        numText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView numText2 = (TextView) view;
                                numText2.setText(String.valueOf(Integer.parseInt(numText2.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(bean.getId());

                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        numText.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                                    }
                                }
                            }
                        });
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView numText2 = numText;
                                numText2.setText(String.valueOf(Integer.parseInt(numText2.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(bean.getId());

                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false);
                                        numText.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                                    }
                                }
                            }
                        });
                        // Restores the pressed, disabled state for children this user already
                        // liked; freshly inflated views start from the layout's defaults, so
                        // unlike the top-level row no reset comes first.
                        if (!TextUtils.isEmpty(userId)) {
                            if (GoodSetStore.getInstance().open(userId).contains(bean.getId() + "")) {
                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                zanTag.setEnabled(false); numText.setEnabled(false);
                            }
                        }
                    }

                    // The expand row is appended last, after the two preview rows.
                    view = inflater.inflate(R.layout.reply_child_last_item, null, false);
                    TextView contentText = (TextView) view.findViewById(R.id.content);
                    // The text puts a fixed prefix and suffix around the total child count.
                    contentText.setText("全部" + bulkNum + "条显示");
                    contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping expand rebuilds the list from the captured replyList: the
                            // two preview rows and the expand row are removed, and every child is
                            // inflated with the same content, delete and like wiring as above. The
                            // expanded state lives only in these views, so the next bind of this
                            // holder shows the collapsed form again.
                            replyHolder.childLayout.removeAllViews();
                            View childView;
                            for (final ReplyListBean.DataBean.ChildReplyListBean bean2 : replyList) {
                                childView = inflater.inflate(R.layout.reply_child_item, null, false);
                                TextView contentText = (TextView) childView.findViewById(R.id.reply_child_content);
                                contentText.setText(bean2.getName() + ": " + bean2.getContent());
                                TextView timeText = (TextView) childView.findViewById(R.id.reply_child_time);
                                timeText.setText(DateUtils.formatRelativeDateTime(bean2.getTime()));
                                final TextView numText = (TextView) childView.findViewById(R.id.reply_child_zan_num);
                                numText.setText(String.valueOf(bean2.getUp()));
                                ((TextView) childView.findViewById(R.id.reply_child_child_num)).setText(
                                        String.valueOf(bean2.getReplyNum()));

                                TextView deleteText = (TextView) childView.findViewById(R.id.reply_delete);
                                if (bean2.getUserid().equals(userId)) {
                                    deleteText.setVisibility(View.VISIBLE);
                                    deleteText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (listener != null) listener.onChildReplyDelete(bean2);
                                        }
                                    });
                                } else {
                                    deleteText.setVisibility(View.GONE);
                                }

                                replyHolder.childLayout.addView(childView);
                                final ImageView zanTag = (ImageView) childView.findViewById(R.id.reply_child_zan_num_tag);
                                numText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final TextView numText2 = (TextView) view;
                                        numText2.setText(String.valueOf(Integer.parseInt(numText2.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZanClick(bean2.getId());

                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                numText.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(bean2.getId() + "");
                                            }
                                        }
                                    }
                                });
                                zanTag.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final TextView numText2 = numText;
                                        numText2.setText(String.valueOf(Integer.parseInt(numText2.getText().toString()) + 1));
                                        if (listener != null) {
                                            listener.onZanClick(bean2.getId());

                                            if (!TextUtils.isEmpty(userId)) {
                                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                                zanTag.setEnabled(false);
                                                numText.setEnabled(false);
                                                GoodSetStore.getInstance().open(userId).add(bean2.getId() + "");
                                            }
                                        }
                                    }
                                });
                                if (!TextUtils.isEmpty(userId)) {
                                    if (GoodSetStore.getInstance().open(userId).contains(bean2.getId() + "")) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false); numText.setEnabled(false);
                                    }
                                }
                            }
                        }
                    });
                    replyHolder.childLayout.addView(view);
                } else {
                    // Two or fewer children: each one is inflated with the same wiring as in the
                    // preview and expanded paths, and no expand row is added.
                    for (final ReplyListBean.DataBean.ChildReplyListBean bean : replyList) {
                        View childView = inflater.inflate(R.layout.reply_child_item, null, false);
                        TextView contentText = (TextView) childView.findViewById(R.id.reply_child_content);
                        contentText.setText(bean.getName() + ": " + bean.getContent());
                        TextView timeText = (TextView) childView.findViewById(R.id.reply_child_time);
                        timeText.setText(DateUtils.formatRelativeDateTime(bean.getTime()));
                        final TextView numText = (TextView) childView.findViewById(R.id.reply_child_zan_num);
                        numText.setText(String.valueOf(bean.getUp()));
                        ((TextView) childView.findViewById(R.id.reply_child_child_num)).setText(
                                String.valueOf(bean.getReplyNum()));

                        TextView deleteText = (TextView) childView.findViewById(R.id.reply_delete);
                        if (bean.getUserid().equals(userId)) {
                            deleteText.setVisibility(View.VISIBLE);
                            deleteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) listener.onChildReplyDelete(bean);
                                }
                            });
                        } else {
                            deleteText.setVisibility(View.GONE);
                        }

                        replyHolder.childLayout.addView(childView);
                        final ImageView zanTag = (ImageView) childView.findViewById(R.id.reply_child_zan_num_tag);
                        numText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView numText2 = (TextView) view;
                                numText2.setText(String.valueOf(Integer.parseInt(numText2.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(bean.getId());

                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false); numText.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                                    }
                                }
                            }
                        });
                        zanTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final TextView numText2 = numText;
                                numText2.setText(String.valueOf(Integer.parseInt(numText2.getText().toString()) + 1));
                                if (listener != null) {
                                    listener.onZanClick(bean.getId());

                                    if (!TextUtils.isEmpty(userId)) {
                                        zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                        zanTag.setEnabled(false); numText.setEnabled(false);
                                        GoodSetStore.getInstance().open(userId).add(bean.getId() + "");
                                    }
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(userId)) {
                            if (GoodSetStore.getInstance().open(userId).contains(bean.getId() + "")) {
                                zanTag.setImageResource(R.drawable.btn_zan_mid_press);
                                zanTag.setEnabled(false); numText.setEnabled(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs a bean with its type code. The data is an untyped Object that onBindViewHolder casts
     * according to the holder class, so the bean class must match the type given at construction.
     */
    public static class DataItem {
        private Object data;
        private int type;

        public DataItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * Static form of getType, used by getItemViewType.
         */
        public static int typeOf(DataItem item) {
            return item.type;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        /**
         * The setters change the row in place without notifying the adapter, so the list is not
         * redrawn until the caller refreshes it.
         */
        public void setData(Object data) {
            this.data = data;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Finds every header view once when the holder is created, so binding only sets content.
     * Fields are grouped by the five collapsible sections, each with its layout, its switch icon
     * and its text views.
     */
    public static class BrandHolder extends RecyclerView.ViewHolder {
        ImageView comPic;
        TextView comName, comForce;
        ImageView comTag;

        LinearLayout part1Layout;
        ImageView part1Switch;
        TextView comAllName, comIndustry, comArea, comLocation, comRegion, comYears, comWay,
            comIndustry2, comWay2, comFirstIndustry, comAddress;

        LinearLayout part2Layout;
        ImageView part2Switch;
        TextView comIntro;

        LinearLayout part3Layout;
        ImageView part3Switch;
        TextView comFloors, comFloorHeight, comSmoke, comPower, comSpecialReq, comMainWidth,
                comPillarRange, comWater;

        LinearLayout part4Layout;
        ImageView part4Switch;
        TextView comRegion2, comRegionCity, comStoreCount;

        LinearLayout part5Layout;
        ImageView part5Switch;
        TextView comFrontage, comBusinessArea, comPeople, comSpecialReq2, comLevel,
                comCustomer;

        TextView wannaPhone;

        public BrandHolder(View itemView) {
            super(itemView);

            comPic = (ImageView) itemView.findViewById(R.id.com_pic);
            comName = (TextView) itemView.findViewById(R.id.com_name);
            comTag = (ImageView) itemView.findViewById(R.id.com_tag);
            comForce = (TextView) itemView.findViewById(R.id.com_force);

            part1Layout = (LinearLayout) itemView.findViewById(R.id.part1_layout);
            part1Switch = (ImageView) itemView.findViewById(R.id.part1_switch);
            comAllName = (TextView) itemView.findViewById(R.id.com_all_name);
            comIndustry = (TextView) itemView.findViewById(R.id.com_yetai);
            comArea = (TextView) itemView.findViewById(R.id.com_area);
            comLocation = (TextView) itemView.findViewById(R.id.com_location);
            comRegion = (TextView) itemView.findViewById(R.id.com_region);
            comYears = (TextView) itemView.findViewById(R.id.com_years);
            comWay = (TextView) itemView.findViewById(R.id.com_way);
            comIndustry2 = (TextView) itemView.findViewById(R.id.com_wuye);
            comWay2 = (TextView) itemView.findViewById(R.id.com_way2);
            comFirstIndustry = (TextView) itemView.findViewById(R.id.com_first_wuye);
            comAddress = (TextView) itemView.findViewById(R.id.com_address);

            part2Layout = (LinearLayout) itemView.findViewById(R.id.part2_layout);
            part2Switch = (ImageView) itemView.findViewById(R.id.part2_switch);
            comIntro = (TextView) itemView.findViewById(R.id.com_jieshao);

            part3Layout = (LinearLayout) itemView.findViewById(R.id.part3_layout);
            part3Switch = (ImageView) itemView.findViewById(R.id.part3_switch);
            comFloors = (TextView) itemView.findViewById(R.id.com_louceng);
            comFloorHeight = (TextView) itemView.findViewById(R.id.com_cenggao);
            comSmoke = (TextView) itemView.findViewById(R.id.com_yandao);
            comPower = (TextView) itemView.findViewById(R.id.com_gongdian);
            comSpecialReq = (TextView) itemView.findViewById(R.id.com_tesu);
            comMainWidth = (TextView) itemView.findViewById(R.id.com_kaundu);
            comPillarRange = (TextView) itemView.findViewById(R.id.com_zhuju);
            comWater = (TextView) itemView.findViewById(R.id.com_water);

            part4Layout = (LinearLayout) itemView.findViewById(R.id.part4_layout);
            part4Switch = (ImageView) itemView.findViewById(R.id.part4_switch);
            comRegion2 = (TextView) itemView.findViewById(R.id.com_region2);
            comRegionCity = (TextView) itemView.findViewById(R.id.com_region_city);
            comStoreCount = (TextView) itemView.findViewById(R.id.com_number);


            part5Layout = (LinearLayout) itemView.findViewById(R.id.part5_layout);
            part5Switch = (ImageView) itemView.findViewById(R.id.part5_switch);
            comFrontage = (TextView) itemView.findViewById(R.id.com_linjie);
            comBusinessArea = (TextView) itemView.findViewById(R.id.com_shangquan);
            comPeople = (TextView) itemView.findViewById(R.id.com_people);
            comSpecialReq2 = (TextView) itemView.findViewById(R.id.com_tesu2);
            comLevel = (TextView) itemView.findViewById(R.id.com_level);
            comCustomer = (TextView) itemView.findViewById(R.id.com_kehu);

            wannaPhone = (TextView) itemView.findViewById(R.id.wanna_phone);
        }
    }

    /**
     * showFirst comes from the view type at creation and decides on every bind whether this
     * holder's section header is visible.
     */
    public static class AboutItemHolder extends RecyclerView.ViewHolder {
        boolean showFirst;

        LinearLayout firstLayout;
        RoundedImageView itemImage;
        TextView titleText, industryText, regionText, areaText, forceText;

        public AboutItemHolder(View itemView, boolean showFirst) {
            super(itemView);

            this.showFirst = showFirst;

            firstLayout = (LinearLayout) itemView.findViewById(R.id.about_first);
            itemImage = (RoundedImageView) itemView.findViewById(R.id.image);
            titleText = (TextView) itemView.findViewById(R.id.title);
            industryText = (TextView) itemView.findViewById(R.id.yetai);
            regionText = (TextView) itemView.findViewById(R.id.region);
            areaText = (TextView) itemView.findViewById(R.id.area);
            forceText = (TextView) itemView.findViewById(R.id.force);
        }
    }

    /**
     * Same header flag as AboutItemHolder; industryText is found here but is always hidden when
     * bound.
     */
    public static class AboutNewsHolder extends RecyclerView.ViewHolder {
        boolean showFirst;

        LinearLayout firstLayout;
        TextView titleText, industryText, fromText, pubTimeText, cmtNumText;
        RoundedImageView newsImage;

        public AboutNewsHolder(View itemView, boolean showFirst) {
            super(itemView);

            this.showFirst = showFirst;

            firstLayout = (LinearLayout) itemView.findViewById(R.id.about_first);
            titleText = (TextView) itemView.findViewById(R.id.about_title);
            industryText = (TextView) itemView.findViewById(R.id.about_yetai);
            fromText = (TextView) itemView.findViewById(R.id.about_from);
            pubTimeText = (TextView) itemView.findViewById(R.id.about_pub_time);
            cmtNumText = (TextView) itemView.findViewById(R.id.about_cmt_num);
            newsImage = (RoundedImageView) itemView.findViewById(R.id.about_image_url);
        }
    }

    /**
     * Flags come from the view type: firstReply for TYPE_REPLY_FIRST, toastReply for
     * TYPE_REPLY_MORE, and both false for TYPE_REPLY.
     */
    public static class ReplyHolder extends RecyclerView.ViewHolder {
        boolean firstReply;
        boolean toastReply;

        LinearLayout firstLayout, contentLayout, toastLayout;

        TextView replyNumText;
        CircularImageView headImage;
        TextView nameText, zanNumText, childNumText, timeText, contentText, deleteText;
        ImageView zanTag, childTag;
        LinearLayout childLayout;

        public ReplyHolder(View itemView, boolean firstReply, boolean toastReply) {
            super(itemView);

            this.firstReply = firstReply;
            this.toastReply = toastReply;

            firstLayout = (LinearLayout) itemView.findViewById(R.id.reply_first);
            replyNumText = (TextView) itemView.findViewById(R.id.reply_num);
            headImage = (CircularImageView) itemView.findViewById(R.id.reply_head);
            nameText = (TextView) itemView.findViewById(R.id.reply_name);
            zanNumText = (TextView) itemView.findViewById(R.id.reply_zan_num);
            childNumText = (TextView) itemView.findViewById(R.id.reply_child_num);
            zanTag = (ImageView) itemView.findViewById(R.id.reply_zan_num_tag);
            childTag = (ImageView) itemView.findViewById(R.id.reply_child_num_tag);
            timeText = (TextView) itemView.findViewById(R.id.reply_time);
            contentText = (TextView) itemView.findViewById(R.id.reply_content);
            deleteText = (TextView) itemView.findViewById(R.id.reply_delete);
            // Container that onBindViewHolder empties and fills with inflated child-reply views.
            childLayout = (LinearLayout) itemView.findViewById(R.id.reply_child);
            toastLayout = (LinearLayout) itemView.findViewById(R.id.reply_toast);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.reply_content_layout);
        }
    }

    /**
     * Receives row actions; each is called only when a listener is set. onZanClick serves both
     * top-level and child replies, and onReplyClick fires from three different views of a reply
     * row.
     */
    public interface ItemListener {
        void onAboutClick(PinPaiDetailBean.Data2Bean about);
        void onCompanyClick();
        void onNewsClick(int newsId);
        void onReplyDelete(ReplyListBean.DataBean bean);
        void onZanClick(int replyId);
        void onReplyClick(ReplyListBean.DataBean bean);
        void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean bean);
        void onMoreRepliesClick();
    }
}

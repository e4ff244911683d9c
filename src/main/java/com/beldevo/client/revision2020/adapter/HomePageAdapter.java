/*
 * Turns a home-page bean into a flat list of typed rows and binds each row to its own view holder
 * in a RecyclerView. buildItems fixes the row order, getItemViewType hands each row's stored type
 * to onCreateViewHolder, which picks the layout, and onBindViewHolder fills the views and wires
 * clicks. Every tap goes through one optional HomePageListener, and each callback checks it for
 * null. The fields player, playingHolder and playingPosition track one inline video at a time.
 * releasePlayer is the single place that tears that state down, and the reset, scroll-range and
 * rebind paths all call it.
 */
package com.beldevo.client.revision2020.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.listener.OnBannerListener;
import app.ui.decoration.DividerItemDecoration;
import app.ui.adapter.HomeTtAdapter;
import app.util.DateUtils;
import app.util.DurationFormatter;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.HomePageBean;
import com.beldevo.client.view.KxView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The row type stored in each ItemData drives both layout choice and binding. Types 0, 1 and 6
 * carry one DataBean, the five block types carry a whole sub-list, and the menu row carries null.
 */
public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_DATA_1 = 0;
    public static final int TYPE_DATA_2 = 1;
    public static final int TYPE_DATA_3 = 6;    // video mode
    public static final int TYPE_KX = 2;
    public static final int TYPE_LB = 3;
    public static final int TYPE_ZT = 4;
    public static final int TYPE_TT = 5;
    public static final int TYPE_MENU = 7;
    public static final int TYPE_DJ = 8;

    /**
     * Pairs a payload with one of the TYPE_ constants. The payload is untyped, so onBindViewHolder
     * casts it according to the holder it was given. A type and payload that don't match fail with
     * a ClassCastException at bind time.
     */
    public static class ItemData {
        private Object data;
        private int type;

        public ItemData(Object data, int type) {
            this.data = data;
            this.type = type;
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

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Builds the flat row list in a fixed order: optional menu, LB block, KX block, DJ block, then data rows
     * with ZT and TT blocks inserted at fixed offsets. A null bean gives an empty list. Empty or
     * null sub-lists add no row.
     */
    public static List<ItemData> buildItems(HomePageBean pageBean, boolean addMenuItem) {
        // A null bean gives back a fresh empty list rather than null, so updateItems can always
        // addAll the result.
        if (pageBean == null) {
            return new ArrayList<>();
        }

        List<ItemData> items = new ArrayList<>();

        if (addMenuItem) {
            items.add(new ItemData(null, TYPE_MENU));
        }
        if (pageBean.getLbList() != null && pageBean.getLbList().size() > 0) {
            items.add(new ItemData(pageBean.getLbList(), TYPE_LB));
        }
        if (pageBean.getKxList() != null && pageBean.getKxList().size() > 0) {
            items.add(new ItemData(pageBean.getKxList(), TYPE_KX));
        }
        if (pageBean.getDjList() != null && pageBean.getDjList().size() > 0) {
            items.add(new ItemData(pageBean.getDjList(), TYPE_DJ));
        }

        // i counts data rows, not list positions. With a menu, LB, KX and DJ present and 12 data
        // rows, data rows 0–5 land at positions 4–9, ZT at 10, data rows 6–9 at 11–14, TT at 15
        // and data rows 10–11 at 16–17.
        if (pageBean.getData() != null) {
            int i = 0;
            for (HomePageBean.DataBean dataBean : pageBean.getData()) {
                // ZT appears only when there are at least 7 data rows, and TT only when there are
                // at least 11. Shorter lists drop those blocks entirely.
                if (i == 6) {
                    if (pageBean.getZtList() != null && pageBean.getZtList().size() > 0) {
                        items.add(new ItemData(pageBean.getZtList(), TYPE_ZT));
                    }
                }
                if (i == 10) {
                    if (pageBean.getTtList() != null && pageBean.getTtList().size() > 0) {
                        items.add(new ItemData(pageBean.getTtList(), TYPE_TT));
                    }
                }
                // Ctype 23 rows become video rows. Other rows use the literal 0 or 1, which equal
                // TYPE_DATA_1 and TYPE_DATA_2: rows with a non-empty ad URL become ad rows.
                if (dataBean.getCtype() != 23) {
                    items.add(new ItemData(dataBean, TextUtils.isEmpty(dataBean.getAdUrl()) ? 0 : 1));
                } else {
                    items.add(new ItemData(dataBean, TYPE_DATA_3));
                }

                i++;
            }
        }

        return items;
    }

    /**
     * Wires the five menu entries to a single click handler, which reports the clicked view's id.
     */
    public static class MenuHolder extends RecyclerView.ViewHolder {
        public View hotIndex;
        public View bookstoreIndex;
        public View planIndex;
        public View columnIndex;
        public View overseaIndex;

        public MenuHolder(View itemView) {
            super(itemView);
            hotIndex = itemView.findViewById(R.id.index_hot);
            bookstoreIndex = itemView.findViewById(R.id.index_bookstore);
            planIndex = itemView.findViewById(R.id.index_plan);
            columnIndex = itemView.findViewById(R.id.index_column);
            overseaIndex = itemView.findViewById(R.id.index_oversea);
        }
    }

    public static class DataHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView yetaiText;
        public TextView sourceText;
        public TextView pubTimeText;
        public TextView cmtNumText;
        public RoundedImageView imageUrlView;
        public ImageView vipTagView;

        public DataHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.title);
            yetaiText = (TextView) itemView.findViewById(R.id.yetai);
            sourceText = (TextView) itemView.findViewById(R.id.from);
            pubTimeText = (TextView) itemView.findViewById(R.id.pub_time);
            cmtNumText = (TextView) itemView.findViewById(R.id.cmt_num);
            imageUrlView = (RoundedImageView) itemView.findViewById(R.id.image_url);
            vipTagView = itemView.findViewById(R.id.image_vip_tag);
        }
    }

    public static class AdHolder extends RecyclerView.ViewHolder {
        public RoundedImageView adImage;

        public AdHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.ad_url);
        }
    }

    public static class KxHolder extends RecyclerView.ViewHolder {
        public KxView kxView;

        public KxHolder(View itemView) {
            super(itemView);
            kxView = itemView.findViewById(R.id.kx_view);
        }
    }

    public static class LbHolder extends RecyclerView.ViewHolder {
        public Banner banner;

        public LbHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.lb_banner);
        }
    }

    public static class ZtHolder extends RecyclerView.ViewHolder {
        public Banner banner;

        public ZtHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.zt_banner);
        }
    }

    public static class DjHolder extends RecyclerView.ViewHolder {
        public TextView dj1Text;
        public TextView dj2Text;
        public TextView dj3Text;
        public View djTag;

        public DjHolder(View itemView) {
            super(itemView);
            dj1Text = itemView.findViewById(R.id.dj1);
            dj2Text = itemView.findViewById(R.id.dj2);
            dj3Text = itemView.findViewById(R.id.dj3);
            djTag = itemView.findViewById(R.id.dj_tag);
        }
    }

    public static class TtHolder extends RecyclerView.ViewHolder {
        public TextView moreText;
        public RecyclerView list;

        public TtHolder(View itemView) {
            super(itemView);
            moreText = itemView.findViewById(R.id.tt_more);
            list = itemView.findViewById(R.id.tt_list);
        }
    }

    /**
     * Shows either the cover frame or the play frame. The play frame holds the surface, the
     * auto-hiding control bar, the play/pause button and the progress bar.
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView yetaiText;
        public TextView playNumText;
        public TextView commentNumText;
        public FrameLayout coverLayout;
        public ImageView coverImage;
        public FrameLayout playLayout;
        public SurfaceView surfaceView;
        public FrameLayout controlLayout;
        public ImageView stopButton;
        public TextView currentText;
        public TextView totalText;
        public SeekBar seekBar;

        public VideoHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.video_title);
            yetaiText = itemView.findViewById(R.id.video_yetai);
            playNumText = itemView.findViewById(R.id.video_play_num);
            commentNumText = itemView.findViewById(R.id.video_comment_num);
            coverLayout = itemView.findViewById(R.id.video_cover);
            coverImage = itemView.findViewById(R.id.video_cover_img);
            playLayout = itemView.findViewById(R.id.video_play);
            surfaceView = itemView.findViewById(R.id.video_surfaceView);
            controlLayout = itemView.findViewById(R.id.video_play_control);
            stopButton = itemView.findViewById(R.id.video_stop);
            currentText = itemView.findViewById(R.id.video_current);
            totalText = itemView.findViewById(R.id.video_total);
            seekBar = itemView.findViewById(R.id.video_seekbar);
        }
    }

    public interface HomePageListener {

        void onPageChanged(int position);

        void onMenuClick(int id);

        void onDataItemClick(HomePageBean.DataBean dataBean);

        void onDataCoverClick(HomePageBean.DataBean dataBean);

        void onBannerClick(HomePageBean.LbListBean lbListBean);

        void onKxItemClick(HomePageBean.KxListBean kxListBean);

        void onZtItemClick(HomePageBean.ZtListBean ztListBean);

        void onDjItemClick(HomePageBean.DjListBean djListBean);

        void onTtItemClick(HomePageBean.TtListBean ttListBean, boolean isTotal);
    }

    /**
     * Per-adapter copy of the rows. The constructor and updateItems addAll into it, so later
     * changes to the caller's list don't reach the adapter.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<ItemData> items = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private HomePageListener listener;
    /**
     * Only one player exists at a time. playingHolder and playingPosition name the row it belongs
     * to, and -1 means nothing is playing.
     */
    private AliPlayer player;
    private VideoHolder playingHolder;
    private int playingPosition = -1;

    /**
     * A Handler built with no arguments posts to the looper of the thread that creates the
     * adapter. That must be the UI thread, because the hide task changes view visibility.
     */
    private Handler handler = new Handler();
    /**
     * Holds the one pending hide-controls task, so a new tap can cancel it before it fires.
     */
    private Runnable hideControlsTask;

    public HomePageAdapter(Context context, List<ItemData> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Shows the same placeholder while loading, for an empty URI and on failure. It caches on
        // disk but not in memory, and decodes as ARGB_4444, which uses half the bytes per pixel of
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * The count, and every position given to getItemViewType and onBindViewHolder, indexes
     * straight into items, so items must only change before notifyDataSetChanged.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the type stored in the row, so the types set by buildItems are exactly the keys
     * onCreateViewHolder handles.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Each TYPE_ constant maps to one layout and holder class. A type not listed here returns
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATA_1) {
            View view = inflater.inflate(R.layout.homepage_datamode_1, parent, false);
            return new DataHolder(view);
        } else if (viewType == TYPE_DATA_2) {
            View view = inflater.inflate(R.layout.homepage_datamode_2, parent, false);
            return new AdHolder(view);
        } else if (viewType == TYPE_MENU) {
            View view = inflater.inflate(R.layout.homepage_menumode, parent, false);
            return new MenuHolder(view);
        } else if (viewType == TYPE_KX) {
            View view = inflater.inflate(R.layout.homepage_kxmode, parent, false);
            return new KxHolder(view);
        } else if (viewType == TYPE_DJ) {
            View view = inflater.inflate(R.layout.homepage_djmode, parent, false);
            return new DjHolder(view);
        } else if (viewType == TYPE_LB) {
            View view = inflater.inflate(R.layout.homepage_lbmode, parent, false);
            return new LbHolder(view);
        } else if (viewType == TYPE_ZT) {
            View view = inflater.inflate(R.layout.homepage_ztmode, parent, false);
            return new ZtHolder(view);
        } else if (viewType == TYPE_TT) {
            View view = inflater.inflate(R.layout.homepage_ttmode, parent, false);
            return new TtHolder(view);
        } else if (viewType == TYPE_DATA_3) {
            View view = inflater.inflate(R.layout.homepage_datamode_3, parent, false);
            return new VideoHolder(view);
        }

        return null;
    }

    /**
     * Dispatches on the holder's class, not the view type, then casts the row payload to match.
     * Recycled holders are rebound in place, so each branch resets any view state that an earlier
     * row could have changed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemData itemData = items.get(position);

        if (holder instanceof DataHolder) {
            DataHolder dataHolder = (DataHolder) holder;

            final HomePageBean.DataBean dataBean = (HomePageBean.DataBean) itemData.getData();

            dataHolder.titleText.setText(dataBean.getTitle());
            dataHolder.yetaiText.setText(dataBean.getYetai());
            dataHolder.sourceText.setText(dataBean.getFrom());
            dataHolder.pubTimeText.setText(DateUtils.formatIsoRelative(dataBean.getPubTime()));
            dataHolder.cmtNumText.setText(dataBean.getCmtNum() + "评");

            // Visibility is reset first because a recycled holder may have hidden the image for a
            // previous row that had no image URL.
            dataHolder.imageUrlView.setVisibility(View.VISIBLE);

            // A VIP tag is shown whenever the classext text contains VIP anywhere, and is
            // explicitly hidden otherwise so recycling does not carry it over.
            if (!TextUtils.isEmpty(dataBean.getClassext()) && dataBean.getClassext().contains("VIP")) {
                dataHolder.vipTagView.setVisibility(View.VISIBLE);
            } else {
                dataHolder.vipTagView.setVisibility(View.GONE);
            }

            // For ctype 23 the yetai value moves into the source field and the yetai field gets a
            // fixed label. Ctype 29 only overrides the yetai label.
            if (dataBean.getCtype() == 23) {
                dataHolder.yetaiText.setText("视频");
                dataHolder.sourceText.setText(dataBean.getYetai());
            } else if (dataBean.getCtype() == 29) {
                dataHolder.yetaiText.setText("专栏");
            }

            if (TextUtils.isEmpty(dataBean.getImageUrl())) {
                dataHolder.imageUrlView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(dataBean.getImageUrl(), dataHolder.imageUrlView, imageOptions);
            }

            dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDataItemClick(dataBean);
                    }
                }
            });
        } else if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;

            final HomePageBean.DataBean dataBean = (HomePageBean.DataBean) itemData.getData();

            imageLoader.displayImage(dataBean.getImageUrl(), adHolder.adImage, imageOptions);
            adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDataCoverClick(dataBean);
                    }
                }
            });
        } else if (holder instanceof KxHolder) {
            KxHolder kxHolder = (KxHolder) holder;

            // The KX row stays in the list only when its sub-list is non-empty, so this list has
            // at least one entry.
            final List<HomePageBean.KxListBean> kxList = (List<HomePageBean.KxListBean>) itemData.getData();

            List<View> views = new ArrayList<>();

            // One inflated title view per entry. KxView reports the index of the tapped view, and
            // because views are added in list order, that index is also an index into kxList.
            for (HomePageBean.KxListBean kxBean : kxList) {
                View itemView = View.inflate(context, R.layout.homepage_kx_item, null);
                ((TextView) itemView.findViewById(R.id.tv)).setText(kxBean.getTitle());
                views.add(itemView);
            }

            kxHolder.kxView.setViews(views);
            kxHolder.kxView.setOnItemClickListener(new KxView.OnItemClickListener() {
                @Override
                public void onItemClick(int index_id, View view) {
                    if (listener != null) {
                        listener.onKxItemClick(kxList.get(index_id));
                    }
                }
            });
            // Flipping is started again on every bind, including rebinds of a recycled holder.
            kxHolder.kxView.startFlipping();

            // A tap on the row outside a KX item is reported with a null bean.
            kxHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKxItemClick(null);
                    }
                }
            });
        } else if (holder instanceof DjHolder) {
            DjHolder djHolder = (DjHolder) holder;

            final List<HomePageBean.DjListBean> djList = (List<HomePageBean.DjListBean>) itemData.getData();

            // The DJ row reads up to the first three entries; slots without an entry stay empty.
            djHolder.dj1Text.setText(djList.get(0).getTitle());
            djHolder.dj2Text.setText(djList.size() > 1 ? djList.get(1).getTitle() : "");
            djHolder.dj3Text.setText(djList.size() > 2 ? djList.get(2).getTitle() : "");

            // One listener serves all three slots and tells them apart by view id. The size checks
            // mean a tap on an empty slot reports nothing.
            View.OnClickListener djClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomePageBean.DjListBean djListBean = null;
                    if (v.getId() == R.id.dj1) {
                        djListBean = djList.get(0);
                    } else if (v.getId() == R.id.dj2 && djList.size() > 1) {
                        djListBean = djList.get(1);
                    } else if (v.getId() == R.id.dj3 && djList.size() > 2) {
                        djListBean = djList.get(2);
                    }
                    if (listener != null && djListBean != null) {
                        listener.onDjItemClick(djListBean);
                    }
                }
            };

            djHolder.dj1Text.setOnClickListener(djClickListener);
            djHolder.dj2Text.setOnClickListener(djClickListener);
            djHolder.dj3Text.setOnClickListener(djClickListener);
            // The DJ tag is reported through onMenuClick with its own view id, not through
            // onDjItemClick.
            djHolder.djTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(v.getId());
                    }
                }
            });
        } else if (holder instanceof MenuHolder) {
            MenuHolder menuHolder = (MenuHolder) holder;

            // This local variable shadows the listener field, so the body has to reach the field
            // through HomePageAdapter.this.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HomePageAdapter.this.listener != null) {
                        HomePageAdapter.this.listener.onMenuClick(v.getId());
                    }
                }
            };

            menuHolder.hotIndex.setOnClickListener(listener);
            menuHolder.bookstoreIndex.setOnClickListener(listener);
            menuHolder.planIndex.setOnClickListener(listener);
            menuHolder.columnIndex.setOnClickListener(listener);
            menuHolder.overseaIndex.setOnClickListener(listener);
        } else if (holder instanceof LbHolder) {
            LbHolder lbHolder = (LbHolder) holder;

            final List<HomePageBean.LbListBean> lbList = (List<HomePageBean.LbListBean>) itemData.getData();

            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();

            // Banner images load through the same shared loader and options as the rest of the
            // list. Each page view is a rounded image inflated from a layout.
            lbHolder.banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    imageLoader.displayImage((String) path, imageView, imageOptions);
                }

                @Override
                public ImageView createImageView(Context context) {
                    return (RoundedImageView) inflater.inflate(R.layout.rounded_imageview, null);
                }
            });
            // The banner reports the position of the tapped page, which matches lbList because
            // images are added in list order.
            lbHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (listener != null) {
                        listener.onBannerClick(lbList.get(position));
                    }
                }
            });

            for (HomePageBean.LbListBean item : lbList) {
                images.add(item.getImageUrl());
                titles.add(item.getTitle());
            }

            // The banner auto-advances every 3000 ms with centred circle indicators and titles.
            // start() runs last, after the images and titles are set.
            lbHolder.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
            lbHolder.banner.setIndicatorGravity(BannerConfig.CENTER);
            lbHolder.banner.setDelayTime(3000);
            lbHolder.banner.setImages(images);
            lbHolder.banner.setBannerTitles(titles);
            lbHolder.banner.start();
        } else if (holder instanceof ZtHolder) {
            ZtHolder ztHolder = (ZtHolder) holder;

            final List<HomePageBean.ZtListBean> ztList = (List<HomePageBean.ZtListBean>) itemData.getData();

            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();

            ztHolder.banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    imageLoader.displayImage((String) path, imageView, imageOptions);
                }

                @Override
                public ImageView createImageView(Context context) {
                    return (RoundedImageView) inflater.inflate(R.layout.rounded_imageview, null);
                }
            });
            ztHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (listener != null) {
                        listener.onZtItemClick(ztList.get(position));
                    }
                }
            });

            for (HomePageBean.ZtListBean item : ztList) {
                images.add(item.getImageUrl());
                titles.add(item.getTitle());
            }

            // Same setup as the LB banner, except the indicators sit on the right.
            ztHolder.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
            ztHolder.banner.setIndicatorGravity(BannerConfig.RIGHT);
            ztHolder.banner.setDelayTime(3000);
            ztHolder.banner.setImages(images);
            ztHolder.banner.setBannerTitles(titles);
            ztHolder.banner.start();
        } else if (holder instanceof TtHolder) {
            TtHolder ttHolder = (TtHolder) holder;

            final List<HomePageBean.TtListBean> ttList = (List<HomePageBean.TtListBean>) itemData.getData();

            // The nested list gets a new horizontal layout manager and a new adapter on every
            // bind, so it always shows the current ttList.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(RecyclerView.HORIZONTAL);
            ttHolder.list.setLayoutManager(llm);

            // Taps on a single entry report isTotal false. The more link below reports a null bean
            // with isTotal true.
            HomeTtAdapter adapter = new HomeTtAdapter(context, ttList);
            adapter.setListener(new HomeTtAdapter.OnTtClickListener() {
                @Override
                public void onTtClick(HomePageBean.TtListBean ttListBean) {
                    if (listener != null) {
                        listener.onTtItemClick(ttListBean, false);
                    }
                }
            });

            ttHolder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTtItemClick(null, true);
                    }
                }
            });

            // the tag marks a recycled list that already has its decoration
            if (ttHolder.list.getTag() == null) {
                // addItemDecoration stacks, so without this guard every rebind of a recycled
                // holder would add one more divider.
                ttHolder.list.addItemDecoration(new DividerItemDecoration(context, LinearLayout.HORIZONTAL));
                ttHolder.list.setTag(new Object());
            }
            ttHolder.list.setAdapter(adapter);
        } else if (holder instanceof VideoHolder) {
            // A rebound video row always starts on its cover with the play frame hidden. Both the
            // cover and the whole row report onDataItemClick.
            final VideoHolder videoHolder = (VideoHolder) holder;

            final HomePageBean.DataBean dataBean = (HomePageBean.DataBean) itemData.getData();

            // release the player if this holder or position was the one playing
            if (playingHolder == videoHolder || playingPosition == position) {
                releasePlayer();
            }

            videoHolder.titleText.setText(dataBean.getTitle());
            videoHolder.yetaiText.setText(dataBean.getYetai());
            videoHolder.playNumText.setText(String.valueOf(0));
            videoHolder.commentNumText.setText(String.valueOf(0));
            videoHolder.coverLayout.setVisibility(View.VISIBLE);
            videoHolder.playLayout.setVisibility(View.GONE);

            imageLoader.displayImage(dataBean.getImageUrl(), videoHolder.coverImage, imageOptions);

            videoHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDataItemClick(dataBean);
                    }
                }
            });

            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDataItemClick(dataBean);
                    }
                }
            });
        }
    }

    /**
     * Called with the visible range, and releases the player once its row leaves that range. For
     * example, with rows 3–8 visible and playingPosition 10, 10 > 8, so the player is released.
     * Both ends of the range count as visible.
     */
    public void stopIfOutOfRange(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        if (playingPosition == -1) {
            return;
        }

        if (playingPosition < firstVisibleItemPosition || playingPosition > lastVisibleItemPosition) {
            releasePlayer();
        }
    }

    public void reset() {
        releasePlayer();
    }

    /**
     * Unlike releasePlayer, this keeps the player and its surface. It sets tag 1 so the next tap
     * on the button resumes playback.
     */
    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        if (playingHolder != null) {
            playingHolder.stopButton.setImageResource(R.drawable.btn_play_mid_normal);
            playingHolder.stopButton.setTag(1);
        }
    }

    public void setListener(HomePageListener listener) {
        this.listener = listener;
    }

    /**
     * With isRefresh false the new rows are appended after the current ones. Either way
     * notifyDataSetChanged rebinds every visible row, which also releases a player whose row is
     * rebound.
     */
    public void updateItems(List<ItemData> items, boolean isRefresh) {
        if (isRefresh) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Attaches the player's output to the surface once it exists and detaches it when the surface
     * is destroyed. Each callback checks player again because the surface can change after
     * releasePlayer has set it to null.
     */
    private void bindSurface(SurfaceView surfaceView) {
        if (surfaceView == null || player == null) {
            return;
        }

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player == null) {
                    return;
                }
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (player == null) {
                    return;
                }
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player == null) {
                    return;
                }
                player.setDisplay(null);
            }
        });
    }

    /**
     * Sets the starting state to playing, then toggles between pause and start on each tap,
     * swapping the icon and the tag together so they stay in step.
     */
    private void setupControls(final VideoHolder videoHolder) {
        // tag 0: playing, tag 1: paused
        videoHolder.stopButton.setTag(0);
        videoHolder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) videoHolder.stopButton.getTag() == 0) {
                    if (player != null) {
                        player.pause();
                    }
                    videoHolder.stopButton.setImageResource(R.drawable.btn_play_mid_normal);
                    videoHolder.stopButton.setTag(1);
                } else {
                    if (player != null) {
                        player.start();
                    }
                    videoHolder.stopButton.setImageResource(R.drawable.btn_stop_mid_normal);
                    videoHolder.stopButton.setTag(0);
                }
            }
        });

        // Both branches post the same 3000 ms hide task. A tap while the controls are hidden shows
        // them, and a tap while they are visible only restarts the countdown. Removing the old
        // task first means only the latest tap's timer hides the bar.
        videoHolder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoHolder.controlLayout.getVisibility() == View.GONE) {
                    videoHolder.controlLayout.setVisibility(View.VISIBLE);
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            if (videoHolder.controlLayout.getVisibility() == View.VISIBLE) {
                                videoHolder.controlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideControlsTask, 3000);
                } else {
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            if (videoHolder.controlLayout.getVisibility() == View.VISIBLE) {
                                videoHolder.controlLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                    handler.postDelayed(hideControlsTask, 3000);
                }
            }
        });
    }

    /**
     * Completion and errors show a toast. Prepared fills in the total duration, and position
     * updates drive the current-time text and the progress bar.
     */
    private void setPlayerListeners(final VideoHolder videoHolder) {
        if (player == null) {
            return;
        }

        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Toast.makeText(context, "播放完成", Toast.LENGTH_SHORT).show();
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(context, "播放错误:" + errorInfo.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                int duration = player.getMediaInfo().getDuration();
                videoHolder.totalText.setText(DurationFormatter.formatDuration(duration));
            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    videoHolder.currentText.setText(DurationFormatter.formatDuration(infoBean.getExtraValue()));
                    // The bar is set as a percentage of the duration. For example, a position of
                    // 50000 in a duration of 200000 gives 0.25 × 100 = 25.
                    videoHolder.seekBar.setProgress((int) (infoBean.getExtraValue() / (float) player.getMediaInfo().getDuration() * 100));
                }
            }
        });
    }

    /**
     * Dragging the bar pauses the player, and releasing it seeks to the chosen percentage and
     * resumes. The button on playingHolder is then set back to the playing state.
     */
    private void bindSeekBar(final VideoHolder videoHolder) {
        if (videoHolder.seekBar == null) {
            return;
        }

        videoHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // pause player
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (player == null) {
                    return;
                }
                player.pause();
            }

            // seek to the chosen position and restart player
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player == null || player.getMediaInfo() == null) {
                    return;
                }
                // Turns the bar's percentage back into a position in the duration's units. For
                // example, a duration of 200000 at progress 25 gives 200000 × 25 × 0.01 = 50000.
                // The seek is accurate rather than keyframe-aligned.
                int progress = (int) (player.getMediaInfo().getDuration() * seekBar.getProgress() * 0.01);
                player.seekTo(progress, IPlayer.SeekMode.Accurate);
                player.start();
                if (playingHolder != null) {
                    playingHolder.stopButton.setImageResource(R.drawable.btn_stop_mid_normal);
                    playingHolder.stopButton.setTag(0);
                }
            }
        });
    }

    /**
     * Stops before releasing, then clears the player field so every callback's null check sees
     * that it is gone. It then puts the last playing row back on its cover and resets
     * playingPosition to -1. It is safe to call when nothing is playing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (playingHolder != null) {
            playingHolder.coverLayout.setVisibility(View.VISIBLE);
            playingHolder.playLayout.setVisibility(View.GONE);
            playingHolder.surfaceView.setVisibility(View.GONE);
            playingHolder = null;
        }
        playingPosition = -1;
    }

    public void resume() {

    }
}

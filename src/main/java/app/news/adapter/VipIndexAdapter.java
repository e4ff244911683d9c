/*
 * Turns a VipIndexBean into a typed row list and shows it in a RecyclerView. buildItems flattens
 * the bean into ListItem rows: a menu header, one list row per Data entry, then a grid title and
 * up to two grid rows of three Data1 books. getItemViewType passes each row's stored type to
 * RecyclerView. onCreateViewHolder maps that type to a layout and holder, and onBindViewHolder
 * fills the holder from the row's payload and the current user. Clicks are forwarded to the
 * ItemListener given to setListener, which is read when the click happens rather than when the row
 * is bound.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.view.TagVipTextView;
import com.beldevo.client.vip.http.bean.VipIndexBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are kept in the adapter's own list. The type stored in each ListItem is the only thing that
 * decides which holder class a row gets.
 */
public class VipIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A ListItem's type must be one of these four values, because both onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    public static final int TYPE_MENU = 0;
    public static final int TYPE_LIST = 1;
    public static final int TYPE_GRID = 2;
    public static final int TYPE_GRID_TITLE = 3;

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor and setItems copy the caller's elements into this list. Later changes to the
     * caller's list do not reach the adapter until setItems is called again.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Read only when the menu row is bound and inside its button handlers. Null selects the
     * logged-out layout of the header.
     */
    private User user;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Prices are divided by 100.0 before formatting, so a stored 1999 is shown as 19.99 and 500 as
     * 5.00.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    private ItemListener listener;

    /**
     * data must be non-null, since ArrayList.addAll throws NullPointerException on a null
     * collection.
     */
    public VipIndexAdapter(Context ctx, User user, List<ListItem> data){
        this.context = ctx;
        this.user = user;
        items.addAll(data);

        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The same placeholder drawable is shown while loading, for an empty URI and on failure.
        // Bitmaps are cached on disk only, and ARGB_4444 uses two bytes per pixel instead of the
        // four of ARGB_8888.
        displayOptions =  new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_80_60) // resource or drawable
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the adapter, so the header keeps its old state until it is bound again, for
     * example after setItems.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Replaces every row and redraws the whole list through notifyDataSetChanged, with no per-item
     * change animation.
     */
    public void setItems(List<ListItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Pairs a payload with its view type, and the payload must match the type. TYPE_LIST expects a
     * VipIndexBean.Data, and TYPE_GRID expects a List of Data1 with at least three entries. Menu
     * and grid-title rows ignore their payload.
     */
    public static class ListItem {
        private Object data;
        private int type;

        public ListItem(Object data, int type) {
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

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the stored type lets RecyclerView recycle holders only among rows of the same
        // type.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type inflates its own layout without attaching it to the parent, so RecyclerView
        // can add the view itself.
        if(viewType == TYPE_MENU){ //菜单
            View view = inflater.inflate(R.layout.vipindex_menu_mode, parent, false);
            return new MenuViewHolder(view);
        } else if(viewType == TYPE_LIST){ //列表项
            View view = inflater.inflate(R.layout.vipindex_list_mode, parent, false);
            return new ListViewHolder(view);
        } else if(viewType == TYPE_GRID){ //grid项
            View view = inflater.inflate(R.layout.vipindex_grid_mode, parent, false);
            return new GridViewHolder(view);
        } else if(viewType == TYPE_GRID_TITLE){ //grid标题
            View view = inflater.inflate(R.layout.vipindex_gridtitle_mode, parent, false);
            return new GridTitleViewHolder(view);
        }
        return null;
    }

    /**
     * Each forwarding helper ignores the clicked View. It calls the listener only if one is set
     * when the click happens, so a listener set after binding still receives clicks.
     */
    private void onTranslateClick(View v) {
        if (listener != null) {
            listener.onTranslateClick();
        }
    }

    private void onColumnClick(View v) {
        if (listener != null) {
            listener.onColumnClick();
        }
    }

    private void onResourceClick(View v) {
        if (listener != null) {
            listener.onResourceClick();
        }
    }

    private void onReportClick(View v) {
        if (listener != null) {
            listener.onReportClick();
        }
    }

    private void onEbookClick(View v) {
        if (listener != null) {
            listener.onEbookClick();
        }
    }

    private void onBeautifulClick(View v) {
        if (listener != null) {
            listener.onBeautifulClick();
        }
    }

    private void onBookstoreClick(View v) {
        if (listener != null) {
            listener.onBookstoreClick();
        }
    }

    private void onMasterClick(View v) {
        if (listener != null) {
            listener.onMasterClick();
        }
    }

    private void onGoBooksClick(View v) {
        if (listener != null) {
            listener.onGoBooksClick();
        }
    }

    /**
     * The index is the book's slot in the three-book row captured at bind time, so index 0 here
     * means the first book of that row.
     */
    private void onNo1BookClick(List<VipIndexBean.Data1> list, View v) {
        if (listener != null) {
            listener.onBookClick(list.get(0));
        }
    }

    private void onNo2BookClick(List<VipIndexBean.Data1> list, View v) {
        if (listener != null) {
            listener.onBookClick(list.get(1));
        }
    }

    private void onNo3BookClick(List<VipIndexBean.Data1> list, View v) {
        if (listener != null) {
            listener.onBookClick(list.get(2));
        }
    }

    /**
     * Dispatches on the holder's class instead of the view type. Each holder class is created for
     * exactly one type, so the two stay aligned.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ListItem item = items.get(position);
        if (viewHolder instanceof MenuViewHolder) {
            MenuViewHolder holder = (MenuViewHolder)viewHolder;

            // Handlers are set again on every bind because recycled holders are reused across
            // positions.
            holder.translate.setOnClickListener(this::onTranslateClick);
            holder.column.setOnClickListener(this::onColumnClick);
            holder.resource.setOnClickListener(this::onResourceClick);
            holder.report.setOnClickListener(this::onReportClick);
            holder.ebook.setOnClickListener(this::onEbookClick);
            holder.beautiful.setOnClickListener(this::onBeautifulClick);
            holder.bookstore.setOnClickListener(this::onBookstoreClick);
            holder.master.setOnClickListener(this::onMasterClick);

            // A recycled header may still show views and a background from an earlier user state.
            // Everything optional is hidden and the green background restored first, and each
            // branch below then turns on only what it needs.
            holder.gold.setVisibility(View.GONE);
            holder.button.setVisibility(View.GONE);
            holder.logo.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.sign.setVisibility(View.GONE);
            holder.buttonTag.setVisibility(View.GONE);
            holder.button.setBackgroundResource(R.drawable.green_solid3_bg);

            // With no user, only the gold view and a login button are shown. Name, sign and tag
            // stay hidden.
            if (user == null) {
                holder.gold.setVisibility(View.VISIBLE);
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText("立即登录");
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLoginClick();
                        }
                    }
                });
            } else {
                // A user with utype 10 always gets the renewal layout with the expiry time,
                // whatever getExpireMin returns.
                if (user.getUtype() == 10) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.sign.setVisibility(View.VISIBLE);
                    holder.name.setText(user.getNetname());
                    holder.sign.setText("会员到期:" + user.getVipTime());
                    holder.button.setText("续费会员");
                    holder.button.setBackgroundResource(R.drawable.gold_solid3_bg);
                    // The tag is visible only when the active message is non-empty. On click, the
                    // same test chooses onRenewClick when a message exists and onOpenVipClick
                    // otherwise.
                    if (!TextUtils.isEmpty(user.getActiveMsg())) {
                        holder.buttonTag.setVisibility(View.VISIBLE);
                    }
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                if (!TextUtils.isEmpty(user.getActiveMsg())) {
                                    listener.onRenewClick();
                                } else {
                                    listener.onOpenVipClick();
                                }
                            }
                        }
                    });
                } else {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.sign.setVisibility(View.VISIBLE);
                    holder.name.setText(user.getNetname());
                    // The expired-member path runs only for a negative value other than -999999. A
                    // value of -5 takes this path. Both -999999 and 30 fall to the open-membership
                    // branch below.
                    if (user.getExpireMin() < 0 && user.getExpireMin() != -999999) {
                        holder.sign.setText("会员到期:" + user.getVipTime());
                        holder.button.setText("续费会员");
                        holder.button.setBackgroundResource(R.drawable.gold_solid3_bg);
                        if (!TextUtils.isEmpty(user.getActiveMsg())) {
                            holder.buttonTag.setVisibility(View.VISIBLE);
                        }
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    if (!TextUtils.isEmpty(user.getActiveMsg())) {
                                        listener.onRenewClick();
                                    } else {
                                        listener.onOpenVipClick();
                                    }
                                }
                            }
                        });
                    } else {
                        // This branch keeps the green background set before the checks, while the
                        // expired branch switches it to gold.
                        holder.sign.setText("加入示例平台VIP专享会员");
                        holder.button.setText("开通会员");
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onOpenVipClick();
                                }
                            }
                        });
                    }
                }
            }
        } else if (viewHolder instanceof ListViewHolder) {
            ListViewHolder holder = (ListViewHolder)viewHolder;

            // The cast relies on buildItems placing a VipIndexBean.Data in every TYPE_LIST row.
            VipIndexBean.Data data = (VipIndexBean.Data)item.getData();
            // ctype chooses which of the holder's two sub-layouts is visible, and the other is
            // hidden. Types 1 and 3 use mode1, and types 2 and 4 use mode2.
            if (data.getCtype() == 1) {
                holder.mode1.setVisibility(View.VISIBLE);
                holder.mode2.setVisibility(View.GONE);

                holder.yetai.setText(data.getYetai());
                holder.from.setText(data.getAuthor());
                holder.pubTime.setText(DateUtils.formatRelativeDateTime(data.getPubTime()));
                // The image is made visible first because a recycled holder may have hidden it for
                // a row without a picture.
                holder.imageUrl.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(data.getPic())){
                    holder.imageUrl.setVisibility(View.GONE);
                }else{
                    this.imageLoader.displayImage(data.getPic(), holder.imageUrl, this.displayOptions);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(data);
                        }
                    }
                });

                // Only specialID 0 together with classid 243 gets the translation tag. specialID 0
                // with classid 100, or any non-zero specialID, gets the column tag.
                if (data.getSpecialID() == 0 && data.getClassid() == 243) { //翻译
                    List<String> tagsTrans = new ArrayList<String>();
                    tagsTrans.add("翻译");
                    holder.title.setContentAndTag(data.getTitle(), tagsTrans);
                } else {
                    List<String> tagsTrans = new ArrayList<String>();
                    tagsTrans.add("专栏");
                    holder.title.setContentAndTag(data.getTitle(), tagsTrans);
                }
            } else if (data.getCtype() == 2) {
                holder.mode1.setVisibility(View.GONE);
                holder.mode2.setVisibility(View.VISIBLE);

                holder.pYetai.setText(data.getYetai());
                holder.pTime.setText(DateUtils.formatRelativeDateTime(data.getPubTime()));
                // No empty check here. An empty or null pic URL makes the loader show the
                // empty-URI placeholder set in the display options.
                imageLoader.displayImage(data.getPic(), holder.pUrl, displayOptions);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(data);
                    }
                });
                // classid 1 gets the material tag, and any other classid gets the report tag.
                if (data.getClassid() == 1) {
                    List<String> tagsTrans = new ArrayList<String>();
                    tagsTrans.add("资料");
                    holder.pTitle.setContentAndTag(data.getTitle(), tagsTrans);
                } else {
                    List<String> tagsTrans = new ArrayList<String>();
                    tagsTrans.add("报告");
                    holder.pTitle.setContentAndTag(data.getTitle(), tagsTrans);
                }
            } else if (data.getCtype() == 3) {
                // Same mode1 layout and image handling as ctype 1, but the tag is always the
                // master-class tag, whatever specialID and classid hold.
                holder.mode1.setVisibility(View.VISIBLE);
                holder.mode2.setVisibility(View.GONE);

                List<String> tagsTrans = new ArrayList<String>();
                tagsTrans.add("大师课");
                holder.title.setContentAndTag(data.getTitle(), tagsTrans);

                holder.yetai.setText(data.getYetai());
                holder.from.setText(data.getAuthor());
                holder.pubTime.setText(DateUtils.formatRelativeDateTime(data.getPubTime()));
                holder.imageUrl.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(data.getPic())){
                    holder.imageUrl.setVisibility(View.GONE);
                }else{
                    this.imageLoader.displayImage(data.getPic(), holder.imageUrl, this.displayOptions);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(data);
                        }
                    }
                });
            } else if (data.getCtype() == 4) {
                // Same mode2 layout as ctype 2, but the tag is always the e-book tag.
                holder.mode1.setVisibility(View.GONE);
                holder.mode2.setVisibility(View.VISIBLE);
                List<String> tagsTrans = new ArrayList<String>();
                tagsTrans.add("电子书");
                holder.pTitle.setContentAndTag(data.getTitle(), tagsTrans);
                holder.pYetai.setText(data.getYetai());
                holder.pTime.setText(DateUtils.formatRelativeDateTime(data.getPubTime()));
                imageLoader.displayImage(data.getPic(), holder.pUrl, displayOptions);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(data);
                    }
                });
            }
        } else if (viewHolder instanceof GridViewHolder) {
            GridViewHolder holder = (GridViewHolder)viewHolder;

            // Unchecked cast. The three get calls below need at least three entries, which
            // buildItems guarantees by adding only three-element subLists.
            List<VipIndexBean.Data1> topBooks = (List<VipIndexBean.Data1>)item.getData();

            imageLoader.displayImage(topBooks.get(0).getCover(), holder.no1Pic, displayOptions);
            imageLoader.displayImage(topBooks.get(1).getCover(), holder.no2Pic, displayOptions);
            imageLoader.displayImage(topBooks.get(2).getCover(), holder.no3Pic, displayOptions);
            holder.no1Title.setText(topBooks.get(0).getTitle());
            holder.no2Title.setText(topBooks.get(1).getTitle());
            holder.no3Title.setText(topBooks.get(2).getTitle());
            // Member-price views show getPrice and list-price views show getPrice1, both as value
            // divided by 100, so 2550 is shown as 25.50.
            holder.no1PriceVip.setText(priceFormat.format(topBooks.get(0).getPrice() / 100.0));
            holder.no2PriceVip.setText(priceFormat.format(topBooks.get(1).getPrice() / 100.0));
            holder.no3PriceVip.setText(priceFormat.format(topBooks.get(2).getPrice() / 100.0));
            holder.no1Price.setText(priceFormat.format(topBooks.get(0).getPrice1() / 100.0));
            holder.no2Price.setText(priceFormat.format(topBooks.get(1).getPrice1() / 100.0));
            holder.no3Price.setText(priceFormat.format(topBooks.get(2).getPrice1() / 100.0));

            // Each lambda captures this bind's row list, so a click reports the book shown in that
            // slot even after other rows are rebound.
            holder.no1.setOnClickListener(v -> onNo1BookClick(topBooks, v));
            holder.no2.setOnClickListener(v -> onNo2BookClick(topBooks, v));
            holder.no3.setOnClickListener(v -> onNo3BookClick(topBooks, v));

        } else if (viewHolder instanceof GridTitleViewHolder) {
            GridTitleViewHolder holder = (GridTitleViewHolder)viewHolder;

            // The title row carries no data, so binding only wires its button.
            holder.goBooks.setOnClickListener(this::onGoBooksClick);
        }
    }

    /***********************************************
     * ViewHolder Classes
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView sign;
        public TextView button;
        public TextView buttonTag;
        public TextView gold;
        public View translate;
        public View column;
        public View resource;
        public View report;
        public View ebook;
        public View beautiful;
        public View bookstore;
        public View master;
        /**
         * Views are looked up once per holder, so binding only reads these fields instead of
         * searching the view tree each time.
         */
        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);

            this.translate = itemView.findViewById(R.id.vipindex_translate);
            this.column = itemView.findViewById(R.id.vipindex_column);
            this.resource = itemView.findViewById(R.id.vipindex_resource);
            this.report = itemView.findViewById(R.id.vipindex_report);
            this.ebook = itemView.findViewById(R.id.vipindex_ebook);
            this.beautiful = itemView.findViewById(R.id.vipindex_beautiful);
            this.bookstore = itemView.findViewById(R.id.vipindex_bookstore);
            this.master = itemView.findViewById(R.id.vipindex_master);

            name = itemView.findViewById(R.id.vip_name);
            sign = itemView.findViewById(R.id.vip_sign);
            gold = itemView.findViewById(R.id.vip_gold);
            button = itemView.findViewById(R.id.vip_btn);
            buttonTag = itemView.findViewById(R.id.vip_btn_tag);
            logo = itemView.findViewById(R.id.vip_logo);
        }
    }

    /**
     * Holds the views of both sub-layouts. Binding shows one of mode1 or mode2 depending on ctype.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public View mode1;
        public TagVipTextView title;
        public TextView yetai;
        public TextView from;
        public TextView pubTime;
        public TextView commentNum;
        public RoundedImageView imageUrl;

        public View mode2;
        public TagVipTextView pTitle;
        public TextView pTime;
        public TextView pYetai;
        public RoundedImageView pUrl;
        public TextView pType; //报告、资料等
        public TextView pNum; //数量

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);

            mode1 = itemView.findViewById(R.id.mode1);
            title = itemView.findViewById(R.id.title);
            yetai = itemView.findViewById(R.id.yetai);
            from = itemView.findViewById(R.id.from);
            pubTime = itemView.findViewById(R.id.pub_time);
            commentNum = itemView.findViewById(R.id.cmt_num);
            imageUrl = itemView.findViewById(R.id.image_url);

            mode2 = itemView.findViewById(R.id.mode2);
            pTitle = itemView.findViewById(R.id.p_title);
            pTime = itemView.findViewById(R.id.p_time);
            pYetai = itemView.findViewById(R.id.p_yetai);
            pUrl = itemView.findViewById(R.id.p_url);
            pType = itemView.findViewById(R.id.p_type);
            pNum = itemView.findViewById(R.id.p_num);
        }
    }

    /**
     * Has exactly three fixed slots, which matches the three-element rows built by buildItems.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public View no1, no2, no3;
        public RoundedImageView no1Pic, no2Pic, no3Pic;
        public TextView no1Title, no2Title, no3Title;
        public TextView no1PriceVip, no2PriceVip, no3PriceVip; //会员价
        public TextView no1Price, no2Price, no3Price; //定价
        public GridViewHolder(@NonNull View itemView) {
            super(itemView);

            no1 = itemView.findViewById(R.id.no1);
            no1Pic = itemView.findViewById(R.id.no1_book_pic);
            no1Title = itemView.findViewById(R.id.no1_book_title);
            no1PriceVip = itemView.findViewById(R.id.no1_book_price_vip);
            no1Price = itemView.findViewById(R.id.no1_book_price);
            no2 = itemView.findViewById(R.id.no2);
            no2Pic = itemView.findViewById(R.id.no2_book_pic);
            no2Title = itemView.findViewById(R.id.no2_book_title);
            no2PriceVip = itemView.findViewById(R.id.no2_book_price_vip);
            no2Price = itemView.findViewById(R.id.no2_book_price);
            no3 = itemView.findViewById(R.id.no3);
            no3Pic = itemView.findViewById(R.id.no3_book_pic);
            no3Title = itemView.findViewById(R.id.no3_book_title);
            no3PriceVip = itemView.findViewById(R.id.no3_book_price_vip);
            no3Price = itemView.findViewById(R.id.no3_book_price);
        }
    }

    /**
     * Holds only the button that leads to the full book list.
     */
    public static class GridTitleViewHolder extends RecyclerView.ViewHolder {
        public View goBooks;
        public GridTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            goBooks = itemView.findViewById(R.id.go_books);
        }
    }

    /**
     * A null bean gives an empty list. Otherwise rows come in fixed order: menu, list rows, grid
     * title, grid rows. For example, 2 Data and 7 Data1 entries give menu, 2 list rows, title and
     * 2 grid rows, six rows in all. With only 2 Data1 entries, the title appears with no grid row
     * under it.
     */
    public static List<VipIndexAdapter.ListItem> buildItems(VipIndexBean bean) {
        if (bean == null) {
            return new ArrayList<>();
        }

        List<VipIndexAdapter.ListItem> items = new ArrayList<>();
        // The menu row is always first and gets a placeholder payload that binding never reads.
        items.add(new VipIndexAdapter.ListItem(new Object(), VipIndexAdapter.TYPE_MENU)); //0:菜单
        if (bean.getData() != null) {
            for (VipIndexBean.Data data : bean.getData()) {
                items.add(new VipIndexAdapter.ListItem(data, VipIndexAdapter.TYPE_LIST)); //1:列表
            }
        }
        if (bean.getData1() != null) {
            // The grid title is added whenever data1 is non-null, even when it is empty.
            items.add(new VipIndexAdapter.ListItem(null, VipIndexAdapter.TYPE_GRID_TITLE)); //3:grid标题
            // Each grid row takes exactly three books, so a row is added only when data1 has
            // enough entries to fill it. Entries past the sixth are never shown. Both rows are
            // views over the source list, not copies.
            if (bean.getData1().size() >= 3) {
                items.add(new VipIndexAdapter.ListItem(bean.getData1().subList(0,3), VipIndexAdapter.TYPE_GRID)); //2:grid
            }
            if (bean.getData1().size() >= 6) {
                items.add(new VipIndexAdapter.ListItem(bean.getData1().subList(3,6), VipIndexAdapter.TYPE_GRID)); //2:grid
            }
        }
        return items;
    }

    /**
     * One callback for each clickable element. The item and book callbacks receive the bound
     * payload, and the others take no arguments.
     */
    public static interface ItemListener {
        void onLoginClick();
        void onOpenVipClick();
        void onRenewClick();
        void onItemClick(VipIndexBean.Data item);
        void onTranslateClick();
        void onColumnClick();
        void onResourceClick();
        void onReportClick();
        void onEbookClick();
        void onBeautifulClick();
        void onBookstoreClick();
        void onMasterClick();
        void onGoBooksClick();
        void onBookClick(VipIndexBean.Data1 item);
    }
}

/*
 * Shows a list of addresses in a RecyclerView in one of two modes chosen for the whole list: a
 * plain row, or an edit row with delete and set-default controls. The adapter keeps its own copy
 * of the address list, filled by the constructor and by updateAddresses, and passes each user
 * action back through AddressActionListener. Because getItemViewType returns the single viewType
 * field, setViewType decides both which layout onCreateViewHolder inflates and which holder class
 * onBindViewHolder casts to, so the list has to be rebound after a mode change.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mode values for setViewType. They also serve as RecyclerView view types, so each one maps to
     * its own layout in onCreateViewHolder.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EDIT = 1;

    private Context context;
    /**
     * Adapter-owned list. Callers' lists are copied in with addAll, so later changes to a caller's
     * list show only after updateAddresses.
     */
    private List<MyAddressListBean.DataBean> addresses = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * One mode for every row; the plain layout is the default.
     */
    private int viewType = TYPE_NORMAL;
    /**
     * May stay null. Every click handler checks for null before calling it, so taps are ignored
     * until a listener is set.
     */
    private AddressActionListener listener;

    public AddressAdapter(Context context, List<MyAddressListBean.DataBean> addresses) {
        this.context = context;
        this.addresses.addAll(addresses);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_80_60) // 设置图片Uri为空的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444) // 设置图片以如何的编码方式显示
                .build();
    }

    /**
     * Only stores the mode and does not notify. Rows already on screen keep their old holders
     * until the caller refreshes, for example with notifyDataSetChanged.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }



    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public TextView nameText;
        public TextView phoneText;
        public TextView defaultLabel;
        public TextView detailText;
        public ImageView editIcon;

        public NormalViewHolder(View itemView) {
            super(itemView);

            tagText = itemView.findViewById(R.id.address_tag);
            nameText = itemView.findViewById(R.id.address_name);
            phoneText = itemView.findViewById(R.id.address_phone);
            defaultLabel = itemView.findViewById(R.id.address_default);
            detailText = itemView.findViewById(R.id.address_detail);
            editIcon = itemView.findViewById(R.id.address_edit);
        }
    }

    /**
     * Holder for the edit layout. It has the same fields as NormalViewHolder, plus the default
     * check image, the delete text and a divider view.
     */
    public static class EditViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public TextView nameText;
        public TextView phoneText;
        public TextView defaultLabel;
        public TextView detailText;
        public ImageView editIcon;
        public ImageView defaultCheck;
        public TextView deleteText;
        public View divider;

        public EditViewHolder(View itemView) {
            super(itemView);

            tagText = itemView.findViewById(R.id.address_tag);
            nameText = itemView.findViewById(R.id.address_name);
            phoneText = itemView.findViewById(R.id.address_phone);
            defaultLabel = itemView.findViewById(R.id.address_default);
            detailText = itemView.findViewById(R.id.address_detail);
            editIcon = itemView.findViewById(R.id.address_edit);
            defaultCheck = itemView.findViewById(R.id.default_gou);
            deleteText = itemView.findViewById(R.id.address_delete);
            divider = itemView.findViewById(R.id.line);
        }
    }

    public interface AddressActionListener {
        public void onAddressEdit(MyAddressListBean.DataBean address);
        public void onAddressClick(MyAddressListBean.DataBean address);
        public void onAddressDelete(MyAddressListBean.DataBean address);
        public void onSetDefault(MyAddressListBean.DataBean address);
    }

    public void setListener(AddressActionListener listener) {
        this.listener = listener;
    }

    /**
     * With clear true the new list replaces the old one; with false it is appended, so 10 rows
     * plus 10 more gives 20. In both cases every row is rebound.
     */
    public void updateAddresses(List<MyAddressListBean.DataBean> addresses, boolean clear) {
        if (clear) {
            this.addresses.clear();
        }
        this.addresses.addAll(addresses);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Returns the same value for every position, so RecyclerView never mixes the two layouts in
     * one pass.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyAddressListBean.DataBean address = addresses.get(position);

        // Branches on the field rather than on the holder's class. This matches only while each
        // holder was created under the current mode.
        if (viewType == TYPE_NORMAL) {
            final NormalViewHolder holder1 = (NormalViewHolder) holder;

            // A default address (isdefault 1) gets an empty tag with the main background and a
            // visible default label. Any other value shows the name's first character, so "Ann"
            // gives "A", on the ordinary tag background with the label gone.
            if (address.getIsdefault() == 1) {
                holder1.tagText.setText("");
                holder1.tagText.setBackgroundResource(R.drawable.address_main);
                holder1.defaultLabel.setVisibility(View.VISIBLE);
            } else {
                holder1.tagText.setText(address.getName().substring(0, 1));
                holder1.tagText.setBackgroundResource(R.drawable.address_tag_bg);
                holder1.defaultLabel.setVisibility(View.GONE);
            }
            holder1.nameText.setText(address.getName());
            holder1.phoneText.setText(address.getPhone());
            holder1.detailText.setText(address.getAddress());
            // Listeners are set again on each bind because holders are reused. Each new listener
            // captures the address now bound to this row.
            holder1.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddressEdit(address);
                    }
                }
            });
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddressClick(address);
                    }
                }
            });
        } else {
            final EditViewHolder holder1 = (EditViewHolder) holder;

            // Same tag and label rule as the plain row. The check image also shows checked for the
            // default address and unchecked for the others.
            if (address.getIsdefault() == 1) {
                holder1.tagText.setText("");
                holder1.tagText.setBackgroundResource(R.drawable.address_main);
                holder1.defaultLabel.setVisibility(View.VISIBLE);
                holder1.defaultCheck.setImageResource(R.drawable.gou_checked);
            } else {
                holder1.tagText.setText(address.getName().substring(0, 1));
                holder1.tagText.setBackgroundResource(R.drawable.address_tag_bg);
                holder1.defaultLabel.setVisibility(View.GONE);
                holder1.defaultCheck.setImageResource(R.drawable.gou_unchecked);
            }
            holder1.nameText.setText(address.getName());
            holder1.phoneText.setText(address.getPhone());
            holder1.detailText.setText(address.getAddress());
            holder1.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddressEdit(address);
                    }
                }
            });
            holder1.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddressDelete(address);
                    }
                }
            });
            holder1.defaultCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the check on the address that is already default does nothing. Only
                    // a non-default row asks the listener to make it the default.
                    if (address.getIsdefault() != 1 && listener != null) {
                        listener.onSetDefault(address);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the value from getItemViewType, which is the adapter's current mode.
        if (viewType == TYPE_NORMAL) {
            View view = inflater.inflate(R.layout.my_address_item, parent, false);
            return new NormalViewHolder(view);
        } else if (viewType == TYPE_EDIT) {
            View view = inflater.inflate(R.layout.my_address_edit_item, parent, false);
            return new EditViewHolder(view);
        }

        return null;
    }
}

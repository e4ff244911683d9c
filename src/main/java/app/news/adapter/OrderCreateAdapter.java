/*
 * Lists the items of an order being prepared and lets each row's count be changed by typing or by
 * the two step buttons. Edits are written into the bound Data object, after which onItemsChanged
 * receives the adapter's own list so totals can be recomputed. Reaching zero or a long press only
 * requests removal through onItemDelete, and rows leave the list only through removeItem. There is
 * no selection, and the text watcher lives in a holder field instead of a view tag.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderCreateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onItemsChanged receives this field itself, not a copy, so a listener that changes it alters
     * what the adapter shows.
     */
    private List<VipOrderPreCreateBean.Data> items = new ArrayList<VipOrderPreCreateBean.Data>();
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private OrderCreateListener listener;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public interface OrderCreateListener {
        public void onItemsChanged(List<VipOrderPreCreateBean.Data> items);

        public void onItemDelete(VipOrderPreCreateBean.Data item);
    }

    /**
     * Copies the caller's elements into the adapter's list; the image options give one placeholder
     * for loading, empty URI and failure, cache on disk only and decode as ARGB_4444.
     */
    public OrderCreateAdapter(Context context, List<VipOrderPreCreateBean.Data> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    /**
     * Removes the first element equal to item, or nothing if none matches, and redraws every row;
     * no listener call follows.
     */
    public void removeItem(VipOrderPreCreateBean.Data item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void setListener(OrderCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final VipOrderPreCreateBean.Data item = items.get(position);
        final OrderCreateViewHolder holder = (OrderCreateViewHolder) viewHolder;

        // Status -1 dims the row and disables both buttons and the count field, while long-press
        // delete stays active; both branches set every control because holders are reused.
        if (item.getStatus() == -1) {
            holder.productView.setAlpha(0.4f);
            holder.addView.setEnabled(false);
            holder.plusView.setEnabled(false);
            holder.numEdit.setEnabled(false);
        } else {
            holder.productView.setAlpha(1f);
            holder.addView.setEnabled(true);
            holder.plusView.setEnabled(true);
            holder.numEdit.setEnabled(true);
        }

        holder.titleView.setText(item.getTitle());
        holder.priceView.setText(priceFormat.format(item.getPrice() / 100.0));
        // Detaches the watcher from the previous bind so the setText below neither writes into the
        // earlier item nor calls onItemsChanged while binding.
        if (holder.numWatcher != null) {
            holder.numEdit.removeTextChangedListener(holder.numWatcher);
        }
        holder.numEdit.setText(item.getNum() + "");

        holder.numWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is left empty and num keeps its last value, so clearing the text
                // is not reported until digits are typed.
                if (s.length() == 0) {
                    return;
                }
                // The text must be digits within int range, otherwise parseInt throws
                // NumberFormatException.
                item.setNum(Integer.parseInt(s.toString()));
                if (listener != null) {
                    listener.onItemsChanged(items);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.numEdit.addTextChangedListener(holder.numWatcher);

        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the stored num, not the text; e.g. num 2 becomes 3, and setText
                // already runs the watcher, which stores 3 and reports before the same value is
                // set and reported here again.
                Integer count = item.getNum() + 1;
                holder.numEdit.setText(count + "");
                item.setNum(count);
                if (listener != null) {
                    listener.onItemsChanged(items);
                }
            }
        });

        holder.plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a result of exactly 0 requests deletion, e.g. from num 1; then the shown
                // count and num stay unchanged until removeItem drops the row.
                Integer count = item.getNum() - 1;
                if (count == 0) {
                    if (listener != null) {
                        listener.onItemDelete(item);
                    }
                } else {
                    holder.numEdit.setText(count + "");
                    item.setNum(count);
                    if (listener != null) {
                        listener.onItemsChanged(items);
                    }
                }
            }
        });

        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(item);
                }
                return true;
            }
        });

        imageLoader.displayImage(item.getCover(), holder.picView, displayOptions);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.order_create_item, parent, false);
        return new OrderCreateViewHolder(itemView);
    }

    /**
     * Holds the row's views, found once per inflated layout; numWatcher is the only state tied to
     * a bind and is replaced on every bind.
     */
    public static class OrderCreateViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView picView;
        public TextView priceView;
        public EditText numEdit;
        public ImageView plusView;
        public ImageView addView;
        public LinearLayout productView;
        private TextWatcher numWatcher;

        public OrderCreateViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            picView = (ImageView) itemView.findViewById(R.id.pic);
            priceView = (TextView) itemView.findViewById(R.id.price);
            numEdit = (EditText) itemView.findViewById(R.id.num);
            plusView = (ImageView) itemView.findViewById(R.id.plus);
            addView = (ImageView) itemView.findViewById(R.id.add);
            productView = (LinearLayout) itemView.findViewById(R.id.product);
        }
    }
}

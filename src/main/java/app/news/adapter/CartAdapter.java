/*
 * Shows shopping-cart rows in a RecyclerView and keeps a set of checked items beside the item
 * list. Each bind wires the row's check icon, count field and two step buttons so that they edit
 * the bound item's pnum or the selection set directly, then report through CartListener. Deletion
 * is only requested through onItemDelete and left to the listener; the adapter's list changes only
 * through updateItems. Every callback is skipped while no listener is set, so setListener should
 * run before user input arrives.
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
import com.beldevo.client.vip.http.bean.VipCartItemShoppingBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; adapter positions index straight into this list.
     */
    private List<VipCartItemShoppingBean.Data> items = new ArrayList<VipCartItemShoppingBean.Data>();
    /**
     * Checked items. Membership relies on the Data class's equals and hashCode, and this same set
     * instance is passed to every onSelectionChanged call, so a listener that keeps it sees later
     * changes.
     */
    private HashSet<VipCartItemShoppingBean.Data> selectedItems = new HashSet<VipCartItemShoppingBean.Data>();
    /**
     * Always renders two decimals, e.g. a price of 1999 becomes 1999 / 100.0 and is shown as
     * "19.99".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private CartListener listener;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public interface CartListener {
        public void onSelectionChanged(HashSet<VipCartItemShoppingBean.Data> selectList);
        public void onItemDelete(VipCartItemShoppingBean.Data item);
    }

    /**
     * Copies the given elements into the adapter's own list, so later additions or removals on the
     * caller's list are not seen until updateItems. The image options show one placeholder while
     * loading, for an empty URI and on failure, cache on disk but not in memory, and decode as
     * ARGB_4444 at two bytes per pixel instead of four.
     */
    public CartAdapter(Context context, List<VipCartItemShoppingBean.Data> items) {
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
     * Checks or unchecks every row and redraws; the HashSet ignores items already checked. It does
     * not call the listener, so a caller that shows totals must refresh them itself.
     */
    public void selectAll(boolean select) {
        if (select) {
            selectedItems.addAll(items);
            notifyDataSetChanged();
        } else {
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    public void setListener(CartListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces (clear true) or extends (clear false) the rows, then drops from the selection any
     * item no longer in the list. For example, with rows A, B, C where B and C are checked, a
     * refresh to A, B leaves only B checked, and the listener is told.
     */
    public void updateItems(List<VipCartItemShoppingBean.Data> items, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        this.items.addAll(items);
        // Removals are gathered first and applied after the loop, because removing from
        // selectedItems while iterating it would throw ConcurrentModificationException.
        List<VipCartItemShoppingBean.Data> temp = new ArrayList<VipCartItemShoppingBean.Data>();
        for (VipCartItemShoppingBean.Data item : selectedItems) {
            if (!this.items.contains(item)) {
                temp.add(item);
            }
        }
        selectedItems.removeAll(temp);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedItems);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final VipCartItemShoppingBean.Data item = items.get(position);
        final CartViewHolder holder = (CartViewHolder) viewHolder;
        // A pstatus of -1 dims the row and disables the check icon, both buttons and the count
        // field; the long-press delete on itemView stays active. Both branches set every control
        // because holders are reused across rows.
        if (item.getPstatus() == -1) {
            holder.productView.setAlpha(0.4f);
            holder.gouView.setEnabled(false);
            holder.addView.setEnabled(false);
            holder.plusView.setEnabled(false);
            holder.numEdit.setEnabled(false);
        } else {
            holder.productView.setAlpha(1f);
            holder.gouView.setEnabled(true);
            holder.addView.setEnabled(true);
            holder.plusView.setEnabled(true);
            holder.numEdit.setEnabled(true);
        }

        holder.titleView.setText(item.getTitle());
        holder.priceView.setText(priceFormat.format(item.getPrice() / 100.0));
        // The tag holds the watcher attached during the previous bind of this recycled holder.
        // Detaching it before setText keeps the new text from being written into the earlier row's
        // item and from firing a listener call during binding.
        if (holder.numEdit.getTag() instanceof TextWatcher) {
            holder.numEdit.removeTextChangedListener((TextWatcher) holder.numEdit.getTag());
        }
        holder.numEdit.setText(item.getPnum() + "");

        // a non-null tag marks the item as checked
        if (selectedItems.contains(item)) {
            holder.gouView.setImageResource(R.drawable.gou_checked);
            holder.gouView.setTag(0);
        } else {
            holder.gouView.setImageResource(R.drawable.gou_unchecked);
            holder.gouView.setTag(null);
        }

        // Stores each non-empty edit into pnum and reports it. Clearing the field writes "1"
        // instead, which re-enters this method with "1", sets pnum to 1 and reports.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    // The field must hold only digits within int range; any other text makes
                    // parseInt throw NumberFormatException.
                    item.setPnum(Integer.parseInt(s.toString()));
                    if (listener != null) {
                        listener.onSelectionChanged(selectedItems);
                    }
                } else {
                    holder.numEdit.setText("1");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Kept on the tag so the next bind of this holder can detach it before changing the text.
        holder.numEdit.setTag(watcher);
        holder.numEdit.addTextChangedListener(watcher);

        // Toggles by the tag rather than by the set, so the icon, tag and selectedItems must stay
        // in step; bind sets the tag from the set for that reason.
        holder.gouView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    holder.gouView.setImageResource(R.drawable.gou_checked);
                    holder.gouView.setTag(0);
                    selectedItems.add(item);
                } else {
                    holder.gouView.setImageResource(R.drawable.gou_unchecked);
                    holder.gouView.setTag(null);
                    selectedItems.remove(item);
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedItems);
                }
            }
        });

        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the current text, not from pnum, so a typed value is the base, e.g.
                // "4" becomes 5. setText already runs the watcher, which stores 5 and reports; the
                // next lines set the same value and report again.
                Integer count = Integer.parseInt(holder.numEdit.getEditableText().toString()) + 1;
                holder.numEdit.setText(count + "");
                item.setPnum(count);
                if (listener != null) {
                    listener.onSelectionChanged(selectedItems);
                }
            }
        });

        holder.plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plusView lowers the count by one. Reaching 0 asks the listener to delete the row
                // instead of showing 0 or less, and the text and pnum stay as they were.
                Integer count = Integer.parseInt(holder.numEdit.getEditableText().toString()) - 1;
                // For example, text "1" gives 0 and only onItemDelete fires; the row remains until
                // updateItems receives a list without it.
                if (count <= 0) {
                    if (listener != null) {
                        listener.onItemDelete(item);
                    }
                } else {
                    holder.numEdit.setText(count + "");
                    item.setPnum(count);
                    if (listener != null) {
                        listener.onSelectionChanged(selectedItems);
                    }
                }
            }
        });

        // Returning true consumes the long press so it is not also handled as a click.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(item);
                }
                return true;
            }
        });

        // Runs for every row, dimmed ones included; a null or empty cover gets the placeholder.
        imageLoader.displayImage(item.getCover(), holder.picView, displayOptions);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's own size parameters
        // while leaving the attaching to RecyclerView.
        View itemView = inflater.inflate(R.layout.my_cartitem_item, parent, false);
        return new CartViewHolder(itemView);
    }

    /**
     * Finds the row's views once per inflated layout; each id must exist in my_cartitem_item,
     * since bind uses these views without null checks.
     */
    public static class CartViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView picView;
        public TextView priceView;
        public EditText numEdit;
        public ImageView plusView;
        public ImageView addView;
        public ImageView gouView;
        public LinearLayout productView;

        public CartViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            picView = (ImageView) itemView.findViewById(R.id.pic);
            priceView = (TextView) itemView.findViewById(R.id.price);
            numEdit = (EditText) itemView.findViewById(R.id.num);
            plusView = (ImageView) itemView.findViewById(R.id.plus);
            addView = (ImageView) itemView.findViewById(R.id.add);
            gouView = (ImageView) itemView.findViewById(R.id.gou);
            productView = (LinearLayout) itemView.findViewById(R.id.product);
        }
    }
}

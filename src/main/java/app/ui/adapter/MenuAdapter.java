/*
 * Shows a single-choice list of strings where the selected row gets a highlight colour and a
 * visible check image. A click stores its position in selectedPosition and rebinds all rows so the
 * old highlight clears. It then reports the position, and the tag last passed to setItems, to
 * OnItemSelectedListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private Context context;
    private List<String> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted until another is chosen.
     */
    private int selectedPosition = 0;
    private OnItemSelectedListener listener;
    /**
     * Passed back unchanged with each selection.
     */
    private int selectedTag;

    public MenuAdapter(Context context, List<String> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView check;

        public MenuViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            check = (ImageView) itemView.findViewById(R.id.gou);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position, int selectedTag);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {
        holder.title.setText(items.get(position));
        if (position == selectedPosition) {
            holder.title.setTextColor(Color.parseColor("#00A5AD"));
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(Color.parseColor("#323232"));
            // INVISIBLE rather than GONE keeps the check's space, so titles line up in every row.
            holder.check.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the stored selection before the full refresh, so the rebind highlights
                // only the clicked row.
                selectedPosition = position;
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onItemSelected(position, selectedTag);
                }
            }
        });
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.menu_item_layout, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Like setItems, this does not notify. The caller must refresh the list to show the new
     * highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Replaces the items and the tag together. The old selectedPosition is kept, so a shorter new
     * list may leave no row highlighted.
     */
    public void setItems(List<String> items, int selectedTag) {
        this.selectedTag = selectedTag;
        this.items.clear();
        this.items.addAll(items);
    }
}

/*
 * Shows text titles as a single-choice menu in a RecyclerView. selectedPosition holds the
 * highlighted row: onBindViewHolder colours that row's text #00A5AD and the others #323232. A tap
 * stores the tapped position, redraws all rows and then reports the position to the
 * MenuActionListener, if one is set.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<String> titles = new ArrayList<>();
    private int selectedPosition = 0;
    private MenuActionListener listener;


    public MenuAdapter(Context context, List<String> titles) {
        this.context = context;
        // Titles are copied, so later changes to the caller's list are not seen here.
        this.titles.addAll(titles);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is redrawn here; the caller must refresh the list for the new highlight to show. A
     * value outside 0 to size minus 1 leaves no row highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.business_menu_item_layout, parent, false);
        return new MenuViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MenuAdapter.MenuViewHolder holder, final int position) {
        holder.titleView.setText(titles.get(position));
        if (position == selectedPosition) {
            holder.titleView.setTextColor(Color.parseColor("#00A5AD"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#323232"));
        }

        // position is captured at bind time: tapping the third row sets selectedPosition to 2,
        // notifyDataSetChanged rebinds every row so the old one turns grey, and then the listener
        // receives 2.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                //视觉效果
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onMenuItemSelected(position);
                }
            }
        });
    }

    public interface MenuActionListener {

        void onMenuItemSelected(int position);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}

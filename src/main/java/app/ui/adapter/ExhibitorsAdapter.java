/*
 * Binds exhibitor beans to exhibitors_list_item rows, one row per bean showing name, contact, main
 * products and booth position. Rows are supplied at construction and replaced or extended through
 * setItems, which redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.ActivityExhibitorsListBean;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorsAdapter.ExhibitorViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Single view type, so beans are held directly without a wrapper; the constructor copies
     * references from the caller's list.
     */
    private List<ActivityExhibitorsListBean.DataBean> items = new ArrayList<>();

    public ExhibitorsAdapter(Context context, List<ActivityExhibitorsListBean.DataBean> items) {
        this.context = context;
        this.items.addAll(items);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ExhibitorViewHolder holder, int position) {
        ActivityExhibitorsListBean.DataBean data = items.get(position);
        holder.name.setText(data.getName());
        // The contact, intro and position rows prepend fixed label text; a null bean value is
        // appended as the text "null" by string concatenation.
        holder.contact.setText("联系方式：" + data.getContact());
        holder.intro.setText("主要商品：" + data.getIntro());
        holder.boothNumber.setText("展位号：" + data.getPosition());
        // The same position appears twice: labelled in boothNumber and bare here.
        holder.boothNumberLabel.setText(data.getPosition());
    }

    @NonNull
    @Override
    public ExhibitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.exhibitors_list_item, parent, false);
        return new ExhibitorViewHolder(itemView);
    }

    /**
     * isReset true replaces the contents, false appends; either way every row rebinds.
     */
    public void setItems(List<ActivityExhibitorsListBean.DataBean> items, boolean isReset) {
        if (isReset) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView contact;
        public TextView intro;
        public TextView boothNumber;
        public TextView boothNumberLabel;

        public ExhibitorViewHolder(@NonNull View itemView) {
            super(itemView);
            // The name is read into the view with id title.
            name = itemView.findViewById(R.id.title);
            contact = itemView.findViewById(R.id.contact);
            intro = itemView.findViewById(R.id.intro);
            boothNumber = itemView.findViewById(R.id.position);
            boothNumberLabel = itemView.findViewById(R.id.position2);
        }
    }
}

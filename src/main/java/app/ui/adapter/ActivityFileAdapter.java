/*
 * RecyclerView adapter that shows activity files, with one title and one download icon per row.
 * The adapter owns its own list: the constructor and updateData copy items into it, and updateData
 * either replaces or appends before redrawing every row. Tapping a row's download icon hands that
 * row's item to the listener set through setListener, if one is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.ActivityFileListBean.DataBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityFileAdapter extends RecyclerView.Adapter<ActivityFileAdapter.FileViewHolder> {

    /**
     * Own copy of the rows. The caller's list is never kept, so later changes to that list do not
     * reach the adapter.
     */
    private List<DataBean> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnFileDownloadListener listener;

    public ActivityFileAdapter(Context context, List<DataBean> list) {
        this.context = context;
        data.addAll(list);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.activity_file_list_item, viewGroup, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {

        final DataBean item = data.get(position);

        holder.titleView.setText(item.getTitle());
        // The item is captured at each bind, so the click reports the row shown at bind time. With
        // a null listener the tap does nothing.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDownload(item);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * With clear true the rows are replaced; with false the new items are appended after the
     * existing ones. A null list throws, and every row is rebound afterwards.
     */
    public void updateData(List<DataBean> list, boolean clear) {
        if (clear) {
            data.clear();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnFileDownloadListener listener) {
        this.listener = listener;
    }

    public interface OnFileDownloadListener {
        void onDownload(DataBean item);
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView downloadView;

        public FileViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            downloadView = (ImageView) itemView.findViewById(R.id.download);

        }

    }
}

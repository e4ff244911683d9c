/*
 * Shows a list of case summaries in a RecyclerView. The static toItems wraps each server DataBean
 * in a CaseItem tagged TYPE_CASE, and the adapter keeps its own copy of those items.
 * onCreateViewHolder builds a CaseViewHolder for that type, and onBindViewHolder fills in the
 * title, yetai and date text and sends a row tap to the registered OnCaseClickListener.
 * updateItems either replaces or extends the list and then redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.CaseListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<CaseItem> items = new ArrayList<>();
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    public static final int TYPE_CASE = 1;

    /**
     * Returns a new list even for null input, so the result can go straight to the constructor or
     * to updateItems. There is one CaseItem per bean, in the same order.
     */
    public static  List<CaseItem> toItems(List<CaseListBean.DataBean> dates){
        List<CaseItem> items=new ArrayList<>();
        if (dates==null){
            return items;
        }
        for (CaseListBean.DataBean date : dates) {
            items.add(new CaseItem(date,TYPE_CASE));
        }
        return items;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show until updateItems is called. A null list throws here because addAll needs a
     * collection.
     */
    public CaseListAdapter(Context context, List<CaseItem> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // One placeholder image covers loading, an empty URI and a failed load. Images are cached
        // on disk but not in memory and decoded as ARGB_4444.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

}

    public void setListener(OnCaseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read when a row is tapped, not when it is bound, so a listener set or replaced after binding
     * still receives taps. While it is null, taps do nothing.
     */
    private OnCaseClickListener listener;

    public interface OnCaseClickListener{
        void onCaseClicked(CaseListBean.DataBean dataBean);
    }


    /**
     * With cleard true the new items replace the whole list; with false they are appended after
     * the existing ones. Every row is redrawn either way.
     */
    public void updateItems(List<CaseItem> items,boolean cleard){
        if (cleard){
            this.items.clear();
        }

        this.items.addAll(items);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in each CaseItem decides which holder is created; toItems always stores
        // TYPE_CASE.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CaseItem caseItem=items.get(position);
        if(viewHolder instanceof CaseViewHolder){
            final CaseViewHolder holder=(CaseViewHolder) viewHolder;
            final CaseListBean.DataBean dataBean=(CaseListBean.DataBean) caseItem.getData();
            holder.title.setText(dataBean.getTitle());
            holder.yetai.setText(dataBean.getYetai());
            // Keeps only the text before the first 'T', so a value shaped like date, then 'T',
            // then time shows just the date part; a value with no 'T' is shown whole. addtime must
            // be non-null here.
            holder.time.setText(dataBean.getAddtime().split("T")[0]);

            // The bean is captured per bind, so a recycled holder always reports the item it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onCaseClicked(dataBean);
                    }

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_CASE gets a holder; for any other view type null is returned.
        if(viewType==TYPE_CASE){
            View item_view = inflater.inflate(R.layout.case_item_layout,parent,false);
            return new CaseViewHolder(item_view);
        }
        return null;

    }



    public static class CaseViewHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public TextView yetai;
        public TextView time;

        public CaseViewHolder(final View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            yetai=itemView.findViewById(R.id.yetai);
            time=itemView.findViewById(R.id.time);

        }
    }

    /**
     * Pairs a row's data with its view type; data is held as Object and onBindViewHolder casts it
     * to CaseListBean.DataBean.
     */
    public static class CaseItem{
        private Object data;
        private int type;

        public CaseItem(Object data, int type) {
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

}

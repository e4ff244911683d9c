/*
 * RecyclerView adapter for the user's order list, showing title, price, pay time and two action
 * buttons whose meaning depends on the order status. The adapter keeps its own list, which the
 * constructor and updateData fill. Every button and the row itself report back through one
 * OnOrderActionListener with four callbacks. Each handler checks for a null listener first, so
 * taps before setListener are dropped.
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
import com.beldevo.client.network.domain.bean.MyOrderBean.DataBean;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyOrderViewHolder> {

    private List<DataBean> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Receives every action from every row. It may be null, in which case taps are ignored.
     */
    private OnOrderActionListener listener;


    public MyOrderAdapter(Context context, List<DataBean> list) {
        this.context = context;
        data.addAll(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyOrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.my_order_item, viewGroup, false);
        return new MyOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyOrderViewHolder holder, int position) {

        final DataBean item = data.get(position);

        holder.titleView.setText(item.getTitle());
        // The fee is shown after a ￥ sign, using the value's string form as it is.
        holder.feeView.setText("￥" + item.getFee());
        // The T between date and time becomes a space; a null pay time throws
        // NullPointerException.
        holder.timeView.setText(item.getPaytime().replaceAll("T", " "));
        // Status 0 shows pay on the right and cancel on the left. Any other status shows a
        // completed label on the right and an invoice request on the left.
        if (item.getStatus() == 0) {
            holder.rightButton.setText("马上付款");
            holder.rightButton.setTextColor(Color.parseColor("#00B4B9"));
            holder.rightButton.setBackgroundResource(R.drawable.green_btn_bg);

            holder.leftButton.setText("取消订单");
            holder.leftButton.setTextColor(Color.parseColor("#464646"));
            holder.leftButton.setBackgroundResource(R.drawable.gray_btn_bg);

            holder.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPayOrder(item);
                    }
                }
            });

            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCancelOrder(item);
                    }
                }
            });

        } else {
            holder.rightButton.setText("已完成");
            holder.rightButton.setTextColor(Color.parseColor("#464646"));
            holder.rightButton.setBackgroundResource(R.drawable.gray_btn_bg);

            holder.leftButton.setText("申请开票");
            holder.leftButton.setTextColor(Color.parseColor("#464646"));
            holder.leftButton.setBackgroundResource(R.drawable.gray_btn_bg);

            // Clearing this listener matters because holders are reused: a holder last bound to a
            // status-0 order would otherwise keep its pay handler on a completed label.
            holder.rightButton.setOnClickListener(null);
            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRequestInvoice(item);
                    }
                }
            });
        }

        // The delete icon calls onCancelOrder for every status, so one callback serves both the
        // cancel button and this icon.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancelOrder(item);
                }
            }
        });

        // Tapping anywhere else on the row reports onItemClick with the bound item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * With clear true the rows are replaced; with false the new items are appended. A null list
     * throws, and the whole list is redrawn.
     */
    public void updateData(List<DataBean> list, boolean clear) {
        if (clear) {
            data.clear();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Four callbacks, each of which receives the DataBean bound to the tapped row at its last
     * bind.
     */
    public interface OnOrderActionListener {
        void onItemClick(DataBean item);
        void onCancelOrder(DataBean item);
        void onPayOrder(DataBean item);
        void onRequestInvoice(DataBean item);
    }

    public static class MyOrderViewHolder extends RecyclerView.ViewHolder {

        public ImageView deleteIcon;
        public TextView titleView;
        public TextView feeView;
        public TextView timeView;
        public TextView leftButton;
        public TextView rightButton;

        public MyOrderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.order_title);
            feeView = (TextView) itemView.findViewById(R.id.order_fee);
            timeView = (TextView) itemView.findViewById(R.id.order_time);
            leftButton = (TextView) itemView.findViewById(R.id.order_left_btn);
            rightButton = (TextView) itemView.findViewById(R.id.order_right_btn);
            deleteIcon = (ImageView) itemView.findViewById(R.id.order_del);

        }

    }
}

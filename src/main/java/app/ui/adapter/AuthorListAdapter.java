/*
 * Binds a list of author entries into a RecyclerView with one circular avatar per row, and passes
 * row taps to an optional listener. The constructor copies the given list into the adapter's own
 * list, so later changes to the caller's list do not reach the adapter. There is no refresh
 * method, so showing a new list takes a new adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.AuthorArticleListBean;

import java.util.ArrayList;
import java.util.List;

public class AuthorListAdapter extends RecyclerView.Adapter<AuthorListAdapter.AuthorItemViewHolder> {

    /**
     * The adapter's own copy of the author entries. A row's position in the RecyclerView is its
     * index in this list.
     */
    private List<AuthorArticleListBean.DataBean1> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private AuthorClickListener listener;

    public interface AuthorClickListener {
        void onAuthorClick(AuthorArticleListBean.DataBean1 dataBean1);
    }

    public AuthorListAdapter(Context context, List<AuthorArticleListBean.DataBean1> list) {
        this.context = context;
        this.items.addAll(list);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * This may be called before or after binding, because each click handler reads the field when
     * the tap happens.
     */
    public void setListener(AuthorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final AuthorItemViewHolder holder, int position) {
        final AuthorArticleListBean.DataBean1 author
                = items.get(position);
        // 加载作者头像，加载中显示默认图
        com.bumptech.glide.Glide.with(this.context).load(author
                .getFace()).error(R.drawable.default_80_60).into(holder.avatarView);
        // A new click handler is set on every bind, so a recycled row reports the author now at
        // its position. With no listener set, the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClick(author);
                }
            }
        });
    }

    @Override
    public AuthorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.homepage_author_item, parent, false);
        AuthorItemViewHolder vh = new AuthorItemViewHolder(view);
        return vh;
    }

    public static class AuthorItemViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatarView;

        public AuthorItemViewHolder(View itemView) {
            super(itemView);
            // The layout's avatar view must be a CircularImageView, or the cast fails when the
            // holder is built.
            avatarView = (CircularImageView) itemView.findViewById(R.id.image_url);
        }
    }
}

/*
 * Generic RecyclerView adapter over a list: binding goes through BaseViewHolder.bind, and each row
 * view gets this adapter as its click listener, so clicks reach one OnItemClickListener.
 */
package com.galvizo.familytime.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH> implements View.OnClickListener {
    protected Context context;
    protected List<T> items;
    protected OnItemClickListener listener;
    protected RecyclerView recyclerView;

    public BaseRecyclerAdapter(RecyclerView recyclerView, Context context, List<T> items) {
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, ViewGroup parent, int index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bind(holder, position);
    }

    /**
     * The cast reaches RecyclerView.ViewHolder's own itemView, the row's root, because
     * BaseViewHolder declares a field of the same name holding the view from findItemView.
     */
    public void bind(VH holder, int position) {
        holder.bind(items, position, items.get(position));

        ((RecyclerView.ViewHolder) holder).itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener the click is ignored; getChildAdapterPosition gives
        // RecyclerView.NO_POSITION (-1) when the position cannot be determined.
        if(listener != null) {
            // Index comes from getChildAdapterPosition at click time rather than from bind.
            int index = recyclerView.getChildAdapterPosition(view);
            listener.onItemClick(view, recyclerView, index);
        }
    }
}

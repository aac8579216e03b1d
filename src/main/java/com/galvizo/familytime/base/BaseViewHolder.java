/*
 * Holder base that stores the item, list and position on each bind and then lets the subclass fill
 * its views in onBindViews.
 */
package com.galvizo.familytime.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class BaseViewHolder<Data> extends RecyclerView.ViewHolder {
    public Context context;
    public List<Data> items;
    protected View itemView;
    protected Data data;
    public int position;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // This field hides RecyclerView.ViewHolder.itemView; tagging it with the holder lets code
        // holding the view get back to it.
        this.itemView = findItemView(itemView);
        this.itemView.setTag(this);
    }

    protected abstract View findItemView(View view);

    public void bind(List<Data> items, int position, Data data) {
        this.data = data;
        this.items = items;
        this.position = position;
        onBindViews();
    }

    protected abstract void onBindViews();
}

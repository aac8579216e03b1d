/*
 * Shows TimeLineModel entries as timeline rows. The view type of each row comes from TimelineView
 * using the row's position and the item count. Every type inflates the same row layout, and
 * TimeLineViewHolder binds the model. replaceAll and removeItem change items and then refresh
 * every row.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.holder.TimeLineViewHolder;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.widget.timelineview.TimelineView;

import java.util.List;

public class TimelineAdapter extends BaseRecyclerAdapter {
    public TimelineAdapter(RecyclerView rv, Context context, List timeline) {
        super(rv, context, timeline);
    }


    /**
     * viewType is not used for inflation, so every type gets item_timeline with the layout params
     * from its XML.
     */
    public TimeLineViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false);
        return new TimeLineViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimelineItem((TimeLineViewHolder) holder, position);
    }

    @Override
    public void bind(BaseViewHolder itemHolder, int position) {
        bindTimelineItem((TimeLineViewHolder) itemHolder, position);
    }

    public void bindTimelineItem(TimeLineViewHolder holder, int position) {
        // The holder gets the whole list and position as well as its own model.
        holder.bind(items, position, (TimeLineModel) items.get(position));
    }


    public void replaceAll(List<TimeLineModel> timeline) {
        // items is cleared before copying, so timeline must be a different list from items or
        // the result is empty.
        items.clear();
        items.addAll(timeline);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Because the item count is passed in, adding or removing items can change other rows'
        // types. The full refreshes below recompute all of them.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void removeItem(int currentPosition) {
        // Removes by index, so currentPosition must be in 0..size-1.
        items.remove(currentPosition);
        notifyDataSetChanged();
    }
}

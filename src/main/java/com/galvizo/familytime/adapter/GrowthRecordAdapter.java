/*
 * Creates rows for growth records using the holder class from the holder package; binding of data
 * happens outside this adapter.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.holder.GrowthRecordViewHolder;

import java.util.List;

public class GrowthRecordAdapter extends BaseRecyclerAdapter {


    public GrowthRecordAdapter(RecyclerView rv, Context mContext, List mDatas) {
        super(rv, mContext, mDatas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    /**
     * The second parameter carries the view type and is unused. The row fills the parent's width
     * and wraps its content's height.
     */
    public GrowthRecordViewHolder createHolder(ViewGroup parent,
                                               int position) {
        // 给ItemView添加布局
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_growth_record, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GrowthRecordViewHolder(view, context);
    }
}

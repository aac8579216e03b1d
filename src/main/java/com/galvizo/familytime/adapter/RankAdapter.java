/*
 * Lists RankResponse rows and passes the level given at construction to every RankViewHolder it
 * creates; binding of data happens outside this adapter.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.holder.RankViewHolder;
import com.galvizo.familytime.network.responsebean.RankResponse;

import java.util.List;

public class RankAdapter extends BaseRecyclerAdapter {
    /**
     * Fixed at construction, so every row shares the same value.
     */
    private int level;

    public RankAdapter(RecyclerView rv, Context mContext, List<RankResponse> mDatas, int level) {
        super(rv, mContext, mDatas);
        this.level = level;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    /**
     * The second parameter carries the view type and is unused; all rows use one layout.
     */
    public RankViewHolder createHolder(ViewGroup parent,
                                       int position) {
        // 给ItemView添加布局
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_rank, parent, false);


        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new RankViewHolder(view, context, level);
    }

}

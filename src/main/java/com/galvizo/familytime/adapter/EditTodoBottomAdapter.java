/*
 * Lists OptionResponse entries, each row showing its content followed by how long ago it happened,
 * worked out from time_passed. The holder only formats that text and has no override of bind.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.OptionResponse;

import java.util.List;

public class EditTodoBottomAdapter extends BaseRecyclerAdapter {
    public EditTodoBottomAdapter(RecyclerView rv, Context mContext, List mDatas) {
        super(rv, mContext, mDatas);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    /**
     * The second parameter carries the view type and is unused; every row uses one layout.
     */
    public BottomHolder createHolder(ViewGroup parent,
                                     int position) {
        // 给ItemView添加布局
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_edit_todo_bootom, parent, false);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BottomHolder(view, context);
    }

    public class BottomHolder
            extends BaseViewHolder<OptionResponse> {

        private TextView timeView;

        public BottomHolder(View itemView, Context mContext) {
            super(itemView, mContext);
        }

        @Override
        protected View findItemView(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.item_edit_todo_bottom_tv);
            return itemView;
        }

        @Override
        protected void onBindViews() {
            // time_passed is treated as seconds and tested in tiers. 59 gives the just-now label
            // and 150 gives 2 minutes. 3600 fails the minutes tier (60 is not below 60) and gives
            // 1 hour. 259200 gives 3 days, and 864000 (10 days) gives 10 / 7 = 1 week. 30 days or
            // more give the fixed one-month label. A value of −120 matches no tier, so the text is
            // not set.
            long passedTime = data.getTime_passed();

            if (passedTime / 60 == 0) {
                timeView.setText(data.getContent() + "  " + "刚刚");
            } else if (passedTime / 60 > 0 && passedTime / 60 < 60) {
                timeView.setText(data.getContent() + "  " + data.getTime_passed() / 60 + "分钟前");
            } else if (passedTime / 60 / 60 > 0 && passedTime / 60 / 60 < 24) {
                timeView.setText(data.getContent() + "  " + data.getTime_passed() / 60 / 60 + "小时前");
            } else if (passedTime / 60 / 60 / 24 > 0 && passedTime / 60 / 60 / 24 < 7) {
                timeView.setText(data.getContent() + "  " + data.getTime_passed() / 60 / 60 / 24 + "天前");
            } else if (passedTime / 60 / 60 / 24 >= 7 && passedTime / 60 / 60 / 24 < 30) {
                timeView.setText(data.getContent() + "  " + data.getTime_passed() / 60 / 60 / 24 / 7 + "周前");
            } else if (passedTime / 60 / 60 / 24 >= 30) {
                timeView.setText(data.getContent() + "  " + "一个月前");
            }
        }
    }
}

/*
 * Lists CommonResult entries as score rows, each showing a count, a score and a description chosen
 * from the entry's tid. Rows are only inflated here; ScoreHolder's onBindViews fills all three
 * views from the bound data.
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
import com.galvizo.familytime.network.responsebean.CommonResult;

import java.util.List;

public class ScoreAdapter extends BaseRecyclerAdapter {
    public ScoreAdapter(RecyclerView rv, Context mContext, List mDatas) {
        super(rv, mContext, mDatas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    /**
     * The second parameter carries the view type and is unused; every row uses one layout.
     */
    public ScoreHolder createHolder(ViewGroup parent,
                                    int position) {
        // 给ItemView添加布局
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_score, parent, false);


        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ScoreHolder(view, context);
    }

    class ScoreHolder
            extends BaseViewHolder<CommonResult> {

        /**
         * Looked up once in findItemView and reused for every bind.
         */
        private TextView countView;
        private TextView descView;
        private TextView scoreView;

        public ScoreHolder(View itemView, Context mContext) {
            super(itemView, mContext);
        }

        @Override
        protected View findItemView(View itemView) {
            countView = (TextView) itemView.findViewById(R.id.item_score_count);
            descView = (TextView) itemView.findViewById(R.id.item_score_desc);
            scoreView = (TextView) itemView.findViewById(R.id.item_score_score);
            return itemView;
        }

        @Override
        protected void onBindViews() {
            // Appending "" hands setText a string. If the getter returns an int, passing it
            // directly would select the overload that takes a string resource id.
            countView.setText(data.getCount() + "");
            scoreView.setText(data.getScore() + "");
            // Each tid from 1 to 14 maps to one fixed description, for example 4 to the sleep
            // text. Any other tid leaves descView unchanged, so a reused row would keep the
            // previous row's description. This numbering is separate from HonorAdapter's type
            // switch, where 5 picks the sleep icon.
            switch (data.getTid()) {
                case 1:
                    descView.setText("给宝宝哺乳");
                    break;
                case 2:
                    descView.setText("瓶喂宝宝母乳");
                    break;
                case 3:
                    descView.setText("给宝宝喂配方奶");
                    break;
                case 4:
                    descView.setText("照顾宝宝睡眠");
                    break;
                case 5:
                    descView.setText("照顾宝宝拉臭臭");
                    break;
                case 6:
                    descView.setText("给宝宝换尿布");
                    break;
                case 7:
                    descView.setText("给宝宝量身高");
                    break;
                case 8:
                    descView.setText("给宝宝测体重");
                    break;
                case 9:
                    descView.setText("给宝宝量头围");
                    break;
                case 10:
                    descView.setText("照顾不舒服的宝宝");
                    break;
                case 11:
                    descView.setText("给宝宝测体温");
                    break;
                case 12:
                    descView.setText("照顾宝宝吃药");
                    break;
                case 13:
                    descView.setText("给宝宝添加辅食");
                    break;
                case 14:
                    descView.setText("完成待办事项");
                    break;

            }
        }
    }


}

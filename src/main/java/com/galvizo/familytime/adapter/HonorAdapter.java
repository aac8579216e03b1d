/*
 * Lists Honor entries as rank rows, each showing the entry's label and an icon background picked
 * by the entry's numeric type. The adapter only inflates rows; HonorHolder's onBindViews fills the
 * two views from the bound data.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.Honor;
import com.galvizo.familytime.util.CommonUtils;

import java.util.List;

public class HonorAdapter extends BaseRecyclerAdapter {
    public HonorAdapter(RecyclerView rv, Context context, List mDatas) {
        super(rv, context, mDatas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The second parameter carries the view type and is unused; every row shares one layout.
     */
    public HonorHolder createHolder(ViewGroup parent,
                                    int position) {
        // 给ItemView添加布局
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_honor_rank, parent, false);


        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new HonorHolder(view, context);
    }

    public class HonorHolder
            extends BaseViewHolder<Honor> {

        /**
         * Both views are looked up once in findItemView and reused on every bind.
         */
        private TextView rankView;
        private ImageView iconView;

        public HonorHolder(View itemView, Context mContext) {
            super(itemView, mContext);
        }

        @Override
        protected View findItemView(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.item_honor_icon);
            rankView = (TextView) itemView.findViewById(R.id.item_honor_rank);
            return itemView;
        }

        @Override
        protected void onBindViews() {
            // The label text is shown as given, with no formatting.
            rankView.setText(data.getLabel());
            // type is a string parsed here, so a non-numeric value throws NumberFormatException
            // during binding. Types 1 to 14 each map to one drawable, for example "5" to sleep_bg.
            // Any other number leaves the background as it was, so a reused row would keep the
            // previous row's icon.
            switch (Integer.parseInt(data.getType())) {
                case 1:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.nurse_bg));
                    break;
                case 5:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.sleep_bg));
                    break;
                case 2:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.breast_milk_bg));
                    break;
                case 3:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.formula_milk_bg));
                    break;
                case 4:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.solid_bg));
                    break;
                case 6:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.shit_bg));
                    break;
                case 7:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.diaper_bg));
                    break;
                case 8:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.height_bg));
                    break;
                case 9:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.weight_bg));
                    break;
                case 10:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.head_bg));
                    break;
                case 11:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.sick_bg));
                    break;
                case 12:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.temperature_bg));
                    break;
                case 13:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.medicine_bg));
                    break;
                case 14:
                    iconView.setBackground(CommonUtils.getDrawable(R.drawable.nurse));
                    break;

            }
        }
    }
}

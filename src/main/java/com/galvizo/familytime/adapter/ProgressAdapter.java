/*
 * Draws a three-row level bar from one score. onBindViewHolder and bind both reach bindHolder,
 * which binds through the base, records the holder and sets the end markers by position. The
 * holder's onBindViews then writes hard-coded labels for rows 0 to 2 and sets the bar from
 * getLevel(score). onBindViews does not read the row strings, so for the holder only the item
 * count matters.
 */
package com.galvizo.familytime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseRecyclerAdapter;
import com.galvizo.familytime.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is one stage of a level bar with its own labels. score sets how full each row's bar is,
 * and getLevel maps score to the current row.
 */
public class ProgressAdapter extends BaseRecyclerAdapter {
    /**
     * Set once in the constructor and read on every bind; nothing here changes it afterwards.
     */
    private int score;
    private boolean isFather;
    /**
     * Gains one entry on every bind, so the same holder can appear many times.
     */
    private List<ProgressHolder> holders = new ArrayList<>();


    /**
     * isFather chooses between the two label sets in onBindViews. score goes to getLevel and also
     * supplies the progress value.
     */
    public ProgressAdapter(RecyclerView rv, Context mContext, List<String> items, int score, boolean isFather) {
        super(rv, mContext, items);
        this.score = score;
        this.isFather = isFather;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProgressHolder) holder, position);
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        // Sends base-driven binds to bindHolder as well. bindHolder calls super.bind, so this does
        // not recurse.
        bindHolder((ProgressHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProgressHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root gets no layout params from the XML. The explicit
        // params make the row span the full width.
        View itemView = View.inflate(context, R.layout.item_progress, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProgressHolder(itemView, context);
    }

    public void bindHolder(ProgressHolder holder, int position) {
        super.bind(holder, position);
        holders.add(holder);
        // With three items, row 0 shows the left end image and both circles, row 1 only the
        // circles, and row 2 the right end image without circles. A single item shows both end
        // images and no circles.
        if (position == 0) {
            holder.leftImage.setVisibility(View.VISIBLE);
        } else {
            holder.leftImage.setVisibility(View.GONE);
        }

        if (items != null) {
            if (position == items.size() - 1) {
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.leftCircle.setVisibility(View.GONE);
                holder.rightCircle.setVisibility(View.GONE);
            } else {
                holder.rightImage.setVisibility(View.GONE);
                holder.leftCircle.setVisibility(View.VISIBLE);
                holder.rightCircle.setVisibility(View.VISIBLE);
            }
        } else {
            // Without an items list, every row is drawn as a non-final row.
            holder.rightImage.setVisibility(View.GONE);
            holder.leftCircle.setVisibility(View.VISIBLE);
            holder.rightCircle.setVisibility(View.VISIBLE);
        }
    }


    public class ProgressHolder extends BaseViewHolder<String> {
        private TextView leftNumberView;
        private TextView leftNameView;
        private TextView rightNumberView;
        private TextView rightNameView;
        private TextView centerNumberView;
        private TextView centerNameView;
        private ProgressBar progressBar;
        private ImageView leftImage;
        private ImageView rightImage;
        private ImageView leftCircle;
        private ImageView rightCircle;

        public ProgressHolder(View itemView, Context mContext) {
            super(itemView, mContext);

        }

        @Override
        protected View findItemView(View itemView) {
            rightNameView = (TextView) itemView.findViewById(R.id.item_progress_name_right);
            rightNumberView = (TextView) itemView.findViewById(R.id.item_progress_number_right);
            centerNameView = (TextView) itemView.findViewById(R.id.item_progress_name_center);
            centerNumberView = (TextView) itemView.findViewById(R.id.item_progress_number_center);
            leftNameView = (TextView) itemView.findViewById(R.id.item_progress_name_left);
            leftNumberView = (TextView) itemView.findViewById(R.id.item_progress_number_left);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress_pb);
            leftImage = (ImageView) itemView.findViewById(R.id.item_progress_left_image);
            rightImage = (ImageView) itemView.findViewById(R.id.item_progress_right_image);
            leftCircle = (ImageView) itemView.findViewById(R.id.left_circle);
            rightCircle = (ImageView) itemView.findViewById(R.id.right_circle);
            return itemView;
        }

        /**
         * Arguments go left, center, right, each given as number then name.
         */
        public void setLabels(String leftNumber, String leftName, String centerNumber, String centerName, String rightNumber, String rightName) {
            leftNumberView.setText(leftNumber);
            leftNameView.setText(leftName);
            centerNumberView.setText(centerNumber);
            centerNameView.setText(centerName);
            rightNumberView.setText(rightNumber);
            rightNameView.setText(rightName);
        }

        @Override
        protected void onBindViews() {
            // Only positions 0 to 2 have labels. A higher position sets none, so a reused holder
            // keeps its earlier text.
            switch (position) {
                case 0:
                    if (isFather) {
                        setLabels("0", "菜鸟奶爸", "60", "慌张奶爸", "140", "入门奶爸");
                    } else {
                        setLabels("0", "糊涂妈咪", "60", "懵懂妈咪", "140", "入门妈咪");
                    }
                    break;
                case 1:
                    if (isFather) {
                        setLabels("280", "熟练奶爸", "560", "技术奶爸", "1120", "老练奶爸");
                    } else {
                        setLabels("280", "熟练妈咪", "560", "巧手妈咪", "1120", "老练妈咪");
                    }
                    break;
                case 2:
                    if (isFather) {
                        setLabels("", "", "1680", "牛人奶爸", "", "");
                    } else {
                        setLabels("", "", "1680", "超人妈咪", "", "");
                    }
                    break;
            }
            // Rows before the current level are full, the current row shows partial progress, and
            // later rows are empty. The three tests are exclusive.
            if (position < getLevel(score)) {
                progressBar.setMax(100);
                progressBar.setProgress(100);
            } else if (position == getLevel(score)) {
                // Progress counts from the start of the row. score 100 shows 100 of 140, score 500
                // shows 290 of 1190, and score 1500 shows 100 of 280.
                switch (position) {
                    case 0:
                        // Level 0 runs up to 209 but the max is 140. ProgressBar clamps progress
                        // to its max, so scores 140 to 209 show a full bar.
                        progressBar.setMax(140);
                        progressBar.setProgress(score);
                        break;
                    // 1190 is the width of level 1 (1400 − 210), so score 1399 shows 1189 of 1190.
                    case 1:
                        progressBar.setMax(1190);
                        progressBar.setProgress(score - 210);
                        break;
                    case 2:
                        // Level 2 has no upper bound. From score 1680 the progress reaches 280 or
                        // more and is clamped to a full bar.
                        progressBar.setMax(280);
                        progressBar.setProgress(score - 1400);
                        break;
                }
            } else if (position > getLevel(score)) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Below 210 is level 0, 210 to 1399 is level 1, and 1400 or more is level 2. A negative score
     * is level 0, and its negative progress clamps to an empty bar.
     */
    public int getLevel(int score) {
        if (score < 210)
            return 0;
        else
            if (210 <= score && score < 1400)
            return 1;
        else
           return 2;
    }
}

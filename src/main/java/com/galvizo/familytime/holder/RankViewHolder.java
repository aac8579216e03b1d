/*
 * Binds one RankResponse to a ranking row showing its 1-based place, an avatar loaded by Glide,
 * the name, the title with an optional honor label and a score. The rankType fixed at construction
 * decides which score field the row shows.
 */
package com.galvizo.familytime.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.RankResponse;
import com.galvizo.familytime.widget.CircleImageView;
import com.bumptech.glide.Glide;

public class RankViewHolder extends BaseViewHolder<RankResponse> {
    private TextView numberText;
    private TextView nameText;
    private TextView rankText;
    private TextView scoreText;
    private CircleImageView iconView;
    /**
     * Fixed per holder, so every row built by one adapter shows the same kind of score.
     */
    private int rankType;

    public RankViewHolder(View itemView, Context context, int rankType) {
        super(itemView, context);
        this.rankType = rankType;
    }

    @Override
    protected View findItemView(View itemView) {
        numberText = (TextView) itemView.findViewById(R.id.rank_number);
        nameText = (TextView) itemView.findViewById(R.id.rank_name);
        rankText = (TextView) itemView.findViewById(R.id.rank_rank_number);
        scoreText = (TextView) itemView.findViewById(R.id.rank_integrate_num);
        iconView = (CircleImageView) itemView.findViewById(R.id.rank_icon);
        return itemView;
    }

    @Override
    protected void onBindViews() {
        // Position 0 shows 1; string concatenation keeps setText from reading the number as a
        // resource id.
        numberText.setText((position + 1) + "");
        // Glide loads the avatar asynchronously into the circular image view.
        Glide.with(context).load(data.getAvatar()).into(iconView);
        nameText.setText(data.getName());

        // With an honor the text reads "title | label", and without one it is the title alone.
        if (data.getHonor() != null) {
            rankText.setText(data.getTitle() + " | " + data.getHonor().getLabel());
        } else {
            rankText.setText(data.getTitle());
        }
        // Rank type 0 shows this week's score, any other type last week's
        if (rankType == 0) {
            scoreText.setText(data.getWeek_score() + "");
        } else {
            scoreText.setText(data.getLast_week_score() + "");
        }
    }
}

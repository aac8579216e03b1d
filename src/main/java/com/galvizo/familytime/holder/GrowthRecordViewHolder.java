/*
 * Binds one ScoreResponse to a row that shows a day label, the total of that day's scores and a
 * nested list of the individual score entries. The nested list gets its layout manager once, when
 * the views are looked up, and a fresh ScoreAdapter on every bind. The year label is visible only
 * on the first row.
 */
package com.galvizo.familytime.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.ScoreAdapter;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.ScoreResponse;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LogUtils;
import com.aspsine.irecyclerview.IRecyclerView;

public class GrowthRecordViewHolder extends BaseViewHolder<ScoreResponse> {
    private TextView yearText;
    private TextView timeText;
    private TextView sumText;
    private IRecyclerView recordList;
    private LinearLayoutManager layoutManager;
    private ScoreAdapter adapter;

    public GrowthRecordViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected View findItemView(View itemView) {
        yearText = (TextView) itemView.findViewById(R.id.growth_record_year);
        timeText = (TextView) itemView.findViewById(R.id.growth_record_time);
        sumText = (TextView) itemView.findViewById(R.id.growth_record_integrate_sum);
        recordList = (IRecyclerView) itemView.findViewById(R.id.growth_record_rv);
        // Set once here so each bind only has to swap the adapter.
        layoutManager = new LinearLayoutManager(context);
        recordList.setLayoutManager(layoutManager);
        return itemView;
    }

    @Override
    protected void onBindViews() {
        LogUtils.log(data.getDate());

        // The date string is compared directly with today's, so the fixed label only appears when
        // both use the same format.
        if (data.getDate().equals(DateUtils.getCurrentDate())) {
            timeText.setText("今天");
        } else {
            timeText.setText(DateUtils.formatMonthDay(data.getDate()));
        }

        int sum = 0;
        // Adds each entry's score: entries of 2, 3 and 5 give 10, and an empty list gives 0.
        for (int i = 0; i < data.getScore().size(); i++) {
            sum += data.getScore().get(i).getScore();
        }
        // Concatenating with "" passes a String, since setText(int) would treat the number as a
        // resource id.
        sumText.setText(sum + "");
        adapter = new ScoreAdapter(recordList, context, data.getScore());
        recordList.setIAdapter(adapter);
        // Only the first row shows the year header.
        if (position == 0) {
            yearText.setVisibility(View.VISIBLE);
        } else {
            yearText.setVisibility(View.GONE);
        }
    }
}

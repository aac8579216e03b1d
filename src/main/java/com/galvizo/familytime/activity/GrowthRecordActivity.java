/*
 * Shows the user's score records. initViews sets up the header with a right-hand text that opens a
 * rule dialog, then requests the score list from UserService with this activity as callback.
 * onScoresLoaded shows or hides an empty-state text and attaches a new adapter built from the
 * returned list. onLoadFailure does nothing, so a failed load leaves the screen as it was laid
 * out.
 */
package com.galvizo.familytime.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.GrowthRecordAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.callback.ScoreListCallback;
import com.galvizo.familytime.network.responsebean.ScoreResponse;
import com.galvizo.familytime.util.LogUtils;
import com.galvizo.familytime.widget.DialogHelper;
import com.aspsine.irecyclerview.IRecyclerView;

import java.util.List;

public class GrowthRecordActivity extends BaseActivity implements ScoreListCallback {
    private IRecyclerView scoreRecyclerView;
    private LinearLayoutManager layoutManager;
    private GrowthRecordAdapter scoreAdapter;
    private TextView emptyText;
    /**
     * A new dialog is built from dialog_score_rule on each call. Its close icon dismisses it, and
     * it is also marked cancelable.
     */
    private void showRuleDialog(){
        final DialogHelper dialog = new DialogHelper(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_score_rule, null);
        ImageView close = (ImageView) view.findViewById(R.id.dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
    }
    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setHeaderTitle(R.string.growth_record);
        setBackVisible(true);
        setSettingVisible(true);
        setRightText("规则");
        // The header's right-hand text, provided by the base class, opens the rule dialog each
        // time it is tapped.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleDialog();
            }
        });
        header.setBackgroundColor(getResources().getColor(R.color.white));
        emptyText = (TextView) findViewById(R.id.score_nothing);
        scoreRecyclerView = (IRecyclerView) findViewById(R.id.growth_record_rv);
        layoutManager = new LinearLayoutManager(this);
        scoreRecyclerView.setLayoutManager(layoutManager);
        UserService.getInstance().getScoreList(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_growth_record;
    }

    @Override
    public void onScoresLoaded(List<ScoreResponse> scores) {
        LogUtils.log(scores.size());
        // An empty list shows the empty-state text, but an adapter is still attached, so the list
        // simply has no rows.
        if (scores.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }
        // Each load creates a new adapter around the returned list, replacing any earlier one.
        scoreAdapter = new GrowthRecordAdapter(scoreRecyclerView, this, scores);
        scoreRecyclerView.setIAdapter(scoreAdapter);
    }

    @Override
    public void onLoadFailure() {

    }


}

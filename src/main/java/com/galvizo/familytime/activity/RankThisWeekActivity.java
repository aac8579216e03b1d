/*
 * Shows this week's ranking: a card for the current user from the "mine_info" extra, a header
 * line, and a list from UserService.getRankList(0, 0, this) rendered by RankAdapter in mode 0.
 * Unlike the last-week screen, the header has no podium, and onRankLoaded only sets the adapter.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.RankAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.db.BabyDao;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.callback.RankListCallback;
import com.galvizo.familytime.network.responsebean.RankResponse;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.CircleImageView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.Glide;

import java.util.List;

public class RankThisWeekActivity extends BaseActivity implements RankListCallback {
    private IRecyclerView listView;
    private LinearLayoutManager layoutManager;
    private RankAdapter rankAdapter;
    private UserInfoResponse mineInfo;
    private TextView rankNumberText,rankName,rankTitleText,integrateText;
    private CircleImageView rankIcon;

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setHeaderTitle(R.string.rank_this_week);
        setBackVisible(true);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        Intent intent = getIntent();
        if (intent != null) {
            mineInfo = (UserInfoResponse) intent.getSerializableExtra("mine_info");
        }
        rankNumberText = (TextView) findViewById(R.id.rank_number);
        rankIcon = (CircleImageView) findViewById(R.id.rank_icon);
        rankName = (TextView) findViewById(R.id.rank_name);
        rankTitleText = (TextView) findViewById(R.id.rank_rank_number);
        integrateText = (TextView) findViewById(R.id.rank_integrate_num);
        if (mineInfo != null) {
            // A this-week ranking of 0 shows a dash placeholder. The score below is getWeek_score,
            // this week's total rather than last week's.
            if (mineInfo.getThis_week_ranking() == 0) {
                rankNumberText.setText("- -");
            } else {
                rankNumberText.setText(mineInfo.getThis_week_ranking() + "");
            }
            Glide.with(this).load(mineInfo.getAvatar()).into(rankIcon);
            rankName.setText(mineInfo.getName());
            // When any honor exists, the title is followed by the first honor's label, so the list
            // order decides which label appears.
            if (mineInfo.getHonor().size() > 0) {
                rankTitleText.setText(mineInfo.getTitle() + " | " + mineInfo.getHonor().get(0).getLabel());
            } else {
                rankTitleText.setText(mineInfo.getTitle());
            }
            integrateText.setText(mineInfo.getWeek_score() + "");
        }
        listView = (IRecyclerView) findViewById(R.id.rank_rv);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        View headerView = View.inflate(this, R.layout.this_week_header, null);
        TextView headerText = (TextView) headerView.findViewById(R.id.this_week_header);
        // The header gets the baby's age in months and a label chosen by whether the role equals
        // "father". This happens only when a baby is stored under SpUtils.getBabyId() and mineInfo
        // is non-null; otherwise the layout's text stays.
        if(BabyDao.getBaby(SpUtils.getBabyId())!=null && mineInfo != null) headerText.setText(String.format(CommonUtils.getString(R.string.this_week_header), DateUtils.getAgeInMonths(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday()),
                mineInfo.getRole().equals("father") ? "奶爸" : "辣妈"));
        listView.addHeaderView(headerView);
        // The request is sent last, after the header has been added; the result is handed to
        // onRankLoaded.
        UserService.getInstance().getRankList(0, 0, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_week;
    }

    @Override
    public void onRankLoaded(List<RankResponse> list) {
        // Each result builds a fresh adapter in mode 0 and replaces any earlier adapter on the
        // list.
        rankAdapter = new RankAdapter(listView, this, list, 0);
        listView.setIAdapter(rankAdapter);
    }

    @Override
    public void onLoadFailed() {
        CommonUtils.showToast("获取本周榜单失败");
    }
}

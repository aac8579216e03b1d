/*
 * Shows last week's ranking: a card for the current user built from the UserInfoResponse in the
 * "mine_info" extra, and a list from UserService.getRankList with a podium header for the top
 * three. initViews fills the card, sends the request with this activity as the RankListCallback,
 * and inflates the header that onRankLoaded later fills. onLoadFailed only shows a toast.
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

public class RankPreWeekActivity extends BaseActivity implements RankListCallback {
    private LinearLayoutManager layoutManager;
    private IRecyclerView listView;
    private RankAdapter rankAdapter;
    /**
     * Passed as the second argument of getRankList. It is never reassigned here, so it stays 0 and
     * any non-empty result fills the podium.
     */
    private int tabType = 0;
    private UserInfoResponse mineInfo;
    private CircleImageView mineIcon;
    private TextView mineName, mineRankText, mineTitleText, mineIntegrateText;
    private TextView headerText;
    private CircleImageView secondIcon,firstIcon,thirdIcon;
    private TextView secondName,firstName,thirdName,secondIntegrate,firstIntegrate,thirdIntegrate,secondNickname,firstNickname,thirdNickname;
    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setHeaderTitle(R.string.rank_pre_week);
        setBackVisible(true);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        Intent intent = getIntent();
        if (intent != null) {
            mineInfo = (UserInfoResponse) intent.getSerializableExtra("mine_info");
        }
        mineRankText = (TextView) findViewById(R.id.rank_mine_number);
        mineIcon = (CircleImageView) findViewById(R.id.rank_mine_icon);
        mineName = (TextView) findViewById(R.id.rank_mine_name);
        mineTitleText = (TextView) findViewById(R.id.rank_rank_mine_number);
        mineIntegrateText = (TextView) findViewById(R.id.rank_mine_integrate_num);
        if (mineInfo != null) {
            // A ranking of 0 is shown as a dash placeholder instead of a number.
            if (mineInfo.getLast_week_ranking() == 0) {
                mineRankText.setText("- -");
            } else {
                mineRankText.setText(mineInfo.getLast_week_ranking() + "");
            }
            Glide.with(this).load(mineInfo.getAvatar()).into(mineIcon);
            mineName.setText(mineInfo.getName());
            // When any honor exists, the title is joined with the first honor's label. Unlike
            // MyInfoActivity, this uses the first entry rather than the best-ranked one.
            if (mineInfo.getHonor().size() > 0) {
                mineTitleText.setText(mineInfo.getTitle() + " | " + mineInfo.getHonor().get(0).getLabel());
            } else {
                mineTitleText.setText(mineInfo.getTitle());
            }
            // Shows the user's last-week score, the same field each podium entry displays.
            mineIntegrateText.setText(mineInfo.getLast_week_score() + "");
        }
        listView = (IRecyclerView) findViewById(R.id.rank_rv);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // Asks for the list with arguments 1 and tabType, where RankThisWeekActivity passes 0 and
        // 0; the result arrives in onRankLoaded.
        UserService.getInstance().getRankList(1, tabType, this);
        View headerView = View.inflate(this, R.layout.pre_week_header, null);
        secondIcon = (CircleImageView) headerView.findViewById(R.id.second_icon);
        firstIcon = (CircleImageView) headerView.findViewById(R.id.first_icon);
        thirdIcon = (CircleImageView) headerView.findViewById(R.id.third_icon);
        secondName = (TextView) headerView.findViewById(R.id.second_name);
        firstName = (TextView) headerView.findViewById(R.id.first_name);
        thirdName = (TextView) headerView.findViewById(R.id.third_name);
        secondIntegrate = (TextView) headerView.findViewById(R.id.second_integrate);
        firstIntegrate = (TextView) headerView.findViewById(R.id.first_integrate);
        thirdIntegrate = (TextView) headerView.findViewById(R.id.third_integrate);
        secondNickname = (TextView) headerView.findViewById(R.id.second_nickname);
        firstNickname = (TextView) headerView.findViewById(R.id.first_nickname);
        thirdNickname = (TextView) headerView.findViewById(R.id.third_nickname);
        // The podium views are kept in fields because onRankLoaded fills them after the list
        // arrives.
        listView.addHeaderView(headerView);
        headerText = (TextView) headerView.findViewById(R.id.pre_week_header);
        // Filled only with a stored baby for SpUtils.getBabyId() and a non-null mineInfo.
        if (BabyDao.getBaby(SpUtils.getBabyId()) != null && mineInfo != null) headerText.setText(String.format(getResources().getString(R.string.ranking), DateUtils.getAgeInMonths(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday()),
                mineInfo.getRole().equals("father") ? "奶爸" : "辣妈"));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_week;
    }

    @Override
    public void onRankLoaded(List<RankResponse> list) {
        // Each result builds a new RankAdapter in mode 1 and sets it on the list before the podium
        // is filled.
        rankAdapter = new RankAdapter(listView, this, list, 1);
        listView.setIAdapter(rankAdapter);
        // the header shows the top three entries on a podium
        if(list.size() == 0){
            firstIcon.setVisibility(View.GONE);
            secondIcon.setVisibility(View.GONE);
            thirdIcon.setVisibility(View.GONE);
        }else if(tabType == 0){
            // One entry fills first place and hides the second and third icons, and two entries
            // fill first and second and hide the third. Three or more entries fill indices 0 to 2,
            // so with five entries the podium shows entries 0, 1 and 2 as first, second and third.
            if(list.size() == 1){
                Glide.with(this).load(list.get(0).getAvatar()).into(firstIcon);
                firstName.setText(list.get(0).getName());
                firstIntegrate.setText(list.get(0).getLast_week_score()+"");
                firstNickname.setText(list.get(0).getTitle());
                secondIcon.setVisibility(View.GONE);
                thirdIcon.setVisibility(View.GONE);
            }else if(list.size() == 2){
                Glide.with(this).load(list.get(0).getAvatar()).into(firstIcon);
                firstName.setText(list.get(0).getName());
                firstIntegrate.setText(list.get(0).getLast_week_score()+"");
                firstNickname.setText(list.get(0).getTitle());
                Glide.with(this).load(list.get(1).getAvatar()).into(secondIcon);
                secondName.setText(list.get(1).getName());
                secondIntegrate.setText(list.get(1).getLast_week_score()+"");
                secondNickname.setText(list.get(1).getTitle());
                thirdIcon.setVisibility(View.GONE);
            }else{
                Glide.with(this).load(list.get(0).getAvatar()).into(firstIcon);
                firstName.setText(list.get(0).getName());
                firstIntegrate.setText(list.get(0).getLast_week_score()+"");
                firstNickname.setText(list.get(0).getTitle());
                Glide.with(this).load(list.get(1).getAvatar()).into(secondIcon);
                secondName.setText(list.get(1).getName());
                secondIntegrate.setText(list.get(1).getLast_week_score()+"");
                secondNickname.setText(list.get(1).getTitle());
                Glide.with(this).load(list.get(2).getAvatar()).into(thirdIcon);
                thirdName.setText(list.get(2).getName());
                thirdIntegrate.setText(list.get(2).getLast_week_score()+"");
                thirdNickname.setText(list.get(2).getTitle());
            }
        }
    }

    @Override
    public void onLoadFailed() {
        CommonUtils.showToast("获取上周榜单失败");
    }
}

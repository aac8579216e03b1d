/*
 * Shows the signed-in parent's profile page: title, rankings, avatar, a three-page progress pager,
 * an honor card, and a radar chart and percentage pie built from a WeekResult. initViews takes a
 * UserInfoResponse from the "user_info" intent extra and fills every view from it. onResume then
 * requests fresh details through UserService with this activity as the UserInfoListener, and
 * onUserInfo stores the result in userInfo. The this-week and last-week tabs in onClick redraw the
 * radar and the pie from the matching WeekResult. The ranking cards hand userInfo to the two rank
 * activities under "mine_info".
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.HonorAdapter;
import com.galvizo.familytime.adapter.ProgressAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.db.BabyDao;
import com.galvizo.familytime.network.callback.UserInfoListener;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.responsebean.Honor;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.galvizo.familytime.network.responsebean.WeekResult;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.NetworkUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.CircleImageView;
import com.galvizo.familytime.widget.DialogHelper;
import com.galvizo.familytime.widget.pieview.PercentPieView;
import com.galvizo.familytime.widget.radar.RadarEntry;
import com.galvizo.familytime.widget.radar.RadarView;
import com.galvizo.familytime.widget.recyclerviewpager.PageChangeListener;
import com.galvizo.familytime.widget.recyclerviewpager.RecyclerViewPager;
import com.aspsine.irecyclerview.IRecyclerView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements UserInfoListener {

    private boolean hasInit = false;
    private ImageView backButton, bigIcon;
    private TextView titleText, rankingText, rankingLastWeekText, cardRank, cardWeekRank, thisWeekButton, preWeekButton, cardMore,
            integrateText, honorText, diaperText, sleepText, foodText, growthText, sickText, todoText, radarRuleText;
    private RelativeLayout rankLayout;
    private Button editButton;
    private CircleImageView avatar;
    private RecyclerViewPager pageView;
    private ProgressAdapter pagerAdapter;
    private ImageView honorIcon;
    /**
     * Profile data read by every method here. It is set from the intent extra in initViews and
     * replaced by onUserInfo, so later clicks and dialogs read the latest copy.
     */
    private UserInfoResponse userInfo;
    private PercentPieView piePercentView;
    private LinearLayout typeRankLayout;

    /**
     * Sets the honor label and icon from the best-ranked entry. The list must be non-empty because
     * get(0) is read first; initViews guarantees this by calling only when size > 0.
     */
    private void showHonor(List<Honor> honor) {
        // pick the honor with the best (lowest) ranking; later entries win ties
        Honor best = honor.get(0);
        for (int i = 1; i < honor.size(); i++) {
            if(honor.get(i).getRanking() <= best.getRanking()) {
                best = honor.get(i);
            }
        }
        if (best != null) {
            honorText.setText(best.getLabel());
            // The type string is parsed as an int and matched against cases 1 to 14, each of which
            // sets a background drawable. A non-numeric type throws NumberFormatException, and a
            // number outside 1 to 14 leaves the icon's background as it was.
            switch (Integer.parseInt(best.getType())) {
                case 1:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.nurse_bg));
                    break;
                case 2:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.breast_milk_bg));
                    break;
                case 3:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.formula_milk_bg));
                    break;
                case 4:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.solid_bg));
                    break;
                case 5:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.sleep_bg));
                    break;
                case 6:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.shit_bg));
                    break;
                case 7:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.diaper_bg));
                    break;
                case 8:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.height_bg));
                    break;
                case 9:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.weight_bg));
                    break;
                case 10:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.head_bg));
                    break;
                case 11:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.sick_bg));
                    break;
                case 12:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.temperature_bg));
                    break;
                case 13:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.medicine_bg));
                    break;
                case 14:
                    honorIcon.setBackground(CommonUtils.getDrawable(R.drawable.nurse));
                    break;
            }
        }
    }

    private void showWeekResult(WeekResult result) {
        // Each text gets its category's entry count formatted into its own string resource; only
        // the score fields feed the pie below.
        diaperText.setText(String.format(CommonUtils.getString(R.string.mine_diaper), result.getStool().getCount()));
        sleepText.setText(String.format(CommonUtils.getString(R.string.mine_sleep), result.getSleep().getCount()));
        foodText.setText(String.format(CommonUtils.getString(R.string.mine_food), result.getDiet().getCount()));
        growthText.setText(String.format(CommonUtils.getString(R.string.mine_growth), result.getGrowth().getCount()));
        sickText.setText(String.format(CommonUtils.getString(R.string.mine_sick), result.getSick().getCount()));
        todoText.setText(String.format(CommonUtils.getString(R.string.mine_todo), result.getTodo().getCount()));
        int total = result.getDiet().getScore() + result.getStool().getScore() + result.getGrowth().getScore() + result.getSleep().getScore() + result.getTodo().getScore() + result.getSick().getScore();
        // a week without any score would otherwise divide by zero
        if (total == 0) {
            total = 1;
        }
        // Each share is that category's score times 100 divided by the total, using integer
        // division, so shares round down and may sum below 100. For example, scores of 1, 1 and 1
        // out of a total of 3 give 33 each, 99 in all. When a total of 0 is forced to 1, every
        // share is 0.
        int[] datas = new int[]{result.getStool().getScore() * 100 / total, result.getSleep().getScore() * 100 / total, result.getDiet().getScore() * 100 / total,
                result.getGrowth().getScore() * 100 / total, result.getSick().getScore() * 100 / total, result.getTodo().getScore() * 100 / total};
        String[] infoArray = new String[]{"臭臭尿布", "睡眠", "饮食", "成长", "生病", "待办"};
        piePercentView.setData(datas, infoArray);
    }


    private void setupPager(List<String> data) {
        pageView.setLayoutManager(new LinearLayoutManager(MyInfoActivity.this, LinearLayoutManager.HORIZONTAL, false));
        pageView.setHasFixedSize(true);
        // The adapter's boolean argument is true only when the role equals "father" and false for
        // any other role; the user's score is passed either way.
        if (userInfo.getRole().equals("father")) {
            pagerAdapter = new ProgressAdapter(pageView, this, data, userInfo.getScore(), true);
        } else {
            pagerAdapter = new ProgressAdapter(pageView, this, data, userInfo.getScore(), false);
        }
        pageView.setAdapter(pagerAdapter);
        // Opens on the page that the adapter's getLevel computes from the user's score, rather
        // than on the first page.
        pageView.scrollToPage(pagerAdapter.getLevel(userInfo.getScore()));
        pageView.addPageChangeListener(new PageChangeListener(pageView) {
            @Override
            public void onPageSelected(RecyclerView.ViewHolder simpleView) {
            }

            @Override
            public void onPageUnselected(RecyclerView.ViewHolder simpleView) {

            }
        });

        pageView.setOnGoToStory(new RecyclerViewPager.StoryListener() {
            @Override
            public void onEnterStory() {

            }

            @Override
            public void onExitStory() {

            }
        });
    }

    /**
     * Builds the pager's data list of three entries, "wy0" through "wy2".
     */
    private List<String> createPageData() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            data.add("wy" + i);
        }
        return data;
    }

    private void showRadarRule() {
        // Declared final so the anonymous close listener below can capture it and dismiss this
        // same dialog.
        final DialogHelper dialogHelper = new DialogHelper(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_radar_rule, null);
        ImageView closeView = (ImageView) view.findViewById(R.id.dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
        dialogHelper.setCancelable(true);
        dialogHelper.setContentView(view);
        dialogHelper.show();
    }

    /**
     * Opens a dialog that lists every honor in userInfo through HonorAdapter. It is reached only
     * from the more card, which initViews shows only when the honor list is non-empty.
     */
    private void showHonorRank() {
        DialogHelper dialogHelper = new DialogHelper(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_honor_rank, null);
        IRecyclerView honorRank = (IRecyclerView) view.findViewById(R.id.honor_rank_rv);
        honorRank.setLayoutManager(new LinearLayoutManager(this));
        honorRank.setIAdapter(new HonorAdapter(honorRank, this, userInfo.getHonor()));
        dialogHelper.setCancelable(true);
        dialogHelper.setContentView(view);
        dialogHelper.show();
    }

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        Intent intent = getIntent();
        if (intent != null) {
            // The profile arrives serialized in the "user_info" extra; the network branch below
            // runs only when there is no intent.
            userInfo = (UserInfoResponse) intent.getSerializableExtra("user_info");
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                UserService.getInstance().getUserDetail(this);
            } else {
                CommonUtils.showToast("网络未连接");
            }
        }
        titleText = (TextView) findViewById(R.id.mine_title);
        // Every view below is filled from userInfo, so it must be non-null by this point. The
        // request in the else branch answers through onUserInfo, which does not fill these views.
        titleText.setText(userInfo.getTitle());
        rankLayout = (RelativeLayout) findViewById(R.id.mine_rank_rl);
        rankingLastWeekText = (TextView) findViewById(R.id.mine_ranking_last_week);
        rankingLastWeekText.setText(String.format(CommonUtils.getString(R.string.mine_ranking), userInfo.getLast_week_ranking()));
        rankingText = (TextView) findViewById(R.id.mine_ranking);
        // The ranking text gets the baby's age in months, taken from its birthday, and a label
        // chosen by whether the role equals "father". It stays unset when no baby is stored under
        // SpUtils.getBabyId().
        if (BabyDao.getBaby(SpUtils.getBabyId()) != null) {
            rankingText.setText(String.format(getResources().getString(R.string.ranking), DateUtils.getAgeInMonths(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday()),
                    userInfo.getRole().equals("father") ? "奶爸" : "辣妈"));
        }
        backButton = (ImageView) findViewById(R.id.mine_back);
        backButton.setOnClickListener(this);
        bigIcon = (ImageView) findViewById(R.id.mine_big_icon);
        avatar = (CircleImageView) findViewById(R.id.mine_circle_icon);
        // TextUtils.isEmpty covers both null and empty URLs; either one skips loading and leaves
        // the avatar view unchanged.
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            Glide.with(this).load(userInfo.getAvatar()).into(avatar);
        }
        thisWeekButton = (TextView) findViewById(R.id.mine_this_week);
        thisWeekButton.setOnClickListener(this);
        preWeekButton = (TextView) findViewById(R.id.mine_pre_week);
        preWeekButton.setOnClickListener(this);
        cardWeekRank = (TextView) findViewById(R.id.mine_card_week_rank);
        cardWeekRank.setOnClickListener(this);
        editButton = (Button) findViewById(R.id.mine_edit);
        editButton.setOnClickListener(this);
        pageView = (RecyclerViewPager) findViewById(R.id.mine_recycler_view_pager);
        integrateText = (TextView) findViewById(R.id.mine_integrate);
        integrateText.setOnClickListener(this);
        cardRank = (TextView) findViewById(R.id.mine_card_rank);
        cardRank.setOnClickListener(this);
        cardMore = (TextView) findViewById(R.id.mine_card_more);
        cardMore.setOnClickListener(this);
        typeRankLayout = (LinearLayout) findViewById(R.id.type_rank);
        // setupPager reads the role and score from userInfo, so the pager is built only inside
        // this null check. showRadar draws this week's result as the starting chart.
        if (userInfo != null) {
            setupPager(createPageData());
            integrateText.setText(userInfo.getScore() + "");
            showRadar(userInfo.getThis_week_result());
        }
        // Overwrites the text set above: a positive last-week ranking is formatted into the
        // string, while 0 or a negative value shows a fixed notice.
        if (userInfo.getLast_week_ranking() > 0) {
            rankingLastWeekText.setText(String.format(CommonUtils.getString(R.string.mine_ranking), userInfo.getLast_week_ranking()));
        } else {
            rankingLastWeekText.setText("上周未参加排行");
        }
        // With honors, the more card and the rank layout are shown, and the honor views are looked
        // up just before showHonor, which writes to them. Without honors, the more card and the
        // type-rank layout are hidden.
        if (userInfo.getHonor().size() > 0) {
            cardMore.setVisibility(View.VISIBLE);
            rankLayout.setVisibility(View.VISIBLE);
            honorText = (TextView) findViewById(R.id.mine_honor);
            honorIcon = (ImageView) findViewById(R.id.mine_honor_icon);
            showHonor(userInfo.getHonor());
        } else {
            cardMore.setVisibility(View.GONE);
            typeRankLayout.setVisibility(View.GONE);
        }
        radarRuleText = (TextView) findViewById(R.id.mine_radar_rule);
        radarRuleText.setOnClickListener(this);
        // These six texts and the pie must be found before showWeekResult runs at the end, because
        // it writes into them; calling it earlier would hit null fields.
        diaperText = (TextView) findViewById(R.id.mine_diaper);
        sleepText = (TextView) findViewById(R.id.mine_sleep);
        foodText = (TextView) findViewById(R.id.mine_food);
        growthText = (TextView) findViewById(R.id.mine_growth);
        sickText = (TextView) findViewById(R.id.mine_sick);
        todoText = (TextView) findViewById(R.id.mine_todo);
        piePercentView = (PercentPieView) findViewById(R.id.mine_pie);
        showWeekResult(userInfo.getThis_week_result());
    }

    @Override
    public void onUserInfo(UserInfoResponse info) {
        // Only the stored profile and the avatar are refreshed. The other views keep what
        // initViews drew until a week tab is clicked, which redraws the charts from the new
        // userInfo.
        this.userInfo = info;
        Glide.with(this).load(info.getAvatar()).into(avatar);
    }


    public void showRadar(WeekResult result) {
        // one radar axis per category; the value is the score scaled by 20
        List<RadarEntry> entryList = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            if (i == 1) {
                entryList.add(new RadarEntry("忍受力（" + result.getStool().getScore() + "分）", result.getStool().getScore() * 20));
            } else if (i == 2) {
                entryList.add(new RadarEntry("细心（" + result.getDiet().getScore() + "分）", result.getDiet().getScore() * 20));
            } else if (i == 3) {
                entryList.add(new RadarEntry("（" + result.getSleep().getScore() + "分）温柔", result.getSleep().getScore() * 20));
            } else if (i == 4) {
                entryList.add(new RadarEntry("（" + result.getGrowth().getScore() + "分）关心", result.getGrowth().getScore() * 20));
            } else if (i == 5) {
                entryList.add(new RadarEntry("应急能力（" + result.getSick().getScore() + "分）", result.getSick().getScore() * 20));
            } else if (i == 6) {
                entryList.add(new RadarEntry("执行力（" + result.getTodo().getScore() + "分）", result.getTodo().getScore() * 20));
            }
        }
        RadarView radarView = (RadarView) findViewById(R.id.mine_radar);
        radarView.setDataList(entryList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    public void onLoadFailed() {
        CommonUtils.showToast("获取用户信息失败");
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first for every click; ids not listed in the switch get no
        // further handling here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mine_back:
                finish();
                break;
            case R.id.mine_edit:
                AnalyticsHelper.trackPage(this, "me_edit");
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.mine_integrate:
                startActivity(new Intent(this, GrowthRecordActivity.class));
                break;
            case R.id.mine_card_more:
                showHonorRank();
                break;
            case R.id.mine_card_rank:
                AnalyticsHelper.trackPage(this, "me_lastweek");
                Intent preWeek = new Intent(this, RankPreWeekActivity.class);
                // Both rank activities read this profile from the "mine_info" extra, so the key
                // must match on both sides.
                preWeek.putExtra("mine_info", userInfo);
                startActivity(preWeek);
                break;
            case R.id.mine_card_week_rank:
                AnalyticsHelper.trackPage(this, "me_thisweek");
                Intent thisWeek = new Intent(this, RankThisWeekActivity.class);
                thisWeek.putExtra("mine_info", userInfo);
                startActivity(thisWeek);
                break;
            case R.id.mine_this_week:
                // Switching tabs flips the selected state of both buttons, then redraws the radar
                // and the pie from the same week's result so the two charts show the same week.
                thisWeekButton.setSelected(true);
                preWeekButton.setSelected(false);
                AnalyticsHelper.trackPage(this, "me_chart_thisweek");
                showRadar(userInfo.getThis_week_result());
                showWeekResult(userInfo.getThis_week_result());
                break;
            case R.id.mine_pre_week:
                thisWeekButton.setSelected(false);
                preWeekButton.setSelected(true);
                AnalyticsHelper.trackPage(this, "me_chart_lastweek");
                showRadar(userInfo.getLast_week_result());
                showWeekResult(userInfo.getLast_week_result());
                break;
            case R.id.mine_radar_rule:
                showRadarRule();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the user's details on every resume, including the first one right after
        // creation, with this activity passed as the listener for onUserInfo or onLoadFailed.
        // Offline, only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            UserService.getInstance().getUserDetail(this);
        } else {
            CommonUtils.showToast("网络未连接");
        }
    }
}

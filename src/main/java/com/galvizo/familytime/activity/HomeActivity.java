/*
 * Runs the home screen: a side drawer with account details, a calendar that switches between week
 * and month views, and a two-tab pager for records and to-dos. A day tapped on the calendar
 * updates the baby's age text and passes that date to whichever tab is showing, through
 * TabFragmentFactory. The add button then opens the create screen for that tab, using the same
 * date. Network results come back through onUserInfo, which fills the drawer, and onCalendarStats,
 * which adds day markers. pageIndex, selectedDay and calendarExpanded are the state that the click
 * handlers, onResume and the calendar mode toggle all share.
 */
package com.galvizo.familytime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.MainPagerAdapter;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.base.ApiUrls;
import com.galvizo.familytime.base.TabFragmentFactory;
import com.galvizo.familytime.db.BabyDao;
import com.galvizo.familytime.db.TagsDao;
import com.galvizo.familytime.fragment.RecordFragment.OnDateSelectedListener;
import com.galvizo.familytime.fragment.TodoFragment.OnRefreshListener;
import com.galvizo.familytime.network.api.DeviceService;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.api.VersionService;
import com.galvizo.familytime.network.callback.CalendarStatsCallback;
import com.galvizo.familytime.network.callback.UserInfoListener;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.Healthy;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.NetworkUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.AdvancedPagerSlidingTabStrip;
import com.galvizo.familytime.widget.CircleImageView;
import com.galvizo.familytime.widget.DialogHelper;
import com.galvizo.familytime.widget.MyViewPager;
import com.galvizo.familytime.widget.calendar.CalendarConfig;
import com.galvizo.familytime.widget.calendar.listener.DayClickListener;
import com.galvizo.familytime.widget.calendar.listener.DayDecorator;
import com.galvizo.familytime.widget.calendar.listener.MonthChangeListener;
import com.galvizo.familytime.widget.calendar.model.CalendarCache;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;
import com.galvizo.familytime.widget.calendar.views.ExpCalendarView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own callback for the record and to-do fragments, for the calendar-stats request and
 * for the user-detail request. Views that register with setOnClickListener(this) are all routed to
 * onClick below.
 */
public class HomeActivity extends BaseActivity implements OnDateSelectedListener,OnRefreshListener,CalendarStatsCallback,UserInfoListener {

    /**
     * Static, so any class can read it without a reference to the activity. It is set true in
     * onStart and false only in onDestroy, so it stays true while the activity is stopped but not
     * yet destroyed.
     */
    public static boolean isVisible = false;

    private DrawerLayout drawerLayout;
    private TextView dateView;
    private TextView quitView;
    private TextView feedbackView;
    private TextView personalView;
    private TextView versionInfoView;
    private TextView integrateView;
    private TextView honorView;
    private TextView nameView;
    private TextView babyNameView;
    private TextView healthyEnterView;
    private TextView daysView;
    private TextView addRecordView;
    private CircleImageView headerIcon;
    private CircleImageView drawerIcon;
    private ExpCalendarView calendarView;
    private AdvancedPagerSlidingTabStrip tabStrip;
    private MainPagerAdapter pagerAdapter;
    private MyViewPager viewPager;
    /**
     * Index of the selected tab: 0 is records and 1 is to-dos. onClick and onResume use it to
     * decide which screen to open or which tab gets the date.
     */
    private int pageIndex = 0;
    private RelativeLayout meLayout,babyLayout,otherHalfLayout;
    private UserInfoResponse userInfo;
    /**
     * selectedDay starts as today in initViews and becomes the tapped day on each click. It feeds
     * the "select" extra when creating an entry and the week-mode start day.
     */
    private CalendarDay selectedDay,clickedDay;
    Calendar calendar = Calendar.getInstance();

    /**
     * Day cells that have been clicked, keyed by their view, so a new click can clear the
     * highlight on earlier cells.
     */
    private Map<View,CalendarDay> dayViews = new HashMap<>();
    /**
     * Starts true so that the first toggleCalendarMode call in initViews switches to week mode.
     */
    private boolean calendarExpanded = true;

    /**
     * Reads a text asset into one string. If the open or a read fails, the stack trace is printed
     * and whatever was read so far is returned, which may be an empty string.
     */
    public static String readAsset(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(assets.open(fileName)));
            String line = "";
            // readLine strips line terminators and none are added back, so the lines are joined
            // directly. JSON still parses unless a string value spans more than one line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch ( IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    private void showHealthyDialog(Healthy healthy,long week, String gender) {
        // Returns early when no baby record matches the stored baby id, so no dialog is shown.
        if (BabyDao.getBaby(SpUtils.getBabyId()) == null) {
            return;
        }
        final DialogHelper dialog = new DialogHelper(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_healthy, null);
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.healthy_title)).setText(String.format(CommonUtils.getString(R.string.healthy_title), week, gender));
        ((TextView)view.findViewById(R.id.healthy_height)).setText(healthy.getHeight());
        ((TextView)view.findViewById(R.id.healthy_weight)).setText(healthy.getWeight());
        ((TextView)view.findViewById(R.id.healthy_head)).setText(healthy.getHead());
        ((TextView)view.findViewById(R.id.healthy_milk)).setText(healthy.getMilk());
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Looks up the drawer views and wires the clickable ones to onClick. The score, title and name
     * views are filled later in onUserInfo.
     */
    private void initDrawer() {
        try {
            quitView = findViewById(R.id.drawer_quit);
            quitView.setOnClickListener(this);
            feedbackView = findViewById(R.id.drawer_feedback);
            feedbackView.setOnClickListener(this);
            personalView = findViewById(R.id.drawer_personal);
            personalView.setOnClickListener(this);
            versionInfoView = findViewById(R.id.drawer_version_info);
            // getPackageInfo for this app's own package name is what can throw
            // NameNotFoundException. Any views after this line are then left unassigned.
            versionInfoView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            meLayout = findViewById(R.id.drawer_me_rl);
            meLayout.setOnClickListener(this);
            otherHalfLayout = findViewById(R.id.drawer_other_half_rl);
            otherHalfLayout.setOnClickListener(this);
            babyLayout = findViewById(R.id.drawer_baby_rl);
            babyLayout.setOnClickListener(this);

            integrateView = findViewById(R.id.drawer_integrate);
            honorView = findViewById(R.id.drawer_honor);
            nameView = findViewById(R.id.drawer_name);
            babyNameView = findViewById(R.id.drawer_baby_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Switches the calendar between week and month display
    private void toggleCalendarMode() {
        // When expanded, the calendar collapses to the week that holds selectedDay, so selectedDay
        // must be set before this runs. When collapsed, it expands back to the full month. Both
        // branches change static CalendarConfig fields, which are shared by every calendar view.
        if (calendarExpanded) {
            CalendarConfig.displayMode = CalendarConfig.MODE_DEFAULT;
            CalendarConfig.expanded = false;
            CalendarConfig.startDay = selectedDay;
            calendarView.showWeekMode();
        } else {
            CalendarConfig.collapsedMode = CalendarConfig.MODE_DEFAULT;
            CalendarConfig.expanded = true;
            calendarView.showMonthMode();
        }
        calendarExpanded = !calendarExpanded;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        // Builds the whole screen. Calendar.MONTH counts from 0, so 1 is added: June is 5 and
        // shows as 6.
        setHeaderVisible(false);
        drawerLayout = this.findViewById(R.id.drawer_layout);
        initDrawer();
        tabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.home_tabs);
        viewPager = (MyViewPager) findViewById(R.id.home_view_pager);
        // The adapter is created only once, even if initViews runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The add button label follows the tab: "+记录" (add record) on tab 0 and "+待办" (add
                // to-do) on tab 1. Any other position keeps the old label but still updates
                // pageIndex.
                if(position == 0){
                    addRecordView.setText("+记录");
                }else if(position == 1){
                    addRecordView.setText("+待办");
                }
                pageIndex = position;
            }
        });

        headerIcon = findViewById(R.id.home_header_icon);
        headerIcon.setOnClickListener(this);
        drawerIcon = findViewById(R.id.drawer_icon);
        dateView = findViewById(R.id.home_header_date);
        dateView.setOnClickListener(this);
        dateView.setText(String.format(getResources().getString(R.string.year_and_month),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1));

        calendarView = findViewById(R.id.home_calendar);
        calendarView.addDecorator(new DayDecorator())
        .setMonthChangeListener(new MonthChangeListener() {
            @Override
            public void onMonthChanged(int year, int month) {
                // Unlike the header text set above, the month here is added as the calendar view
                // reports it, with no +1.
                dateView.setText(String.format(getResources().getString(R.string.year_and_month),
                        year, month));
            }

            @Override
            public void onMonthScrolled(float offset) {

            }
        });
        calendarView.setDayClickListener(new DayClickListener() {

            @Override
            public void onDayClick(View view, CalendarDay day) {
                // Shows the baby's age in days on the tapped date, counted from the birthday. Both
                // dates are parsed as yyyy-MM-dd. A parse failure only prints the stack trace and
                // leaves the old text in place.
                if (BabyDao.getBaby(SpUtils.getBabyId()) != null) {
                   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                   try{
                       Date startDate = format.parse(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday());
                       Date curDate = format.parse(day.getDate());
                       int days = DateUtils.daysBetween(startDate,curDate);
                       daysView.setText(String.format(getResources().getString(R.string.baby_days),days));
                   }catch (ParseException e){
                       e.printStackTrace();
                   }
                }
                // The tapped date goes to the tab that is currently showing, so changing tabs
                // later does not refresh the other tab until onResume.
                if(pageIndex == 0){
                    TabFragmentFactory.setContent(0,day.getDate());
                }else{
                    TabFragmentFactory.setContent(1,day.getDate());
                }
                // The tapped view gets the yellow background. Every other view clicked before is
                // reset to no colour.
                dayViews.put(view,day);
                // Highlight the clicked day and reset the others
                for (Map.Entry<View,CalendarDay> entry : dayViews.entrySet()) {
                    if(entry.getKey() == view){
                        entry.getKey().setBackgroundColor(CommonUtils.getColor(R.color.yellow_common));
                    }else{
                        entry.getKey().setBackgroundColor(CommonUtils.getColor(R.color.no_color));
                        dayViews.put(entry.getKey(),day);
                    }
                }
                clickedDay = day;
                selectedDay = day;
            }
        });
        // The month is made 1-based to match the calendar's day model. Today must be set here
        // because toggleCalendarMode reads it as the week-mode start.
        selectedDay = new CalendarDay(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+ 1,calendar.get(Calendar.DAY_OF_MONTH));
        // Runs with calendarExpanded true, so the screen opens in week mode and the flag turns
        // false. The first tap on the date header then expands it to a month.
        toggleCalendarMode();

        healthyEnterView = findViewById(R.id.home_healthy_enter);
        healthyEnterView.setOnClickListener(this);
        daysView = findViewById(R.id.home_healthy);
        addRecordView = findViewById(R.id.home_add_record);
        addRecordView.setOnClickListener(this);

        // Sets the initial age text to today's age. It is skipped when there is no baby, so the
        // text keeps its layout value.
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (BabyDao.getBaby(SpUtils.getBabyId()) != null) {
                Date startDate = format.parse(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday());
                Date curDate = format.parse(DateUtils.getCurrentDate());
                int days = DateUtils.daysBetween(startDate,curDate);
                daysView.setText(String.format(getResources().getString(R.string.baby_days),days));
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        // Device update, version check and marker loading happen only when a network is available.
        // Offline, initViews makes no requests.
        if(NetworkUtils.isNetworkAvailable(this)){
            DeviceService.getInstance().updateDevice(HomeActivity.this);
            VersionService.checkVersion(this);
            // Markers are loaded only for a current baby; without one there are none.
            BabyResponse baby = BabyDao.getBaby(SpUtils.getBabyId());
            if (baby != null) {
                EventService.getInstance().loadEventTags(baby.getBirthday(),"2019-01-01",HomeActivity.this);
            }
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onDateSelected(long timestamp) {
        // The calendar cache is cleared before markers are reloaded, so old stats do not linger.
        // This also assumes a current baby exists, since getBaby's result is used directly.
        CalendarCache.getInstance().clear();
        EventService.getInstance().loadEventTags(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday(),"2019-01-01",HomeActivity.this);
    }

    @Override
    public void onRefresh() {
        CalendarCache.getInstance().clear();
        EventService.getInstance().loadEventTags(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday(),"2019-01-01",HomeActivity.this);
    }

    @Override
    public void onUserInfo(UserInfoResponse userInfo) {
        // userInfo is kept so that the "me" drawer entry can pass it to MyInfoActivity. Until this
        // callback runs, that extra is null.
        this.userInfo = userInfo;
        integrateView.setText(userInfo.getScore()+"");
        honorView.setText(userInfo.getTitle());
        nameView.setText(userInfo.getName());
        if(BabyDao.getBaby(SpUtils.getBabyId()) != null){
            babyNameView.setText(BabyDao.getBaby(SpUtils.getBabyId()).getName());
        }
        // With an empty avatar, both the drawer icon and the header icon load the bundled default
        // image instead of a remote one.
        if(!TextUtils.isEmpty(userInfo.getAvatar())){
            Glide.with(this).load(userInfo.getAvatar()).into(drawerIcon);
            Glide.with(this).load(userInfo.getAvatar()).into(headerIcon);
        }else {
            Glide.with(this).load(R.drawable.default_icon).into(drawerIcon);
            Glide.with(this).load(R.drawable.default_icon).into(headerIcon);
        }
    }

    @Override
    public void onCalendarStats(Map<CalendarDay, Integer> map) {
        // Each day with a count gets a red marker that carries the count. TagsDao is emptied once
        // all the markers are added.
        for (Map.Entry<CalendarDay,Integer> entry : map.entrySet()) {
            CalendarDay day = entry.getKey();
            int color = Color.RED;
            int count = entry.getValue();
            calendarView.addMarkedDay(day.withMarker(count, color));
        }
        TagsDao.deleteAll();

    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then the switch handles this screen's own
        // views. Ids that are not listed fall through to default and do nothing.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.home_header_icon:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.home_header_date:
                toggleCalendarMode();
                break;
            case R.id.home_healthy_enter:
                BabyResponse baby = BabyDao.getBaby(SpUtils.getBabyId());
                // With no current baby there is no tip to show.
                if (baby == null) {
                    break;
                }
                // Any gender code other than "f" is shown as "男" (male). Only "f" shows as "女"
                // (female).
                String gender = baby.getGender().equals("f") ? "女" :"男";
                long time = System.currentTimeMillis() - DateUtils.parseDate(baby.getBirthday());
                // Whole weeks since the baby's birthday
                long week = time / 7  / 24  / 60  / 60 / 1000;
                try {
                    // Reads the "tips" array from the bundled asset and maps it into Healthy
                    // objects with Gson. Any parse or lookup error is caught below, and then no
                    // dialog appears.
                    JSONObject object = new JSONObject(readAsset("Tips.json",this));
                    JSONArray array = object.getJSONArray("tips");
                    Type listType = new TypeToken<List<Healthy>>(){

                    }.getType();
                    Gson gson = new Gson();
                    List<Healthy> list = gson.fromJson(array.toString(),listType);
                    for(int i = 0;i<list.size();i++){
                        // The first tip whose week equals the baby's week and whose gender code
                        // matches the stored code is shown. If nothing matches, no dialog opens.
                        if(list.get(i).getWeek() == (int)week && list.get(i).getGender().equals(baby.getGender())){
                            showHealthyDialog(list.get(i),(int)week,gender);
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.home_add_record:
                if(pageIndex == 0){
                    AnalyticsHelper.trackPage(this,"record");
                    Intent intent = new Intent(this,CreateRecordActivity.class);
                    // Both create screens get the selected day in the "select" extra, so a new
                    // entry defaults to the date shown in the tabs.
                    intent.putExtra("select",selectedDay.getDate());
                    startActivity(intent);
                }else if(pageIndex == 1){
                    AnalyticsHelper.trackPage(this,"to_do");
                    Intent intent = new Intent(this,CreateTodoActivity.class);
                    intent.putExtra("select",selectedDay.getDate());
                    startActivity(intent);
                }
                break;
            case R.id.drawer_me_rl:
                AnalyticsHelper.trackPage(this,"me");
                Intent myInfoIntent = new Intent(HomeActivity.this,MyInfoActivity.class);
                myInfoIntent.putExtra("user_info",userInfo);
                startActivity(myInfoIntent);
                break;
            case R.id.drawer_baby_rl:
                AnalyticsHelper.trackPage(this,"baby");
                Intent babyInfoIntent = new Intent(HomeActivity.this,CreateBabyActivity.class);
                // The "edit" type opens the baby screen to edit the existing baby rather than
                // create a new one.
                babyInfoIntent.putExtra("type","edit");
                startActivity(babyInfoIntent);
                break;
            case R.id.drawer_personal:
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("WEB_VIEW_LOAD_URL", ApiUrls.getPrivacyUrl());
                intent.putExtra("WEB_VIEW_SHARE_TITLE","隐私协议");
                intent.putExtra("WEB_VIEW_SHARE_DESC","");
                intent.putExtra("WEB_VIEW_IS_SHOW_RIGHT",true);
                // The privacy and feedback pages reuse one web view screen, set up by extras: the
                // URL to load, a title, an empty description and the right-hand button shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.drawer_feedback:
                Intent feedbackIntent = new Intent(this,WebViewActivity.class);
                feedbackIntent.putExtra("WEB_VIEW_LOAD_URL", "https://feedback.example/f/form");
                feedbackIntent.putExtra("WEB_VIEW_SHARE_TITLE","意见反馈");
                feedbackIntent.putExtra("WEB_VIEW_SHARE_DESC","");
                feedbackIntent.putExtra("WEB_VIEW_IS_SHOW_RIGHT",true);
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(feedbackIntent);
                break;
            case R.id.drawer_quit:
                // Both the saved login and the temporary login are cleared before every open
                // activity is finished, so the user leaves the app signed out.
                LoginManager.clearLogin();
                LoginManager.clearTempLogin();
                finishAll();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone. onStart sets the flag back when the activity is shown again.
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-fetches the user details and reloads the calendar markers after clearing
        // the cache, so changes made on other screens appear on return. Offline, it only shows the
        // "网络未连接" (network not connected) toast.
        if(NetworkUtils.isNetworkAvailable(this)){
            UserService.getInstance().getUserDetail(this);
            CalendarCache.getInstance().clear();
            BabyResponse baby = BabyDao.getBaby(SpUtils.getBabyId());
            if (baby != null) {
                EventService.getInstance().loadEventTags(baby.getBirthday(),"2019-01-01",HomeActivity.this);
            }
        }else{
            CommonUtils.showToast("网络未连接");
        }
        // The selected date is pushed to the current tab again on return, so a record or to-do
        // just created on that day shows up.
        if(selectedDay != null){
            if(pageIndex == 0){
                TabFragmentFactory.setContent(0,selectedDay.getDate());
            }else{
                TabFragmentFactory.setContent(1,selectedDay.getDate());
            }
        }
        AnalyticsHelper.showPushPage(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, including each return from another activity.
        isVisible = true;
    }
}

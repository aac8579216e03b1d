/*
 * Robolectric tests that drive the home screen against an ApiStub backend through the StubbedApp
 * helpers. Each test signs a user in or opens home, seeds babies or events, then taps, swipes or
 * calls a service. It then polls with waitUntil until the asynchronous result reaches views,
 * dialogs, started intents or stored login state. The private helpers turn a Calendar into a
 * yyyy-MM-dd string, find a day's cell by its day-of-month text, read a TextView's text and take
 * the next intent started on the shared application. Tests that swap process-wide state (the
 * security manager or RxJava's IO scheduler) put it back in a finally block so later tests are
 * unaffected.
 */
package com.galvizo.familytime.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.ApiUrls;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.api.VersionService;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.calendar.model.CalendarCache;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import apistub.ApiStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static com.galvizo.familytime.StubbedApp.addBaby;
import static com.galvizo.familytime.StubbedApp.addEvent;
import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.dialogView;
import static com.galvizo.familytime.StubbedApp.home;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.texts;
import static com.galvizo.familytime.StubbedApp.viewWithText;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Started intents are recorded on this application's shadow, which nextStarted reads.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    /**
     * Uses the same pattern as the event_time strings the tests seed, so a computed day can be
     * joined to a time and also parsed back with DateUtils.parseDate.
     */
    private static String date(Calendar day) {
        return DateUtils.formatDate("yyyy-MM-dd", day.getTimeInMillis());
    }

    /**
     * Calendar.add carries over month and year ends, so one day after the last day of a month is
     * the first of the next.
     */
    private static Calendar today(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day;
    }

    /**
     * Matches only the day-of-month text, so it finds a day only while its week is on screen. For
     * a day not shown the result is null, which the swipe check relies on.
     */
    private static View dayCell(HomeActivity home, Calendar day) {
        return viewWithText(home.findViewById(R.id.home_calendar), String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so drawer views are reached as well as the main content.
     */
    private static String text(HomeActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /**
     * getNextStartedActivity removes the intent it returns. Successive calls therefore walk
     * through the started screens in order and give null once none are left.
     */
    private static Intent nextStarted() {
        return shadowOf(APP).getNextStartedActivity();
    }

    /** Taps the view, which ends the process (System.exit); the exit is caught here instead. */
    private static void assertEndsTheApp(View view) {
        // Kept so it can be put back in the finally block; the replacement lives for this one
        // click only.
        SecurityManager none = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status. Both permission checks
        // are emptied so that every other check, including setting the manager back, goes through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            view.performClick();
            // Reached only if the click returned without calling exit.
            fail("the app did not end");
        } catch (SecurityException exit) {
            // The exit status must be 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
    }

    @Test
    public void homeShowsTheUserAndThisWeekAndFollowsDayTapsSwipesAndTabs() throws Exception {
        signIn(apiStub(), "13700000002", true);
        // One event at 08:00 today gives today a record, a calendar marker and one point in the
        // drawer.
        addEvent("tid", 1, "event_time", DateUtils.getCurrentDate() + " 08:00");
        // The launcher routes the signed-in user on; nextScreen returns the screen it opened,
        // which must be home for the cast to hold.
        HomeActivity home = (HomeActivity) nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());

        waitUntil(() -> text(home, R.id.drawer_integrate).equals("1"));
        assertEquals("糊涂妈咪", text(home, R.id.drawer_honor));
        assertEquals("小米", text(home, R.id.drawer_baby_name));
        assertTrue(text(home, R.id.drawer_name).startsWith("用户"));
        Calendar now = today(0);
        // Calendar.MONTH counts from 0, hence the +1: MONTH 0 reads as 1月.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(home, R.id.home_header_date));
        // CalendarDay takes a month counted from 1, unlike Calendar.
        CalendarDay todayDay = new CalendarDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // Markers arrive asynchronously, so the wait keeps the cache from being read before the
        // event tags are loaded.
        waitUntil(() -> CalendarCache.getInstance().getMarkedDay(todayDay) != null);
        // This is the same value the tag test expects for a day holding only the event kind seeded
        // here.
        assertEquals(52, CalendarCache.getInstance().getMarkedDay(todayDay).getMarkerCount());
        waitUntil(() -> home.findViewById(R.id.record_nothing_view).getVisibility() == View.GONE);

        // Another day of this week: highlighted, the baby's age that day, its (empty) records.
        Calendar other = today(now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -1);
        // Picks a neighbour inside the shown week: yesterday, but tomorrow on a Sunday. The choice
        // assumes the shown week starts on Sunday, so a Sunday's yesterday would be in the week
        // before.
        View otherCell = dayCell(home, other);
        otherCell.performClick();
        assertEquals(home.getResources().getColor(R.color.yellow_common), ((ColorDrawable) otherCell.getBackground()).getColor());
        // The baby's age in whole days since the birthday literal. Dividing the millisecond gap by
        // 86400000 and rounding keeps a 23-hour day from a clock change at one day: 82800000 /
        // 86400000 ≈ 0.96, which rounds to 1.
        int age = (int) Math.round((DateUtils.parseDate(date(other)) - DateUtils.parseDate("2026-10-01")) / 86400000.0);
        assertEquals("宝宝出生第" + age + "天", text(home, R.id.home_healthy));
        // The neighbour has no records, so the empty view returns; tapping today again hides it.
        waitUntil(() -> home.findViewById(R.id.record_nothing_view).getVisibility() == View.VISIBLE);
        dayCell(home, now).performClick();
        waitUntil(() -> home.findViewById(R.id.record_nothing_view).getVisibility() == View.GONE);

        // A swipe to the left shows next week and its month.
        View calendar = home.findViewById(R.id.home_calendar);
        // A 500-pixel leftward drag at one height, from x 600 to x 100, within 20 ms of event
        // time.
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 40, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 40, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 40, 0));
        // The header must show next week's month, which differs from today's month near a month
        // end.
        Calendar nextWeek = today(7);
        assertEquals(nextWeek.get(Calendar.YEAR) + "年" + (nextWeek.get(Calendar.MONTH) + 1) + "月", text(home, R.id.home_header_date));
        assertNotNull(dayCell(home, nextWeek));
        // Today's cell has left the calendar, so the lookup gives null.
        assertNull(dayCell(home, now));

        // The tab strip switches the add button between records and to-dos for the selected day.
        viewWithText(home.findViewById(R.id.home_tabs), "待办").performClick();
        assertEquals("+待办", text(home, R.id.home_add_record));
        home.findViewById(R.id.home_add_record).performClick();
        Intent todo = nextStarted();
        assertEquals(CreateTodoActivity.class.getName(), todo.getComponent().getClassName());
        // The date passed is today's: today was tapped last, and the swipe left the selected day
        // unchanged.
        assertEquals(DateUtils.getCurrentDate(), todo.getStringExtra("select"));
        // Back on the records tab, the same button starts the record screen.
        viewWithText(home.findViewById(R.id.home_tabs), "记录").performClick();
        assertEquals("+记录", text(home, R.id.home_add_record));
        home.findViewById(R.id.home_add_record).performClick();
        assertEquals(CreateRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void headerDateTapSwitchesTheCalendarBetweenWeekAndMonth() throws Exception {
        HomeActivity home = home(apiStub(), "13700000010");
        View calendar = home.findViewById(R.id.home_calendar);
        // The number of texts the calendar holds in week mode.
        int weekTexts = texts(calendar).size();

        home.findViewById(R.id.home_header_date).performClick();
        // Month mode adds at least three more weeks of seven day cells, so 21 texts or more,
        // whatever the month's length.
        assertTrue(texts(calendar).size() >= weekTexts + 21);
        home.findViewById(R.id.home_header_date).performClick();
        // The second tap returns exactly to the week view.
        assertEquals(weekTexts, texts(calendar).size());
    }

    /** Home opened with no baby stored on the device, as after a failed fetch. */
    @Test
    public void withNoStoredBabyHomeTipsMeAndLastWeeksRanksOpen() throws Exception {
        signIn(apiStub(), "13700000011", false);
        // Built directly rather than through the launcher, so no baby is fetched or stored before
        // home starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the user info to arrive before tapping.
        waitUntil(() -> text(home, R.id.drawer_name).length() > 0);

        home.findViewById(R.id.home_healthy_enter).performClick();
        // With no baby there are no growth tips, so the tap opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        home.findViewById(R.id.drawer_me_rl).performClick();
        Activity me = nextScreen(home);
        // The Me screen still works, and its rank card opens last week's ranking.
        me.findViewById(R.id.mine_card_rank).performClick();
        assertEquals(RankPreWeekActivity.class, nextScreen(me).getClass());
    }

    @Test
    public void aRecreatedHomeShowsTheTappedDaysRecords() throws Exception {
        signIn(apiStub(), "13700000009", true);
        // Uses the same neighbour rule as the first test.
        Calendar other = today(today(0).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -1);
        // The only event is on the neighbour, so today's list starts empty.
        addEvent("tid", 1, "event_time", date(other) + " 08:00");
        // recreate() destroys and rebuilds the activity, and get() then returns the rebuilt
        // instance.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        waitUntil(() -> home.findViewById(R.id.record_nothing_view).getVisibility() == View.VISIBLE);

        // The rebuilt calendar still answers taps and loads that day's records.
        dayCell(home, other).performClick();
        waitUntil(() -> home.findViewById(R.id.record_nothing_view).getVisibility() == View.GONE);
    }

    @Test
    public void tipsShowTheReferenceForTheBabysWeekAndGender() throws Exception {
        ApiStub stub = apiStub();
        signIn(stub, "13700000003", false);
        // A birthday 10 weeks and 3 days ago (73 days), which the tips count as week 10.
        addBaby(date(today(-(10 * 7 + 3))));
        HomeActivity home = (HomeActivity) nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());

        home.findViewById(R.id.home_healthy_enter).performClick();
        // dialogView gives the content of the dialog just shown.
        View tips = dialogView();
        assertEquals("10周女宝宝成长参考", text(tips, R.id.healthy_title));
        assertEquals("57.9cm", text(tips, R.id.healthy_height));
        assertEquals("5.3kg", text(tips, R.id.healthy_weight));
        assertEquals("38.6cm", text(tips, R.id.healthy_head));
        assertEquals("每天约800ml", text(tips, R.id.healthy_milk));
    }

    @Test
    public void upgradeDownloadsTheServedApkAndOpensTheInstaller() throws Exception {
        ApiStub stub = apiStub();
        // The latest version 1.0.1 is above the installed 1.0.0, and the lowest allowed (0.9.0) is
        // below it, so the optional upgrade dialog appears rather than the forced one.
        stub.setLatestVersion("1.0.1", "0.9.0", "新版本1.0.1", "修复了已知问题");
        HomeActivity home = home(stub, "13700000004");

        // The version check runs by itself once home opens.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = dialogView();
        assertEquals("新版本1.0.1", text(dialog, R.id.choose_upgrade_title));
        assertEquals("修复了已知问题", text(dialog, R.id.choose_upgrade_desc));
        dialog.findViewById(R.id.choose_upgrade_up).performClick();

        // A one-element array is used because the lambda may only capture effectively final locals
        // but must hand the intent out.
        final Intent[] install = new Intent[1];
        // Polls until the download finishes and the installer intent is started.
        waitUntil(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is passed as a content URI under the app's FileProvider authority.
        assertEquals("com.galvizo.familytime.fileprovider", install[0].getData().getAuthority());
        // The download is named after the version in the external files dir. Opening it as a zip
        // and finding version.txt shows the served archive was stored whole; try-with-resources
        // closes the zip.
        try (ZipFile apk = new ZipFile(new File(home.getExternalFilesDir(null), "familytime-1.0.1.apk"))) {
            assertNotNull(apk.getEntry("version.txt"));
        }
    }

    @Test
    public void versionCheckAsksNothingOfAnUpToDateAppOffersANewerOneAndForcesAtTheLowest() throws Exception {
        ApiStub stub = apiStub();
        // Network calls run on the calling thread here, so each answer is in before the next step.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            HomeActivity home = home(stub, "13700000005");
            // With the stub's default version info, home shows no dialog.
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());

            // Versions go by segments: 1.1 is newer than the installed 1.0.0, 0.9 older.
            stub.setLatestVersion("1.1", "0.9", "新版本1.1", "");
            // Called directly; the main looper is then idled to run the UI work the call posts.
            VersionService.checkVersion(home);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("新版本1.1", text(dialogView(), R.id.choose_upgrade_title));

            // The lowest allowed version is now 1.0.0, the installed version itself, which calls
            // for the forced dialog.
            stub.setLatestVersion("1.2.0", "1.0.0", "新版本1.2.0", "必须更新");
            VersionService.checkVersion(home);
            shadowOf(Looper.getMainLooper()).idle();
            // Two dialogs in all: the optional one from the step before and the forced one.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            View dialog = dialogView();
            assertEquals("必须更新", text(dialog, R.id.force_upgrade_desc));
            // Closing the forced dialog ends the app.
            assertEndsTheApp(dialog.findViewById(R.id.dialog_close));
        } finally {
            // Restores the default schedulers for the other tests.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void homeRegistersThisDevice() throws Exception {
        // ANDROID_ID is set before home opens, so the registration carries it.
        Settings.Secure.putString(APP.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ApiStub stub = apiStub();
        home(stub, "13700000006");

        // The device is posted asynchronously; devices() lists what the stub received.
        waitUntil(() -> !stub.devices().isEmpty());
        Map<String, Object> device = stub.devices().get(0);
        assertEquals("a1b2c3d4", device.get("device_id"));
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals(Build.BRAND, device.get("brand"));
        assertEquals(Build.VERSION.RELEASE, device.get("os_version"));
        // The reported app version is 1.0.0, the same version the version test treats as
        // installed.
        assertEquals("1.0.0", device.get("app_version"));
    }

    @Test
    public void drawerLinksOpenPrivacyFeedbackAndMe() throws Exception {
        HomeActivity home = home(apiStub(), "13700000007");
        waitUntil(() -> !text(home, R.id.drawer_name).isEmpty());

        home.findViewById(R.id.drawer_personal).performClick();
        // Each nextStarted takes the intent of the tap just made, since the earlier intents have
        // been consumed.
        Intent privacy = nextStarted();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(ApiUrls.getPrivacyUrl(), privacy.getStringExtra("WEB_VIEW_LOAD_URL"));
        assertEquals("隐私协议", privacy.getStringExtra("WEB_VIEW_SHARE_TITLE"));
        home.findViewById(R.id.drawer_feedback).performClick();
        Intent feedback = nextStarted();
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("意见反馈", feedback.getStringExtra("WEB_VIEW_SHARE_TITLE"));
        home.findViewById(R.id.drawer_me_rl).performClick();
        Intent me = nextStarted();
        assertEquals(MyInfoActivity.class.getName(), me.getComponent().getClassName());
        // The Me screen receives the user info as a Serializable extra holding the drawer's name.
        assertEquals(text(home, R.id.drawer_name), ((UserInfoResponse) me.getSerializableExtra("user_info")).getName());
    }

    /** The marker of each day follows the kinds of events on it: record, to-do, sick. */
    @Test
    public void eventTagsGiveEachDayTheMarkerOfItsKinds() throws Exception {
        signIn(apiStub(), "13700000008", true);
        // Row i holds the tids of the events on day i+1 of the month. The date prefix ends in 0,
        // which forms valid days only up to 9, enough for these seven rows.
        int[][] days = {{1}, {14}, {11}, {2, 14}, {12, 3}, {13, 14}, {5, 14, 11}};
        for (int i = 0; i < days.length; i++) {
            for (int tid : days[i]) {
                addEvent("tid", tid, "event_time", "2026-11-0" + (i + 1) + " 09:00");
            }
        }
        final Map<CalendarDay, Integer> markers = new HashMap<>();
        // The whole month is requested, and the callback hands its day-to-marker map to putAll.
        EventService.getInstance().loadEventTags("2026-11-01", "2026-11-30", markers::putAll);
        waitUntil(() -> !markers.isEmpty());
        // One marker value per seeded day, in the same order as the rows.
        int[] expected = {52, 51, 53, 54, 56, 55, 57};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Integer.valueOf(expected[i]), markers.get(new CalendarDay(2026, 11, i + 1)));
        }
        // The size check shows that no unseeded day got a marker.
        assertEquals(expected.length, markers.size());
    }

    @Test
    public void logoutFromTheDrawerClearsBothSessionsAndEndsTheApp() throws Exception {
        HomeActivity home = home(apiStub(), "13700000001");
        // Copies the main session into the temp one, so logout can be seen clearing both.
        LoginManager.saveTempLogin(home, LoginManager.getLoginInfo());
        // The header icon opens the drawer that holds the quit entry.
        home.findViewById(R.id.home_header_icon).performClick();

        assertEndsTheApp(home.findViewById(R.id.drawer_quit));
        LoginResponse main = LoginManager.getLoginInfo();
        // After logout the main token and user id are empty strings, not null.
        assertEquals("", main.getAccess_token());
        assertEquals("", main.getUser_id());
        assertEquals("", SpUtils.getString(RuntimeEnvironment.getApplication(), "family.temp", "temp_assess_token"));
    }
}

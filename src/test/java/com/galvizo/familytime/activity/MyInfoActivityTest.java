/*
 * Robolectric tests of the Me screen and the screens it opens: growth record, this week's ranking
 * and last week's ranking. Each test seeds one or more users by calling signIn and then adding
 * records for that user. The user signed in last is the one the screen shows, and the others fill
 * the rankings. me() opens Me the way a user does, through the launcher, home and its drawer.
 * Charts are checked by drawing the view onto a canvas and reading the calls the shadow canvas
 * recorded, and lists are checked as the flat list of texts under a view.
 */
package com.galvizo.familytime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.db.BabyDao;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.SpUtils;
import com.galvizo.familytime.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiStub;

import static com.galvizo.familytime.StubbedApp.addEvent;
import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.texts;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    /**
     * Both dates are fixed when the class loads. LAST_WEEK is exactly seven days of milliseconds
     * before now, so it falls in the previous week whatever weekday today is.
     */
    static final String TODAY = DateUtils.getCurrentDate();
    /** A day of last week (Monday to Sunday). */
    static final String LAST_WEEK = DateUtils.formatDate("yyyy-MM-dd", System.currentTimeMillis() - 7 * 86400000L);

    /** Adds count records of one kind on that day through EventService, as the record screen does. */
    static void record(int tid, String day, int count) throws Exception {
        // Each record is a separate addEvent at the same time, giving count events of that tid on
        // that day.
        for (int i = 0; i < count; i++) {
            addEvent("tid", tid, "event_time", day + " 08:00");
        }
    }

    /** The Me screen of the signed-in user, opened from Home's drawer once Home has the user. */
    static MyInfoActivity me() throws Exception {
        // Needs a signed-in user with a baby; otherwise the launcher does not lead home and the
        // assert fails.
        Activity home = nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(HomeActivity.class, home.getClass());
        waitUntil(() -> ((TextView) home.findViewById(R.id.drawer_name)).getText().length() > 0);
        home.findViewById(R.id.drawer_me_rl).performClick();
        return (MyInfoActivity) nextScreen(home);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ShadowCanvas drawn(Activity screen, int id) {
        // A 600 by 600 bitmap gives the view room to draw while the shadow records the calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        screen.findViewById(id).draw(canvas);
        return shadowOf(canvas);
    }

    /** The sweep of each slice the pie draws. */
    static List<Float> pie(Activity screen, int id) {
        ShadowCanvas canvas = drawn(screen, id);
        List<Float> sweeps = new ArrayList<>();
        // Arc calls are read back in draw order, so the list's order is the pie's slice order.
        for (int i = 0; i < canvas.getArcPaintHistoryCount(); i++) {
            sweeps.add(canvas.getDrawnArc(i).sweepAngle);
        }
        return sweeps;
    }

    /** The labels the radar draws. */
    static List<String> radar(Activity screen, int id) {
        ShadowCanvas canvas = drawn(screen, id);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            labels.add(canvas.getDrawnTextEvent(i).text);
        }
        return labels;
    }

    private static String started(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Short class names relative to the package, such as ".activity.SettingActivity".
        return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void meShowsTheWeeksAndHonoursAndOpensItsScreens() throws Exception {
        ApiStub stub = apiStub();
        // The first user seeds a competitor for the rankings.
        signIn(stub, "13510000002", true);
        record(5, TODAY, 5);
        record(6, LAST_WEEK, 1);
        // The user signed in last is the one Me shows: four records today and two last week, six
        // points in all.
        signIn(stub, "13510000001", true);
        record(1, TODAY, 2);
        record(5, TODAY, 1);
        record(6, TODAY, 1);
        record(6, LAST_WEEK, 2);
        MyInfoActivity me = me();

        assertEquals("糊涂妈咪", text(me, R.id.mine_title));
        // Two records last week against the other user's one put this user first.
        assertEquals("上周排名第1名", text(me, R.id.mine_ranking_last_week));
        int months = DateUtils.getAgeInMonths(BabyDao.getBaby(SpUtils.getBabyId()).getBirthday());
        assertEquals(months + "个月宝宝辣妈排行榜", text(me, R.id.mine_ranking));
        assertEquals("6", text(me, R.id.mine_integrate));
        assertEquals("睡眠 1次", text(me, R.id.mine_sleep));
        // Labels come in the radar's draw order, some with the score before the name.
        assertEquals(Arrays.asList("忍受力（1分）", "细心（2分）", "（1分）温柔", "（0分）关心", "应急能力（0分）", "执行力（0分）"),
                radar(me, R.id.mine_radar));
        // The last-week tab switches the counts and the radar to last week's records; the
        // this-week tab switches them back.
        me.findViewById(R.id.mine_pre_week).performClick();
        assertEquals("臭臭尿布 2次", text(me, R.id.mine_diaper));
        assertEquals("忍受力（2分）", radar(me, R.id.mine_radar).get(0));
        me.findViewById(R.id.mine_this_week).performClick();
        assertEquals("臭臭尿布 1次", text(me, R.id.mine_diaper));

        // the best honour is shown (of equal places the later kind), all of them in the dialog
        assertEquals("臭臭记录第1名", text(me, R.id.mine_honor));
        me.findViewById(R.id.mine_card_more).performClick();
        // Idles the main looper so the honours dialog is built before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("本周荣誉", "哺乳记录第1名", "睡眠记录第2名", "臭臭记录第1名"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        me.findViewById(R.id.mine_radar_rule).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(texts(rule.getWindow().getDecorView()).contains("能力雷达图说明"));
        rule.findViewById(R.id.dialog_close).performClick();
        // The close button dismisses the rule dialog.
        assertFalse(rule.isShowing());

        assertEquals(".activity.SettingActivity", started(me, R.id.mine_edit));
        assertEquals(".activity.GrowthRecordActivity", started(me, R.id.mine_integrate));
        assertEquals(".activity.RankPreWeekActivity", started(me, R.id.mine_card_rank));
        assertEquals(".activity.RankThisWeekActivity", started(me, R.id.mine_card_week_rank));
    }

    /** One point a record, titles and level by the total, places by the week, pie shares by score. */
    @Test
    public void scoresTitlesRankingsAndPieFollowTheRecords() throws Exception {
        ApiStub stub = apiStub();
        // The competitor has one record today and five last week.
        signIn(stub, "13510000012", true);
        record(1, TODAY, 1);
        record(6, LAST_WEEK, 5);
        // The current user has 210 records today and four last week, 214 points in all, which
        // raises the title from 糊涂妈咪 to 入门妈咪.
        signIn(stub, "13510000011", true);
        record(1, TODAY, 105);
        record(5, TODAY, 105);
        record(1, LAST_WEEK, 1);
        record(6, LAST_WEEK, 3);
        MyInfoActivity me = me();

        assertEquals("214", text(me, R.id.mine_integrate));
        assertEquals("入门妈咪", text(me, R.id.mine_title));
        // Four records last week against the other user's five put this user second.
        assertEquals("上周排名第2名", text(me, R.id.mine_ranking_last_week));
        RecyclerViewPager pager = me.findViewById(R.id.mine_recycler_view_pager);
        // The pager opens on the page at adapter position 1 rather than the first page.
        assertEquals(1, pager.getChildAdapterPosition(pager.getChildAt(0)));
        // shares of the week's score: diaper, sleep, food, growth, sick, to-do
        assertEquals(Arrays.asList(0f, 180.5f, 180.5f, 0f, 0f, 0f), pie(me, R.id.mine_pie));
        // Each non-empty slice sweeps its share of 360° plus half a degree: this week's two equal
        // shares of 210 points gave 180 + 0.5 each.
        me.findViewById(R.id.mine_pre_week).performClick();
        // Last week's 1 and 3 of 4 points give 90.5 and 270.5, and empty kinds stay at 0.
        assertEquals(Arrays.asList(270.5f, 0f, 90.5f, 0f, 0f, 0f), pie(me, R.id.mine_pie));
    }

    @Test
    public void aWeekWithoutPointsDrawsNoPie() throws Exception {
        signIn(apiStub(), "13510000013", true);
        // With no points the pie draws no arc at all.
        assertTrue(pie(me(), R.id.mine_pie).isEmpty());
    }

    /** Only a finished to-do earns its point, and only it is counted. */
    @Test
    public void anOpenTodoIsNotCounted() throws Exception {
        signIn(apiStub(), "13510000014", true);
        // The extra fields give each to-do a title and a done flag.
        addEvent("tid", 14, "title", "喂药", "event_time", TODAY + " 08:00", "is_done", 1);
        addEvent("tid", 14, "title", "洗澡", "event_time", TODAY + " 09:00", "is_done", 0);
        MyInfoActivity me = me();
        assertEquals("待办 1次", text(me, R.id.mine_todo));
        me.findViewById(R.id.mine_integrate).performClick();
        View list = nextScreen(me).findViewById(R.id.growth_record_rv);
        waitUntil(() -> texts(list).contains("今天"));
        // Texts 4 to 9 are the first row after the list header, day label, daily-total label and
        // total. That row holds the one done to-do and its single point.
        assertEquals(Arrays.asList("完成待办事项", "1", "次", "+", "1", "分"), texts(list).subList(4, 10));
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void rankScreensShowTheListTheOwnRowAndLastWeeksPodium() throws Exception {
        ApiStub stub = apiStub();
        // Three users: 0022 with one record this week and three last week, 0023 with two last
        // week, and 0021 (the one shown) with one last week only.
        signIn(stub, "13510000022", true);
        record(5, TODAY, 1);
        record(5, LAST_WEEK, 3);
        signIn(stub, "13510000023", true);
        record(6, LAST_WEEK, 2);
        signIn(stub, "13510000021", true);
        record(1, LAST_WEEK, 1);
        MyInfoActivity me = me();

        me.findViewById(R.id.mine_card_week_rank).performClick();
        Activity thisWeek = nextScreen(me);
        View list = thisWeek.findViewById(R.id.rank_rv);
        waitUntil(() -> texts(list).contains("用户0022"));
        ViewGroup root = (ViewGroup) list.getParent();
        // The own row sits just after the list; with no points this week it has no place ("- -")
        // and 0 points.
        assertEquals(Arrays.asList("- -", "用户0021", "糊涂妈咪", "0", "分"),
                texts(root.getChildAt(root.indexOfChild(list) + 1)));
        // Only 0022 scored this week: place, name, title with honour and points. With the one text
        // before it, that makes six in all.
        assertEquals(Arrays.asList("1", "用户0022", "糊涂妈咪 | 睡眠记录第1名", "1", "分"),
                texts(list).subList(1, 6));
        assertEquals(6, texts(list).size());

        me.findViewById(R.id.mine_card_rank).performClick();
        Activity lastWeek = nextScreen(me);
        View podiumList = lastWeek.findViewById(R.id.rank_rv);
        waitUntil(() -> texts(podiumList).contains("用户0021"));
        // Last week this user is third with one point, shown on the podium and again as the list's
        // last row.
        assertEquals("3", text(lastWeek, R.id.rank_mine_number));
        assertEquals("1", text(lastWeek, R.id.rank_mine_integrate_num));
        assertEquals(Arrays.asList("用户0022", "3", "用户0023", "2", "用户0021", "1"), Arrays.asList(
                text(lastWeek, R.id.first_name), text(lastWeek, R.id.first_integrate),
                text(lastWeek, R.id.second_name), text(lastWeek, R.id.second_integrate),
                text(lastWeek, R.id.third_name), text(lastWeek, R.id.third_integrate)));
        List<String> rows = texts(podiumList);
        assertEquals(Arrays.asList("3", "用户0021", "糊涂妈咪", "1", "分"), rows.subList(rows.size() - 5, rows.size()));
    }

    @Test
    public void growthRecordListsEachDaysScoreOrSaysThereIsNone() throws Exception {
        signIn(apiStub(), "13510000031", true);
        MyInfoActivity me = me();
        // With no records, the user took no part in last week's ranking.
        assertEquals("上周未参加排行", text(me, R.id.mine_ranking_last_week));
        me.findViewById(R.id.mine_integrate).performClick();
        Activity empty = nextScreen(me);
        // The growth record shows its empty view.
        waitUntil(() -> empty.findViewById(R.id.score_nothing).getVisibility() == View.VISIBLE);

        record(1, TODAY, 2);
        record(5, LAST_WEEK, 1);
        // Reopened after records are added, the screen loads its list again.
        me.findViewById(R.id.mine_integrate).performClick();
        GrowthRecordActivity growth = (GrowthRecordActivity) nextScreen(me);
        View list = growth.findViewById(R.id.growth_record_rv);
        waitUntil(() -> texts(list).contains("今天"));
        assertEquals(View.GONE, growth.findViewById(R.id.score_nothing).getVisibility());
        // Days come newest first, each with a daily total and one row per kind: name, count, "+"
        // and points.
        assertEquals(Arrays.asList("积分明细", "今天", "当日积分 ", "2", "给宝宝哺乳", "2", "次", "+", "2", "分",
                DateUtils.formatMonthDay(LAST_WEEK), "当日积分 ", "1", "照顾宝宝睡眠", "1", "次", "+", "1", "分"),
                texts(list));

        // The title bar's right text opens the rules dialog, which its close button dismisses.
        growth.rightText.performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.dialog_close).performClick();
        assertFalse(rules.isShowing());
    }
}

package com.galvizo.familytime.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.adapter.EditTodoBottomAdapter;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.responsebean.OptionResponse;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.DensityUtil;
import com.galvizo.familytime.widget.calendar.model.CalendarCache;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;
import com.galvizo.familytime.widget.deleterecyclerview.EditTodoRV;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static com.galvizo.familytime.StubbedApp.addEvent;
import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.frames;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.pickToday;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.storedToday;
import static com.galvizo.familytime.StubbedApp.texts;
import static com.galvizo.familytime.StubbedApp.views;
import static com.galvizo.familytime.StubbedApp.viewWithText;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a phone tall enough to show five subtask rows and the add row at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TodoTest {

    /** Home's To-do tab, showing a to-do (early today, for the father) that another phone added. */
    private static HomeActivity todoTab(String mobile, String title, String description, SubTask... subtasks)
            throws Exception {
        // Each test passes its own mobile, so its user sees only the to-dos it adds.
        signIn(apiStub(), mobile, true);
        // Type 14 with time 00:01 today, the earliest time any test here uses.
        addEvent("tid", 14, "title", title, "description", description, "roles", Arrays.asList("father"),
                "subtasks", Arrays.asList(subtasks), "event_time", DateUtils.getCurrentDate() + " 00:01");
        // Network calls run on the calling thread while Home opens, so every load of the tab has
        // answered (each with the to-do) before a test holds its rows.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            HomeActivity home = (HomeActivity) nextScreen(
                    Robolectric.buildActivity(LauncherActivity.class).setup().get());
            viewWithText(home.findViewById(R.id.home_tabs), "待办").performClick();
            waitUntil(() -> texts(home.findViewById(R.id.todo_rv)).size() > 0);
            return home;
        } finally {
            // Reset in a finally, so later steps and tests use the normal schedulers even if
            // opening Home fails.
            RxJavaHooks.reset();
        }
    }

    /** Today's to-dos as the stand-in has them. */
    private static List<TimeLineModel> todos() {
        // Turns the checked exception into an assertion error so this can be called inside
        // `waitUntil` lambdas, which cannot throw it.
        try {
            return storedToday(EventService.TYPE_TODO);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A touch at x, y within view, as the screen hands it on. */
    private static void touch(View view, int action, float x, float y) {
        // Down time is 0 and there is no meta state, which the list accepts as a plain finger
        // touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Swipes the first subtask row left and taps the delete button that shows. */
    private static void swipeAwayFirst(EditTodoRV rows) throws Exception {
        int count = rows.getChildCount();
        View first = rows.getChildAt(0);
        // Aims at the vertical middle of the first row, 20 px in from the right edge.
        float y = (first.getTop() + first.getBottom()) / 2f;
        float x = rows.getWidth() - 20;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        // Four moves of 60 px each; with x at 980 the finger goes through 920, 860, 800 and 740,
        // then lifts at 740, 240 px to the left.
        for (int i = 1; i <= 4; i++) {
            touch(rows, MotionEvent.ACTION_MOVE, x - 60 * i, y);
        }
        touch(rows, MotionEvent.ACTION_UP, x - 240, y);
        // Lets 300 ms of main-thread time pass so the row finishes sliding open before its delete
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        first.findViewById(R.id.todo_delete).performClick();
        // The deletion is done once the list has one child fewer than before the swipe.
        waitUntil(() -> rows.getChildCount() == count - 1);
    }

    /** The user comes back to screen from the one above it. */
    private static void backTo(Activity screen) {
        // Pausing and then resuming runs the screen's resume path, which is where it reloads.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    @Test
    public void createTodoWithSubtasksListsItInTheTodoTab() throws Exception {
        // The tab starts with one to-do, so its list holds two texts: the title and the role.
        HomeActivity home = todoTab("13560000001", "量体温", "");
        home.findViewById(R.id.home_add_record).performClick();
        CreateTodoActivity create = (CreateTodoActivity) nextScreen(home);

        // Confirming with no title shows a toast asking for one; once a title is set, the next
        // confirm asks for a role.
        create.findViewById(R.id.todo_create_confirm_button).performClick();
        assertEquals("请填写待办标题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.todo_create_title_content)).setText("打疫苗");
        create.findViewById(R.id.todo_create_confirm_button).performClick();
        assertEquals("请选择与宝贝角色关系", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.todo_create_mother).performClick();
        create.findViewById(R.id.todo_create_more).performClick();
        ((EditText) create.findViewById(R.id.todo_create_more_desc)).setText("带上本子");

        create.findViewById(R.id.todo_create_date).performClick();
        // Picks 00:05 today, which the stored event time below confirms.
        pickToday(0, 5);

        // The add action sits on the parent of the label, so the parent row is clicked.
        View addRow = (View) viewWithText(create.findViewById(R.id.todo_create_rv), "添加子任务").getParent();
        // Six clicks against a limit of five rows; idling after each lets the row appear before
        // the next click, and the sixth shows the limit toast.
        for (int i = 0; i < 6; i++) {
            addRow.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("超过子任务个数", ShadowToast.getTextOfLatestToast());
        List<EditText> rows = views(create.findViewById(R.id.todo_create_rv), EditText.class);
        assertEquals(5, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setText("第" + i + "步");
        }
        create.findViewById(R.id.todo_create_confirm_button).performClick();
        // The screen closes itself after a successful save, and only then is the toast checked.
        waitUntil(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Home reloads on resume; more than two texts means the new to-do has arrived next to the
        // old one.
        backTo(home);
        waitUntil(() -> texts(home.findViewById(R.id.todo_rv)).size() > 2);
        assertEquals(Arrays.asList("打疫苗", "@妈妈", "带上本子", "显示全部", "第0步", "第1步", "第2步", "第3步", "第4步",
                "量体温", "@爸爸"), texts(home.findViewById(R.id.todo_rv)));
        // The stored time has seconds added to the picked 00:05.
        assertEquals(DateUtils.getCurrentDate() + " 00:05:00", todos().get(0).getEvent_time());
    }

    @Test
    public void todoTabChecksSubtasksAndTheTodoAndDeletesIt() throws Exception {
        HomeActivity home = todoTab("13560000002", "买奶粉", "要一段的，两罐，超市或网上都行",
                new SubTask("去超市", 0), new SubTask("付钱", 0));
        View list = home.findViewById(R.id.todo_rv);
        // The description row comes with a show-all toggle, which turns into a collapse label once
        // tapped.
        assertEquals(Arrays.asList("买奶粉", "@爸爸", "要一段的，两罐，超市或网上都行", "显示全部", "去超市", "付钱"), texts(list));
        viewWithText(list, "显示全部").performClick();
        assertEquals("收起", ((TextView) home.findViewById(R.id.todo_item_show_all)).getText().toString());

        CheckBox todo = (CheckBox) viewWithText(list, "买奶粉");
        CheckBox shop = (CheckBox) viewWithText(list, "去超市");
        CheckBox pay = (CheckBox) viewWithText(list, "付钱");
        // One subtask done leaves the to-do open, because the other subtask is still open.
        shop.performClick();
        waitUntil(() -> todos().get(0).getData_info().getSubtasks().get(0).getIs_done() == 1);
        assertFalse(todo.isChecked());
        // With both subtasks done, the to-do itself becomes checked and is stored as done.
        pay.performClick();
        waitUntil(todo::isChecked);
        assertEquals(1, todos().get(0).getData_info().getIs_done());
        // Unchecking one subtask reopens the to-do but keeps the other subtask done.
        shop.performClick();
        waitUntil(() -> !todo.isChecked());
        TimeLineModel saved = todos().get(0);
        assertEquals(0, saved.getData_info().getIs_done());
        assertEquals(1, saved.getData_info().getSubtasks().get(1).getIs_done());
        assertTrue(pay.isChecked());

        // Checking the to-do marks every subtask done, which the shop box then shows.
        todo.performClick();
        waitUntil(() -> ((CheckBox) viewWithText(list, "去超市")).isChecked());
        assertEquals(1, todos().get(0).getData_info().getIs_done());

        CalendarDay today = new CalendarDay(DateUtils.getYear(DateUtils.getCurrentDate()),
                DateUtils.getMonth(DateUtils.getCurrentDate()), DateUtils.getDayOfMonth(DateUtils.getCurrentDate()));
        // Today carries a calendar mark while it has a to-do, and loses it once that to-do is
        // deleted.
        assertNotNull(CalendarCache.getInstance().getMarkedDay(today));
        // findViewById returns the first matching view, so this deletes the only to-do's row.
        home.findViewById(R.id.todo_item_delete).performClick();
        waitUntil(() -> texts(list).isEmpty());
        assertTrue(todos().isEmpty());
        assertNull(CalendarCache.getInstance().getMarkedDay(today));
    }

    @Test
    public void deletingATodoShowsTheOnesAfterItAsTheyAre() throws Exception {
        HomeActivity home = todoTab("13560000005", "洗澡", "");
        // Two done to-dos at 00:02 and 00:03, added after Home opened, so only a reload shows
        // them.
        addEvent("tid", 14, "title", "剪指甲", "description", "带剪刀", "is_done", 1, "roles", Arrays.asList("father"),
                "event_time", DateUtils.getCurrentDate() + " 00:02");
        addEvent("tid", 14, "title", "买尿布", "is_done", 1, "roles", Arrays.asList("father"),
                "event_time", DateUtils.getCurrentDate() + " 00:03");
        View list = home.findViewById(R.id.todo_rv);
        // Every reload runs on the calling thread, so none answers after the delete.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            backTo(home);
        } finally {
            RxJavaHooks.reset();
        }
        // The last added to-do showing means the reload has answered.
        waitUntil(() -> viewWithText(list, "买尿布") != null);
        // Boxes in list order: the two done to-dos first, then the open one.
        assertEquals(Arrays.asList(true, true, false), checks(list));
        // The rows left are bound again, each to the to-do after the one it showed.
        home.findViewById(R.id.todo_item_delete).performClick();
        waitUntil(() -> viewWithText(list, "买尿布") == null);
        assertEquals(Arrays.asList("剪指甲", "@爸爸", "带剪刀", "显示全部", "洗澡", "@爸爸"), texts(list));
        // The rows left keep their own done states after the rebind.
        assertEquals(Arrays.asList(true, false), checks(list));
    }

    @Test
    public void editTodoAddsAndSwipesAwaySubtasksShowsItsLogAndSaves() throws Exception {
        HomeActivity home = todoTab("13560000003", "体检", "",
                new SubTask("量身高", 0), new SubTask("称体重", 0), new SubTask("抽血", 0));
        home.findViewById(R.id.todo_item_edit).performClick();
        EditTodoActivity edit = (EditTodoActivity) nextScreen(home);
        View log = edit.findViewById(R.id.todo_edit_change_content);
        waitUntil(() -> texts(log).size() > 0);
        // A fresh to-do's log holds one entry: its creation, aged "just now".
        assertEquals(Arrays.asList("妈妈创建了待办  刚刚"), texts(log));

        EditTodoRV rows = (EditTodoRV) edit.findViewById(R.id.todo_edit_rv);
        // Three subtask rows plus the add footer make four children; each touch on the footer adds
        // a row, giving 5 and then 6.
        for (int count = 5; count <= 6; count++) {
            View footer = rows.getChildAt(rows.getChildCount() - 1);
            touch(rows, MotionEvent.ACTION_DOWN, footer.getLeft() + 10, footer.getTop() + 10);
            final int shown = count;
            waitUntil(() -> rows.getChildCount() == shown);
        }
        // Child 5 is the footer once five subtask rows are shown, so this touch hits the limit.
        View footer = rows.getChildAt(5);
        touch(rows, MotionEvent.ACTION_DOWN, footer.getLeft() + 10, footer.getTop() + 10);
        assertEquals("超过子任务个数", ShadowToast.getTextOfLatestToast());

        swipeAwayFirst(rows);
        // Swiping the first row away leaves the two later titles and the two empty rows just
        // added.
        assertEquals(Arrays.asList("称体重", "抽血", "", ""), texts(rows, EditText.class));
        swipeAwayFirst(rows);
        // One more row after the rebinds, read back from its own holder.
        footer = rows.getChildAt(rows.getChildCount() - 1);
        touch(rows, MotionEvent.ACTION_DOWN, footer.getLeft() + 10, footer.getTop() + 10);
        waitUntil(() -> rows.getChildCount() == 5);
        // Empty subtask titles block the save, with a toast, and the screen stays open.
        edit.findViewById(R.id.todo_edit_confirm_button).performClick();
        assertEquals("请完善子标题", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) rows.getChildAt(1).findViewById(R.id.item_edit_todo_et)).setText("复查");
        ((EditText) rows.getChildAt(2).findViewById(R.id.item_edit_todo_et)).setText("取报告");
        ((EditText) rows.getChildAt(3).findViewById(R.id.item_edit_todo_et)).setText("复诊");

        ((EditText) edit.findViewById(R.id.todo_edit_title_content)).setText("体检2");
        ((CheckBox) edit.findViewById(R.id.todo_edit_title_cb)).setChecked(true);
        // Checking the title box checks every subtask row.
        assertEquals(Arrays.asList(true, true, true, true), checks(rows));
        edit.findViewById(R.id.todo_edit_mother).performClick();
        edit.findViewById(R.id.todo_edit_more).performClick();
        // no description yet: the field shows its hint and holds no text to save
        assertEquals("", ((EditText) edit.findViewById(R.id.todo_edit_more_desc)).getText().toString());
        ((EditText) edit.findViewById(R.id.todo_edit_more_desc)).setText("空腹");
        // Picks 07:30 today, stored below with seconds added.
        edit.findViewById(R.id.todo_edit_date).performClick();
        pickToday(7, 30);
        edit.findViewById(R.id.todo_edit_confirm_button).performClick();
        waitUntil(edit::isFinishing);

        TimeLineModel saved = todos().get(0);
        assertEquals("体检2", saved.getData_info().getTitle());
        assertEquals(1, saved.getData_info().getIs_done());
        List<String> titles = new ArrayList<>();
        for (SubTask task : saved.getData_info().getSubtasks()) {
            titles.add(task.getTitle() + task.getIs_done());
        }
        // Each title is followed by its done flag; all four are done, because the title box was
        // checked.
        assertEquals(Arrays.asList("抽血1", "复查1", "取报告1", "复诊1"), titles);
        // The original role is kept, and the new one is added after it.
        assertEquals(Arrays.asList("father", "mother"), saved.getRoles());
        assertEquals("空腹", saved.getDescription());
        assertEquals(DateUtils.getCurrentDate() + " 07:30:00", saved.getEvent_time());
    }

    @Test
    public void aSubtaskSwipedAtTheTopSnapsAfterADownwardDragBelowIt() throws Exception {
        HomeActivity home = todoTab("13560000006", "出门", "",
                new SubTask("尿布", 0), new SubTask("奶瓶", 0), new SubTask("湿巾", 0), new SubTask("帽子", 0));
        home.findViewById(R.id.todo_item_edit).performClick();
        EditTodoActivity edit = (EditTodoActivity) nextScreen(home);
        EditTodoRV rows = (EditTodoRV) edit.findViewById(R.id.todo_edit_rv);
        // Row height taken before resizing; the list is then made exactly two rows tall so it can
        // scroll.
        int row = rows.getChildAt(0).getHeight();
        int x = rows.getWidth() - 20;
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2 * row, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, rows.getWidth(), 2 * row);
        // Scrolls two rows down, so the top rows are off screen before the drag.
        rows.scrollBy(0, 2 * row);
        // The finger drags the list down a little, short of its top; a fling then takes it there.
        touch(rows, MotionEvent.ACTION_DOWN, x, row);
        touch(rows, MotionEvent.ACTION_MOVE, x, row + 30);
        touch(rows, MotionEvent.ACTION_UP, x, row + 30);
        // Runs the frames the drag starts, before the list is forced back to its top.
        frames(edit);
        // Scrolls up by more than the whole content, which pins the list at its top.
        rows.scrollBy(0, -5 * row);

        View first = rows.getChildAt(0);
        float y = (first.getTop() + first.getBottom()) / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        // A 60 px leftward drag, released where it ended.
        touch(rows, MotionEvent.ACTION_MOVE, x - 60, y);
        touch(rows, MotionEvent.ACTION_UP, x - 60, y);
        frames(edit);
        // The row ends open at 96 dp, its full opened width, rather than at the 60 px the finger
        // moved.
        assertEquals(DensityUtil.dip2px(edit, 96), first.findViewById(R.id.todo_can_move).getScrollX());
    }

    @Test
    public void showingADoneSubtaskSendsNoChange() throws Exception {
        HomeActivity home = todoTab("13560000004", "喂药", "", new SubTask("早上", 1), new SubTask("晚上", 0));
        // A subtask stored as done shows checked on the tab.
        assertTrue(((CheckBox) viewWithText(home.findViewById(R.id.todo_rv), "早上")).isChecked());
        home.findViewById(R.id.todo_item_edit).performClick();
        View log = nextScreen(home).findViewById(R.id.todo_edit_change_content);
        waitUntil(() -> texts(log).size() > 0);
        // Only the creation entry is logged: showing the checked box sent no change.
        assertEquals(Arrays.asList("妈妈创建了待办  刚刚"), texts(log));
    }

    private static List<Boolean> checks(View root) {
        List<Boolean> checks = new ArrayList<>();
        // Boxes in view-tree order, which for these lists is row order.
        for (CheckBox box : views(root, CheckBox.class)) {
            checks.add(box.isChecked());
        }
        return checks;
    }

    @Test
    public void changeLogSaysHowLongAgo() {
        // Ages in seconds at each boundary: 59 is still "just now", 60 reads 1 minute, 3599 reads
        // 59 minutes, 86400 one day, 604800 one week, and 2591999 is 4.28 weeks, shown as 4.
        long[] ages = {0, 59, 60, 3599, 3600, 86399, 86400, 604799, 604800, 2591999, 2592000};
        String[] shown = {"刚刚", "刚刚", "1分钟前", "59分钟前", "1小时前", "23小时前", "1天前", "6天前", "1周前",
                "4周前", "一个月前"};
        List<OptionResponse> log = new ArrayList<>();
        for (long age : ages) {
            // Gson reads this relaxed JSON, with an unquoted key and single-quoted strings,
            // because it parses leniently by default.
            log.add(new Gson().fromJson("{content: '爸爸完成了待办', time_passed: " + age + "}", OptionResponse.class));
        }
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        EditTodoBottomAdapter adapter = new EditTodoBottomAdapter(list, context, log);
        for (int i = 0; i < ages.length; i++) {
            // Each entry is bound to a fresh holder, so no row keeps text from the one before.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(row, i);
            // The shown text is the entry's content, two spaces, then its age.
            assertEquals(ages[i] + " s", "爸爸完成了待办  " + shown[i], 
                    ((TextView) row.itemView.findViewById(R.id.item_edit_todo_bottom_tv)).getText().toString());
        }
    }
}

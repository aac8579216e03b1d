package com.galvizo.familytime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.TabFragmentFactory;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.callback.ActionCallback;
import com.galvizo.familytime.network.responsebean.SubTask;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.widget.calendar.model.CalendarCache;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** On a phone tall enough to show five subtask rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TodoTest {

    /**
     * Home's tabs are kept in a static (TabFragmentFactory) that outlives a test's app: each test
     * starts as a fresh process would, without another test's tabs.
     */
    @Before
    public void freshProcess() throws Exception {
        Field cache = TabFragmentFactory.class.getDeclaredField("fragmentCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Home, reached from the launcher by a user signed in (with a baby) before. */
    private static HomeActivity home() throws Exception {
        Activity screen = nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(HomeActivity.class, screen.getClass());
        return (HomeActivity) screen;
    }

    /** The shown views under root of the given type, top to bottom. */
    private static <V extends View> List<V> views(View root, Class<V> type, List<V> found) {
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The shown text view whose text is text. */
    private static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class, new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Adds a to-do for now through EventService, as CreateTodoActivity does. */
    private static void addTodo(String title, String description, String... subtasks) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("tid", 14);
        map.put("title", title);
        map.put("description", description);
        map.put("roles", Arrays.asList("father"));
        List<SubTask> tasks = new ArrayList<>();
        for (String subtask : subtasks) {
            tasks.add(new SubTask(subtask, 0));
        }
        map.put("subtasks", tasks);
        final boolean[] added = new boolean[1];
        EventService.getInstance().addEvent(map, new ActionCallback() {
            @Override
            public void onSuccess() {
                added[0] = true;
            }

            @Override
            public void onFailure() {
                fail("not added");
            }
        });
        waitUntil(() -> added[0]);
    }

    /** Today's to-dos as the stand-in has them. */
    private static List<TimeLineModel> todos() {
        final List<List<TimeLineModel>> got = new ArrayList<>();
        EventService.getInstance().loadTimeline(DateUtils.getCurrentDate(), DateUtils.getCurrentDate(),
                EventService.TYPE_TODO, got::add);
        try {
            waitUntil(() -> !got.isEmpty());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return got.get(0);
    }

    /** The user comes back to screen from the one above it. */
    private static void backTo(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void createTodoWithSubtasksListsItInTheTodoTab() throws Exception {
        signIn(apiStub(), "13560000001", true);
        HomeActivity home = home();
        text(root(home), "待办").performClick();
        home.findViewById(R.id.home_add_record).performClick();
        CreateTodoActivity create = (CreateTodoActivity) nextScreen(home);

        create.findViewById(R.id.todo_create_confirm_button).performClick();
        assertEquals("请填写待办标题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.todo_create_title_content)).setText("打疫苗");
        create.findViewById(R.id.todo_create_confirm_button).performClick();
        assertEquals("请选择与宝贝角色关系", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.todo_create_mother).performClick();
        create.findViewById(R.id.todo_create_more).performClick();
        ((EditText) create.findViewById(R.id.todo_create_more_desc)).setText("带上本子");

        create.findViewById(R.id.todo_create_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String today = DateUtils.getCurrentDate();
        views(dialog.getWindow().getDecorView(), DatePicker.class, new ArrayList<DatePicker>()).get(0)
                .updateDate(DateUtils.getYear(today), DateUtils.getMonth(today) - 1, DateUtils.getDayOfMonth(today));
        text(dialog.getWindow().getDecorView(), "确定").performClick();

        View addRow = (View) text(root(create), "添加子任务").getParent();
        for (int i = 0; i < 6; i++) {
            addRow.performClick();
            waitUntil(() -> true);
        }
        assertEquals("超过子任务个数", ShadowToast.getTextOfLatestToast());
        List<EditText> rows = views(create.findViewById(R.id.todo_create_rv), EditText.class, new ArrayList<EditText>());
        assertEquals(5, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setText("第" + i + "步");
        }
        create.findViewById(R.id.todo_create_confirm_button).performClick();
        waitUntil(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        backTo(home);
        waitUntil(() -> texts(home.findViewById(R.id.todo_rv)).size() > 0);
        assertEquals(Arrays.asList("打疫苗", "@妈妈", "带上本子", "显示全部", "第0步", "第1步", "第2步", "第3步", "第4步"),
                texts(home.findViewById(R.id.todo_rv)));
    }

    @Test
    public void todoTabChecksSubtasksAndTheTodoAndDeletesIt() throws Exception {
        signIn(apiStub(), "13560000002", true);
        addTodo("买奶粉", "要一段的，两罐，超市或网上都行", "去超市", "付钱");
        HomeActivity home = home();
        text(root(home), "待办").performClick();
        View list = home.findViewById(R.id.todo_rv);
        waitUntil(() -> texts(list).size() > 0);
        assertEquals(Arrays.asList("买奶粉", "@爸爸", "要一段的，两罐，超市或网上都行", "显示全部", "去超市", "付钱"), texts(list));
        text(list, "显示全部").performClick();
        assertEquals("收起", ((TextView) home.findViewById(R.id.todo_item_show_all)).getText().toString());

        CheckBox todo = (CheckBox) text(list, "买奶粉");
        ((CheckBox) text(list, "去超市")).setChecked(true);
        waitUntil(() -> todos().get(0).getData_info().getSubtasks().get(0).getIs_done() == 1);
        assertFalse(todo.isChecked());
        ((CheckBox) text(list, "付钱")).setChecked(true);
        waitUntil(todo::isChecked);
        assertEquals(1, todos().get(0).getData_info().getIs_done());

        todo.setChecked(false);
        waitUntil(() -> !((CheckBox) text(list, "去超市")).isChecked() && !((CheckBox) text(list, "付钱")).isChecked());
        TimeLineModel saved = todos().get(0);
        assertEquals(0, saved.getData_info().getIs_done());
        assertEquals(0, saved.getData_info().getSubtasks().get(1).getIs_done());

        CalendarDay today = new CalendarDay(DateUtils.getYear(DateUtils.getCurrentDate()),
                DateUtils.getMonth(DateUtils.getCurrentDate()), DateUtils.getDayOfMonth(DateUtils.getCurrentDate()));
        assertNotNull(CalendarCache.getInstance().getMarkedDay(today));
        home.findViewById(R.id.todo_item_delete).performClick();
        waitUntil(() -> texts(list).isEmpty());
        assertTrue(todos().isEmpty());
        assertNull(CalendarCache.getInstance().getMarkedDay(today));
    }
}

/*
 * Robolectric tests that drive the baby-record screens end to end: creating each of the 13 record
 * kinds, editing a record from the timeline, swiping to delete, touch handling on the list, input
 * checks, medicine rows, sleep state and the symptom grid. Each test signs in a distinct phone
 * number through signIn and apiStub, may seed records with addEvent, then opens Home through the
 * launcher. The helper next takes each screen the app starts from the application's
 * started-activity queue and builds it with that intent. After saving, stored reads back today's
 * records so the assertions can check the fields the screens sent. Touch tests lay the list out at
 * a fixed size before dispatching raw MotionEvents.
 */
package com.galvizo.familytime.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.holder.TimeLineViewHolder;
import com.galvizo.familytime.network.api.EventService;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.DensityUtil;
import com.galvizo.familytime.widget.calendar.model.CalendarCache;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;


import static com.galvizo.familytime.StartApp.texts;
import static com.galvizo.familytime.StubbedApp.addEvent;
import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.frames;
import static com.galvizo.familytime.StubbedApp.pickToday;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.storedToday;
import static com.galvizo.familytime.StubbedApp.viewWithText;
import static com.galvizo.familytime.StubbedApp.views;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in with its own number, so records seeded or saved by one test are not read back
 * by another.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Read once when the class loads; every seeded time string and every expected end time is
     * built by appending a clock time to this date.
     */
    private static final String TODAY = DateUtils.getCurrentDate();

    /** Builds the screen the app started last, as the system would. */
    private static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call moves on to the next
        // screen the app starts; the class-name check fails fast if the app opened a different
        // screen.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the app's own intent, so
        // its extras reach the screen just as they would from the system.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Home, reached from the launcher by a signed-in user with a baby. */
    private static ActivityController<HomeActivity> home() throws Exception {
        // The launcher is expected to forward a signed-in user to Home; next fails if it starts
        // anything else.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return next(HomeActivity.class);
    }

    /**
     * Setting text directly still fires any TextWatcher or InputFilter on the field, which the
     * validation test relies on.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Picks today at the given time in the DatePickerDialog that a tap on the row opens. */
    private static void pickTime(View row, int hour, int minute) {
        // The click opens the picker, and pickToday fills in today's date with the given hour and
        // minute.
        row.performClick();
        pickToday(hour, minute);
    }

    /** The Record tab's list with its rows laid out on a phone-sized area. */
    private static RecyclerView recordList(Activity home, int rows) throws Exception {
        RecyclerView list = home.findViewById(R.id.record_rv);
        // Rows arrive asynchronously, so this waits until the adapter holds exactly the expected
        // count; passing 0 waits for an empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // An exact 1080 by 2400 pixel measure and layout create the child views, so getChildAt and
        // findViewHolderForAdapterPosition return rows instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list;
    }

    /** A finger gesture on the list through the given x positions, then frames for the snap. */
    private static void gesture(Activity home, RecyclerView list, View row, int... xs) {
        // Every event uses the row's vertical centre, so only x changes along the gesture.
        float y = row.getTop() + row.getHeight() / 2f;
        for (int i = 0; i < xs.length; i++) {
            // The first x becomes ACTION_DOWN, the last ACTION_UP and any in between ACTION_MOVE;
            // two equal values such as 30, 30 make a tap, and 900, 700, 500, 500 make a leftward
            // swipe of 400 pixels.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The down time is 0 for every event; metaState 0 means no modifier keys are held.
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs[i], y, 0));
        }
        // Running frames lets any settle or snap animation started by ACTION_UP finish before the
        // caller asserts.
        frames(home);
    }

    /** Today's records as the stand-in serves them, newest first. */
    private static List<TimeLineModel> stored() throws Exception {
        // Only records of the normal event type are returned, with the newest at index 0, so index
        // i matches list position i.
        return storedToday(EventService.TYPE_NORMAL);
    }

    private static RecordActivity newRecord(String title) {
        // The title extra selects the record kind by its display name, and select carries the date
        // the record is made for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra("title", title).putExtra("select", TODAY);
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    private static void save(RecordActivity record) throws Exception {
        // The screen finishes only after a successful save, so this returns only for input the
        // screen accepts.
        record.findViewById(R.id.common_button).performClick();
        waitUntil(record::isFinishing);
    }

    /**
     * Kept in the same order as CreateRecordActivity.recordTypes, so index k names the menu button
     * for kind k.
     */
    private static int[] kindViews = {R.id.create_nurse, R.id.create_breast_milk, R.id.create_formula_milk,
            R.id.create_solid_food, R.id.create_sleep_record, R.id.create_shit, R.id.create_diaper,
            R.id.create_height, R.id.create_weight, R.id.create_head, R.id.create_sick,
            R.id.create_temperature, R.id.create_medicine};
    /**
     * Parallel to kindViews: icons[k] is the drawable the timeline row must show for kind k.
     */
    private static int[] icons = {R.drawable.nurse_click, R.drawable.breast_click, R.drawable.formula_click,
            R.drawable.solid_click, R.drawable.sleep_click, R.drawable.shit_click, R.drawable.diaper_click,
            R.drawable.height_click, R.drawable.weight_click, R.drawable.head_click, R.drawable.sick_click,
            R.drawable.temperature_click, R.drawable.medicine_click};

    @Test
    public void everyKindIsCreatedFromHomeAndShownInTheTimeline() throws Exception {
        signIn(apiStub(), "13500000001", true);
        ActivityController<HomeActivity> home = home();
        // One pass per kind: open the menu from Home, choose the kind, fill in its fields, save,
        // then return to Home.
        for (int k = 0; k < 13; k++) {
            home.get().findViewById(R.id.home_add_record).performClick();
            // Home is paused and stopped as it would be when the menu screen covers it, and
            // restarted at the end of the pass.
            home.pause().stop();
            CreateRecordActivity menu = next(CreateRecordActivity.class).get();
            menu.findViewById(kindViews[k]).performClick();
            ActivityController<RecordActivity> screen = next(RecordActivity.class);
            // The menu must pass today's date on to the record screen.
            assertEquals(TODAY, screen.getIntent().getStringExtra("select"));
            RecordActivity record = screen.get();
            // Minute k + 1 gives each kind its own time, from 08:01 to 08:13, so the list order is
            // fixed.
            pickTime(record.findViewById(R.id.record_time_rl), 8, k + 1);
            // Cases follow kind number k + 1; kinds 6 and 7 need nothing beyond time, note and
            // role.
            switch (k + 1) {
                case 1:
                    type(record, R.id.record_time_input, "12.5");
                    break;
                case 2:
                case 3:
                case 8:
                case 9:
                case 10:
                    type(record, R.id.record_time_input, "45.5");
                    break;
                case 4:
                    type(record, R.id.fushi, "米粉");
                    break;
                case 5:
                    // Choosing sleep-over shows the end-time row, which then gets 09:45.
                    record.findViewById(R.id.sleep_over).performClick();
                    pickTime(record.findViewById(R.id.sleep_over_fl), 9, 45);
                    break;
                case 11:
                    RecyclerView grid = record.findViewById(R.id.create_recycler_view);
                    // Symptoms 0 and 4 are selected, and the list later shows them joined as one
                    // string.
                    grid.getChildAt(0).performClick();
                    grid.getChildAt(4).performClick();
                    break;
                case 12:
                    // Two decimals are typed so the stored amount can show the value rounded to
                    // one decimal.
                    type(record, R.id.record_time_input, "37.46");
                    break;
                case 13:
                    type(record, R.id.medicine_input, "布洛芬");
                    type(record, R.id.medicine_dosage_input, "2ml");
                    // Adds a second medicine row; the new row is the last child of
                    // medicine_content and takes the second drug.
                    record.findViewById(R.id.medicine_add_rl).performClick();
                    ViewGroup rows = record.findViewById(R.id.medicine_content);
                    View row = rows.getChildAt(rows.getChildCount() - 1);
                    ((TextView) row.findViewById(R.id.medicine_input)).setText("维D");
                    ((TextView) row.findViewById(R.id.medicine_dosage_input)).setText("1粒");
                    break;
                default:
                    break;
            }
            type(record, R.id.record_edit_text_desc, "备注" + (k + 1));
            // Roles alternate: even k picks mother and odd k picks father, so k = 0 is mother and
            // k = 1 is father.
            record.findViewById(k % 2 == 0 ? R.id.mother : R.id.father).performClick();
            save(record);
            // The menu is finished here because choosing a kind is not expected to close it.
            menu.finish();
            home.restart().resume();
        }

        RecyclerView list = recordList(home.get(), 13);
        for (int i = 0; i < 13; i++) {
            // The list is newest first, so position i holds kind 12 - i: position 0 is medicine at
            // 08:13 and position 12 is kind 0 at 08:01.
            int k = 12 - i;
            TimeLineViewHolder row = (TimeLineViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(String.format("08:%02d", k + 1), row.timeText.getText().toString());
            assertEquals(CreateRecordActivity.recordTypes[k], row.titleText.getText().toString());
            assertEquals("备注" + (k + 1), row.descText.getText().toString());
            // Robolectric's shadow records which resource the row's icon background was inflated
            // from.
            assertEquals(icons[k], shadowOf(((RecyclerView.ViewHolder) row).itemView.findViewById(R.id.time_line_icon).getBackground()).getCreatedFromResId());
        }
        // Position 2 holds kind 10, the symptom record; the two grid cells picked above show as
        // one string with a # before each symptom.
        assertEquals("#发热#咳嗽", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.time_line_medicine)).getText().toString());

        List<TimeLineModel> stored = stored();
        // Index 12 is kind 0, started at 08:01 with 12.5 typed, and 08:01:00 plus 12.5 minutes is
        // 08:13:30.
        assertEquals(TODAY + " 08:13:30", stored.get(12).getData_info().getEnd_time());
        // Kind 0 has an even index, so its only role is mother.
        assertEquals(Arrays.asList("mother"), stored.get(12).getRoles());
        assertEquals(Arrays.asList("father"), stored.get(11).getRoles());
        assertEquals("45.5", stored.get(11).getData_info().getAmount());
        // Index 9 is kind 3, whose typed name is stored as name.
        assertEquals("米粉", stored.get(9).getData_info().getName());
        // Index 8 is kind 4, sleep, whose end time came from the second picker.
        assertEquals(TODAY + " 09:45:00", stored.get(8).getData_info().getEnd_time());
        // Index 1 is kind 11; the typed 37.46 is stored as 37.5.
        assertEquals("37.5", stored.get(1).getData_info().getAmount());
        // Medicine rows go out as one JSON array string, in row order.
        assertEquals("[{\"name\":\"布洛芬\",\"dosage\":\"2ml\"},{\"name\":\"维D\",\"dosage\":\"1粒\"}]",
                stored.get(0).getData_info().getDosage());
    }

    @Test
    public void tappingARowOpensItFilledAndSavesThroughUpdate() throws Exception {
        signIn(apiStub(), "13500000002", true);
        List<String> both = Arrays.asList("mother", "father");
        // Four records of kinds 1, 5, 11 and 13 are seeded an hour apart, so the list shows them
        // as tid 13, 11, 5, 1 from the top.
        addEvent("tid", 1, "event_time", TODAY + " 08:00", "start_time", TODAY + " 08:00",
                "end_time", TODAY + " 08:12:30", "roles", both, "description", "d1");
        addEvent("tid", 5, "event_time", TODAY + " 09:00", "start_time", TODAY + " 09:00",
                "end_time", TODAY + " 10:30", "roles", Arrays.asList("father"), "description", "d5");
        addEvent("tid", 11, "event_time", TODAY + " 10:00", "behavior", "#发热#咳嗽", "roles", both, "description", "d11");
        addEvent("tid", 13, "event_time", TODAY + " 11:00", "roles", Arrays.asList("mother"), "description", "d13",
                "dosage", "[{\"name\":\"布洛芬\",\"dosage\":\"2ml\"},{\"name\":\"维D\",\"dosage\":\"1粒\"}]");
        ActivityController<HomeActivity> home = home();
        // shown[i] holds texts that must appear on the edit screen opened from list position i;
        // the first row's 08:00 to 08:12:30 must show as 12.5.
        String[][] shown = {
                {TODAY + " 11:00:00", "布洛芬", "2ml", "维D", "1粒", "d13"},
                {"#发热#咳嗽", "d11"},
                {TODAY + " 09:00:00", "睡眠结束时间", TODAY + " 10:30:00", "d5"},
                {TODAY + " 08:00:00", "12.5", "d1"}};
        // roles[i] is the mother and father selection expected at position i: tid 13 was seeded
        // with mother only and tid 5 with father only.
        boolean[][] roles = {{true, false}, {true, true}, {false, true}, {true, true}};
        for (int i = 0; i < 4; i++) {
            // The list is fetched and laid out again in each pass because Home is restarted after
            // each save.
            RecyclerView list = recordList(home.get(), 4);
            // Equal down and up x values make a tap on row i.
            gesture(home.get(), list, list.getChildAt(i), 30, 30);
            home.pause().stop();
            RecordActivity record = next(RecordActivity.class).get();
            List<String> texts = texts(record);
            for (String text : shown[i]) {
                assertTrue(text + " in " + texts, texts.contains(text));
            }
            assertEquals(roles[i][0], record.findViewById(R.id.mother).isSelected());
            assertEquals(roles[i][1], record.findViewById(R.id.father).isSelected());
            // Position 1 is the symptom record; only cells 0 and 4 must be selected from its
            // seeded behavior string.
            if (i == 1) {
                RecyclerView grid = record.findViewById(R.id.create_recycler_view);
                for (int g = 0; g < grid.getChildCount(); g++) {
                    assertEquals(g == 0 || g == 4, grid.getChildAt(g).findViewById(R.id.sick_behaviour).isSelected());
                }
            }
            type(record, R.id.record_edit_text_desc, "改" + i);
            save(record);
            // The edit must change the existing record in place: the count stays at four and
            // position i now has the new note.
            assertEquals("改" + i, stored().get(i).getDescription());
            home.restart().resume();
        }
        List<TimeLineModel> stored = stored();
        assertEquals(4, stored.size());
        // Saving through the edit screen must leave the seeded end times, behavior and dosage as
        // they were.
        assertEquals(TODAY + " 08:12:30", stored.get(3).getData_info().getEnd_time());
        assertEquals(TODAY + " 10:30:00", stored.get(2).getData_info().getEnd_time());
        assertEquals("#发热#咳嗽", stored.get(1).getData_info().getBehavior());
        assertEquals(2, new org.json.JSONArray(stored.get(0).getData_info().getDosage()).length());
        assertEquals(Arrays.asList("mother"), stored.get(0).getRoles());
    }

    @Test
    public void swipingARowLeftAndTappingDeleteRemovesIt() throws Exception {
        signIn(apiStub(), "13500000003", true);
        addEvent("tid", 6, "event_time", TODAY + " 08:00", "roles", Arrays.asList("mother"), "description", "");
        // The amount is seeded as a number, not a string.
        addEvent("tid", 12, "event_time", TODAY + " 09:00", "amount", 38.5, "roles", Arrays.asList("mother"), "description", "");
        ActivityController<HomeActivity> home = home();
        // Builds the calendar key for today so the marker cache can be checked before and after
        // the delete.
        CalendarDay today = new CalendarDay(DateUtils.getYear(TODAY), DateUtils.getMonth(TODAY), DateUtils.getDayOfMonth(TODAY));
        waitUntil(() -> CalendarCache.getInstance().getMarkedDay(today) != null);
        // The count is checked against the same key after the delete, where it must drop to 52.
        assertEquals(56, CalendarCache.getInstance().getMarkedDay(today).getMarkerCount());

        RecyclerView list = recordList(home.get(), 2);
        // The top row is tid 12, the newer of the two.
        View row = list.getChildAt(0);
        // A leftward swipe from x 900 to 500 must leave the row's movable part scrolled open by
        // exactly 96 dp converted to pixels.
        gesture(home.get(), list, row, 900, 700, 500, 500);
        assertEquals(DensityUtil.dip2px(home.get(), 96), row.findViewById(R.id.time_line_can_move).getScrollX());
        row.findViewById(R.id.time_line_item_delete).performClick();

        // Waits for the list to shrink to one row after the delete.
        recordList(home.get(), 1);
        List<TimeLineModel> stored = stored();
        assertEquals(1, stored.size());
        // The remaining record is the older tid 6, so the delete hit the swiped row.
        assertEquals(6, stored.get(0).getTid());
        // The marker count for today is expected to fall from 56 to 52 after this record is
        // removed.
        waitUntil(() -> CalendarCache.getInstance().getMarkedDay(today) != null
                && CalendarCache.getInstance().getMarkedDay(today).getMarkerCount() == 52);
    }

    @Test
    public void aSwipeAtTheTopSnapsAfterADownwardDragBelowIt() throws Exception {
        signIn(apiStub(), "13500000009", true);
        // Six records at 01:00 to 06:00 give enough rows to scroll.
        for (int h = 1; h <= 6; h++) {
            addEvent("tid", 6, "event_time", TODAY + " 0" + h + ":00", "roles", Arrays.asList("mother"), "description", "");
        }
        ActivityController<HomeActivity> home = home();
        RecyclerView list = recordList(home.get(), 6);
        // The list is then resized to two rows tall so that scrolling by three rows moves it
        // partway down.
        int row = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2 * row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2 * row);
        list.scrollBy(0, 3 * row);
        // The finger drags the list down a little, short of its top; a fling then takes it there.
        int[] ys = {row, row + 30, row + 30};
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 540, ys[i], 0));
        }
        frames(home.get());
        // Scrolling back by six rows is more than the content above, so the list rests at its top.
        list.scrollBy(0, -6 * row);

        // A late answer may have laid the list out again at the window's width.
        View first = list.getChildAt(0);
        // The swipe starts 20 pixels from the list's current right edge instead of a fixed x,
        // because the width may have changed after the second layout.
        int x = list.getWidth() - 20;
        // This 60-pixel leftward move is far shorter than the 96 dp open width, so the assertion
        // checks that the row still ends fully open after the snap.
        gesture(home.get(), list, first, x, x - 60, x - 60);
        assertEquals(DensityUtil.dip2px(home.get(), 96), first.findViewById(R.id.time_line_can_move).getScrollX());
    }

    @Test
    public void aFirstDragStartingOnShowAllScrollsTheList() throws Exception {
        signIn(apiStub(), "13500000011", true);
        // A non-empty note gives the row a show-all label to press on.
        addEvent("tid", 6, "event_time", TODAY + " 08:00", "roles", Arrays.asList("mother"), "description", "换了两次");
        ActivityController<HomeActivity> home = home();
        RecyclerView list = recordList(home.get(), 1);
        View showAll = list.getChildAt(0).findViewById(R.id.time_line_show_all);
        Rect at = new Rect();
        showAll.getDrawingRect(at);
        // Turns the label's bounds into list coordinates so the events can be dispatched to the
        // list directly.
        list.offsetDescendantRectToMyCoords(showAll, at);
        // The label takes the press; the list takes the gesture over once the finger moves down.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each event is 40 pixels lower than the one before, 120 pixels in all from down to
            // up.
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i],
                    at.centerX(), at.centerY() + 40 * i, 0));
        }
        // The label text is unchanged and no screen was started, so the drag neither expanded the
        // note nor opened the record.
        assertEquals("显示全部", ((TextView) showAll).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void homeOpenedAgainTakesItsRecordListAlong() throws Exception {
        signIn(apiStub(), "13500000010", true);
        // As in a fresh app, the shared pool of velocity trackers has room for those given back.
        VelocityTracker.obtain();
        VelocityTracker.obtain();
        // The Record tab, list and all, is kept for the next Home (as after signing in again).
        for (int i = 0; i < 2; i++) {
            // Home is built and destroyed twice; the test has no assertions and passes when
            // neither round throws.
            Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        }
    }

    @Test
    public void deletingADaysLastRecordTakesItsDotAway() throws Exception {
        signIn(apiStub(), "13500000008", true);
        addEvent("tid", 6, "event_time", TODAY + " 08:00", "roles", Arrays.asList("mother"), "description", "");
        ActivityController<HomeActivity> home = home();
        // The calendar cell is found by the text of today's day number.
        TextView cell = (TextView) viewWithText(home.get().findViewById(R.id.home_calendar),
                String.valueOf(DateUtils.getDayOfMonth(TODAY)));
        // Waits until the seeded record has turned the day's dot red.
        waitUntil(() -> dot(cell) == Color.RED);

        RecyclerView list = recordList(home.get(), 1);
        View row = list.getChildAt(0);
        // Same leftward swipe as in the delete test, to show the delete button.
        gesture(home.get(), list, row, 900, 700, 500, 500);
        row.findViewById(R.id.time_line_item_delete).performClick();
        // Waits until the list is empty before checking the dot.
        recordList(home.get(), 0);
        // With no record left for the day, the dot must become transparent, not just a different
        // colour.
        waitUntil(() -> dot(cell) == Color.TRANSPARENT);
    }

    /** The colour of the dot the calendar draws under a day. */
    private static int dot(TextView cell) {
        // getCompoundDrawables returns left, top, right and bottom, so index 3 is the drawable
        // below the day number.
        return ((ShapeDrawable) cell.getCompoundDrawables()[3]).getPaint().getColor();
    }

    @Test
    public void eachKindRefusesAMissingFieldOrRoleAndALoneDot() throws Exception {
        signIn(apiStub(), "13500000004", true);
        // missing[k] is the toast expected when kind k is saved with only a role set; null marks
        // kinds 4, 5 and 6, where no field is required at that step.
        String[] missing = {"请填写哺乳时长", "请填写哺乳量", "请填写哺乳量", "请填写辅食名称", null, null, null,
                "请填写宝贝身高", "请填写宝贝体重", "请填写宝贝头围", "请选择不舒服症状", "请填写宝贝体温", "请完善药品内容"};
        for (int k = 0; k < 13; k++) {
            RecordActivity record = newRecord(CreateRecordActivity.recordTypes[k]);
            record.findViewById(R.id.common_button).performClick();
            // The role check comes first: with no role, every kind shows this toast.
            assertEquals("请选择与宝贝的关系", ShadowToast.getTextOfLatestToast());
            record.findViewById(R.id.mother).performClick();
            if (missing[k] != null) {
                record.findViewById(R.id.common_button).performClick();
                assertEquals(missing[k], ShadowToast.getTextOfLatestToast());
            }
            // Only kinds whose number field exists and is visible get the lone-dot check; k = 10
            // is skipped because there that field holds symptom text.
            TextView number = record.findViewById(R.id.record_time_input);
            if (number != null && number.isShown() && k != 10) {
                number.setText(".");
                record.findViewById(R.id.common_button).performClick();
                assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
            }
            // None of the refused saves may finish the screen.
            assertFalse(record.isFinishing());
        }
        // Refused saves must send nothing, so no record was stored.
        assertEquals(0, stored().size());

        // Temperature keeps to 35..42 and head to its own range, as the user types.
        TextView temperature = newRecord("体温").findViewById(R.id.record_time_input);
        // Values out of range are cleared as soon as they are set: 43 is above the limit and 34.9
        // below it.
        temperature.setText("43");
        assertEquals("", temperature.getText().toString());
        temperature.setText("34.9");
        assertEquals("", temperature.getText().toString());
        // A lone 3 is accepted while typing, so it can grow into 39.2 by appending.
        temperature.setText("3");
        temperature.append("9.2");
        assertEquals("39.2", temperature.getText().toString());
        TextView head = newRecord("头围").findViewById(R.id.record_time_input);
        // Head takes 42.5 but refuses 1001.
        head.setText("1001");
        assertEquals("", head.getText().toString());
        head.setText("42.5");
        assertEquals("42.5", head.getText().toString());
    }

    @Test
    public void tenMedicineRowsAreSavedAsJsonAndReadBackOnEdit() throws Exception {
        signIn(apiStub(), "13500000005", true);
        RecordActivity record = newRecord("药品记录");
        for (int i = 0; i < 10; i++) {
            // After ten taps the limit toast has appeared, and the view walk below finds exactly
            // ten name and dosage pairs.
            record.findViewById(R.id.medicine_add_rl).performClick();
        }
        assertEquals("只能添加十条哦", ShadowToast.getTextOfLatestToast());
        int row = 0;
        // Views are visited in layout order, and row only advances after a dosage field, so each
        // name field gets the same number as the dosage that follows it.
        for (View view : views(record.findViewById(R.id.record_scroll_view), View.class)) {
            if (view.getId() == R.id.medicine_input) {
                ((TextView) view).setText("药" + row);
            } else if (view.getId() == R.id.medicine_dosage_input) {
                ((TextView) view).setText(row++ + "ml");
            }
        }
        assertEquals(10, row);
        record.findViewById(R.id.mother).performClick();
        save(record);

        TimeLineModel saved = stored().get(0);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra("record_item_data", saved);
        List<String> texts = texts(Robolectric.buildActivity(RecordActivity.class, edit).setup().get());
        for (int i = 0; i < 10; i++) {
            // Each drug name must appear two text places before its dosage, which checks that all
            // ten rows came back in order.
            assertEquals("药" + i, texts.get(texts.indexOf(i + "ml") - 2));
        }
    }

    /** With no baby id stored on the device, the baby is fetched first and the record saved for it. */
    @Test
    public void aRecordSavedWithNoStoredBabyIdWaitsForTheFetchedBaby() throws Exception {
        signIn(apiStub(), "13500000009", true);
        // Removing the stored baby id forces the screen to fetch the baby before it can save.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0).edit().remove("baby_id_key").commit();
        // Index 5 is a kind that needs no field beyond role, so only the baby fetch stands between
        // the tap and the save.
        RecordActivity record = newRecord(CreateRecordActivity.recordTypes[5]);
        record.findViewById(R.id.mother).performClick();
        save(record);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // The new record is read back with tid 6, so it was saved after the fetch.
        assertEquals(6, stored().get(0).getTid());
    }

    @Test
    public void sleepingSendsNoEndTimeAndEditsAsSleeping() throws Exception {
        signIn(apiStub(), "13500000007", true);
        RecordActivity record = newRecord("睡眠记录");
        // Choosing sleep-over and then sleeping must hide the end-time row again.
        record.findViewById(R.id.sleep_over).performClick();
        record.findViewById(R.id.sleeping).performClick();
        assertFalse(record.findViewById(R.id.sleep_over_fl).isShown());
        record.findViewById(R.id.father).performClick();
        save(record);
        TimeLineModel saved = stored().get(0);
        // While the baby is still sleeping, the saved record has no end time.
        assertEquals(null, saved.getData_info().getEnd_time());

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra("record_item_data", saved);
        record = Robolectric.buildActivity(RecordActivity.class, edit).setup().get();
        assertTrue(record.findViewById(R.id.sleeping).isSelected());
        // Reopening the record keeps sleeping selected and shows no end-time label.
        assertFalse(texts(record).contains("睡眠结束时间"));
    }

    @Test
    public void symptomGridAndTextStayInStep() throws Exception {
        signIn(apiStub(), "13500000006", true);
        RecordActivity record = newRecord("不舒服症状");
        TextView text = record.findViewById(R.id.record_time_input);
        RecyclerView grid = record.findViewById(R.id.create_recycler_view);
        // Typed text without a leading # still selects grid cells 0 and 4.
        text.setText("发热#咳嗽");
        assertTrue(grid.getChildAt(0).findViewById(R.id.sick_behaviour).isSelected());
        assertTrue(grid.getChildAt(4).findViewById(R.id.sick_behaviour).isSelected());
        // Deleting a character drops the last symptom from both.
        ((android.widget.EditText) text).getText().delete(4, 5);
        assertEquals("发热", text.getText().toString());
        assertFalse(grid.getChildAt(4).findViewById(R.id.sick_behaviour).isSelected());
        grid.getChildAt(2).performClick();
        // Tapping a cell rebuilds the text from the grid, with a # before each selected symptom.
        assertEquals("#发热#打喷嚏", text.getText().toString());
        record.finish();

        // A new record's grid starts empty.
        record = newRecord("不舒服症状");
        ((RecyclerView) record.findViewById(R.id.create_recycler_view)).getChildAt(3).performClick();
        assertEquals("#鼻塞", ((TextView) record.findViewById(R.id.record_time_input)).getText().toString());
    }
}

package com.galvizo.familytime.widget.calendar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.familytime.util.DensityUtil;
import com.galvizo.familytime.widget.calendar.CalendarConfig;
import com.galvizo.familytime.widget.calendar.listener.DayClickListener;
import com.galvizo.familytime.widget.calendar.listener.DayDecorator;
import com.galvizo.familytime.widget.calendar.listener.MonthChangeListener;
import com.galvizo.familytime.widget.calendar.model.CalendarCache;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar with a Sunday-first header row and rows of seven day cells, showing either one week
 * or one month. A horizontal swipe moves a week or a month. Each day cell is a TextView whose
 * text is the day number, with the day's marker as a dot under it. Cells of other months in the
 * month display are left empty.
 */
public class ExpCalendarView extends LinearLayout {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int HEADER_COLOR = Color.rgb(0x99, 0x99, 0x99);
    private static final int SELECTED_COLOR = Color.rgb(0xFF, 0xD5, 0x4F);

    private LinearLayout body;
    private List<TextView> cells = new ArrayList<>();
    private List<DayDecorator> decorators = new ArrayList<>();
    private DayClickListener dayClickListener;
    private MonthChangeListener monthChangeListener;

    private boolean weekMode;
    /**
     * The day the shown page is built around. In week mode swipes move it by seven days, in month
     * mode it is the first day of the shown month.
     */
    private Calendar anchor = Calendar.getInstance();
    private CalendarDay selectedDay;

    private GestureDetector gestureDetector;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;

    public ExpCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new SwipeListener());

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        for (String name : WEEK_NAMES) {
            TextView textView = new TextView(context);
            textView.setText(name);
            textView.setTextColor(HEADER_COLOR);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER);
            int padding = DensityUtil.dip2px(context, 6);
            textView.setPadding(0, padding, 0, padding);
            header.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setAnchor(CalendarConfig.startDay);
        anchor.set(Calendar.DAY_OF_MONTH, 1);
        buildPage();
        CalendarCache.getInstance().setClearListener(new Runnable() {
            @Override
            public void run() {
                for (TextView cell : cells) {
                    showMarker(cell, null);
                }
            }
        });
    }

    /**
     * Applies the decorator to the shown cells and to every page built later.
     */
    public ExpCalendarView addDecorator(DayDecorator decorator) {
        decorators.add(decorator);
        for (TextView cell : cells) {
            decorator.decorate(cell, (CalendarDay) cell.getTag());
        }
        return this;
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setDayClickListener(DayClickListener listener) {
        this.dayClickListener = listener;
    }

    /**
     * Shows the week (Sunday to Saturday) of CalendarConfig.startDay, or of today when it is
     * null, and reports its month.
     */
    public void showWeekMode() {
        weekMode = true;
        setAnchor(CalendarConfig.startDay);
        showPage();
    }

    /**
     * Shows the month of CalendarConfig.startDay, or of today when it is null, and reports it.
     */
    public void showMonthMode() {
        weekMode = false;
        setAnchor(CalendarConfig.startDay);
        anchor.set(Calendar.DAY_OF_MONTH, 1);
        showPage();
    }

    /**
     * Keeps the day's marker in CalendarCache and shows it if the day is on the shown page.
     */
    public void addMarkedDay(CalendarDay day) {
        CalendarCache.getInstance().addMarkedDay(day);
        for (TextView cell : cells) {
            if (day.equals(cell.getTag())) {
                showMarker(cell, day);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first, including those a day cell goes on to take.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag is clearly horizontal the touched cell gets a cancel instead of a click.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the gesture keeps the following events coming when it starts between cells.
        return true;
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float dx = e2.getX() - downX;
            float dy = e2.getY() - downY;
            if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                swiping = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (swiping && monthChangeListener != null && getWidth() > 0) {
                monthChangeListener.onMonthScrolled(dx / getWidth());
            }
            return swiping;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            movePage(velocityX < 0 ? 1 : -1);
            return true;
        }
    }

    /**
     * Moves one week or one month, forward for 1 and back for -1.
     */
    private void movePage(int direction) {
        if (weekMode) {
            anchor.add(Calendar.DAY_OF_MONTH, 7 * direction);
        } else {
            anchor.add(Calendar.MONTH, direction);
        }
        showPage();
    }

    private void showPage() {
        CalendarConfig.expanded = !weekMode;
        buildPage();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChanged(anchor.get(Calendar.YEAR),
                    anchor.get(Calendar.MONTH) + 1);
        }
    }

    private void setAnchor(CalendarDay day) {
        anchor = Calendar.getInstance();
        anchor.clear();
        if (day == null) {
            Calendar now = Calendar.getInstance();
            anchor.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            anchor.set(day.getYear(), day.getMonth() - 1, day.getDay());
        }
    }

    /**
     * Replaces the day rows with those of the page around the anchor.
     */
    private void buildPage() {
        body.removeAllViews();
        cells.clear();
        Calendar cursor = (Calendar) anchor.clone();
        int shownMonth = anchor.get(Calendar.MONTH);
        if (!weekMode) {
            cursor.set(Calendar.DAY_OF_MONTH, 1);
        }
        cursor.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cursor.get(Calendar.DAY_OF_WEEK));
        do {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                boolean inPage = weekMode || cursor.get(Calendar.MONTH) == shownMonth;
                row.addView(createCell(inPage ? cursor : null),
                        new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
            body.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } while (!weekMode && cursor.get(Calendar.MONTH) == shownMonth);
    }

    /**
     * A cell for the date, or an empty one when date is null.
     */
    private TextView createCell(Calendar date) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cell.setTextColor(TEXT_COLOR);
        cell.setPadding(0, DensityUtil.dip2px(getContext(), 6), 0, DensityUtil.dip2px(getContext(), 4));
        cell.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 2));
        if (date == null) {
            showMarker(cell, null);
            return cell;
        }
        final CalendarDay day = new CalendarDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH));
        cell.setText(String.valueOf(day.getDay()));
        cell.setTag(day);
        cell.setTypeface(Typeface.DEFAULT);
        if (day.equals(selectedDay)) {
            cell.setBackgroundColor(SELECTED_COLOR);
        }
        showMarker(cell, CalendarCache.getInstance().getMarkedDay(day));
        for (DayDecorator decorator : decorators) {
            decorator.decorate(cell, day);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDay = day;
                for (TextView other : cells) {
                    other.setBackgroundColor(other == view ? SELECTED_COLOR : Color.TRANSPARENT);
                }
                if (dayClickListener != null) {
                    dayClickListener.onDayClick(view, day);
                }
            }
        });
        cells.add(cell);
        return cell;
    }

    /**
     * Puts the marker dot under the number, or a transparent dot of the same size so that all
     * rows keep one height.
     */
    private void showMarker(TextView cell, CalendarDay marked) {
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(marked != null && marked.getMarkerCount() > 0
                ? marked.getMarkerColor() : Color.TRANSPARENT);
        int size = DensityUtil.dip2px(getContext(), 5);
        dot.setBounds(0, 0, size, size);
        cell.setCompoundDrawables(null, null, null, dot);
    }
}

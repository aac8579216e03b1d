package com.galvizo.familytime.widget.datepickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galvizo.familytime.util.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with year, month and day wheels for a "yyyy-MM-dd" date between a start and an
 * end date (both included). 确定 hands the picked date to the listener, moved into the range
 * when the wheels point outside it and onto the month's last day when the day does not exist.
 */
public class CustomDatePicker {
    private static final String PATTERN = "yyyy-MM-dd";

    private final OnDateSelectedListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private final Dialog dialog;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean canShowAnim = true;
    private boolean scrollLoop = true;

    /**
     * Receives the picked date as "yyyy-MM-dd".
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    /**
     * start and end are "yyyy-MM-dd"; one that cannot be read leaves that side at today.
     */
    public CustomDatePicker(Context context, OnDateSelectedListener listener, String start, String end) {
        this.listener = listener;
        startDate = parse(start, Calendar.getInstance());
        endDate = parse(end, Calendar.getInstance());

        dialog = DialogParts.newDialog(context);

        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = createPicker(context);
        monthPicker = createPicker(context);
        dayPicker = createPicker(context);
        setRange(yearPicker, startDate.get(Calendar.YEAR), endDate.get(Calendar.YEAR));
        setRange(monthPicker, 1, 12);
        setRange(dayPicker, 1, 31);
        addWheel(context, wheels, yearPicker, "年", padding);
        addWheel(context, wheels, monthPicker, "月", padding);
        addWheel(context, wheels, dayPicker, "日", padding);
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Turning the year or month keeps the day wheel to that month's length.
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(monthChange);
        monthPicker.setOnValueChangedListener(monthChange);

        DialogParts.addButtonRow(context, root, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = format(selectedDate());
                dialog.dismiss();
                if (CustomDatePicker.this.listener != null) {
                    CustomDatePicker.this.listener.onDateSelected(date);
                }
            }
        });

        dialog.setContentView(root);
    }

    /**
     * Whether the dialog opens and closes with the window animation.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    /**
     * Whether the wheels wrap around from their last value to their first.
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
        yearPicker.setWrapSelectorWheel(scrollLoop);
        monthPicker.setWrapSelectorWheel(scrollLoop);
        dayPicker.setWrapSelectorWheel(scrollLoop);
    }

    /**
     * Opens the dialog on date ("yyyy-MM-dd"), moved into the range; on the end date when it
     * cannot be read.
     */
    public void show(String date) {
        Calendar shown = clamp(parse(date, (Calendar) endDate.clone()));
        yearPicker.setValue(shown.get(Calendar.YEAR));
        monthPicker.setValue(shown.get(Calendar.MONTH) + 1);
        updateDayRange();
        dayPicker.setValue(shown.get(Calendar.DAY_OF_MONTH));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(canShowAnim ? android.R.style.Animation_Dialog : 0);
        }
        dialog.show();
    }

    private NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private void addWheel(Context context, LinearLayout wheels, NumberPicker picker, String unit, int padding) {
        wheels.addView(picker);
        TextView unitText = new TextView(context);
        unitText.setText(unit);
        unitText.setPadding(padding / 4, 0, padding / 2, 0);
        wheels.addView(unitText);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        // The order keeps min below max at every step.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        picker.setWrapSelectorWheel(scrollLoop);
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        setRange(dayPicker, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * The wheels' date, with the day cut to the month's length and the date moved into range.
     */
    private Calendar selectedDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        date.set(Calendar.DAY_OF_MONTH,
                Math.min(dayPicker.getValue(), date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return clamp(date);
    }

    private Calendar clamp(Calendar date) {
        if (date.before(startDate)) {
            return (Calendar) startDate.clone();
        }
        if (date.after(endDate)) {
            return (Calendar) endDate.clone();
        }
        return date;
    }

    /**
     * The day of a "yyyy-MM-dd" text at midnight, or fallback's day when it cannot be read.
     */
    private static Calendar parse(String text, Calendar fallback) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        format.setLenient(false);
        Date date = null;
        if (text != null) {
            try {
                date = format.parse(text.trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (date != null) {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(date);
            calendar.set(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
        } else {
            calendar.set(fallback.get(Calendar.YEAR), fallback.get(Calendar.MONTH), fallback.get(Calendar.DAY_OF_MONTH));
        }
        return calendar;
    }

    private static String format(Calendar date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date.getTime());
    }
}

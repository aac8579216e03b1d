package com.galvizo.familytime.widget.datepickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galvizo.familytime.util.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog for picking a date and a time of day, shown as soon as it is created. It opens at
 * the given "yyyy-MM-dd HH:mm" or "yyyy.MM.dd HH:mm" time (now when that cannot be read), and
 * 确定 hands the choice to the listener as "yyyy.MM.dd HH:mm".
 */
public class DatePickerDialog {

    /**
     * Receives the picked time as "yyyy.MM.dd HH:mm".
     */
    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    public DatePickerDialog(Context context, String time, final DateSelectListener listener) {
        Calendar initial = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        format.setLenient(false);
        try {
            if (time != null) {
                initial.setTime(format.parse(time.trim().replace(".", "-")));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final Dialog dialog = DialogParts.newDialog(context);

        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        // The plain widget style shows the date as spinners, without a calendar.
        final DatePicker datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(datePicker, dateParams);

        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER);
        final NumberPicker hourPicker = createPicker(context, 23, initial.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = createPicker(context, 59, initial.get(Calendar.MINUTE));
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setPadding(padding / 2, 0, padding / 2, 0);
        timeRow.addView(hourPicker);
        timeRow.addView(colon);
        timeRow.addView(minutePicker);
        root.addView(timeRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DialogParts.addButtonRow(context, root, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits a date typed into the spinners' text fields.
                datePicker.clearFocus();
                String date = String.format(Locale.CHINA, "%04d.%02d.%02d %02d:%02d",
                        datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        hourPicker.getValue(), minutePicker.getValue());
                dialog.dismiss();
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * A two-digit picker from 0 to max.
     */
    private static NumberPicker createPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            labels[i] = String.format(Locale.CHINA, "%02d", i);
        }
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}

package com.galvizo.familytime.widget.datepickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.familytime.util.DensityUtil;

/**
 * A dialog offering two choices: 爸爸/妈妈 for type 1, otherwise 男/女. Tapping a choice hands
 * its position (0 or 1) to the listener; the dialog stays open until dismissed.
 */
public class PickerDialog {
    private final Dialog dialog;
    private OnItemSelectedListener listener;

    /**
     * Receives the position of the tapped choice.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public PickerDialog(Context context, int type) {
        String[] items = type == 1 ? new String[]{"爸爸", "妈妈"} : new String[]{"男", "女"};

        dialog = DialogParts.newDialog(context);

        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, padding / 2);

        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        root.addView(DialogParts.cancelButton(context, dialog), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

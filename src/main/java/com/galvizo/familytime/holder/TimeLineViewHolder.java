/*
 * Binds one TimeLineModel event to a timeline row with its time as hours and minutes, the type
 * name, an optional description that can be expanded or collapsed, and an icon chosen by the
 * record's tid. Several views are public fields so code outside the holder can reach them. The
 * expand state is kept only in the toggle label's text, and each bind resets both the collapsed
 * state and the extra behaviour text, because holders are reused for other records.
 */
package com.galvizo.familytime.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseViewHolder;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.DateUtils;

public class TimeLineViewHolder extends BaseViewHolder<TimeLineModel> {

    public LinearLayout moveLayout;
    public TextView titleText;
    public TextView descText;
    public TextView showAllText;
    private TextView medicineText;
    public TextView timeText;
    private ImageView iconView;
    private ImageView deleteIcon;

    public TimeLineViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected View findItemView(View itemView) {
        moveLayout = (LinearLayout) itemView.findViewById(R.id.time_line_can_move);
        deleteIcon = (ImageView) itemView.findViewById(R.id.time_line_item_delete);
        timeText = (TextView) itemView.findViewById(R.id.time_line_time);
        titleText = (TextView) itemView.findViewById(R.id.time_line_title);
        descText = (TextView) itemView.findViewById(R.id.time_line_desc);
        showAllText = (TextView) itemView.findViewById(R.id.time_line_show_all);
        medicineText = (TextView) itemView.findViewById(R.id.time_line_medicine);
        iconView = (ImageView) itemView.findViewById(R.id.time_line_icon);
        return itemView;
    }

    @Override
    protected void onBindViews() {
        // The event time is parsed to a date and re-formatted in 24-hour form, so an event at
        // quarter past two in the afternoon shows 14:15.
        timeText.setText(DateUtils.formatDate("HH:mm", DateUtils.parseDateTime(data.getEvent_time())));
        titleText.setText(data.getType().getName());
        // The listener is set again on each bind, and it reads the current label text to decide
        // whether to expand or collapse.
        showAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAllText.getText().equals("显示全部")) {
                    showAllText.setText("收起");
                    // Integer.MAX_VALUE removes the line limit so the whole description shows.
                    descText.setMaxLines(Integer.MAX_VALUE);
                    // Asks for a new measure so the row height follows the new line limit.
                    descText.requestLayout();
                } else {
                    showAllText.setText("显示全部");
                    // Two lines matches the collapsed limit applied on bind.
                    descText.setMaxLines(2);
                    descText.requestLayout();
                }
            }
        });

        // A missing or empty description hides both the text and its toggle.
        if (data == null || TextUtils.isEmpty(data.getDescription())) {
            showAllText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(data.getDescription());
            showAllText.setVisibility(View.VISIBLE);
            // A row expanded for an earlier record shows this one collapsed.
            showAllText.setText("显示全部");
            descText.setMaxLines(2);
        }

        // A recycled holder may still show the behaviour text of a sick record
        medicineText.setVisibility(View.GONE);
        // Only tids 1 to 13 set an icon; any other tid sets no background, so the view keeps
        // whatever the previous bind gave it.
        switch (data.getTid()) {
            case 1:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.nurse_click));
                break;
            case 2:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.breast_click));
                break;
            case 3:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.formula_click));
                break;
            case 4:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.solid_click));
                break;
            case 5:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.sleep_click));
                break;
            case 6:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.shit_click));
                break;
            case 7:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.diaper_click));
                break;
            case 8:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.height_click));
                break;
            case 9:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.weight_click));
                break;
            case 10:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.head_click));
                break;
            case 11:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.sick_click));
                // Type 11 is the only case that shows the extra text, reading the behaviour from
                // the record's data_info, which must be present for this type.
                medicineText.setVisibility(View.VISIBLE);
                medicineText.setText(data.getData_info().getBehavior());
                break;
            case 12:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.temperature_click));
                break;
            case 13:
                iconView.setBackground(context.getResources().getDrawable(R.drawable.medicine_click));
                break;
        }
    }
}

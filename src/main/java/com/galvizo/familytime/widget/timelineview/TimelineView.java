package com.galvizo.familytime.widget.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line of a timeline row: a vertical line through the middle with a round marker on it.
 * getTimeLineViewType tells which part of the line a row is.
 */
public class TimelineView extends View {
    /** A row between two others. */
    public static final int TYPE_MIDDLE = 0;
    /** The first of several rows. */
    public static final int TYPE_FIRST = 1;
    /** The last of several rows. */
    public static final int TYPE_LAST = 2;
    /** The one row of a list with a single row. */
    public static final int TYPE_ONLY = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        super(context);
        initPaints();
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.rgb(0xFF, 0x8A, 0x80));
        markerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The part of the line a row at position of total rows is: TYPE_ONLY for a single row,
     * otherwise TYPE_FIRST, TYPE_LAST or TYPE_MIDDLE.
     */
    public static int getTimeLineViewType(int position, int total) {
        if (total <= 1) {
            return TYPE_ONLY;
        } else if (position == 0) {
            return TYPE_FIRST;
        } else if (position == total - 1) {
            return TYPE_LAST;
        }
        return TYPE_MIDDLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(centerX, 0, centerX, getHeight(), linePaint);
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawCircle(centerX, centerY, radius, markerPaint);
    }
}

/*
 * Draws a ring chart in which each value's segment spans its share of the total. Styled attributes
 * set text sizes, colours and stroke width before the paints are built. setData stores the values,
 * sums the total and requests a redraw. onSizeChanged centres a square arc area whose radius is a
 * quarter of the smaller side. onDraw sweeps stroked arcs clockwise from the 3 o'clock position
 * and colours the first six segments from fixed colour resources.
 */
package com.galvizo.familytime.widget.pieview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvizo.familytime.R;
import com.galvizo.familytime.util.CommonUtils;

import java.util.Random;

/**
 * 饼状图，支持自定义数据和显示内容
 */
public class PercentPieView extends View {
    /**
     * This paint uses stroke style, so each slice is a band strokeWidth thick centred on the
     * arcBounds outline. The result is a ring, not filled wedges.
     */
    private Paint arcPaint;
    private Paint textPaint;
    private Paint labelPaint;

    // 总数
    private int total;
    // 半径
    private float radius;
    // 饼缩状图大小
    private RectF arcBounds;
    // 文字显示区域
    private Rect textBounds = new Rect();
    private Rect scratchBounds = new Rect();

    // 各块数据
    private int[] values;
    private String[] labels;
    private Random random = new Random();
    // 各块颜色
    private int[] colors;

    private int centerX;
    private int centerY;

    // 绘制内容设置
    private float textSize = 70;
    private float labelTextSize = 24;
    private int textColor = Color.BLACK;
    private int labelColor = Color.BLACK;
    private float strokeWidth = 100;

    /**
     * No attributes are read here, so the field defaults apply: text 70 px, labels 24 px, stroke
     * 100 px, all in black.
     */
    public PercentPieView(Context context) {
        super(context);
        initPaints();
    }

    public PercentPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieView);

        // Attributes are read by position within the PieView styleable array. getDimension returns
        // pixels and falls back to the field's initial value.
        textSize = a.getDimension(0, textSize);
        labelTextSize = a.getDimension(1, labelTextSize);
        strokeWidth = a.getDimension(4, strokeWidth);
        textColor = a.getColor(2, textColor);
        labelColor = a.getColor(3, labelColor);

        // The TypedArray must be recycled only after all the reads above are done.
        a.recycle();
        // The paints are built after the attributes are read so they pick up the styled sizes and
        // colours.
        initPaints();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        labelPaint = new Paint();
        labelPaint.setStrokeWidth(2);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
    }

    private void drawPieSlices(Canvas canvas) {
        // an all-zero week has no shares to draw
        if (values == null || values.length == 0 || total == 0) {
            return;
        }

        // The first slice starts at angle 0, and each following slice starts where the previous
        // one ended.
        int currentAngle = 0;
        float perAngle;
        float angle;

        for (int i = 0; i < values.length; i++) {
            perAngle = (float) values[i] / (float) total;

            if (i == values.length - 1) {
                angle = 360 - currentAngle;
            } else {
                // Each slice except the last is rounded up to a whole degree. The last slice takes
                // whatever remains of 360, so the ring closes. For example, values {1, 6} give
                // total 7: the first slice is ceil(51.43) = 52 degrees and the last is 360 - 52 =
                // 308.
                angle = (float) Math.ceil(perAngle * 360f);
            }

            // Only indices 0 to 5 are drawn. Any further slices still advance currentAngle but are
            // not drawn.
            if (i == 0) {
                drawSlice(canvas, currentAngle, angle, CommonUtils.getColor(R.color.mine_diaper));
            }else if (i == 1){
                drawSlice(canvas, currentAngle, angle, CommonUtils.getColor(R.color.mine_sleep));
            }else if (i == 2){
                drawSlice(canvas, currentAngle, angle, CommonUtils.getColor(R.color.mine_food));
            }else if (i == 3){
                drawSlice(canvas, currentAngle, angle, CommonUtils.getColor(R.color.mine_growth));
            }else if (i == 4){
                drawSlice(canvas, currentAngle, angle, CommonUtils.getColor(R.color.mine_sick));
            }else if (i == 5){
                drawSlice(canvas, currentAngle, angle, CommonUtils.getColor(R.color.mine_todo));
            }

            // Every angle here is a whole number, so the int cast loses nothing.
            currentAngle = (int) (currentAngle + angle);

            if (values[i] > 0) {
            }
        }
    }

    private void drawSlice(Canvas canvas, float start, float angle, int color) {
        arcPaint.setColor(color);
        float sweepAngle = angle;
        // Each non-empty sweep is extended by half a degree so it overlaps the start of the next
        // slice. Zero-degree slices stay at zero and draw nothing.
        if (sweepAngle != 0) {
            sweepAngle += 0.5f;
        }
        canvas.drawArc(arcBounds, start, sweepAngle, false, arcPaint);
    }

    private int randomColor() {
        // Each channel is drawn from 0 to 255 inclusive.
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public void setData(int[] values, String[] labels) {
        // Null, empty or mismatched arrays are ignored without error, and any previous data stays
        // in place.
        if (values == null || values.length == 0 || labels == null || labels.length == 0) {
            return;
        }

        if (values.length != labels.length) {
            return;
        }
        // The caller's arrays are kept by reference.
        this.values = values;
        this.labels = labels;
        colors = new int[values.length];
        total = 0;
        for (int i = 0; i < this.values.length; i++) {
            total = total + values[i];
            colors[i] = randomColor();
        }

        // The total is measured as text in textPaint, and textBounds receives its pixel extent.
        textPaint.getTextBounds(total + "", 0, (total + "").length(), textBounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPieSlices(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A 500 px default is used for a dimension that is only bounded (AT_MOST, as with
        // wrap_content).
        int iw = 500;
        int ih = 500;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // 其余情况保留默认测量结果
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {

            setMeasuredDimension(iw, ih);

        } else if (widthSpecMode == MeasureSpec.AT_MOST) {

            // Only the width falls back to 500. The height keeps the size from its spec.
            setMeasuredDimension(iw, heightSize);

        } else if (heightSpecMode == MeasureSpec.AT_MOST) {

            setMeasuredDimension(widthSize, ih);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // The smaller side is integer-divided before being stored, so both 500 and 501 give a
        // radius of 125. With the default stroke of 100, the ring's outer edge is then 175 px from
        // the centre.
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;

        // arcBounds exists only after the first size change, and drawing depends on it being set.
        arcBounds = new RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
        );
    }
}

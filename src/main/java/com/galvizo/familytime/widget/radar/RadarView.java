/*
 * Draws a radar chart with a concentric polygon grid, spokes, labels past the tips, and a
 * translucent polygon of values scaled against maxValue. setDataList fixes the number of axes and
 * the angle between them. onSizeChanged sets the radius to 30% of the smaller side. onDraw moves
 * the origin to the centre and then draws the grid, labels and data in that order, but only when
 * at least three entries are set. Vertex i sits at angle/2 + angle*i radians, and because canvas y
 * grows downward, angles advance clockwise.
 */
package com.galvizo.familytime.widget.radar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvizo.familytime.util.LogUtils;

import java.util.List;

public class RadarView extends View {

    private static final String TAG = RadarView.class.getSimpleName();
    // 网格点的数量,最小为3
    private int count = 6;
    // 网格的角度
    private float angle;
    // 最大半径
    private float radius;
    // 最大值
    private float maxValue = 100;
    // 宽度
    private int width;
    // 高度
    private int height;

    // 网格线颜色
    private int gridColor = Color.GRAY;

    // 值区域颜色
    private int valueColor = 0x64FEDB43;
    // 文字颜色
    private int labelColor = 0xFF555451;

    // 网格线画笔
    private Paint gridPaint;

    // 数值区域画笔
    private Paint valuePaint;

    // 文字画笔
    private Paint labelPaint;

    // 网格线宽度，单位dp
    private float gridStrokeWidth = 0.5f;

    // 数值区域线宽度，单位dp
    private float valueStrokeWidth = 1f;

    // 数值区域值点半径
    private float pointRadius = 2f;

    // 文字大小，单位sp
    private float labelTextSize = 10f;

    // 数据集合
    private List<RadarEntry> dataList;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Use this method to convert a value in DPI to the actual number of pixels
     * using the information about the current screen's resolution and density.
     *
     * @param context
     * @param dp      any value in DPI
     * @return the value in pixels
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 0.5 dp at density 2.75 gives 1.375 + 0.5, which truncates to 1.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Use this method to convert a value in SP to the actual number of pixels
     * using the information about the current screen's resolution and density.
     *
     * @param context
     * @param sp      any value in SP
     * @return the value in pixels
     */
    public static int spToPx(Context context, float sp) {
        Resources r = context.getResources();
        // scaledDensity includes the user's font-size setting, so label sizes follow it.
        return (int) (sp * r.getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Stroke widths and text size are not set here. The draw methods set them on every frame,
     * because they convert dp and sp through the context.
     */
    private void initPaints() {
        gridPaint = new Paint();

        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(valueColor);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(labelColor);
    }

    /**
     * 画网格线
     * 在这里就直接将半径平分为count-1份
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        gridPaint.setStrokeWidth(dpToPx(getContext(), gridStrokeWidth));

        Path path = new Path();

        Path axisLine = new Path();

        //每一个的长度
        float r = radius / (count - 1);
        LogUtils.log(r + "");
        // Draws count rings at multiples of r. With six axes, r is radius/5 and the rings sit at
        // 0, r, ..., 5r, so the innermost ring collapses to the centre point.
        for (int i = 0; i < count; i++) {
            //当前半径
            float curR = r * i;

            path.reset();
            for (int j = 0; j < count; j++) {

                if (j == 0) {
                    // The first vertex is offset by half a step. With six axes, angle is 60
                    // degrees and the vertices fall at 30, 90, 150 degrees and so on, with 90
                    // pointing straight down.
                    path.moveTo((float) (curR * Math.cos(angle / 2 + angle * j)),
                            (float) (curR * Math.sin(angle / 2 + angle * j)));
                } else {
                    path.lineTo((float) (curR * Math.cos(angle / 2 + angle * j)),
                            (float) (curR * Math.sin(angle / 2 + angle * j)));
                }
                //画轴线
                if (i == count - 1) {
                    // Spokes are drawn only while tracing the outermost ring, each running from
                    // the centre to an outer vertex.
                    axisLine.reset();
                    axisLine.moveTo(0, 0);
                    axisLine.lineTo((float) (curR * Math.cos(angle / 2 + angle * j)),
                            (float) (curR * Math.sin(angle / 2 + angle * j)));
                    canvas.drawPath(axisLine, gridPaint);
                }
            }

            // Closing the path joins the last vertex back to the first, completing the polygon.
            path.close();
            canvas.drawPath(path, gridPaint);
        }
    }

    /**
     * 画文字
     *
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {

        labelPaint.setTextSize(spToPx(getContext(), labelTextSize));
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        for (int i = 0; i < count; i++) {
            // Each label sits along its spoke, two text heights beyond the outer ring.
            float x = (float) ((radius + textHeight * 2) * Math.cos(angle / 2 + angle * i));
            float y = (float) ((radius + textHeight * 2) * Math.sin(angle / 2 + angle * i));

            // This relies on the stored list still holding count entries, since count was taken
            // from its size in setDataList.
            String labelText = dataList.get(i).getLabel();
            float textWidth = labelPaint.measureText(labelText);

            // Subtracting half the text width centres the label horizontally. y is the text
            // baseline.
            canvas.drawText(labelText, x - textWidth / 2, y, labelPaint);
        }
    }

    private boolean hasEnoughData() {
        // Returns false until setDataList has run, because dataList starts as null.
        return dataList != null && dataList.size() >= 3;
    }

    /**
     * 画数值区域
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        valuePaint.setStrokeWidth(dpToPx(getContext(), valueStrokeWidth));

        Path path = new Path();

        valuePaint.setAlpha(255);
        path.reset();
        for (int i = 0; i < count; i++) {
            // With maxValue fixed at 100, a value of 50 plots halfway out. Values above 100 land
            // beyond the outer ring, and negative values land on the opposite side of the centre.
            double percent = dataList.get(i).getValue() / maxValue;

            float x = (float) (radius * Math.cos(angle / 2 + angle * i) * percent);
            float y = (float) (radius * Math.sin(angle / 2 + angle * i) * percent);

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            // Vertex dots are drawn at full opacity in FILL_AND_STROKE, the style restored at the
            // end of the previous call.
            canvas.drawCircle(x, y, dpToPx(getContext(), pointRadius), valuePaint);
        }
        path.close();
        // The outline is stroked first at full alpha.
        valuePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, valuePaint);

        // setAlpha replaces the alpha of valueColor. The fill is then drawn at half opacity over
        // the same path.
        valuePaint.setAlpha(128);
        // Restoring FILL_AND_STROKE here keeps the next frame's vertex dots filled.
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, valuePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses integer halves of the stored size. Both are 0 until onSizeChanged has run.
        canvas.translate(width / 2, height / 2);  //平移到中心

        if (hasEnoughData()) {
            drawGrid(canvas);
            drawLabels(canvas);
            drawData(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int min = Math.min(h, w);

        // min/2 is integer division before scaling, so a smaller side of 401 gives 200 * 0.6 =
        // 120.
        radius = min / 2 * 0.6f;
        width = w;
        height = h;

        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 设置数据集合
     *
     * @param dataList
     */
    public void setDataList(List<RadarEntry> dataList) {
        // Fewer than three entries cannot form a polygon, so null or short lists are rejected with
        // a RuntimeException.
        if (dataList == null || dataList.size() < 3) {
            throw new RuntimeException("The number of data can not be less than 3");
        }

        this.dataList = dataList;

        count = dataList.size();
        // The full circle is split evenly among the axes; for example, five entries give 72
        // degrees each.
        angle = (float) (Math.PI * 2 / count);

        invalidate();
    }
}

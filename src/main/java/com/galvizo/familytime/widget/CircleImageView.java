package com.galvizo.familytime.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle. The image is first drawn the usual way (scale type and
 * padding apply) into an off-screen bitmap, which then fills the largest circle that fits
 * the view through a BitmapShader.
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width <= 0 || height <= 0) {
            return;
        }
        // The buffer is kept while the size stays the same, and redrawn on every pass so
        // animated drawables (such as a cross-fade) keep working.
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(bufferCanvas);

        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }
}

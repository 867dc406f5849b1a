/*
 * setProgress stores the value and calls invalidate; onDraw then paints a full grey circle and a
 * white arc swept by progress over max.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows progress out of max as an arc drawn clockwise from the top over a full grey ring.
 */
public class mp4tomp3_CircularSeekBar extends View {
    private int max = 100;
    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public mp4tomp3_CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, and the bounds are inset by it so the ring
        // fits inside the view: a 240 by 240 view gives stroke 20 and bounds from 20 to 220.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // Angle 0 is three o'clock, so -90 starts at the top; progress 25 of 100 sweeps 90
        // degrees, a quarter turn clockwise.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, arcPaint);
    }
}

/*
 * Draws a hydration chart with three fixed horizontal bands, a translucent sine wave filled from a
 * level-based baseline down to the bottom edge, centered percentage and status text, band labels
 * and scale markers. Both constructors call init, which builds the paints once, and onDraw
 * reconfigures and reuses them on every pass. setHydrationLevel stores a new level and invalidates
 * the view so the next onDraw repaints with it.
 */
package com.h2o.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class HydrationGraphView extends View {
    /**
     * Level in percent; 87 is drawn until setHydrationLevel is called.
     */
    private int hydrationLevel = 87;
    private Paint wavePaint;
    private Paint bandPaint;
    private Paint textPaint;

    public HydrationGraphView(Context context) {
        super(context);
        init();
    }

    public HydrationGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        wavePaint = new Paint();
        wavePaint.setColor(Color.parseColor("#80BBDEFB"));
        wavePaint.setStyle(Paint.Style.FILL);

        bandPaint = new Paint();
        bandPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(48);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Draw the three horizontal bands (red, yellow, green)
        // Bottom band (red) - Critical
        bandPaint.setColor(Color.parseColor("#FFE0E0"));
        // Canvas y grows downward, so this band covers the lower half of the view, from 50% of the
        // height to the bottom.
        canvas.drawRect(0, height * 0.5f, width, height, bandPaint);

        // Middle band (yellow)
        bandPaint.setColor(Color.parseColor("#FFECB3"));
        canvas.drawRect(0, height * 0.15f, width, height * 0.5f, bandPaint);

        // Top band (green) - Normal
        bandPaint.setColor(Color.parseColor("#C8E6C9"));
        canvas.drawRect(0, 0, width, height * 0.15f, bandPaint);

        // Draw the hydration wave
        float waveHeight = height * (1 - hydrationLevel / 100f);
        Path wavePath = new Path();
        // A level of 87 on a 1000 px tall view puts the baseline at 1000 × 0.13 = 130 px from the
        // top; levels 85 and 50 land exactly on the green/yellow and yellow/red band edges.
        wavePath.moveTo(0, waveHeight);

        // Create a wave pattern
        for (int i = 0; i <= width; i += 20) {
            // Points are sampled every 20 px, with a 160 px period and a 10 px amplitude; at i =
            // 40 the sine is 1, so y = baseline + 10.
            float y = waveHeight + (float)(Math.sin(i * Math.PI / 80) * 10);
            wavePath.lineTo(i, y);
        }

        // Dropping to both bottom corners and closing the path makes the fill cover everything
        // under the wave.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();

        canvas.drawPath(wavePath, wavePaint);

        // Draw percentage text
        textPaint.setTextSize(48);
        // Size and alignment are reset because the previous onDraw left the shared paint at 28 px
        // with RIGHT alignment.
        textPaint.setTextAlign(Paint.Align.CENTER);
        String percentageText = hydrationLevel + "%";
        canvas.drawText(percentageText, width / 2, height / 2, textPaint);

        // Draw status text
        textPaint.setTextSize(36);
        // The status follows the band the level falls in: NORMAL from 85%, MEDIUM from 50%.
        String statusText = hydrationLevel >= 85 ? "Great hydration level!"
                : hydrationLevel >= 50 ? "Medium hydration level" : "Critical hydration level";
        canvas.drawText(statusText, width / 2, height / 2 + 50, textPaint);

        // Draw labels for the bands
        textPaint.setTextSize(28);
        textPaint.setTextAlign(Paint.Align.LEFT);

        canvas.drawText("NORMAL", 10, height * 0.12f, textPaint);
        canvas.drawText("MEDIUM", 10, height * 0.45f, textPaint);
        canvas.drawText("CRITICAL", 10, height * 0.97f, textPaint);

        // Draw percentage markers
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("100%", width - 10, height * 0.07f, textPaint);
        canvas.drawText("50%", width - 10, height * 0.55f, textPaint);
        canvas.drawText("0%", width - 10, height - 10, textPaint);
    }

    /**
     * invalidate only schedules a redraw, so the new level appears on the next onDraw.
     */
    public void setHydrationLevel(int level) {
        this.hydrationLevel = level;
        invalidate();
    }
}

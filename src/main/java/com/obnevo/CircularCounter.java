/*
 * Draws three nested progress rings. The chained setters give each ring a stroke width and colour,
 * and setValues stores the three values and asks for a redraw. onDraw walks the rings from the
 * outside in. It insets each ring's bounds by the widths of the rings drawn before it plus half
 * its own width, so the strokes sit edge to edge inside the view.
 */
package com.obnevo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan meter: three concentric rings, outermost first, each an arc that reaches round as far
 * as its value (a full ring at 100 or more).
 */
public class CircularCounter extends View {

    /**
     * One paint per ring, with index 0 the outermost ring, as setValues and onDraw both index
     * them.
     */
    private final Paint[] rings = {ringPaint(), ringPaint(), ringPaint()};
    private final int[] values = new int[3];
    private final RectF bounds = new RectF();

    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Paint ringPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public CircularCounter setFirstWidth(float width) {
        rings[0].setStrokeWidth(width);
        return this;
    }

    public CircularCounter setFirstColor(int color) {
        rings[0].setColor(color);
        return this;
    }

    public CircularCounter setSecondWidth(float width) {
        rings[1].setStrokeWidth(width);
        return this;
    }

    public CircularCounter setSecondColor(int color) {
        rings[1].setColor(color);
        return this;
    }

    public CircularCounter setThirdWidth(float width) {
        rings[2].setStrokeWidth(width);
        return this;
    }

    public CircularCounter setThirdColor(int color) {
        rings[2].setColor(color);
        return this;
    }

    public void setValues(int first, int second, int third) {
        values[0] = first;
        values[1] = second;
        values[2] = third;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (int i = 0; i < rings.length; i++) {
            // A stroke is centred on the arc's path, so the bounds are pulled in by half its
            // width; without this, the outer half of each stroke would spill past its slot.
            float half = rings[i].getStrokeWidth() / 2;
            bounds.set(inset + half, inset + half, getWidth() - inset - half, getHeight() - inset - half);
            // The arc starts at -90 degrees, which is twelve o'clock. Value 25 sweeps 25 * 3.6 =
            // 90 degrees, and value 150 is capped at 100, giving a full 360.
            canvas.drawArc(bounds, -90, Math.min(values[i], 100) * 3.6f, false, rings[i]);
            // Example with widths 10, 8 and 6: ring 0 is inset 5, ring 1 is inset 10 + 4 = 14, and
            // ring 2 is inset 18 + 3 = 21.
            inset += rings[i].getStrokeWidth();
        }
    }
}

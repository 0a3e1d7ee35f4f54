/*
 * Records the touch point and time on each ACTION_DOWN. After the children are drawn, it paints a
 * translucent circle over them whose radius grows linearly from zero to the view's larger side
 * over the duration, redrawing until that time has passed. The touch is then passed on to
 * RelativeLayout, so clicks still reach listeners.
 */
package com.obnevo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A clickable container that shows a short ripple spreading from where it is touched.
 */
public class RippleView extends RelativeLayout {

    private static final long RIPPLE_DURATION_MS = 300;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleX, rippleY;
    /**
     * Starting one duration in the past makes elapsed at least 300 ms on every draw before the
     * first touch, so no circle is drawn until then.
     */
    private long rippleStart = -RIPPLE_DURATION_MS;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0x40FFFFFF);
        setClickable(true);
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            rippleStart = SystemClock.uptimeMillis();
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        long elapsed = SystemClock.uptimeMillis() - rippleStart;
        if (elapsed < RIPPLE_DURATION_MS) {
            // Example: on a 400x200 view, 150 ms after the touch the radius is 400 * 150 / 300 =
            // 200. Invalidating keeps frames coming until elapsed reaches 300, after which nothing
            // is drawn and the redraws stop.
            canvas.drawCircle(rippleX, rippleY, Math.max(getWidth(), getHeight()) * elapsed / (float) RIPPLE_DURATION_MS, ripplePaint);
            invalidate();
        }
    }
}

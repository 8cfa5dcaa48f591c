/*
 * Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a view that
 * shows a busy indicator (a turning arc) in the colour given to setIndicatorColor.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xffffffff);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        long angle = (System.currentTimeMillis() / 3) % 360;
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (getVisibility() == VISIBLE)
            postInvalidateDelayed(16);
    }
}

/*
 * Stand-in for TimelineView of the timelineview library, which no registry here serves: a marker
 * with one line above it and one below, each in its own colour.
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private final Paint startLine = new Paint();
    private final Paint endLine = new Paint();
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 2 * getResources().getDisplayMetrics().density;
        startLine.setStrokeWidth(width);
        endLine.setStrokeWidth(width);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /** lineOrientation is accepted for the callers; the lines are always vertical. */
    public void setStartLineColor(int color, int lineOrientation) {
        startLine.setColor(color);
        invalidate();
    }

    public void setEndLineColor(int color, int lineOrientation) {
        endLine.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getWidth();
        int center = size / 2;
        int markerTop = size / 2;
        canvas.drawLine(center, 0, center, markerTop, startLine);
        canvas.drawLine(center, markerTop + size, center, getHeight(), endLine);
        if (marker != null) {
            marker.setBounds(0, markerTop, size, markerTop + size);
            marker.draw(canvas);
        }
    }
}

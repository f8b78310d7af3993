/*
 * Draws a six-axis radar chart sized to the smaller side of the view. setData stores clamped
 * scores and invalidates. onDraw uses polygon, which fills the shared mPath, first for four grid
 * rings at full value, then draws the spokes, then uses it again for the data polygon.
 */
package com.sysazo.hotscalp.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar chart of six scores 0..100: a hexagon grid, spokes and the filled data polygon.
 */
public class NetView extends View {
    private static final int COUNT = 6, RINGS = 4;
    private final int[] mData = new int[COUNT];
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public NetView(Context context) {
        this(context, null);
    }

    public NetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(0xFFCCCCCC);
        mGridPaint.setStrokeWidth(2);
        mFillPaint.setColor(0x8044A719);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(0xFF44A719);
        mLinePaint.setStrokeWidth(4);
    }

    /** Copies up to six values (clamped to 0..100) and redraws. */
    public void setData(int[] data) {
        for (int i = 0; i < COUNT; i++)
            mData[i] = (data != null && i < data.length) ? Math.max(0, Math.min(100, data[i])) : 0;
        invalidate();
    }

    /** Sets the path to a hexagon whose vertex i lies at radius r * f(i) from the centre. */
    private void polygon(float cx, float cy, float r, int[] values) {
        mPath.reset();
        for (int i = 0; i < COUNT; i++) {
            // Vertex 0 is at −90°, straight up, and each next one is 60° further on, going
            // clockwise on screen because y grows downward.
            double a = -Math.PI / 2 + 2 * Math.PI * i / COUNT; // first vertex at the top
            // Example: radius 200 and value 50 put the vertex 100 px from the centre.
            float len = values == null ? r : r * values[i] / 100f;
            float x = cx + (float) (len * Math.cos(a)), y = cy + (float) (len * Math.sin(a));
            if (i == 0) mPath.moveTo(x, y); else mPath.lineTo(x, y);
        }
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The 0.9 factor leaves a 10 percent margin around the outer ring; the rings fall at 25,
        // 50, 75 and 100 percent of this radius.
        float r = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        if (r <= 0)
            return;
        // grid rings
        for (int ring = 1; ring <= RINGS; ring++) {
            polygon(cx, cy, r * ring / RINGS, null);
            canvas.drawPath(mPath, mGridPaint);
        }
        // spokes
        for (int i = 0; i < COUNT; i++) {
            double a = -Math.PI / 2 + 2 * Math.PI * i / COUNT;
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mGridPaint);
        }
        // data polygon
        polygon(cx, cy, r, mData);
        canvas.drawPath(mPath, mFillPaint);
        // The outline is stroked after the fill so it stays on top.
        canvas.drawPath(mPath, mLinePaint);
    }
}

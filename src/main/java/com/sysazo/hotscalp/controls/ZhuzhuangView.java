/*
 * Draws a six-bar chart inside the view's padding. updateThisData copies and clamps the values and
 * requests a redraw. onDraw splits the width into six equal slots and draws each bar centred in
 * its slot at half the slot's width, with its value above it and a base line under all of them.
 * bInited is set by onSizeChanged once a non-zero size arrives and is never reset here.
 */
package com.sysazo.hotscalp.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Bar chart of six scores 0..100: the average first, then the five measures. Each bar has its
 * own colour and its value written above it.
 */
public class ZhuzhuangView extends View {
    private static final int[] COLORS = {
            0xFF44A719, 0xFF2D9CDB, 0xFFF2994A, 0xFFEB5757, 0xFF9B51E0, 0xFF27AE9F };
    private final int[] mData = new int[6];
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** True once the view has been given a size. */
    public boolean bInited = false;

    public ZhuzhuangView(Context context) {
        this(context, null);
    }

    public ZhuzhuangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mAxisPaint.setColor(0xFFBBBBBB);
        mAxisPaint.setStrokeWidth(2);
    }

    /** Copies up to six values (clamped to 0..100) and redraws. */
    public void updateThisData(int[] data) {
        for (int i = 0; i < mData.length; i++)
            mData[i] = (data != null && i < data.length) ? Math.max(0, Math.min(100, data[i])) : 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0)
            bInited = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float textH = mTextPaint.getTextSize() * 1.5f; // room for the value above a full bar
        float maxH = bottom - top - textH;
        // Nothing is drawn when the padding and the room for text leave no space.
        if (w <= 0 || maxH <= 0)
            return;
        float slot = w / mData.length, barW = slot * 0.5f;
        for (int i = 0; i < mData.length; i++) {
            float cx = left + slot * (i + 0.5f);
            // Bar height scales linearly: with maxH at 300 px, a value of 40 stands 120 px above
            // the baseline.
            float barTop = bottom - maxH * mData[i] / 100f;
            mBarPaint.setColor(COLORS[i]);
            canvas.drawRect(cx - barW / 2, barTop, cx + barW / 2, bottom, mBarPaint);
            // The label sits 0.4 text sizes above the bar top, inside the room that textH reserves
            // for a full bar.
            canvas.drawText(String.valueOf(mData[i]), cx, barTop - mTextPaint.getTextSize() * 0.4f, mTextPaint);
        }
        canvas.drawLine(left, bottom, left + w, bottom, mAxisPaint);
    }
}

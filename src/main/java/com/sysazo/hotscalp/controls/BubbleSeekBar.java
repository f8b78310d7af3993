/*
 * A display-only score bar. setDetectType chooses the fill colour, and setProgressWithAnimation
 * starts an animator whose updates write mProgress and invalidate. onDraw turns mProgress into a
 * position between the track's ends and draws the track, the fill, the bubble and the rounded
 * number. onMeasure asks for just enough height for the bubble, and detaching cancels any running
 * animation.
 */
package com.sysazo.hotscalp.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A horizontal 0..100 score bar: a track, the filled part in the measure's colour and a bubble
 * showing the number at the current progress. Not touchable; the progress is set in code.
 */
public class BubbleSeekBar extends View {
    // one colour per detect type 0..4
    private static final int[] TYPE_COLORS = { 0xFF2D9CDB, 0xFFF2994A, 0xFFEB5757, 0xFF9B51E0, 0xFF44A719 };
    private int mColor = TYPE_COLORS[0];
    /**
     * Kept as a float in 0..100 so the bubble glides between whole numbers during an animation;
     * only the drawn text is rounded.
     */
    private float mProgress = 0;
    private ValueAnimator mAnimator;
    private final float mDensity;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(0xFFE0E0E0);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(6 * mDensity);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);
        mFillPaint.setStrokeWidth(6 * mDensity);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /** Picks the bar colour for the measure 0..4 (out of range falls back to 0). */
    public void setDetectType(int type) {
        mColor = TYPE_COLORS[(type >= 0 && type < TYPE_COLORS.length) ? type : 0];
        invalidate();
    }

    /** Animates the drawn progress from its current value to progress (clamped to 0..100) over 2 s. */
    public void setProgressWithAnimation(int progress) {
        // Cancelling first and starting from mProgress means a new value interrupts the old
        // animation where the bar currently is, with no jump back.
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mProgress, Math.max(0, Math.min(100, progress)));
        mAnimator.setDuration(2000);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private float bubbleRadius() {
        return 14 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with no padding: the radius is 28 px, so the wanted height is 56 +
        // 2 = 58 px, which resolveSize may still reduce to what the parent allows.
        int h = (int) (2 * bubbleRadius()) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null)
            mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = bubbleRadius();
        // The track ends are inset by the bubble radius so the bubble fits at 0 and at 100.
        // Example: a 300 px wide view with no padding and radius 28 gives left 28 and right 272,
        // and progress 50 puts x at 28 + 244 × 0.5 = 150.
        float left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (right <= left)
            return;
        float x = left + (right - left) * mProgress / 100f;
        canvas.drawLine(left, cy, right, cy, mTrackPaint);
        mFillPaint.setColor(mColor);
        canvas.drawLine(left, cy, x, cy, mFillPaint);
        canvas.drawCircle(x, cy, r, mFillPaint); // bubble
        // ascent is negative, so subtracting half of descent + ascent centres the digits
        // vertically on cy.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(Math.round(mProgress)), x, baseline, mTextPaint);
    }
}

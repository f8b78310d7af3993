/*
 * Displays one drawable through an image matrix that updateMatrix rebuilds from three stored
 * values: a fit-centre base, the user scale about the view centre, and a pan. The scale detector
 * changes scale and pan together, a move while zoomed changes only the pan, and a new bitmap or a
 * new view size reapplies the same values.
 */
package com.sysazo.hotscalp.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image viewer: the picture is fitted and centred at scale 1; pinch zooms (1..4) about the
 * fingers and dragging pans while zoomed. Zoom and pan survive setImageBitmap (live frames).
 */
public class MyImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final RectF mSrc = new RectF(), mDst = new RectF();
    private float mScale = 1f, mTx = 0f, mTy = 0f; // user zoom and pan on top of the fit
    private float mLastX, mLastY;                 // last focal point of the touching fingers
    private final ScaleGestureDetector mScaleDetector;

    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float ns = Math.max(1f, Math.min(4f, mScale * d.getScaleFactor()));
                float f = ns / mScale;
                // keep the point under the focus fixed
                mTx = (d.getFocusX() - getWidth() / 2f) * (1 - f) + f * mTx;
                mTy = (d.getFocusY() - getHeight() / 2f) * (1 - f) + f * mTy;
                mScale = ns;
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Fit-centre matrix, then the user zoom about the centre, then the pan clamped to the image. */
    private void updateMatrix() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        // Without a drawable or a size there is nothing to fit; onSizeChanged and setImageBitmap
        // call this again later.
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        mSrc.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDst.set(0, 0, w, h);
        mMatrix.setRectToRect(mSrc, mDst, Matrix.ScaleToFit.CENTER);
        mMatrix.postScale(mScale, mScale, w / 2f, h / 2f);
        mMatrix.mapRect(mDst, mSrc); // image bounds, still centred
        // The pan can move the image by at most half its overflow: a 1000 px wide view with the
        // fitted image scaled to 2000 px allows ±500, and an image no wider than the view stays
        // centred.
        float maxX = Math.max(0, (mDst.width() - w) / 2), maxY = Math.max(0, (mDst.height() - h) / 2);
        mTx = Math.max(-maxX, Math.min(maxX, mTx));
        mTy = Math.max(-maxY, Math.min(maxY, mTy));
        mMatrix.postTranslate(mTx, mTy);
        setImageMatrix(mMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // The finger being lifted on POINTER_UP is left out of the focal point, so the next move,
        // measured from the remaining fingers, does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float fx = 0, fy = 0;
        int n = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skip) continue;
            fx += ev.getX(i);
            fy += ev.getY(i);
            n++;
        }
        if (n == 0)
            return true;
        fx /= n;
        fy /= n;
        if (action == MotionEvent.ACTION_MOVE && mScale > 1f) {
            mTx += fx - mLastX;
            mTy += fy - mLastY;
            updateMatrix();
        }
        // Stored on every event, so the first move after a down pans from where the finger went
        // down.
        mLastX = fx;
        mLastY = fy;
        return true;
    }
}

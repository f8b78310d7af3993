/*
 * Turns ViewPager's horizontal paging into vertical paging. A page transformer cancels each page's
 * horizontal offset and shifts it vertically by the same fraction. Touch events reach the base
 * class with x and y swapped and rescaled, so a vertical drag reads as a horizontal one. The
 * intercept path swaps the coordinates back afterwards because the same event object then goes on
 * to the children.
 */
package com.sysazo.hotscalp.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: pages are moved by a transformer and touch coordinates are
 * swapped, so a vertical drag drives the pager's horizontal logic.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Cancels the horizontal slide and moves the page vertically instead. */
    private static class VerticalTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1) {
                page.setAlpha(0f);
                return;
            }
            page.setAlpha(1f);
            // At position 0.5 on a 1080x1920 page the page moves -540 px in x, which cancels the
            // pager's own slide, and +960 px in y.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /** Swaps x and y, scaled to the view's size. Applying it twice restores the event. */
    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth(), h = getHeight();
        if (w > 0 && h > 0)
            ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // give the children the original coordinates
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}

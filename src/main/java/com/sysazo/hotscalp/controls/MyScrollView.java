/*
 * mvp must be assigned by the caller; while it is null the view behaves as a plain ScrollView.
 */
package com.sysazo.hotscalp.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside a VerticalViewPager page. When its content is taller than itself, it asks
 * the pager not to intercept, so the inner scrolling wins over page changes.
 */
public class MyScrollView extends ScrollView {
    public VerticalViewPager mvp = null;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mvp != null && getChildCount() > 0) {
            int action = ev.getActionMasked();
            // Content no taller than the view never blocks the pager, so such a page turns on any
            // vertical drag; releasing on up or cancel lets the pager intercept again.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                mvp.requestDisallowInterceptTouchEvent(false);
            else if (getChildAt(0).getHeight() > getHeight())
                mvp.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * A horizontal adapter view that keeps one child per adapter item. setAdapter and every data
 * change call rebuild, which recreates all children. onLayout measures the children to the view's
 * height, totals their widths in mContentWidth and places them shifted left by mOffset. Drags pass
 * through the GestureDetector into scrollTo, which moves the children directly, and a tap
 * hit-tests them. A child's index always equals its adapter position, since every item is present
 * and in order.
 */
package com.sysazo.hotscalp.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A simple horizontal list. All adapter views are created on each data change (no recycling),
 * laid out left to right and scrolled by dragging. A tap on a child fires the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mOffset = 0;       // current horizontal scroll in px
    private int mContentWidth = 0; // total width of all children
    private final GestureDetector mGesture;
    private final Rect mHit = new Rect();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes the detector report the following scroll
                // and tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the previous x minus the current x, positive when the finger moves left,
                // so adding it moves the content along with the finger; a mostly horizontal drag
                // also stops parents from taking the gesture.
                if (getParent() != null && Math.abs(dx) > Math.abs(dy))
                    getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(mOffset + (int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mHit);
                    if (mHit.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        mOffset = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null; // no selection state
    }

    /** Scrolls so the given item is at the left edge (as far as the content allows). */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount())
            scrollTo(getChildAt(position).getLeft() + mOffset);
    }

    /** Recreates every child from the adapter. */
    private void rebuild() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null)
                    lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // addViewInLayout avoids a layout request for each child; the single requestLayout
                // below covers them all.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    /** Sets the scroll offset, clamped to the content width, and moves the children. */
    private void scrollTo(int offset) {
        // When the content is narrower than the view, the upper bound is negative and the offset
        // ends at 0. delta is the old offset minus the new one: going from 100 to 150 moves every
        // child 50 px left.
        int clamped = Math.max(0, Math.min(offset, mContentWidth - getWidth()));
        int delta = mOffset - clamped;
        mOffset = clamped;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).offsetLeftAndRight(delta);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = bottom - top;
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int lw = child.getLayoutParams().width;
            // A fixed layout width is honoured; WRAP_CONTENT and MATCH_PARENT are both measured
            // unbounded, so such a child takes its natural width.
            child.measure(lw >= 0 ? MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
            mContentWidth += child.getMeasuredWidth();
        }
        // Re-clamped here because the content may have shrunk since the last scroll.
        mOffset = Math.max(0, Math.min(mOffset, mContentWidth - (right - left)));
        int x = -mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), h);
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Always returning true keeps the whole gesture coming to this view even when no child
        // handles the down.
        super.dispatchTouchEvent(ev); // let children see the touch too
        mGesture.onTouchEvent(ev);
        return true;
    }
}

/*
 * Positions a title-less, undimmed dialog next to an anchor view. The constructor wraps the
 * content in a padded, rounded frame and switches the window to screen coordinates with top-left
 * gravity. The chainable setters only record choices. show() then measures the frame, picks a
 * side, clamps the result to the screen and writes the window's position and exact size before the
 * dialog appears. All setters must therefore run before show(), and changed content is placed
 * again only by another show().
 */
package com.sysazo.hotscalp.BubbleDialogControl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A small bubble dialog shown beside a clicked view. Build it with the chainable setters, then
 * call setClickedView and show().
 */
public class BubbleDialog extends Dialog {
    public enum Position { LEFT, TOP, RIGHT, BOTTOM }

    private final FrameLayout mFrame;
    private final int mGap;
    private Position mPosition = Position.TOP;
    private Position[] mAutoSides = null;
    private View mClickedView = null;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // The gap between the view and the bubble is 4 dp, truncated to whole pixels: at density
        // 2.75 it is 11 px.
        mGap = (int) (4 * density);
        // padded frame with a rounded background drawn in code
        mFrame = new FrameLayout(context);
        int pad = (int) (10 * density);
        mFrame.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF2FFFFFF);
        bg.setStroke((int) Math.max(1, density), 0xFFCCCCCC);
        bg.setCornerRadius(8 * density);
        mFrame.setBackground(bg);
        setContentView(mFrame);

        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // use screen coordinates, the same as getLocationOnScreen
        w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            w.getAttributes().setFitInsetsTypes(0);
        w.setGravity(Gravity.LEFT | Gravity.TOP);
    }

    /** Sets the bubble's content. */
    public BubbleDialog addContentView(View view) {
        mFrame.removeAllViews();
        mFrame.addView(view);
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        if (position != null)
            mPosition = position;
        return this;
    }

    /** null keeps the set position; otherwise show() takes the first side with room on screen. */
    public BubbleDialog autoPosition(Position[] sides) {
        mAutoSides = sides;
        return this;
    }

    /**
     * throughEvent: touches outside the bubble go to the window below. cancelable: a touch
     * outside dismisses the bubble.
     */
    public BubbleDialog setThroughEvent(boolean throughEvent, boolean cancelable) {
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        if (throughEvent)
            getWindow().addFlags(flags);
        else
            getWindow().clearFlags(flags);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        mClickedView = view;
        return this;
    }

    @Override
    public void show() {
        // Without a clicked view the window is neither moved nor sized, so it keeps whatever
        // position its attributes already hold.
        if (mClickedView != null)
            place();
        super.show();
    }

    /** Measures the bubble and moves the window to the chosen side of the clicked view. */
    private void place() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int sw = dm.widthPixels, sh = dm.heightPixels;
        // AT_MOST with the screen size lets the frame wrap its content but never exceed the
        // display, so bw and bh are at most sw and sh.
        mFrame.measure(View.MeasureSpec.makeMeasureSpec(sw, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(sh, View.MeasureSpec.AT_MOST));
        int bw = mFrame.getMeasuredWidth(), bh = mFrame.getMeasuredHeight();
        int[] loc = new int[2];
        mClickedView.getLocationOnScreen(loc);
        int vx = loc[0], vy = loc[1], vw = mClickedView.getWidth(), vh = mClickedView.getHeight();

        Position pos = mPosition;
        if (mAutoSides != null) {
            // Sides are tried in array order and the first that fits wholly on screen wins. Null
            // entries never fit, and if none fits, or the array is empty, the side from
            // setPosition is used.
            for (Position p : mAutoSides) {
                boolean room = p == Position.LEFT ? vx - mGap >= bw
                        : p == Position.RIGHT ? vx + vw + mGap + bw <= sw
                        : p == Position.TOP ? vy - mGap >= bh
                        : p != null && vy + vh + mGap + bh <= sh;
                if (room) {
                    pos = p;
                    break;
                }
            }
        }
        int x, y;
        switch (pos) {
            // Example for TOP, with a 100 px wide view at x 500, a 200 px wide bubble and a gap of
            // 8: x = 500 + (100 - 200) / 2 = 450, which centres the bubble over the view, and y
            // puts its bottom edge 8 px above the view.
            case LEFT:  x = vx - bw - mGap;        y = vy + (vh - bh) / 2; break;
            case RIGHT: x = vx + vw + mGap;        y = vy + (vh - bh) / 2; break;
            case TOP:   x = vx + (vw - bw) / 2;    y = vy - bh - mGap;     break;
            default:    x = vx + (vw - bw) / 2;    y = vy + vh + mGap;     break;
        }
        // keep the bubble on screen
        x = Math.max(0, Math.min(x, sw - bw));
        y = Math.max(0, Math.min(y, sh - bh));

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = x;
        lp.y = y;
        // exact size, so a dialog theme's minimum width does not widen the bubble
        lp.width = bw;
        lp.height = bh;
        w.setAttributes(lp);
    }
}

/**
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, with the QQ-style
 * fork's setBackgroundImage and setAboveCanvasTransformer): a FrameLayout holding the menu view
 * behind and the content view above. Either the menu or the content shows: toggle(), showMenu()
 * and showContent() switch between them, and so does a horizontal drag (right opens the menu,
 * left closes it) unless it starts in an ignored view or, in TOUCHMODE_MARGIN, away from the
 * left edge. The switch is not animated, so fade and scroll scale have no visible effect.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private View mBehind;
    private View mAbove;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private Drawable mShadow;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;
    private boolean mSliding;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        if (mAbove != null) {
            removeView(mAbove);
        }
        mAbove = view;
        addView(view);
        showViews();
    }

    public void setMenu(View view) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = view;
        addView(view, 0);
        applyBehindOffset();
        showViews();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        mMenuShowing = true;
        showViews();
    }

    public void showContent() {
        mMenuShowing = false;
        showViews();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    private void showViews() {
        if (mBehind != null) {
            mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
        }
        if (mAbove != null) {
            mAbove.setVisibility(mMenuShowing ? View.GONE : View.VISIBLE);
        }
        invalidate();
    }

    /** The width of screen the open menu leaves free on its right. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        applyBehindOffset();
    }

    private void applyBehindOffset() {
        if (mBehind != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBehind.getLayoutParams();
            lp.rightMargin = mBehindOffset;
            mBehind.setLayoutParams(lp);
        }
    }

    /** Drawn along the right edge of the open menu. */
    public void setShadowDrawable(int resId) {
        mShadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mBehindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        mAboveTransformer = transformer;
    }

    public void addIgnoredView(View view) {
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        mIgnoredViews.remove(view);
    }

    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == mBehind ? mBehindTransformer
                : child == mAbove ? mAboveTransformer : null;
        if (transformer == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        // The transformer only ever gets 0 or 1 here, because the switch jumps at once; the
        // library passes the fractions in between while the menu slides.
        transformer.transformCanvas(canvas, mMenuShowing ? 1f : 0f);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadow != null && mBehind != null) {
            int left = mBehind.getRight();
            mShadow.setBounds(left, 0, left + mShadow.getIntrinsicWidth(), getHeight());
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSliding = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Any mode other than TOUCHMODE_MARGIN lets a drag start anywhere here, so unlike
                // the library there is no touch mode that turns dragging off.
                mTracking = mMenuShowing || (!inIgnoredView(ev)
                        && (mTouchModeAbove != TOUCHMODE_MARGIN || mDownX < mMarginWidth));
                boolean handled = super.dispatchTouchEvent(ev);
                return handled || mTracking;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mTracking && !mSliding && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && (dx > 0) != mMenuShowing) {
                    mSliding = true;
                    // the rest of this gesture is the slide: the views under it must not see it
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    toggle();
                }
                break;
        }
        if (mSliding) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean inIgnoredView(MotionEvent ev) {
        int[] mine = new int[2];
        getLocationInWindow(mine);
        int x = (int) ev.getX() + mine[0];
        int y = (int) ev.getY() + mine[1];
        int[] where = new int[2];
        for (View view : mIgnoredViews) {
            view.getLocationInWindow(where);
            if (view.isShown() && x >= where[0] && x < where[0] + view.getWidth()
                    && y >= where[1] && y < where[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Filters touch events before ViewPager sees them. It remembers where each gesture went down and
 * lets a move through only when its direction matches the allowed side. Both interception and
 * touch handling use the same check.
 */
package com.talsatra.app.talsatra.core.component.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.image.Side;

/**
 * A ViewPager whose swiping can be limited to one direction or turned off. Side.right lets the
 * user bring in the page on the right (a swipe to the left, to a higher index), Side.left the
 * page on the left; all and none allow both or neither. Pages changed in code are not limited.
 */
public class CustomSwipeViewPager extends ViewPager {
    /**
     * The default all leaves the pager's swiping as ViewPager has it.
     */
    private Side allowedSide = Side.all;
    /**
     * The x of the last ACTION_DOWN, measured in this view; ACTION_MOVE measures the drag from
     * here.
     */
    private float startX;

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(Side side) {
        allowedSide = side;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Blocking interception as well keeps a refused move from being taken away from the child
        // views as a page drag.
        return isAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isAllowed(event) && super.onTouchEvent(event);
    }

    private boolean isAllowed(MotionEvent event) {
        // all and none are decided before any coordinates are read, so startX is only used for
        // one-way sides.
        if (allowedSide == Side.all) return true;
        if (allowedSide == Side.none) return false;
        // The down is always let through and records the start, so the pager can still begin
        // tracking a gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - startX;
            // With Side.right, moving from x=300 to x=250 gives dx=-50, which passes; a move to
            // x=320 gives dx=20, and dx=0 is refused as well.
            return allowedSide == Side.right ? dx < 0 : dx > 0;
        }
        // Up, cancel and other actions pass, so the pager can finish or settle a drag it has
        // already begun.
        return true;
    }
}

/*
 * Fills itself with one oval View per adapter page when setViewPager is called. It recolours all
 * the dots on each page change reported by the pager's listener, and the marked dot uses the
 * primary colour.
 */
package com.talsatra.app.talsatra.core.component.widget.pagerIndicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afiat.R;

import util.UiUtils;

/**
 * A row of dots under a ViewPager, one per page; the dot of the page on screen is marked.
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * This is the dot diameter in dp; half of it goes on each side as margin.
     */
    private static final int DOT_DP = 8;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centres the row of dots inside the layout.
        setGravity(Gravity.CENTER);
    }

    /** Makes one dot per page of the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        // At density 2, 8dp gives 16px dots with 8px side margins, so neighbouring dots are 16px
        // apart.
        int size = (int) UiUtils.dpToPx(getContext(), DOT_DP);
        // The adapter must be set before this call; the count is read only here, so the number of
        // dots stays fixed until setViewPager runs again.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // Each dot gets its own drawable so that mark can recolour one dot without touching
            // the others.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
        // Marks the page showing now, since onPageSelected fires only on later changes.
        mark(viewPager.getCurrentItem());
        // The listener stays on the pager; each further call to setViewPager adds another one.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
    }

    private void mark(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot is recoloured, so the dot of the page that was shown before returns to the
            // plain colour.
            int color = i == position ? R.color.colorPrimary : R.color.home_indicator_dot;
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(ContextCompat.getColor(getContext(), color));
        }
    }
}

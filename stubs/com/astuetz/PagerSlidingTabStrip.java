// Stand-in for com.astuetz:pagerslidingtabstrip: the served 1.0.1 takes the old support ViewPager,
// while the app hands it an androidx ViewPager. A small working tab strip: one text tab per page
// title, a tap selects the page, an indicator line follows the pager, and page events are passed on
// to the listener set with setOnPageChangeListener.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition = 0;
    private float currentOffset = 0f;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int textColor = 0xFF666666;
    private int textSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Each tab takes an equal share of the width, like the library's shouldExpand option,
            // which is off by default so that tabs wrap their text and the strip scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(textColor);
            tab.setSelected(i == currentPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        // A color of 0 is drawn white here, while the library paints the indicator in whatever
        // color was set.
        indicatorPaint.setColor(indicatorColor == 0 ? Color.WHITE : indicatorColor);
        int height = getHeight();
        // Only the indicator is drawn; the library also draws an underline along the whole strip
        // and dividers between tabs.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip never scrolls to follow the page here, unlike the library, which scrolls
            // the selected tab into view as the pager moves.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}

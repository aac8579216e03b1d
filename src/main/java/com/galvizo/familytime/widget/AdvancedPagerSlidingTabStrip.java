/*
 * setViewPager attaches one page-change listener to the pager. That listener records the scroll
 * position and fraction for onDraw, restyles tabs through selectTab, and then forwards every event
 * to any listener set with setOnPageChangeListener. The delegate is read when each event arrives,
 * so it may be set before or after the pager. buildTabs makes one TextView per page, and a tap
 * moves the pager. The pager's own selection callback then restyles the tabs, and onDraw draws the
 * underline between the current tab and the next one.
 */
package com.galvizo.familytime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page title. Tapping a tab shows its page; the
 * selected tab is drawn bold in a darker colour with a line under it that follows the
 * pager's scrolling.
 */
public class AdvancedPagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int NORMAL_COLOR = Color.rgb(0x99, 0x99, 0x99);

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts the dp sizes below to pixels: 12 dp tab padding and a 2 dp underline.
     */
    private final float density;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    private float currentOffset;

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Stretches the tab row to the strip's width when the tabs are narrower than it, so the
        // weights can share out the spare space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw unless this is cleared, and onDraw is where the underline is
        // drawn.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Builds one tab per page of the pager's adapter, titled with getPageTitle, and follows
     * the pager from now on. The pager must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left-hand page of the swipe, and positionOffset runs from 0 up
                // to 1 toward position + 1.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Tab styles change here, when the pager settles on a page, not while it scrolls.
                selectTab(position);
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
        });
        // Runs last, so that pager is already set when buildTabs reads its adapter and current
        // item.
        buildTabs();
    }

    /**
     * The listener receives the pager's scroll, selection and scroll state events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs, and onDraw then finds no tab to underline.
        int count = adapter == null ? 0 : adapter.getCount();
        // For example, a density of 2 gives 24 px on each side.
        int padding = (int) (12 * density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setCurrentItem fires onPageSelected, which does the restyling.
                    pager.setCurrentItem(position);
                }
            });
            // Each tab wraps its text with weight 1, so when the tabs fit, the leftover width is
            // split evenly among them.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Puts the underline straight under the selected tab until the next scroll event.
        currentOffset = 0;
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt returns null for a position with no tab, for example when there are no tabs,
        // and then there is no scroll.
        final View selectedTab = tabsContainer.getChildAt(position);
        if (selectedTab != null) {
            // Posted so the tab's left and width are read after layout. For example, with a 400 px
            // strip and a 100 px tab at left 500, it scrolls to 500 - 150 = 350, which centres the
            // tab.
            post(new Runnable() {
                @Override
                public void run() {
                    // Keeps the selected tab in view when the tabs are wider than the strip.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Slides both edges toward the next tab. For example, tab 0 spans 0 to 100 and tab 1 spans
        // 100 to 250; at offset 0.5 the span is 50 to 175.
        if (next != null && currentOffset > 0f) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A quarter of the span is cut from each side, so the line covers the middle half: a 200
        // px span gives a line from 50 to 150.
        float inset = (right - left) / 4f;
        float height = 2 * density;
        canvas.drawRect(left + inset, getHeight() - height, right - inset, getHeight(), indicatorPaint);
    }
}

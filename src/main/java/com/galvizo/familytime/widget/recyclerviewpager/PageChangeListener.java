package com.galvizo.familytime.widget.recyclerviewpager;

import android.support.v7.widget.RecyclerView;

/**
 * Hears a RecyclerViewPager settle on another page. Each method gets the page's ViewHolder,
 * which is null when that page's view is not laid out (such as the page left before a jump).
 */
public abstract class PageChangeListener {
    private final RecyclerViewPager pager;

    public PageChangeListener(RecyclerViewPager pager) {
        this.pager = pager;
    }

    public abstract void onPageSelected(RecyclerView.ViewHolder viewHolder);

    public abstract void onPageUnselected(RecyclerView.ViewHolder viewHolder);

    /**
     * Called by the pager with the adapter positions of the page left and the page now shown.
     */
    void dispatchPageChange(int oldPage, int newPage) {
        if (oldPage != RecyclerView.NO_POSITION) {
            onPageUnselected(pager.findViewHolderForAdapterPosition(oldPage));
        }
        onPageSelected(pager.findViewHolderForAdapterPosition(newPage));
    }
}

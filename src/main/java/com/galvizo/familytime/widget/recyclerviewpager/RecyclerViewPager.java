package com.galvizo.familytime.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows one page at a time: a fling or drag settles on a single item.
 * Callers give it a horizontal LinearLayoutManager with full-width items. Whenever the list
 * comes to rest on another page the page change listeners are told, and the story listener
 * hears when the last page (the story) is reached or left.
 */
public class RecyclerViewPager extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<PageChangeListener> pageChangeListeners = new ArrayList<>();
    private StoryListener storyListener;
    private int currentPage = NO_POSITION;

    /**
     * Told when the pager settles on its last page and when it settles elsewhere after it.
     */
    public interface StoryListener {
        void onEnterStory();

        void onExitStory();
    }

    public RecyclerViewPager(Context context) {
        super(context);
        init();
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A layout (such as the first one after scrollToPage) also ends up here.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    updateCurrentPage();
                }
            }
        });
    }

    /**
     * Jumps straight to the page at this adapter position.
     */
    public void scrollToPage(int page) {
        scrollToPosition(page);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void setOnGoToStory(StoryListener listener) {
        this.storyListener = listener;
    }

    private void updateCurrentPage() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int page = getChildAdapterPosition(snapView);
        if (page == NO_POSITION || page == currentPage) {
            return;
        }
        int oldPage = currentPage;
        currentPage = page;
        for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.dispatchPageChange(oldPage, page);
        }
        if (storyListener != null && getAdapter() != null) {
            int lastPage = getAdapter().getItemCount() - 1;
            if (page == lastPage) {
                storyListener.onEnterStory();
            } else if (oldPage == lastPage) {
                storyListener.onExitStory();
            }
        }
    }
}

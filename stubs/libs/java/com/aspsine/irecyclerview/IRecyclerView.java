/*
 * Stand-in for com.aspsine.irecyclerview.IRecyclerView (the library is not served here).
 * Written from the app's calls only: a RecyclerView whose adapter is wrapped so that header
 * views show before the adapter's rows and footer views after them.
 */
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IRecyclerView extends RecyclerView {
    /**
     * Header i has view type HEADER_TYPE + i and footer i FOOTER_TYPE + i, far below the types
     * adapters usually use.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private WrapperAdapter wrapper;

    public IRecyclerView(Context context) {
        super(context);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the adapter's rows between the headers and footers. Positions handed to the adapter
     * are its own, without the headers.
     */
    public void setIAdapter(RecyclerView.Adapter adapter) {
        ensureWrapper().setInner(adapter);
        // Installed again, as a new adapter is: rows made for the previous one are not reused.
        super.setAdapter(wrapper);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        ensureWrapper().notifyItemInserted(headers.size() - 1);
    }

    public void addFooterView(View view) {
        footers.add(view);
        WrapperAdapter adapter = ensureWrapper();
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    /**
     * The wrapper is installed on first use, so headers show even before the rows arrive.
     */
    private WrapperAdapter ensureWrapper() {
        if (wrapper == null) {
            wrapper = new WrapperAdapter();
            super.setAdapter(wrapper);
        }
        return wrapper;
    }

    /**
     * Holder of one header or footer view.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lays out headers, then the inner adapter's rows, then footers, and passes the inner
     * adapter's change notices on at the shifted positions.
     */
    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter inner;

        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(headers.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(headers.size() + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(headers.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(headers.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(headers.size() + fromPosition, headers.size() + toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        void setInner(RecyclerView.Adapter adapter) {
            if (inner != null) {
                inner.unregisterAdapterDataObserver(observer);
            }
            inner = adapter;
            if (inner != null) {
                inner.registerAdapterDataObserver(observer);
            }
            notifyDataSetChanged();
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headers.size() + innerCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return HEADER_TYPE + position;
            }
            int innerPosition = position - headers.size();
            if (innerPosition < innerCount()) {
                return inner.getItemViewType(innerPosition);
            }
            return FOOTER_TYPE + innerPosition - innerCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fixed = null;
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
                fixed = headers.get(viewType - HEADER_TYPE);
            } else if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
                fixed = footers.get(viewType - FOOTER_TYPE);
            }
            if (fixed == null) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            // Views inflated without a parent have no params; they take the list's full width.
            if (fixed.getLayoutParams() == null) {
                fixed.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new FixedViewHolder(fixed);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }
}

/*
 * Stand-in for IRecyclerView (com.aspsine.irecyclerview), which no Maven repository serves: the
 * members the app calls. A RecyclerView that wraps its adapter (setIAdapter) in rows of its own:
 * first a refresh header, closed until the list is pulled down at its top, then the header views,
 * the adapter's items, and last the load-more footer (set from code or by the layout attribute
 * loadMoreFooterLayout). A pull released past the header's height refreshes: the header, which
 * must be a RefreshTrigger, is told each step, and the refresh listener is called, as it is (once
 * the header is open) after setRefreshing(true); setRefreshing(false) closes the header. When the
 * list comes to rest with the footer in view, the load-more listener is called.
 */
package com.aspsine.irecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class IRecyclerView extends RecyclerView {
    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int REFRESHING = 2;
    private static final int CLOSING = 3;

    // The view types of the rows the wrapper adds around the adapter's items.
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 2;
    /** The refresh header and the header views come before the adapter's first item. */
    private static final int ROWS_BEFORE_ITEMS = 2;

    private final FrameLayout refreshHeaderContainer;
    private final LinearLayout headerContainer;
    private final FrameLayout loadMoreFooterContainer;
    private RefreshTrigger refreshTrigger;
    private int refreshHeaderHeight;
    private View loadMoreFooterView;
    private Adapter iAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private int status = IDLE;
    private boolean automatic;
    private float lastY;
    private float pulled;
    private ValueAnimator animator;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView);
        int footerLayout = a.getResourceId(R.styleable.IRecyclerView_loadMoreFooterLayout, 0);
        a.recycle();
        if (footerLayout != 0) {
            setLoadMoreFooterView(footerLayout);
        }
    }

    /** The header shown while the list is pulled and refreshing; it must be a RefreshTrigger. */
    public void setRefreshHeaderView(View view) {
        refreshHeaderContainer.removeAllViews();
        refreshTrigger = (RefreshTrigger) view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            refreshHeaderHeight = params.height;
        } else {
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            refreshHeaderHeight = view.getMeasuredHeight();
        }
        // Anchored at the bottom, so a part-open container shows the header's lower part.
        refreshHeaderContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, refreshHeaderHeight, Gravity.BOTTOM));
    }

    public void addHeaderView(View view) {
        headerContainer.addView(view);
    }

    public void setLoadMoreFooterView(int layoutId) {
        loadMoreFooterContainer.removeAllViews();
        loadMoreFooterView = LayoutInflater.from(getContext()).inflate(layoutId, loadMoreFooterContainer, false);
        loadMoreFooterContainer.addView(loadMoreFooterView);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public Adapter getIAdapter() {
        return iAdapter;
    }

    /** Shows the adapter's items between the header rows and the load-more footer. */
    public void setIAdapter(Adapter adapter) {
        iAdapter = adapter;
        setAdapter(new WrapperAdapter(adapter));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Whether the list can be pulled. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Whether reaching the footer calls the load-more listener; the footer stays in the list. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * True opens the header and calls the refresh listener, as a pull does (unless a refresh is
     * on); false ends the refresh and closes the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == REFRESHING) return;
            if (animator != null) animator.cancel();
            status = REFRESHING;
            automatic = true;
            if (refreshTrigger != null) {
                refreshTrigger.onStart(true, refreshHeaderHeight, maxHeaderHeight());
                setHeaderHeight(refreshHeaderHeight);
                refreshTrigger.onRefresh();
            }
            // as in the library, the listener hears of it once the header is open, not within this call
            post(() -> {
                if (status == REFRESHING && onRefreshListener != null) onRefreshListener.onRefresh();
            });
        } else if (status == REFRESHING) {
            status = CLOSING;
            if (refreshTrigger != null) refreshTrigger.onComplete();
            closeHeader();
        }
    }

    private int maxHeaderHeight() {
        return refreshHeaderHeight * 3;
    }

    private int headerHeight() {
        return refreshHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        refreshHeaderContainer.getLayoutParams().height = height;
        refreshHeaderContainer.requestLayout();
        if (refreshTrigger != null) refreshTrigger.onMove(status == CLOSING, automatic, height);
    }

    private void animateHeaderTo(int height, final Runnable end) {
        animator = ValueAnimator.ofInt(headerHeight(), height).setDuration(300);
        animator.addUpdateListener(animation -> setHeaderHeight((Integer) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                end.run();
            }
        });
        animator.start();
    }

    private void closeHeader() {
        animateHeaderTo(0, () -> {
            status = IDLE;
            if (refreshTrigger != null) refreshTrigger.onReset();
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = e.getY();
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastY;
                lastY = e.getY();
                if (pull(dy)) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == PULLING) release();
                break;
        }
        return super.onTouchEvent(e);
    }

    /** Opens or closes the header by half the finger's move; false once it is not pulled. */
    private boolean pull(float dy) {
        if (!refreshEnabled || refreshTrigger == null) return false;
        if (status == IDLE) {
            if (dy <= 0 || !atTop()) return false;
            status = PULLING;
            automatic = false;
            pulled = 0;
            refreshTrigger.onStart(false, refreshHeaderHeight, maxHeaderHeight());
        } else if (status != PULLING) {
            return false;
        }
        pulled = Math.max(0, Math.min(maxHeaderHeight(), pulled + dy / 2));
        setHeaderHeight((int) pulled);
        if (pulled > 0) return true;
        // Pushed back shut: the list scrolls again.
        status = IDLE;
        refreshTrigger.onReset();
        return false;
    }

    /**
     * The refresh header row is laid out at the top. (canScrollVertically(-1) will not do: the
     * scroll offset it reads counts the closed header rows as items above.)
     */
    private boolean atTop() {
        return refreshHeaderContainer.getParent() == this && refreshHeaderContainer.getTop() >= getPaddingTop();
    }

    private void release() {
        refreshTrigger.onRelease();
        if (headerHeight() >= refreshHeaderHeight) {
            status = REFRESHING;
            animateHeaderTo(refreshHeaderHeight, () -> {
                refreshTrigger.onRefresh();
                if (onRefreshListener != null) onRefreshListener.onRefresh();
            });
        } else {
            status = CLOSING;
            closeHeader();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // At rest with the footer laid out, that is in view: the list is at its end.
        if (state == SCROLL_STATE_IDLE && loadMoreEnabled && onLoadMoreListener != null
                && status == IDLE && loadMoreFooterContainer.getParent() == this) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    /** The refresh header, the header views, the adapter's items, the load-more footer. */
    @SuppressWarnings("unchecked")
    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + ROWS_BEFORE_ITEMS, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + ROWS_BEFORE_ITEMS, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + ROWS_BEFORE_ITEMS, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + ROWS_BEFORE_ITEMS, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + ROWS_BEFORE_ITEMS, toPosition + ROWS_BEFORE_ITEMS);
                }
            });
        }

        @Override
        public int getItemCount() {
            return ROWS_BEFORE_ITEMS + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH_HEADER;
            if (position == 1) return TYPE_HEADER;
            if (position == getItemCount() - 1) return TYPE_LOAD_MORE_FOOTER;
            return adapter.getItemViewType(position - ROWS_BEFORE_ITEMS);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_REFRESH_HEADER:
                    return new RowHolder(refreshHeaderContainer);
                case TYPE_HEADER:
                    return new RowHolder(headerContainer);
                case TYPE_LOAD_MORE_FOOTER:
                    return new RowHolder(loadMoreFooterContainer);
                default:
                    return adapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof RowHolder) return;
            adapter.onBindViewHolder(holder, position - ROWS_BEFORE_ITEMS);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof RowHolder) return;
            adapter.onBindViewHolder(holder, position - ROWS_BEFORE_ITEMS, payloads);
        }
    }
}

package com.galvavia.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galvavia.magicindicator.abs.IPagerNavigator;
import com.galvavia.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.galvavia.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.galvavia.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's titles in a row, with its indicator drawn under them. In adjust mode the titles
 * share the full width evenly; otherwise each takes its own width and the row scrolls sideways,
 * keeping the current title centred. The titles are told which page is selected and, while the
 * pager scrolls, which one is being left and which entered.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private LinearLayout titleContainer;
    private HorizontalScrollView scrollView;
    private IPagerIndicator indicator;
    private int selectedIndex;
    private float lastScrollPosition;

    public CommonNavigator(Context context) {
        super(context);
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    /** Builds the row from the adapter and gives every title its selected or deselected state. */
    @Override
    public void onAttachToMagicIndicator() {
        removeAllViews();
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicator = null;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View title = (View) adapter.getTitleView(context, i);
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView(title, lp);
            }
            indicator = adapter.getIndicator(context);
            if (indicator != null) {
                content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int count = titleCount();
        selectedIndex = Math.max(0, Math.min(selectedIndex, count - 1));
        lastScrollPosition = selectedIndex;
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                title(i).onSelected(i, count);
            } else {
                title(i).onDeselected(i, count);
            }
        }
    }

    private int titleCount() {
        return titleContainer == null ? 0 : titleContainer.getChildCount();
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < titleCount(); i++) {
                View title = titleContainer.getChildAt(i);
                bounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
            }
            indicator.onPositionDataProvide(bounds);
        }
        scrollToTitle(selectedIndex, 0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleCount();
        if (count == 0) {
            return;
        }
        float scrollPosition = position + positionOffset;
        boolean leftToRight = scrollPosition >= lastScrollPosition;
        lastScrollPosition = scrollPosition;
        if (positionOffset > 0f && position + 1 < count) {
            if (leftToRight) {
                title(position).onLeave(position, count, positionOffset, true);
                title(position + 1).onEnter(position + 1, count, positionOffset, true);
            } else {
                title(position + 1).onLeave(position + 1, count, 1f - positionOffset, false);
                title(position).onEnter(position, count, 1f - positionOffset, false);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitle(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        int count = titleCount();
        if (position < 0 || position >= count || position == selectedIndex) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = position;
        title(old).onDeselected(old, count);
        title(position).onSelected(position, count);
    }

    /** Centres the point between a title and the next one, offset of the way, in the scroll view. */
    private void scrollToTitle(int position, float offset) {
        if (scrollView == null || position < 0 || position >= titleCount()) {
            return;
        }
        View current = titleContainer.getChildAt(position);
        float center = (current.getLeft() + current.getRight()) / 2f;
        if (offset > 0f && position + 1 < titleCount()) {
            View next = titleContainer.getChildAt(position + 1);
            center += ((next.getLeft() + next.getRight()) / 2f - center) * offset;
        }
        scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
    }
}

/*
 * Stand-in for the WheelView of Android-PickerView (com.contrarywind), which no Maven repository
 * serves: the members the app calls. It draws the adapter's items around the current one, the
 * current one in the centre colour; a vertical drag moves the selection by whole items (around
 * the ends when cyclic) and tells the listener where it settled. setCurrentItem tells no one.
 * Lines in the divider colour, none unless it is set, mark the current item.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView<T> extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private float lineSpacing = 1.8f;
    private WheelAdapter<T> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int currentItem;
    private float downY;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#2A2A2A"));
        outerPaint.setColor(Color.parseColor("#A8A8A8"));
        dividerPaint.setColor(Color.TRANSPARENT);
        setTextSizePx(context.getResources().getDisplayMetrics().density * 17);
    }

    public void setAdapter(WheelAdapter<T> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelAdapter<T> getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        dragOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setTextSizePx(float size) {
        centerPaint.setTextSize(size);
        outerPaint.setTextSize(size * 0.85f);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        centerPaint.setTypeface(typeface);
        outerPaint.setTypeface(typeface);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** The height of an item, as a multiple of the text size. */
    public void setLineSpacingMultiplier(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * lineSpacing;
    }

    /** The adapter index that is steps items away from the current one, or -1 past an end. */
    private int indexAt(int steps) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return -1;
        int index = currentItem + steps;
        if (cyclic) return ((index % count) + count) % count;
        return index < 0 || index >= count ? -1 : index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float dividerY = getHeight() / 2f - itemHeight / 2;
        canvas.drawLine(0, dividerY, getWidth(), dividerY, dividerPaint);
        canvas.drawLine(0, dividerY + itemHeight, getWidth(), dividerY + itemHeight, dividerPaint);
        float centerY = getHeight() / 2f + dragOffset;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int steps = -half; steps <= half; steps++) {
            int index = indexAt(steps);
            if (index < 0) continue;
            Paint paint = steps == 0 ? centerPaint : outerPaint;
            float baseline = centerY + steps * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A release settles on the nearest whole item and stops there. The library's
                // WheelView also flings on at the swipe's speed.
                int steps = Math.round(-(event.getY() - downY) / itemHeight());
                int count = adapter == null ? 0 : adapter.getItemsCount();
                if (count == 0) {
                    setCurrentItem(currentItem);
                    return true;
                }
                int target = currentItem + steps;
                target = cyclic ? ((target % count) + count) % count : Math.max(0, Math.min(count - 1, target));
                setCurrentItem(target);
                if (listener != null) listener.onItemSelected(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setCurrentItem(currentItem);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

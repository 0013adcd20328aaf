// Stand-in for the android-wheel picker widgets (com.gghl.view.wheelcity): no registry serves them.
// A small working wheel: it draws the current item in the middle and its neighbours above and
// below; tapping a neighbour selects it.
package com.gghl.view.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gghl.view.wheelcity.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker that draws the current item and its neighbours; it has no dragging or fling
 * scrolling, which the android-wheel WheelView offers, so items change only by taps or
 * setCurrentItem.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    /** 字号，单位 px */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /** 显示的行数（当前项在中间） */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /** 换数据；当前项回到 0，不通知监听器 */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        viewAdapter = adapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 越界的位置忽略；位置变了就通知监听器 */
    public void setCurrentItem(int index) {
        // Out-of-range indexes are dropped; there is no cyclic wrap-around as android-wheel
        // offers.
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float getRowHeight() {
        return paint.getTextSize() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            width = Math.max(width, paint.measureText(String.valueOf(viewAdapter.getItemText(i))));
        }
        int w = (int) Math.ceil(width + getRowHeight()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(getRowHeight() * Math.max(1, visibleItems))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = getRowHeight();
        float centerY = getHeight() / 2f;
        float textOffset = -(paint.ascent() + paint.descent()) / 2f;
        int half = Math.max(1, visibleItems) / 2;
        for (int offset = -half; offset <= half; offset++) {
            CharSequence text = viewAdapter == null ? null : viewAdapter.getItemText(currentItem + offset);
            if (text == null) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text.toString(), getWidth() / 2f, centerY + offset * row + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 点中哪一行就选哪一行
            int half = Math.max(1, visibleItems) / 2;
            int offset = Math.round((event.getY() - getHeight() / 2f) / getRowHeight());
            offset = Math.max(-half, Math.min(half, offset));
            setCurrentItem(currentItem + offset);
            performClick();
        }
        return true;
    }
}

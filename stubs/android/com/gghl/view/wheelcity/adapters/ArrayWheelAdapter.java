// Stand-in for the android-wheel picker widgets (com.gghl.view.wheelcity): no registry serves them.
package com.gghl.view.wheelcity.adapters;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器。
 */
public class ArrayWheelAdapter<T> {

    /**
     * Text by index, null outside the array; the context is not kept.
     */
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}

package com.lanlevan.main.widget.wheel.adapters;

import android.content.Context;

/**
 * The items of a wheel, taken from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    /**
     * @param context the wheel's context; the wheel draws the items itself, so it is not kept
     * @param items   the items, in wheel order
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * The text of the item at index, or null outside 0..count-1.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}

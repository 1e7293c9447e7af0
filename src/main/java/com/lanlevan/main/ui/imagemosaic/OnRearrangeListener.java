/*
 * Callback reporting an item's move from oldIndex to newIndex.
 */
package com.lanlevan.main.ui.imagemosaic;

public interface OnRearrangeListener {
	public abstract void onRearrange(int oldIndex, int newIndex);
}

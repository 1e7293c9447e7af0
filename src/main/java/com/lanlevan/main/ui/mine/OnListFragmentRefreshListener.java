/*
 * Declares a single callback, onListFragmentRefresh, for list fragment refresh events.
 */
package com.lanlevan.main.ui.mine;

public interface OnListFragmentRefreshListener {
   public void onListFragmentRefresh();
}

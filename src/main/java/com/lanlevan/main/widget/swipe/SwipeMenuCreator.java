/*
 * Callback that is given a SwipeMenu to fill through create.
 */
package com.lanlevan.main.widget.swipe;

public interface SwipeMenuCreator {
    /**
     * Create menu.
     */
    void create(SwipeMenu menu);
}

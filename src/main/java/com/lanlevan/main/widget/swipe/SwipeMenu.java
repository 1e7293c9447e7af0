package com.lanlevan.main.widget.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu behind one row of a SwipeMenuListView: its items from left to right, as the
 * SwipeMenuCreator adds them.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}

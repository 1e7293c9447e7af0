package com.lanlevan.main.widget.LoadMoreRecyclerView;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator without the cross-fade on item changes, so that an item updated in place (a like,
 * a selection) does not flicker. Adds, removes and moves still animate.
 */
public class NoItemAnimator extends DefaultItemAnimator {

    public NoItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}

/*
 * Wraps one user collection with a mutable checked flag that the homepage adapters read to show or
 * hide the selection overlay; implementing Checkable lets callers flip the flag with setChecked or
 * toggle and no other bookkeeping.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.widget.Checkable;

import com.lanlevan.main.application.network.NetUserCollection;

public class CollectionItem implements Checkable {
    private NetUserCollection.UserCollection collection;
    /**
     * Starts at the constructor's value and changes only through setChecked or toggle; the adapter
     * reads it on each bind.
     */
    private boolean checked;

    public CollectionItem(NetUserCollection.UserCollection collection, boolean checked){
        this.collection = collection;
        this.checked = checked;
    }

    public NetUserCollection.UserCollection getCollection() {
        return collection;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        this.checked = !checked;
    }
}

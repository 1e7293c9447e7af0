// Stand-in for the Theta SDK's ObjectHandles: the handles of the pictures the camera listed, one per JPEG file of its folder.
package com.theta360.lib.ptpip.entity;

public class ObjectHandles {
    private final int[] handles;

    public ObjectHandles(int[] handles) {
        this.handles = handles;
    }

    public int size() {
        return handles.length;
    }

    public int getObjectHandle(int index) {
        return handles[index];
    }
}

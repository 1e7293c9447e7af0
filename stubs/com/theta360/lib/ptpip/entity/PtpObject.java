// Stand-in for the Theta SDK's PtpObject: the bytes of an object read from the camera (a file of its folder, or that picture resized).
package com.theta360.lib.ptpip.entity;

public class PtpObject {
    private final byte[] dataObject;

    public PtpObject(byte[] dataObject) {
        this.dataObject = dataObject;
    }

    public byte[] getDataObject() {
        return dataObject;
    }
}

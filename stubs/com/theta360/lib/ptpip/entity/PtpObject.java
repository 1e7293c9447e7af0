// Stand-in for the Theta SDK's PtpObject: the bytes of an object read from the camera.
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

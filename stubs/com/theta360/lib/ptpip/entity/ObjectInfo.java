// Stand-in for the Theta SDK's ObjectInfo: name, capture date (the file's time, PTP form yyyyMMddTHHmmss) and PTP format code of one picture of the camera's folder.
package com.theta360.lib.ptpip.entity;

public class ObjectInfo {
    private final String filename;
    private final String captureDate;
    private final int objectFormat;

    public ObjectInfo(String filename, String captureDate, int objectFormat) {
        this.filename = filename;
        this.captureDate = captureDate;
        this.objectFormat = objectFormat;
    }

    public String getFilename() {
        return filename;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public int getObjectFormat() {
        return objectFormat;
    }
}

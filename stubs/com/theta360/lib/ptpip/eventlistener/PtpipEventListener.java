// Stand-in for the Theta SDK's PtpipEventListener: the camera's events during a capture.
package com.theta360.lib.ptpip.eventlistener;

public abstract class PtpipEventListener {
    public void onObjectAdded(int objectHandle) {
    }

    public void onCaptureComplete(int transactionId) {
    }
}

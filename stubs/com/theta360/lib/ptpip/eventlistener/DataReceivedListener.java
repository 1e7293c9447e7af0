// Stand-in for the Theta SDK's DataReceivedListener: progress of an object transfer.
package com.theta360.lib.ptpip.eventlistener;

public interface DataReceivedListener {
    void onDataPacketReceived(int progress);
}

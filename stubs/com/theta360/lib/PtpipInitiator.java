// Stand-in for the Theta SDK's PtpipInitiator: connects to the camera's PTP/IP port at the given address but speaks no PTP, so the camera lists no objects.
package com.theta360.lib;

import com.theta360.lib.ptpip.entity.ObjectHandles;
import com.theta360.lib.ptpip.entity.ObjectInfo;
import com.theta360.lib.ptpip.entity.PtpObject;
import com.theta360.lib.ptpip.eventlistener.DataReceivedListener;
import com.theta360.lib.ptpip.eventlistener.PtpipEventListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PtpipInitiator {
    private static final int PTPIP_PORT = 15740;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /** One session with the camera, shared by every initiator until close(). */
    private static Socket session;

    /** Opens the session unless one is open; an unreachable camera throws IOException. */
    public PtpipInitiator(String address) throws IOException {
        synchronized (PtpipInitiator.class) {
            if (session == null || session.isClosed()) {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(address, PTPIP_PORT), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    socket.close();
                    throw e;
                }
                session = socket;
            }
        }
    }

    public static synchronized void close() throws IOException {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    public void getDeviceInfo() throws IOException, ThetaException {
    }

    public ObjectHandles getObjectHandles(int storageId, int objectFormatCode, int parentObject)
            throws IOException, ThetaException {
        return new ObjectHandles(new int[0]);
    }

    public ObjectInfo getObjectInfo(int objectHandle) throws IOException, ThetaException {
        throw noObject(objectHandle);
    }

    public PtpObject getThumb(int objectHandle) throws IOException, ThetaException {
        throw noObject(objectHandle);
    }

    public PtpObject getResizedImageObject(int objectHandle, int width, int height) throws IOException, ThetaException {
        throw noObject(objectHandle);
    }

    public PtpObject getResizedImageObject(int objectHandle, int width, int height, DataReceivedListener listener)
            throws IOException, ThetaException {
        throw noObject(objectHandle);
    }

    public void deleteObject(int objectHandle, int objectFormatCode) throws IOException, ThetaException {
        throw noObject(objectHandle);
    }

    public void initiateCapture(PtpipEventListener listener) throws IOException, ThetaException {
        throw new ThetaException("the camera takes no capture command from this client");
    }

    private static ThetaException noObject(int objectHandle) {
        return new ThetaException("no object " + objectHandle + " on the camera");
    }
}

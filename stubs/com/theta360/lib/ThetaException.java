// Stand-in for the Theta SDK's ThetaException: a PTP operation the camera refused.
package com.theta360.lib;

public class ThetaException extends Exception {
    public ThetaException(String message) {
        super(message);
    }
}

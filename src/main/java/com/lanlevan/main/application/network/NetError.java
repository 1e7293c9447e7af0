/*
 * Holds the code NetBase reports when a request fails with status 0.
 */
package com.lanlevan.main.application.network;

public interface NetError {
    public static final int ERROR_OFFLINE = 502;

}

/*
 * Declares a single no-argument confirm hook for implementers.
 */
package com.lanlevan.main.ui.interfaces;

public interface ConfirmCallback {
    void confirm();
}

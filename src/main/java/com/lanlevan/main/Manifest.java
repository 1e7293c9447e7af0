/*
 * Exposes the app's custom push-message permission name as a string constant.
 */
package com.lanlevan.main;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanlevan.main.permission.JPUSH_MESSAGE";
    }
}

/*
 * Holds static settings: a mutable enabled flag and the SDK version string.
 */
package com.player.panorama;

public class AppConfig
{
    public static boolean enabled = true;
    /*当前sdk版本号*/
    public static final String VERSION = "2.2.2";

}

package com.lanlevan.main.net;

/**
 * The one setting that points every server address of the app at another server: the system
 * property app.server (e.g. http://127.0.0.1:8080, the replacement server of stubs/server). It is
 * read once, when the app first builds an address; unset, every address stays the code's own.
 */
public final class ServerSetting {
    public static final String PROPERTY = "app.server";

    private static final String SERVER = read();

    private ServerSetting() {
    }

    private static String read() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        value = value.trim();
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * The server the setting names (without a trailing "/"), or null when it is unset.
     */
    public static String getServer() {
        return SERVER;
    }

    /**
     * The code's own address with its scheme and host swapped for the setting's server; path and
     * query stay. E.g. "https://www.host.example/api/mobile/" gives "http://127.0.0.1:8080/api/mobile/".
     */
    public static String address(String codeAddress) {
        if (SERVER == null || codeAddress == null) {
            return codeAddress;
        }
        int scheme = codeAddress.indexOf("://");
        int hostStart = scheme < 0 ? 0 : scheme + 3;
        int pathStart = codeAddress.indexOf('/', hostStart);
        return SERVER + (pathStart < 0 ? "" : codeAddress.substring(pathStart));
    }
}

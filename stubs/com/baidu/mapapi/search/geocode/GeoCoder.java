// Stand-in for the Baidu map SDK's GeoCoder: its callers only declare one and never search with it.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
    private GeoCoder() {
    }
}

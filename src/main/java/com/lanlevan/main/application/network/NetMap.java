/*
 * Searches panoramas by keyword in pages. It posts search_panos through the inherited execute and
 * delivers each result to the listener as an entity.Collection.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.network.entity.Collection;

public class NetMap extends NetBase {

	private static final String ACTION_SEARCH_PANOS = "search_panos";

	private static final String COLUMN_KEYWORD = "keyword";

	public static void searchPanosByKeyword( int lastId, int pageSize, String keyword, JsonToDataListener<Collection> listener) {
		// Besides the paging and keyword columns, every search also sends the current app version
		// name from AppPrefs.
		NetParam param = new NetParam()
		.action(ACTION_SEARCH_PANOS)
		 .column(COLUMN_APPVERSION, AppPrefs.getVersionName())
		.column(COLUMN_LASTID, lastId)
		.column(COLUMN_PAGESIZE, pageSize)
		.column(COLUMN_KEYWORD, keyword);
		execute(Method.POST, param, listener, new PathInitialization());
	}
	
}

/*
 * Searches collections by keyword with lastid/pagesize paging. It posts search_collection through
 * the inherited execute and hands each match to the listener as an entity.Collection.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Collection;

/**
 * 所有的查询如搜索接口
 * 
 */
public class NetSearch extends NetBase {

	private static final String ACTION_SEARCH_COLLECTION = "search_collection";

	private static final String COLUMN_LASTID = "lastid";

	private static final String COLUMN_PAGESIZE = "pagesize";

	private static final String COLUMN_KEYWORD = "keyword";

	/**
	 * (search_collection)
	 * 搜索相片数据
	 * @param keyword 要输入的搜索词汇
	 * @param lastId  最后一条记录的id
	 * @param pageSize 每个加载的最大数量
	 * @param listener 加载完数据后的监听器
	 */
	public static void getSearchCollection(String keyword, int lastId,
			int pageSize,final JsonToDataListener<Collection> listener) {

		// Unlike NetMap.searchPanosByKeyword, this call adds no app version column, and the
		// keyword is sent unchanged.
		NetParam param = new NetParam().action(ACTION_SEARCH_COLLECTION)
				.column(COLUMN_KEYWORD, keyword).column(COLUMN_LASTID, lastId)
				.column(COLUMN_PAGESIZE, pageSize);
		execute(Method.POST, param, listener, new PathInitialization());
	}

}

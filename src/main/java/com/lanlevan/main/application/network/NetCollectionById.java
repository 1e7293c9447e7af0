/*
 * Fetches a collection by id: it posts the get_collection_by_id action with an id column to the
 * default mobile API path, and NetBase parses the reply's data into Collection objects.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Collection;

/**
 * 通过collectionid获取收藏夹内容
 */
public class NetCollectionById extends NetBase {

    private static final String ACTION_GET_COLLECTION_BY_ID = "get_collection_by_id";
    private static final String COLUMN_ID = "id";

    public static void getCollectionById(int id, JsonToDataListener<Collection> jsonToDataListener) {
        NetParam param = new NetParam().action(ACTION_GET_COLLECTION_BY_ID)
                .column(COLUMN_ID, id);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }
}

/*
 * Requests one page of fans. getFansList posts the get_fans action with lastid, pagesize and
 * domainname columns to the default mobile API path, and the reply comes back asynchronously
 * through the listener. NetBase's handler turns each element of the reply's data into a FansInfo.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Author;

import java.io.Serializable;

public class NetFans extends NetBase {
    private static final String ACTION_GET_FANS = "get_fans";

    private static final String COLUMN_DOMAINNAME = "domainname";
    /**
     * These have the same names and values as the NetBase constants they hide, so either set can
     * be used.
     */
    private static final String COLUMN_LASTID = "lastid";
    private static final String COLUMN_PAGESIZE = "pagesize";


    /**
     * 请求粉丝列表
     */
    public static void getFansList(int lastid, int pageSize, String domainname, JsonToDataListener<FansInfo> jsonToDataListener) {
        NetParam param = new NetParam().action(ACTION_GET_FANS)
                .column(COLUMN_LASTID, lastid)
                .column(COLUMN_PAGESIZE, pageSize).column(COLUMN_DOMAINNAME, domainname);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }


    /**
     * Gson fills these public fields by name from each data item, and author is read as a nested
     * object.
     */
    public static class FansInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String createtime;
        public Author author;

        public String getId() {
            return id;
        }

        public String getCreatetime() {
            return createtime;
        }

        public Author getAuthor() {
            return author;
        }
    }
}

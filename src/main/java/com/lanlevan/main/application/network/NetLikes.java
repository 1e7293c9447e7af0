/*
 * Wraps the like-related actions: paging through a user's likes, liking or unliking a single item,
 * and unliking several items in one request. Every method builds a NetParam and posts it through
 * the inherited execute with a default PathInitialization, so results arrive only through the
 * typed JsonToDataListener.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Collection;

import java.io.Serializable;

/**
 * 喜欢的所有接口
 *
 */
public class NetLikes extends NetBase {

    private static final String ACTION_GETLIKESLIST = "get_like";

    private static final String ACTION_SET_LIKE = "set_like";

    private static final String ACTION_SET_LIKES = "set_likes";

    private static final String COLUMN_LASTID = "lastid";

    private static final String COLUMN_PAGESIZE = "pagesize";

    private static final String COLUMN_DOMAINNAME = "domainname";

    private static final String COLUMN_ID = "id";

    private static final String COLUMN_STATUS = "status";

    private static final String COLUMN_IDS = "ids";

    /**
     * 获取喜欢列表
     *
     * @param lastId     最后一条记录的id
     * @param pageSize   每次加载的数量
     * @param domainName 要获取的用户的domainname
     * @param listener   加载数据监听器
     */
    public static void getLikeList(final int lastId, final int pageSize, final String domainName, final JsonToDataListener<LikeInfo> listener) {
        NetParam param = new NetParam().action(ACTION_GETLIKESLIST).column(COLUMN_LASTID, lastId)
                .column(COLUMN_PAGESIZE, pageSize).column(COLUMN_DOMAINNAME, domainName);
        execute(Method.POST, param, listener, new PathInitialization());

    }

    /**
     * 取消或者喜欢操作
     *
     * @param id       喜欢或者取消的id号
     * @param status   喜欢的状态
     * @param listener 加载数据监听器
     */
    public static void setLike(int id, final int status, final JsonToDataListener<SetLike> listener) {
        // status is passed through as an int exactly as given, unlike NetFollow.setFollow, which
        // turns a boolean into 1 or 0. The caller must supply the value the server expects.
        NetParam param = new NetParam().action(ACTION_SET_LIKE).column(COLUMN_ID, id)
                .column(COLUMN_STATUS, status);
        execute(Method.POST, param, listener, new PathInitialization());
    }

    /**
     * 批量取消喜欢(在喜欢列表)的操作
     *
     * @param delMuitiIds 以逗号分割的id数据，如 12,13,14
     * @param listener    加载数据监听器
     */
    public static void setLikes(String delMuitiIds, final JsonToDataListener<Void> listener) {
        // The ids travel as one string column, so the caller builds the comma list itself; for ids
        // 12, 13 and 14 it passes "12,13,14". No splitting or checking happens here.
        NetParam param = new NetParam().action(ACTION_SET_LIKES).column(COLUMN_IDS, delMuitiIds);
        execute(Method.POST, param, listener, new PathInitialization());
    }

    /**
     * (get_like)获取喜欢列表
     */
    public static class LikeInfo implements Serializable {
        /**
         * LikeInfo and SetLike use the same serialVersionUID value. Java serialization still tells
         * them apart by class name, so this does not mix their serialized forms.
         */
        private static final long serialVersionUID = 2705549409414789989L;
        /**
         * The fields are protected and have no setters, so code outside this package reads them
         * only through the getters. collection nests a full entity.Collection inside each like
         * entry, next to the entry's own id and relationid.
         */
        protected Collection collection;
        protected String id;
        protected String type;
        protected String relationid;
        protected String createtime;

        public String getId() {
            return id;
        }

        public String getRelationid() {
            return relationid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getType() {
            return type;
        }

        public Collection getCollection() {
            return collection;
        }

    }

    /**
     * 喜欢或者取消喜欢操作(set_like)
     */
    public static class SetLike implements Serializable {
        private static final long serialVersionUID = 2705549409414789989L;

        /**
         * is_like is public and is also returned by isIs_like, so callers may read it either way.
         */
        public boolean is_like;

        public boolean isIs_like() {
            return is_like;
        }

    }
}

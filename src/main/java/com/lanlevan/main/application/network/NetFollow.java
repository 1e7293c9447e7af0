/*
 * Wraps the follow-related server actions: setting or clearing a follow on a user given by domain
 * name, and paging through a follow list. Each method builds a NetParam with an action name and
 * columns, then passes it to the inherited execute as a POST with a default PathInitialization.
 * Results reach the caller only through the JsonToDataListener, typed with one of the nested data
 * classes.
 */
package com.lanlevan.main.application.network;

import java.io.Serializable;

/**
 * 
 * 关注相关的接口
 *
 */
public class NetFollow extends NetBase {

    private static final String ACTION_SET_FOLLOW = "set_follow";

    private static final String COLUMN_STATUS = "status";

    public static void setFollow(final String domainName, final boolean isFollow,
                                 final JsonToDataListener<SetFollow> listener) {
        // The boolean is sent as the string "1" or "0", so setFollow("abc", true, l) posts
        // status=1 and setFollow("abc", false, l) posts status=0.
        NetParam param = new NetParam().action(ACTION_SET_FOLLOW)
                .column(COLUMN_DOMAINNAME, domainName)
                .column(COLUMN_STATUS, String.valueOf(isFollow ? 1 : 0));
        execute(Method.POST, param, listener, new PathInitialization());
    }


    private static final String ACTION_GET_FOLLOW = "get_follow";

    private static final String COLUMN_LASTID = "lastid";

    private static final String COLUMN_PAGESIZE = "pagesize";

    private static final String COLUMN_DOMAINNAME = "domainname";


    public static void getFollowList(final int lastId, final int pageSize, final String domainName,
                                     final JsonToDataListener<FollowInfo> listener) {
        // lastId and pageSize together page the list: the caller passes the id of the last record
        // it already holds and how many more it wants.
        NetParam param = new NetParam().action(ACTION_GET_FOLLOW).column(COLUMN_LASTID, lastId)
                .column(COLUMN_PAGESIZE, pageSize).column(COLUMN_DOMAINNAME, domainName);
        execute(Method.POST, param, listener, new PathInitialization());
    }

    /**
     * Result type for set_follow, handed to the setFollow listener; its single field is public and
     * has no getter.
     */
    public static class SetFollow implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean is_follow;
    }

    /**
     * One entry of the get_follow list, pairing the entry's id and creation time with an Author.
     */
    public static class FollowInfo implements Serializable {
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

    /**
     * This Author is nested in NetFollow and is a separate type from NetReview.Author and
     * entity.Author, even though it has the same four string fields as NetReview.Author.
     */
    public static class Author implements Serializable {

        private static final long serialVersionUID = 1L;
        public String nickname;
        public String domainname;
        public String headphoto;
        public String personalinfo;

        public String getNickname() {
            return nickname;
        }


        public String getHeadphoto() {
            return headphoto;
        }


        public String getDomainname() {
            return domainname;
        }


        public String getPersonalinfo() {
            return personalinfo;
        }

    }
}

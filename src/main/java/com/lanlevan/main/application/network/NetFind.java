/*
 * Builds six POST requests: carousel, home channels, a subject collection, collections by channel,
 * collections by identifier and nearby collections. Each method fills a NetParam with its action
 * and columns and passes it to NetBase.execute with the default PathInitialization. Results
 * therefore arrive asynchronously as a NetData list in the listener. FindInfo and DataFindCarousel
 * are the item types Gson builds from each element of the reply's data.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.App;
import com.lanlevan.main.application.network.entity.Collection;

import java.io.Serializable;

public class NetFind extends NetBase {
    private static final String ACTION_FIND_CAROUSEL = "get_carousel";
    private static final String ACTION_GET_SUBJECT_COLLECTION = "get_subject_collection";
    private static final String ACTION_GET_ZZN_HOME_CHANNELS = "get_zzn_home_channels";
    private static final String ACTION_GET_COLLECTION_BY_CHANNEL = "get_collection_by_channel";
    private static final String ACTION_GET_COLLECTION_BY_IDENTIFIER = "get_collection_by_identifier";
    private static final String ACTION_GET_NEARBY_COLLECTION = "get_nearby_collection";
    /**
     * These are local column names; PAGESIZE holds the same value as the inherited
     * COLUMN_PAGESIZE.
     */
    private static final String PAGESIZE = "pagesize";
    private static final String ORDER = "order";
    private static final String TAGS = "tags";
    private static final String PAGEINDEX = "pageindex";
    private static final String CHANNELID = "channelid";
    private static final String COLUMN_ID = "id";


    /**
     * 得到专题收藏
     **/
    public static void getSubject(int id, JsonToDataListener<Collection> jsonToDataListener) {
        NetParam param = new NetParam().action(ACTION_GET_SUBJECT_COLLECTION)
                .column(COLUMN_ID, id);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }


    /**
     * 得到频道
     **/
    public static void getHomeChannels(JsonToDataListener<FindInfo> jsonToDataListener) {
        // Only the basic columns added by action() are sent with this request.
        NetParam param = new NetParam().action(ACTION_GET_ZZN_HOME_CHANNELS);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }

    /**
     * @param channelid 即id
     */
    public static void getSubjectCollection(int channelid, int pageindex, int pagesize, String order, String tags, JsonToDataListener<Collection> jsonToDataListener) {
        // This request pages by pageindex, whereas getFindCollectionBy pages by lastid.
        NetParam param = new NetParam().action(ACTION_GET_COLLECTION_BY_CHANNEL)
                .column(CHANNELID, channelid)
                .column(PAGEINDEX, pageindex)
                .column(PAGESIZE, pagesize)
                .column(ORDER, order)
                .column(TAGS, tags);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }


    public static void getFindCarousel(JsonToDataListener<DataFindCarousel> jsonToDataListener) {
        // Each carousel item comes back as a DataFindCarousel.
        NetParam param = new NetParam().action(ACTION_FIND_CAROUSEL);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }

    public static void getFindCollectionBy(int lastId, int pageSize, JsonToDataListener<Collection> jsonToDataListener) {
        // COLUMN_LASTID and COLUMN_IDENTIFIER are inherited from NetBase. action() has already put
        // identifier with the same App.getAppPackage() value, and this call sets that key again.
        NetParam param = new NetParam().action(ACTION_GET_COLLECTION_BY_IDENTIFIER)
                .column(COLUMN_LASTID, lastId)
                .column(PAGESIZE, pageSize)
                .column(COLUMN_IDENTIFIER, App.getAppPackage())
                .column("picmode", 3);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }
    public static void getNearby(int pageIndex, int pageSize, float latitude, float longitude, JsonToDataListener<Collection> jsonToDataListener) {
        // latitude and longitude go through column(Number), so they are sent as
        // String.valueOf(float) text under "lat" and "lng".
        NetParam param = new NetParam().action(ACTION_GET_NEARBY_COLLECTION)
                .column(PAGEINDEX, pageIndex)
                .column(PAGESIZE, pageSize)
                .column("lat", latitude)
                .column("lng", longitude)
                .column(COLUMN_IDENTIFIER, App.getAppPackage())
                .column("picmode", 3);
        execute(Method.POST, param, jsonToDataListener, new PathInitialization());
    }



    /**
     * Gson sets these protected fields by name from each data item, and the class exposes only
     * getters.
     */
    public static class FindInfo implements Serializable {
        private static final long serialVersionUID = 8708191853908555372L;
        protected String id;
        protected String name;
        protected String thumb;
        protected String summary;
        protected String color;


        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        public String getSummary() {
            return summary;
        }

        public String getColor() {
            return color;
        }
    }

    public static class DataFindCarousel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String img;
        private String title;
        private String type;
        private String url;

        /**
         * Takes its arguments in the order title, url, img, type, which differs from the field
         * order.
         */
        public DataFindCarousel(String title, String url, String img, String type) {
            this.title = title;
            this.url = url;
            this.img = img;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImg() {
            return img;
        }

        public String getType() {
            return type;
        }
    }
}

/*
 * Describes table_pic for TableSchema. The constant names feed both the create statement and
 * PicDao's mapper, and createTime is the key column used by BaseDao's by-id methods.
 */
package com.lanlevan.main.application.database;

public class PicTable extends TableSchema {
    /**
     * The same name is used in the create, drop, add-column and copy statements that TableSchema
     * builds.
     */
    public static final String TABLE_NAME = "table_pic";

    public static final String P_ID = "pId";
    public static final String CREATE_TIME = "createTime";
    public static final String THUMBNAIL_RECT = "thumbnailRect";
    public static final String MARKS = "marks";
    public static final String PIC_PATH = "picpath";
    public static final String SMALL_PIC_PATH = "smallpicpath";
    public static final String PIC_NAME = "picName";
    public static final String TAGS = "tags";
    public static final String ADDRESS = "address";
    public static final String UPLOAD_ID = "uploadid";
    public static final String WAP_PATH = "wapPath";
    public static final String STATUS = "status";
    public static final String CAMERA_MODE = "cameraMode";

    public static final String THUMB_URL = "thumburl";
    public static final String GPS_LOCATION = "GPSLocation";

    /**
     * The order here is the column order of the create statement. createTime carries the only
     * constraint, primary key, and every other column is created with an empty constraint string.
     */
    @Override
    protected ColumnDef[] columns() {
        return new ColumnDef[]{
                new ColumnDef(CREATE_TIME, "interger", "primary key"),
                new ColumnDef(P_ID, "interger", ""),
                new ColumnDef(THUMBNAIL_RECT, "text", ""),
                new ColumnDef(MARKS, "text", ""),
                new ColumnDef(PIC_PATH, "text", ""),
                new ColumnDef(PIC_NAME, "text", ""),
                new ColumnDef(TAGS, "text", ""),
                new ColumnDef(SMALL_PIC_PATH, "text", ""),
                new ColumnDef(ADDRESS, "text", ""),
                new ColumnDef(GPS_LOCATION, "text", ""),
                new ColumnDef(WAP_PATH, "text", ""),
                new ColumnDef(STATUS, "text", ""),
                new ColumnDef(CAMERA_MODE, "text", ""),
                new ColumnDef(THUMB_URL,"text",""),
                new ColumnDef(UPLOAD_ID,"text","")
        };
    }

    /**
     * BaseDao builds "createTime = ?" from this for deleteById, updateById and queryById, binding
     * the id as its decimal text.
     */
    @Override
    protected String primaryKey() {
        return CREATE_TIME;
    }

    @Override
    protected String tableName() {
        return TABLE_NAME;
    }


}

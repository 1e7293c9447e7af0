/*
 * Schema for table_user, one row per user profile. It has text columns for names, contact details
 * and background fields, and integer flags and counters that default to 0. usercode is the column
 * BaseDao treats as the key.
 */
package com.lanlevan.main.application.database;

public class UserTable extends TableSchema {

    public static final String TABLE_NAME = "table_user";

    public static final String NICKNAME = "nickname";

    public static final String DOMAIN_NAME = "domainname";

    public static final String HEAD_PHOTO = "headphoto";
    public static final String PERSONAL_INFO = "personalinfo";
    public static final String SEX = "sex";
    public static final String ADDRESS = "address";
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    /**
     * From here through is_weibo_user, the flag columns hold the 1 or 0 that UserInfoDao writes.
     */
    public static final String IS_MOBILE_VALID = "is_mobile_valid";

    public static final String IS_FOLLOW = "is_follow";
    public static final String IS_WEIXIN_USER = "is_weixin_user";
    public static final String IS_QQ_USER = "is_qq_user";
    public static final String IS_WEIBO_USER = "is_weibo_user";
    /**
     * Counters stored as integers.
     */
    public static final String PANO_COUNT = "pano_count";
    public static final String LIKE_COUNT = "like_count";
    public static final String FOLLOW_COUNT = "follow_count";
    public static final String FANS_COUNT = "fans_count";

    /**
     * Declared numeric below but mapped as strings by UserInfoDao.
     */
    public static final String DIAMOND = "diamond";
    public static final String EXPERIENCE = "experience";
    public static final String CREDIT = "credit";
    /**
     * These two columns hold the fields of the entity's nested Background object.
     */
    public static final String THUMB = "thumb";
    public static final String APP_CONFIG = "app_config";
    public static final String USER_CODE = "usercode";


    @Override
    protected String tableName() {
        return TABLE_NAME;
    }

    /**
     * By-id methods bind Long.toString(id) against this text column, so only usercodes written as
     * the decimal text of a long can be reached through them.
     */
    @Override
    protected String primaryKey() {
        return USER_CODE;
    }

    /**
     * Text columns carry a single-space constraint, which adds nothing to the SQL. Numeric ones
     * carry default 0, so columns left out of an insert start at 0. Declared types containing
     * "int" get integer affinity in SQLite. The order here is the column order of the create
     * statement.
     */
    @Override
    protected ColumnDef[] columns() {

        return new ColumnDef[]{
                new ColumnDef(NICKNAME, "text", " "),
                new ColumnDef(DOMAIN_NAME, "text", " "),
                new ColumnDef(HEAD_PHOTO, "text", " "),
                new ColumnDef(PERSONAL_INFO, "text", " "),
                new ColumnDef(SEX, "interger", "default 0"),
                new ColumnDef(ADDRESS, "text", " "),
                new ColumnDef(MOBILE, "text", " "),
                new ColumnDef(EMAIL, "text", " "),
                new ColumnDef(IS_MOBILE_VALID, "interger", "default 0"),

                new ColumnDef(IS_FOLLOW, "interger", "default 0"),
                new ColumnDef(IS_WEIXIN_USER, "interger", "default 0"),
                new ColumnDef(IS_QQ_USER, "interger", "default 0"),
                new ColumnDef(IS_WEIBO_USER, "interger", "default 0"),
                new ColumnDef(PANO_COUNT, "interger", "default 0"),
                new ColumnDef(LIKE_COUNT, "interger", "default 0"),
                new ColumnDef(FOLLOW_COUNT, "interger", "default 0"),
                new ColumnDef(FANS_COUNT, "interger", "default 0"),

                new ColumnDef(DIAMOND, "interger", "default 0"),
                new ColumnDef(EXPERIENCE, "interger", "default 0"),
                new ColumnDef(CREDIT, "interger", "default 0"),
                new ColumnDef(THUMB, "text", " "),
                new ColumnDef(APP_CONFIG, "text", " "),
                new ColumnDef(USER_CODE, "text", " ")
        };
    }
}

/*
 * Stores user profile records, NetIdentity.DataUserInfo, in table_user. The anonymous RowMapper
 * flattens each entity into one row: booleans become 1 or 0, counts stay integers, and the two
 * fields of the nested Background go into the thumb and app_config columns. Reading reverses this
 * and builds a fresh Background for each row. BaseDao's by-id methods use usercode as the key.
 */
package com.lanlevan.main.application.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.entity.Background;

public class UserInfoDao extends BaseDao<NetIdentity.DataUserInfo> {

    public UserInfoDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected TableSchema createSchema() {
        return new UserTable();
    }

    @Override
    protected RowMapper<NetIdentity.DataUserInfo> createMapper() {
        return new RowMapper<NetIdentity.DataUserInfo>() {
            @Override
            public NetIdentity.DataUserInfo fromCursor(Cursor cursor) {

                // Expects every UserTable column to be present in the cursor, as a query with null
                // columns returns, because each value is looked up by name.
                NetIdentity.DataUserInfo info = new NetIdentity.DataUserInfo();

                // A fresh Background is attached first so that the thumb and app_config setters
                // below have an object to write to.
                info.setBackground(new Background());
                info.setNickname(cursor.getString(cursor.getColumnIndex(UserTable.NICKNAME)));

                info.setDomainname(cursor.getString(cursor.getColumnIndex(UserTable.DOMAIN_NAME)));
                info.setHeadphoto(cursor.getString(cursor.getColumnIndex(UserTable.HEAD_PHOTO)));
                info.setPersonalinfo(cursor.getString(cursor.getColumnIndex(UserTable.PERSONAL_INFO)));
                info.setSex(cursor.getInt(cursor.getColumnIndex(UserTable.SEX)));
                info.setAddress(cursor.getString(cursor.getColumnIndex(UserTable.ADDRESS)));
                info.setMobile(cursor.getString(cursor.getColumnIndex(UserTable.MOBILE)));
                info.setEmail(cursor.getString(cursor.getColumnIndex(UserTable.EMAIL)));
                // Any nonzero stored value reads as true and 0 reads as false, which matches the 1
                // and 0 written by toContentValues.
                info.setIsmobilevalid(cursor.getInt(cursor.getColumnIndex(UserTable.IS_MOBILE_VALID)) == 0 ? false : true);
                info.setIs_follow(cursor.getInt(cursor.getColumnIndex(UserTable.IS_FOLLOW))==0?false:true);
                info.setIs_weixin_user(cursor.getInt(cursor.getColumnIndex(UserTable.IS_WEIXIN_USER))==0?false:true);
                info.setIs_qq_user(cursor.getInt(cursor.getColumnIndex(UserTable.IS_QQ_USER))==0?false:true);
                info.setIs_weibo_user(cursor.getInt(cursor.getColumnIndex(UserTable.IS_WEIBO_USER))==0?false:true);
                // The four counters are read as ints.
                info.setPano_count(cursor.getInt(cursor.getColumnIndex(UserTable.PANO_COUNT)));
                info.setLike_count(cursor.getInt(cursor.getColumnIndex(UserTable.LIKE_COUNT)));
                info.setFollow_count(cursor.getInt(cursor.getColumnIndex(UserTable.FOLLOW_COUNT)));
                info.setFans_count(cursor.getInt(cursor.getColumnIndex(UserTable.FANS_COUNT)));
                // CREDIT, EXPERIENCE and DIAMOND are declared numeric with default 0 but are read
                // as strings, so a stored 0 arrives as "0".
                info.setCredit(cursor.getString(cursor.getColumnIndex(UserTable.CREDIT)));
                info.setExperience(cursor.getString(cursor.getColumnIndex(UserTable.EXPERIENCE)));
                info.setDiamond(cursor.getString(cursor.getColumnIndex(UserTable.DIAMOND)));
                info.getBackground().setThumb (cursor.getString(cursor.getColumnIndex(UserTable.THUMB)));
                info.getBackground().setApp_config (cursor.getString (cursor.getColumnIndex (UserTable.APP_CONFIG)));
                info.setUsercode(cursor.getString(cursor.getColumnIndex(UserTable.USER_CODE)));


                return info;
            }


            @Override
            public ContentValues toContentValues(NetIdentity.DataUserInfo info) {
                // Writes all 23 UserTable columns, so updateById(id, info) replaces the whole row,
                // including usercode itself.
                ContentValues values = new ContentValues();
                values.put(UserTable.NICKNAME, info.getNickname());
                values.put(UserTable.DOMAIN_NAME, info.getDomainname());
                values.put(UserTable.HEAD_PHOTO, info.getHeadphoto());
                values.put(UserTable.PERSONAL_INFO, info.getPersonalinfo());
                values.put(UserTable.SEX, info.getSex());
                values.put(UserTable.ADDRESS, info.getAddress());
                values.put(UserTable.MOBILE, info.getMobile());
                values.put(UserTable.EMAIL, info.getEmail());
                // Booleans are stored as 1 for true and 0 for false.
                values.put(UserTable.IS_MOBILE_VALID, info.isIsmobilevalid()?1:0);

                values.put(UserTable.IS_FOLLOW, info.isIs_follow()?1:0);
                values.put(UserTable.IS_WEIXIN_USER, info.isIs_weixin_user()?1:0);
                values.put(UserTable.IS_QQ_USER, info.isIs_qq_user()?1:0);
                values.put(UserTable.IS_WEIBO_USER, info.isIs_weibo_user()?1:0);
                values.put(UserTable.PANO_COUNT, info.getPano_count());
                values.put(UserTable.LIKE_COUNT, info.getLike_count());
                values.put(UserTable.FOLLOW_COUNT, info.getFollow_count());
                values.put(UserTable.FANS_COUNT, info.getFans_count());
                values.put(UserTable.CREDIT, info.getCredit());
                values.put(UserTable.EXPERIENCE, info.getExperience());
                values.put(UserTable.DIAMOND, info.getDiamond());
                // info.getBackground() must be non-null here. Entities built by fromCursor always
                // have one.
                values.put(UserTable.THUMB, info.getBackground().getThumb());
                values.put (UserTable.APP_CONFIG, info.getBackground ().getApp_config ());

                // usercode is also the column BaseDao matches on. By-id calls compare it with the
                // decimal text of a long id, so id 1001 matches usercode "1001".
                values.put(UserTable.USER_CODE,info.getUsercode());
                return values;
            }
        };
    }

}

/*
 * Keeps upload records in a SQLite table through the generic DAO base class, turning each row into
 * an UploadItem and back. The anonymous mapper reads and writes every column of UploadTable and
 * stores the share media as a small integer code. Each helper method builds a QueryBuilder filter
 * on the id or state column and passes it to the inherited update, find or delete call.
 * UploadListener callbacks fire only when the database reports a changed row or a positive new id.
 */
package com.lanlevan.main.application.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.main.application.database.dao.EntityMapper;
import com.lanlevan.main.application.database.dao.OpenHelperDao;
import com.lanlevan.main.application.database.dao.QueryBuilder;
import com.lanlevan.main.application.database.dao.TableDefinition;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.List;

public class UploadDao extends OpenHelperDao<UploadDao.UploadItem> {
    /**
     * These are the values kept in the state column. The table's default of -1 matches none of
     * them, so a row inserted without a state is neither pending nor finished to the queries
     * below.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;

    /**
     * Callback for the writing helpers. It is called directly on the caller's thread once the
     * write succeeds, and never called on failure.
     */
    public interface UploadListener {
        void onComplete();
    }

    /**
     * One upload row held in memory. Its fields match the table columns one to one, except that
     * share media is kept as the library enum instead of its stored integer code.
     */
    public static class UploadItem implements Serializable {

        private static final long serialVersionUID = 2882726315965910188L;
        String mac;
        // 文件名字
        String name;
        // 文件大小
        String size;
        // 文件状态
        int state;
        // 文件id
        long id;
        // 分享的媒体
        SHARE_MEDIA shareMedia;
        // 分享的内容
        String shareContent;
        // 文件上传百分比
        int progress;

        public UploadItem() {
        }

        /**
         * Leaves id, progress and shareMedia at their defaults (0, 0, null) until they are set.
         */
        public UploadItem(String name, String size, int state, String mac) {
            super();
            this.name = name;
            this.size = size;
            this.state = state;
            this.mac = mac;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int val) {
            this.progress = val;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public SHARE_MEDIA getShareMedia() {
            return shareMedia;
        }

        public void setShareMedia(SHARE_MEDIA shareMedia) {
            this.shareMedia = shareMedia;
        }

        public String getShareContent() {
            return shareContent;
        }

        public void setShareContent(String shareContent) {
            this.shareContent = shareContent;
        }
    }

    public UploadDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
    }


    @Override
    protected EntityMapper<UploadItem> createMapper() {
        return new EntityMapper<UploadItem>() {

            @Override
            public UploadItem fromCursor(Cursor cursor) {
                UploadItem item = new UploadItem();
                // getColumnIndex returns -1 for a column the cursor lacks, so the query feeding
                // this mapper must select every column read here.
                item.setId(cursor.getLong(cursor.getColumnIndex(UploadTable.ID_COLUMN)));
                item.setName(cursor.getString(cursor.getColumnIndex(UploadTable.NAME_COLUMN)));
                item.setSize(cursor.getString(cursor.getColumnIndex(UploadTable.SIZE_COLUMN)));
                item.setMac(cursor.getString(cursor.getColumnIndex(UploadTable.MAC_COLUMN)));
                item.setState(cursor.getInt(cursor.getColumnIndex(UploadTable.STATE_COLUMN)));
                item.setProgress(cursor.getInt(cursor.getColumnIndex(UploadTable.PROGRESS_COLUMN)));
                item.setShareContent(cursor.getString(cursor.getColumnIndex(UploadTable.SHARE_CONTENT_COLUMN)));
                int shareMedia = cursor.getInt(cursor.getColumnIndex(UploadTable.SHARE_MEDIA_COLUMN));
                // Decodes the share media code, which must stay in step with toContentValues: 1
                // SINA, 2 WEIXIN_CIRCLE, 3 WEIXIN, 4 QZONE. Any other stored code, such as 5,
                // matches no case and leaves shareMedia null, the same as 0.
                switch (shareMedia) {
                    case 0:
                        item.setShareMedia(null);
                        break;
                    case 1:
                        item.setShareMedia(SHARE_MEDIA.SINA);
                        break;
                    case 2:
                        item.setShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 3:
                        item.setShareMedia(SHARE_MEDIA.WEIXIN);
                        break;
                    case 4:
                        item.setShareMedia(SHARE_MEDIA.QZONE);
                        break;
                }
                return item;
            }

            @Override
            public ContentValues toContentValues(UploadItem entity) {
                // The id is never put here. Because the id is an integer primary key, SQLite
                // assigns one when a row is inserted without it.
                ContentValues values = new ContentValues();
                values.put(UploadTable.NAME_COLUMN, entity.getName());
                values.put(UploadTable.SIZE_COLUMN, entity.getSize());
                values.put(UploadTable.STATE_COLUMN, entity.getState());
                values.put(UploadTable.MAC_COLUMN, entity.getMac());
                values.put(UploadTable.PROGRESS_COLUMN, entity.getProgress());
                values.put(UploadTable.SHARE_CONTENT_COLUMN, entity.getShareContent());
                SHARE_MEDIA shareMedia=entity.getShareMedia();
                // null falls through to the default value 0
                if (shareMedia==null){
                    // A switch on a null enum throws NullPointerException. Substituting a constant
                    // that has no case of its own sends null to the default branch.
                    shareMedia = SHARE_MEDIA.FACEBOOK;
                }
                switch (shareMedia) {
                    case SINA:
                        values.put(UploadTable.SHARE_MEDIA_COLUMN,1);
                        break;
                    case WEIXIN:
                        values.put(UploadTable.SHARE_MEDIA_COLUMN,3);
                        break;
                    case WEIXIN_CIRCLE:
                        values.put(UploadTable.SHARE_MEDIA_COLUMN,2);
                        break;
                    case QZONE:
                        values.put(UploadTable.SHARE_MEDIA_COLUMN,4);
                        break;
                    // This branch also catches every enum constant not listed above. Those values
                    // store 0 and read back as null.
                    default:
                        values.put(UploadTable.SHARE_MEDIA_COLUMN,0);
                        break;
                }
                return values;
            }
        };

    }

    @Override
    protected TableDefinition createTable() {
        return new UploadTable();
    }

    /**
     * Changes only the state column of the row with this id. If no row has that id, update reports
     * 0 and the listener is not called.
     */
    public void updateState(long id, int state, UploadListener listener) {
        ContentValues values = new ContentValues();
        values.put(UploadTable.STATE_COLUMN, state);
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals(UploadTable.ID_COLUMN, String.valueOf(id));
        int updated = update(builder, values);
        if (updated > 0 && listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Wraps the inherited insert. A returned id of 0 or less is passed back unchanged but triggers
     * no callback.
     */
    public long insert(UploadItem item, UploadListener listener) {
        long id = insert(item);
        if (id > 0 && listener != null) {
            listener.onComplete();
        }
        return id;
    }

    /**
     * Writes only the progress percentage for this id. It notifies no listener, and the size
     * argument is not stored.
     */
    public void updateProgress(long id, String size, int percent) {
        ContentValues values = new ContentValues();
        values.put(UploadTable.PROGRESS_COLUMN, percent);
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals(UploadTable.ID_COLUMN, String.valueOf(id));
        update(builder, values);

    }

    /**
     * Matches rows whose state is STATE_FINISHED (3), limited to a single row. Returns that row,
     * or null when nothing matches or find returns null.
     */
    public UploadItem getFirstFinished() {
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals(UploadTable.STATE_COLUMN, String.valueOf(STATE_FINISHED))
                .limit(0, 1);
        List<UploadItem> items = find(builder);
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Returns true only when findById yields a row and that first row's state is STATE_FINISHED. A
     * missing id gives false.
     */
    public boolean isFinished(long id) {
        List<UploadItem> items = findById(id);
        if (items != null && items.size() > 0 && items.get(0).getState() == STATE_FINISHED) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list find gives for rows whose state is STATE_PENDING (0), as it is.
     */
    public List<UploadItem> getPending() {
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals(UploadTable.STATE_COLUMN, String.valueOf(STATE_PENDING));
        List<UploadItem> items = find(builder);
        return items;
    }

    /**
     * Deletes by primary key. The listener is called only when at least one row was actually
     * removed.
     */
    public void remove(long id, UploadListener listener) {
        if (deleteById(id) > 0 && listener != null) {
            listener.onComplete();
        }
    }
}

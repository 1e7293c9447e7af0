/*
 * Keeps a table of search terms with how often and when each was last searched. recordSearch looks
 * up a row by exact content and either raises its count and time or inserts a new row.
 * recentSearches reads the rows back, newest first. The anonymous RowMapper leaves _id out of the
 * written values, so SQLite assigns it on insert.
 */
package com.lanlevan.main.application.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class SearchHistoryDao extends BaseDao<SearchHistoryDao.SearchHistory> {

    public SearchHistoryDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected TableSchema createSchema() {
        return new SearchHistoryTable();
    }

    @Override
    protected RowMapper<SearchHistory> createMapper() {
        return new RowMapper<SearchHistory>() {

            @Override
            public SearchHistory fromCursor(Cursor cursor) {
                // Reads all four columns by name, including _id, so later updates can target the
                // row through updateById.
                long id = cursor.getLong(cursor.getColumnIndex(SearchHistoryTable.ID));
                String content = cursor.getString(cursor.getColumnIndex(SearchHistoryTable.CONTENT));
                long count = cursor.getLong(cursor.getColumnIndex(SearchHistoryTable.COUNT));
                long last_time = cursor.getLong(cursor.getColumnIndex(SearchHistoryTable.LAST_TIME));
                SearchHistory history = new SearchHistory();
                history.setId(id);
                history.setContent(content);
                history.setCount(count);
                history.setLastTime(last_time);

                return history;
            }

            @Override
            public ContentValues toContentValues(SearchHistory history) {
                // The id is not written, so insert gets an autoincrement id and an update never
                // changes it.
                ContentValues values = new ContentValues();
                values.put(SearchHistoryTable.CONTENT, history.getContent());
                values.put(SearchHistoryTable.COUNT, history.getCount());
                values.put(SearchHistoryTable.LAST_TIME, history.getLastTime());

                return values;
            }
        };
    }

    /**
     * Matches on exact text equality. When a row exists, only its stored count plus one and the
     * argument's last time are written, so the count inside history is ignored; for example, a
     * stored count of 3 becomes 4. Otherwise history is inserted with its own count. When several
     * rows share the content, only the first one returned is updated. The lookup and the write run
     * as separate calls, not in one transaction.
     */
    public void recordSearch(SearchHistory history) {

        QueryBuilder queryBuilder = new QueryBuilder().whereEquals(SearchHistoryTable.CONTENT, history.getContent());
        List<SearchHistory> list = query2(queryBuilder);
        if (list.size() > 0) {
            SearchHistory temp = list.get(0);
            if (temp != null) {
                ContentValues values = new ContentValues();
                values.put(SearchHistoryTable.COUNT, temp.getCount() + 1);
                values.put(SearchHistoryTable.LAST_TIME, history.getLastTime());

                updateById(temp.getId(), values);
            }
        } else {
            insert(history);
        }
    }

    /**
     * Sorted by last_time descending, with ties broken by count descending.
     */
    public List<SearchHistory> recentSearches() {

        QueryBuilder queryBuilder = new QueryBuilder()
                .orderBy(SearchHistoryTable.LAST_TIME, QueryBuilder.Order.DESC)
                .orderBy(SearchHistoryTable.COUNT, QueryBuilder.Order.DESC);
        return query2(queryBuilder);
    }

    /**
     * A plain value object whose id stays 0 until it is filled from a row.
     */
    public static class SearchHistory {

        private long id;
        private String content;
        private long count;
        private long lastTime;

        public SearchHistory() {
        }

        /**
         * Leaves id at 0, which insert never writes.
         */
        public SearchHistory(String content, long count, long lastTime) {
            this.content = content;
            this.count = count;
            this.lastTime = lastTime;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long lastTime) {
            this.lastTime = lastTime;
        }
    }

}

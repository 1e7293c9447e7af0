/*
 * Accumulates the parts of an SQLiteDatabase query: where text with positional ? arguments, a
 * column list, order, group and limit. Condition methods append in call order with no joining
 * word, so callers put and() or or() between conditions. The getters return null for empty parts
 * so the query uses its defaults; getOrderBy and getGroupBy also edit their buffers to drop the
 * trailing comma.
 */
package com.lanlevan.main.application.database.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryBuilder {
    public static final String TAG = QueryBuilder.class.getSimpleName();
    private StringBuilder where;
    private List<String> whereArgs;
    private List<String> columns;
    private StringBuilder orderBy;
    private StringBuilder limit;
    private StringBuilder groupBy;

    public QueryBuilder addColumns(String[] columnNames) {
        columns.addAll(Arrays.asList(columnNames));
        return this;
    }

    public QueryBuilder addColumn(String columnName) {
        columns.add(columnName);
        return this;
    }


    public QueryBuilder whereEquals(String column, String value) {
        where.append(column).append(" = ? ");
        whereArgs.add(value);
        return this;
    }

    public QueryBuilder and() {
        where.append("and ");
        return this;
    }

    public QueryBuilder or() {
        where.append("or ");
        return this;
    }

    public QueryBuilder whereLike(String column, String value) {
        where.append(column).append(" like ? ");
        whereArgs.add(value);
        return this;
    }

    public QueryBuilder whereNotLike(String column, String value) {
        where.append(column).append(" not like ? ");
        whereArgs.add(value);
        return this;
    }

    public QueryBuilder whereBetween(String column, String start, String end) {
        where.append(column).append(" between ? and ? ");
        whereArgs.add(start);
        whereArgs.add(end);
        return this;
    }

    public QueryBuilder whereIn(String column, String... values) {
        // An empty value list appends nothing, leaving no condition.
        if (values.length != 0) {
            where.append(column).append(" in ( ");
            List<String> arr = Arrays.asList(values);
            // one placeholder per value
            for (String s : arr) {
                where.append("?, ");
                whereArgs.add(s);
            }
            int len = where.length();
            where.delete(len - 2, len - 1);
            where.append(") ");
        }
        return this;
    }

    public QueryBuilder whereNotEquals(String column, String value) {
        where.append(column).append(" != ? ");
        whereArgs.add(value);
        return this;
    }

    /**
     * <p>按组分类查询的字段</p>
     * 
     * <p>
     * <b>e.g</b><br>
	 * select aabm, count(aabm) from table group by aabm
	 * aabm,count(aabm) 是要返回的列,分类条件为 aabm
     * </p>
     */
	public QueryBuilder groupBy(String colname) {
		groupBy.append(colname).append(", ");
		return this;
	}
	
	
    public String[] getColumns() {
        int count = columns.size();
        // An empty list returns null, which the query reads as all columns.
        return (columns != null && count > 0) ? columns.toArray(new String[count]) : null;
    }

    public String getWhere() {
        return where.length() > 0 ? where.toString() : null;
    }

    public String[] getWhereArgs() {
        int count = whereArgs.size();
        return (whereArgs != null && count > 0) ? whereArgs.toArray(new String[count]) : null;
    }

    public String getOrderBy() {
        int len = orderBy.length();
        if (len > 2) {
            // Removes the comma from the trailing ", " in place, e.g. "name asc, " becomes "name
            // asc ".
            orderBy.delete(len - 2, len - 1);
            return orderBy.toString();
        }
        return null;
    }

    public String getLimit() {
        return limit.length() > 0 ? limit.toString() : null;
    }

	public String getGroupBy() {
		String out = null;
		int len = groupBy.length();
		if (len == 0) {
			out = null;
		} else {
			// Drops the last comma in the buffer itself, e.g. "aabm, " becomes "aabm ".
			out = groupBy.delete(len - 2, len - 1).toString();
		}
		
		return out;
	}
	
	public String getHaving() {
		// Always null; no having clause can be set.
		return null;
	}
	
    public enum SortOrder {ASC, DESC}

    public QueryBuilder() {
        where = new StringBuilder();
        whereArgs = new ArrayList<String>();
        columns = new ArrayList<String>();
        orderBy = new StringBuilder();
        limit = new StringBuilder();
        groupBy = new StringBuilder();
    }

    public QueryBuilder orderBy(String column, SortOrder order) {
        // Each call adds one term ending in ", "; getOrderBy trims the last one.
        orderBy.append(column).append(order == SortOrder.ASC ? " asc, " : " desc, ");
        return this;
    }

    public QueryBuilder limit(int start, int end) {
        // Written as start,end, which SQLite reads as offset then row count, e.g. limit(20, 10)
        // skips 20 rows and returns the next 10.
        limit.append(start).append(",").append(end);
        return this;
    }

}

/*
 * Accumulates the pieces of an Android SQLiteDatabase call: a where clause with "?" placeholders,
 * the matching argument list in the same order, the selected columns, an order-by list and a
 * limit. Each chaining method appends to these buffers and returns the same builder. The getters
 * turn empty parts into null, which query, update and delete read as all columns, no condition,
 * the default order or no limit. Conditions are not joined automatically, so and() or or() must
 * sit between them.
 */
package com.lanlevan.main.application.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryBuilder {

    public static final String TAG = QueryBuilder.class.getSimpleName();

    public QueryBuilder() {
        whereClause = new StringBuilder();
        whereArgs = new ArrayList<String>();
        columns = new ArrayList<String>();
        orderByClause = new StringBuilder();
        limitClause = new StringBuilder();
    }

    public enum Order {
        ASC, DESC
    }

    /**
     * Arguments are added in the same order as the "?" marks in whereClause, which is the order in
     * which SQLite binds them.
     */
    private StringBuilder whereClause;
    private List<String> whereArgs;
    private List<String> columns;
    private StringBuilder orderByClause;
    private StringBuilder limitClause;

    public QueryBuilder columns(String[] columns) {
        this.columns.addAll(Arrays.asList(columns));
        return this;
    }

    public QueryBuilder column(String column) {
        this.columns.add(column);
        return this;
    }

    /**
     * Example: whereEquals("_id", "5").and().whereLike("content", "%cat%") gives "_id = ? and
     * content like ? " with the arguments ["5", "%cat%"].
     */
    public QueryBuilder whereEquals(String columnName, String value) {
        this.whereClause.append(columnName).append(" = ? ");
        this.whereArgs.add(value);
        return this;
    }

    public QueryBuilder and() {
        this.whereClause.append("and ");
        return this;
    }

    public QueryBuilder or() {
        this.whereClause.append("or ");
        return this;
    }

    public QueryBuilder whereLike(String columnName, String value) {
        this.whereClause.append(columnName).append(" like ? ");
        this.whereArgs.add(value);
        return this;
    }

    public QueryBuilder whereNotLike(String columnName, String value) {
        this.whereClause.append(columnName).append(" not like ? ");
        this.whereArgs.add(value);
        return this;
    }

    /**
     * Adds two placeholders with the lower bound first. SQL between includes both ends of the
     * range.
     */
    public QueryBuilder whereBetween(String columnName, String lowerValue, String upperValue) {
        this.whereClause.append(columnName).append(" between ? and ? ");
        this.whereArgs.add(lowerValue);
        this.whereArgs.add(upperValue);
        return this;
    }

    /**
     * With no values nothing is appended, neither the column name nor any argument.
     */
    public QueryBuilder whereIn(String columnName, String... values) {
        if (values.length == 0)
            return this;
        this.whereClause.append(columnName + " in ");
        List<String> valueList = Arrays.asList(values);

        StringBuilder sb = new StringBuilder();
        sb.append("( ");
        for (String s : valueList) {
            sb.append("?, ");
            this.whereArgs.add(s);
        }

        int length = sb.length();
        // Deletes the comma of the last ", " but keeps its space: {"a","b"} gives "( ?, ?, " then
        // "( ?, ?  ) ", with one argument bound per mark.
        sb.delete(length - 2, length - 1);
        sb.append(" ) ");
        this.whereClause.append(sb.toString());
        return this;
    }

    public QueryBuilder whereNotEquals(String columnName, String value) {
        this.whereClause.append(columnName).append(" != ? ");
        this.whereArgs.add(value);
        return this;
    }

    /**
     * Returns null when no column was added, which makes query return every column.
     */
    public String[] getColumns() {
        int length = this.columns.size();
        String[] list = null;
        if (this.columns != null && length > 0) {
            list = this.columns.toArray(new String[length]);
        }
        return list;
    }

    public String getWhereClause() {
        String bodyStatement = null;
        if (this.whereClause.length() > 0) {
            bodyStatement = this.whereClause.toString();
        }

        return bodyStatement;
    }

    /**
     * Returns null when no condition added an argument.
     */
    public String[] getWhereArgs() {
        int length = this.whereArgs.size();
        String[] list = null;
        if (this.whereArgs != null && length > 0) {
            list = this.whereArgs.toArray(new String[length]);
        }
        return list;
    }


    /**
     * Always returns null. BaseDao passes null for group-by and having directly.
     */
    public String getGroupBy() {
        return null;
    }

    public String getHaving() {
        return null;
    }

    /**
     * Example: orderBy("last_time", DESC).orderBy("count", DESC) stores "last_time desc, count
     * desc, ", which getOrderBy turns into "last_time desc, count desc ".
     */
    public QueryBuilder orderBy(String columnName, Order order) {
        this.orderByClause.append(columnName).append(order == Order.ASC ? " asc, " : " desc, ");
        return this;
    }

    /**
     * Trims the stored buffer itself, not a copy, and then returns its text. Returns null when
     * nothing was ordered.
     */
    public String getOrderBy() {
        int orderClauseLength = this.orderByClause.length();
        String orderStatement = null;
        if (orderClauseLength > 2) {
            // removes the trailing comma left by orderBy()
            this.orderByClause.delete(orderClauseLength - 2, orderClauseLength - 1);
            orderStatement = this.orderByClause.toString();
        }
        return orderStatement;
    }

    /**
     * Stored as "offset,size", which SQLite reads as skip offset rows and then return size rows.
     * For example, limit(20, 10) gives rows 21 to 30.
     */
    public QueryBuilder limit(int offset, int size) {
        this.limitClause.append(offset).append(",").append(size);
        return this;
    }

    public String getLimit() {

        String limitStatement = null;
        if (this.limitClause.length() > 0) {
            limitStatement = this.limitClause.toString();
        }
        return limitStatement;
    }

}

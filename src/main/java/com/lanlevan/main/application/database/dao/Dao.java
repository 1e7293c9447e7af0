/*
 * Table operations that BaseDao implements; int results are row counts, insert returns the row ID,
 * and filters are QueryBuilder conditions.
 */
package com.lanlevan.main.application.database.dao;

import android.content.ContentValues;

import java.util.List;

public interface Dao<T> {
    long insert(T entity);

    int insertAll(List<T> entities);

    int update(QueryBuilder filter, ContentValues values);

    List<T> find(QueryBuilder filter);

    /**
     * Lets a caller read rows with a mapper other than the DAO's own.
     */
    List<T> query(QueryBuilder filter, EntityMapper<T> mapper);

    List<T> findAll();

    List<T> findById(long id);

    int deleteByIds(List<Long> ids);

    int deleteById(long id);

    int delete(QueryBuilder filter);

    int deleteAll();

    int updateById(long id, EntityMapper<T> mapper, T entity);

    int updateById(long id, T entity);

    int update(QueryBuilder filter, EntityMapper<T> mapper, T entity);

    int count();

    int countWhere(QueryBuilder filter);

    void execSql(String sql);

}

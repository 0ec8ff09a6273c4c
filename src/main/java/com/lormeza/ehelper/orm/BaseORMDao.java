/*
 * Shared data access contract for every table DAO here: GID lookups, listing, writes that return
 * changed row counts, bulk delete and raw statements.
 */
package com.lormeza.ehelper.orm;

import java.util.List;

public interface BaseORMDao<T> {

    boolean isExisted(String gid);

    T getByGID(String gid);

    List<T> listAll();

    int createOrUpdate(T data);

    int create(T data);

    int update(T data);

    int delete(T data);

    void deleteAll();

    int executeRaw(String statement, String... arguments);
}

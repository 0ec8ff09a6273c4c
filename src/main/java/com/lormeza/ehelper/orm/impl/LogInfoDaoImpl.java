/*
 * Records and reads log entries through an OrmLite DAO attached to a singleton by getInstance,
 * which must run before other calls. Entries are written with plain inserts: createList passes
 * each entry through create inside one OrmLite batch. listByUserId reads one user's entries back
 * in creation order. Single-object writes forward non-null entries and return OrmLite's row count,
 * or 0 for null.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.LogInfo;
import com.lormeza.ehelper.orm.LogInfoDao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LogInfoDaoImpl implements LogInfoDao {

    private static LogInfoDaoImpl mInstance;

    private RuntimeExceptionDao<LogInfo, Long> mLogInfoDao;

    public static LogInfoDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LogInfoDaoImpl();
        }

        // The DAO is attached only when still null, using the context of that call.
        if (mInstance.mLogInfoDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mLogInfoDao = dbHelper.getDBDao(LogInfo.class);
        }

        return mInstance;
    }

    @Override
    public boolean isExisted(String gid) {
        return false;
    }

    @Override
    public LogInfo getByGID(String gid) {
        return null;
    }

    @Override
    public List<LogInfo> listAll() {
        return mLogInfoDao.queryForAll();
    }

    @Override
    public int createOrUpdate(LogInfo logInfo) {
        return 0;
    }

    @Override
    public int create(LogInfo logInfo) {
        // A null entry is skipped with 0 rows, which also lets createList pass over null items in
        // its list.
        if (logInfo != null) {
            return mLogInfoDao.create(logInfo);
        } else {
            return 0;
        }
    }

    @Override
    public int update(LogInfo logInfo) {
        if (logInfo != null) {
            return mLogInfoDao.update(logInfo);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(LogInfo logInfo) {
        if (logInfo != null) {
            return mLogInfoDao.delete(logInfo);
        } else {
            return 0;
        }
    }

    @Override
    public void deleteAll() {
        // Reads every entry and deletes that collection, so an empty table causes no deletion.
        mLogInfoDao.delete(listAll());
    }

    @Override
    public void createList(final List<LogInfo> logInfoList) {
        // All inserts happen in one OrmLite batch. A null list inserts nothing, and each item goes
        // through create's null check.
        mLogInfoDao.callBatchTasks(new Callable<Object>() {
            public Void call() throws Exception {
                if (logInfoList != null) {
                    for (LogInfo data : logInfoList) {
                        create(data);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public List<LogInfo> listByUserId(long userId) {
        List<LogInfo> logInfoList = new ArrayList<LogInfo>();

        // A user id of zero or below skips the query and returns the empty list made above.
        if (userId > 0) {
            try {
                QueryBuilder<LogInfo, Long> queryBuilder = mLogInfoDao.queryBuilder();
                queryBuilder.where().eq(LogInfo.CN_USER_ID, userId);
                // true sorts ascending, so the oldest entry by created-at comes first.
                queryBuilder.orderBy(LogInfo.CN_CREATED_AT, true);
                logInfoList = queryBuilder.query();
            } catch (SQLException e) {
                // On failure the exception is printed and the empty list from above is returned.
                e.printStackTrace();
            }
        }

        return logInfoList;
    }

    @Override
    public int executeRaw(String sql, String... args) {
        // Passes the statement and arguments straight to OrmLite and returns its affected row
        // count.
        return mLogInfoDao.executeRaw(sql, args);
    }
}

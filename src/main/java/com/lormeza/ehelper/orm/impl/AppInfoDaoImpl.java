/*
 * Gives the app one shared access point to the AppInfo table, backed by an OrmLite
 * RuntimeExceptionDao, so SQL failures reach callers as unchecked exceptions. getInstance must be
 * called before any other method because it is what sets the wrapped DAO. Reads go straight to
 * OrmLite. Writes forward non-null objects and report OrmLite's row counts, and a null argument
 * yields 0 without touching the database.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.AppInfo;
import com.lormeza.ehelper.orm.AppInfoDao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * AppInfo Data Access Object
 * Data query and operations methods specific for AppInfo table
 */
public class AppInfoDaoImpl implements AppInfoDao {

    private static AppInfoDaoImpl mInstance;

    private RuntimeExceptionDao<AppInfo, Long> mAppInfoDao;

    public static AppInfoDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppInfoDaoImpl();
        }

        // The wrapped DAO is filled lazily from the context given to the first call that finds it
        // null; contexts passed on later calls are not used.
        if (mInstance.mAppInfoDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mAppInfoDao = dbHelper.getDBDao(AppInfo.class);
        }

        return mInstance;
    }

    @Override
    public AppInfo getAppInfo() {
        List<AppInfo> appInfoList = mAppInfoDao.queryForAll();
        // Exactly one row yields that row; an empty table yields null, and so do two or more rows.
        if (appInfoList != null && appInfoList.size() == 1) {
            return appInfoList.get(0);
        } else {
            return null;
        }
    }

    @Override
    public boolean isExisted(String gid) {
        return false;
    }

    @Override
    public AppInfo getByGID(String gid) {
        return null;
    }

    @Override
    public List<AppInfo> listAll() {
        return mAppInfoDao.queryForAll();
    }

    @Override
    public int createOrUpdate(AppInfo appInfo) {
        int rows = 0;

        if (appInfo != null) {
            // The changed-line count comes from OrmLite's create-or-update status, so a null
            // argument skips the call and the result stays 0.
            rows = mAppInfoDao.createOrUpdate(appInfo).getNumLinesChanged();
        }

        return rows;
    }

    @Override
    public int create(AppInfo appInfo) {
        if (appInfo != null) {
            return mAppInfoDao.create(appInfo);
        } else {
            return 0;
        }
    }

    @Override
    public int update(AppInfo appInfo) {
        if (appInfo != null) {
            return mAppInfoDao.update(appInfo);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(AppInfo appInfo) {
        return 0;
    }

    @Override
    public void deleteAll() {
        // Loads every row and deletes them as one collection; on an empty table nothing is
        // deleted.
        mAppInfoDao.delete(listAll());
    }

    @Override
    public int executeRaw(String sql, String... args) {
        // Hands the statement and its arguments to OrmLite unchanged and returns the row count it
        // reports.
        return mAppInfoDao.executeRaw(sql, args);
    }
}

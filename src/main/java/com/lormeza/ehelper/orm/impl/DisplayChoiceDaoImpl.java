/*
 * Provides one shared DisplayChoice DAO through getInstance, which must be called before the other
 * methods because it sets the wrapped OrmLite DAO. create, update and delete forward non-null
 * objects to OrmLite and return the row count it reports, and a null argument gives 0 without a
 * database call. Reads return every row through OrmLite's queryForAll.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.DisplayChoice;
import com.lormeza.ehelper.orm.DisplayChoiceDao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * DisplayChoice Data Access Object
 * Data query and operations methods specific for DisplayChoice table
 */
public class DisplayChoiceDaoImpl implements DisplayChoiceDao {

    private static DisplayChoiceDaoImpl mInstance;

    private RuntimeExceptionDao<DisplayChoice, Long> mDisplayChoiceDao;

    public static DisplayChoiceDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DisplayChoiceDaoImpl();
        }

        // Set lazily, and only once, from the first context that reaches this point with the DAO
        // still null.
        if (mInstance.mDisplayChoiceDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mDisplayChoiceDao = dbHelper.getDBDao(DisplayChoice.class);
        }

        return mInstance;
    }

    @Override
    public boolean isExisted(String gid) {
        return false;
    }

    @Override
    public DisplayChoice getByGID(String gid) {
        return null;
    }

    @Override
    public List<DisplayChoice> listAll() {
        return mDisplayChoiceDao.queryForAll();
    }

    @Override
    public int createOrUpdate(DisplayChoice display) {
        return 0;
    }

    @Override
    public int create(DisplayChoice display) {
        // A null choice is not passed to OrmLite; the method reports 0 rows instead.
        if (display != null) {
            return mDisplayChoiceDao.create(display);
        } else {
            return 0;
        }
    }

    @Override
    public int update(DisplayChoice display) {
        if (display != null) {
            return mDisplayChoiceDao.update(display);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(DisplayChoice display) {
        if (display != null) {
            return mDisplayChoiceDao.delete(display);
        } else {
            return 0;
        }
    }

    @Override
    public void deleteAll() {
        // Fetches all rows first and then deletes exactly that collection, so an empty table leads
        // to no deletion.
        mDisplayChoiceDao.delete(listAll());
    }

    @Override
    public int executeRaw(String sql, String... args) {
        // Passes the statement and its bound arguments through unchanged, returning OrmLite's
        // count of affected rows.
        return mDisplayChoiceDao.executeRaw(sql, args);
    }
}

/*
 * Holds a single shared GalleyModel DAO. getInstance creates the holder and then attaches
 * OrmLite's DAO from the database helper, so it must run before any query or write. Writes send
 * non-null models to OrmLite and return the rows it reports changed, while a null model
 * short-circuits to 0. Listing returns the whole table.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.orm.GalleyModelDao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * GalleyModel Data Access Object
 * Data query and operations methods specific for GalleyModel table
 */
public class GalleyModelDaoImpl implements GalleyModelDao {

    private static GalleyModelDaoImpl mInstance;

    private RuntimeExceptionDao<GalleyModel, Long> mGalleyModelDao;

    public static GalleyModelDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GalleyModelDaoImpl();
        }

        // Only the first call that finds the DAO unset uses its context; later contexts are
        // ignored.
        if (mInstance.mGalleyModelDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mGalleyModelDao = dbHelper.getDBDao(GalleyModel.class);
        }

        return mInstance;
    }

    @Override
    public boolean isExisted(String gid) {
        return false;
    }

    @Override
    public GalleyModel getByGID(String gid) {
        return null;
    }

    @Override
    public List<GalleyModel> listAll() {
        return mGalleyModelDao.queryForAll();
    }

    @Override
    public int createOrUpdate(GalleyModel galleryModel) {
        return 0;
    }

    @Override
    public int create(GalleyModel galleryModel) {
        // A null model never reaches OrmLite and produces a row count of 0.
        if (galleryModel != null) {
            return mGalleyModelDao.create(galleryModel);
        } else {
            return 0;
        }
    }

    @Override
    public int update(GalleyModel galleryModel) {
        if (galleryModel != null) {
            return mGalleyModelDao.update(galleryModel);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(GalleyModel galleryModel) {
        if (galleryModel != null) {
            return mGalleyModelDao.delete(galleryModel);
        } else {
            return 0;
        }
    }

    @Override
    public void deleteAll() {
        // The full table is read into memory and that list is deleted, so nothing happens when the
        // table is empty.
        mGalleyModelDao.delete(listAll());
    }

    @Override
    public int executeRaw(String sql, String... args) {
        // Forwards the raw statement and arguments as given and returns the affected row count
        // from OrmLite.
        return mGalleyModelDao.executeRaw(sql, args);
    }
}

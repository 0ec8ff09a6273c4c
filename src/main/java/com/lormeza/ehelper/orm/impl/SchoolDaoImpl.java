/*
 * Stores schools through an OrmLite DAO kept on a lazily created singleton, and getInstance must
 * be called before the other methods. A school is identified by its GID. createOrUpdate reuses the
 * primary key of the stored school with that GID so OrmLite updates instead of inserting, and
 * create refuses GIDs already stored. Other writes forward non-null schools and return OrmLite's
 * row counts, or 0 for null.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.School;
import com.lormeza.ehelper.orm.SchoolDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * School Data Access Object
 * Data query and operations methods specific for School table
 */
public class SchoolDaoImpl implements SchoolDao {

    private static SchoolDaoImpl mInstance;

    private RuntimeExceptionDao<School, Long> mSchoolDao;

    public static SchoolDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SchoolDaoImpl();
        }

        // The DAO is taken from the database helper only on the first call that finds it null.
        if (mInstance.mSchoolDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mSchoolDao = dbHelper.getDBDao(School.class);
        }

        return mInstance;
    }

    @Override
    public boolean isExisted(String gid) {
        // The count query runs only for a GID that StringUtil.isEmpty does not treat as empty. An
        // SQLException is printed and keeps the count at 0, so the answer is false.
        long count = 0;
        try {
            if (!StringUtil.isEmpty(gid)) {
                count = mSchoolDao.queryBuilder().where().eq(School.CN_GID, gid).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count > 0;
    }

    @Override
    public School getByGID(String gid) {
        try {
            // First school with this GID, or null if none. SQL failures are printed and rethrown
            // unchecked.
            School school = mSchoolDao.queryBuilder().where().eq(School.CN_GID, gid).queryForFirst();
            return school;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<School> listAll() {
        return mSchoolDao.queryForAll();
    }

    @Override
    public int createOrUpdate(School school) {
        int rows = 0;

        // A school with no GID is not saved and the method reports 0 rows.
        if (school != null && !StringUtil.isEmpty(school.getGID())) {
            // Copying the found school's id onto the incoming one turns OrmLite's createOrUpdate
            // into an update of that row. For example, a stored id 8 with GID "s2" makes a new
            // "s2" object update row 8.
            School schoolOld = getByGID(school.getGID());
            if (schoolOld != null) {
                school.setId(schoolOld.getId());
            }
            rows = mSchoolDao.createOrUpdate(school).getNumLinesChanged();
        }

        return rows;
    }

    @Override
    public int create(School school) {
        // Skips the insert and returns 0 when the GID is already stored.
        if (school != null && !isExisted(school.getGID())) {
            return mSchoolDao.create(school);
        } else {
            return 0;
        }
    }

    @Override
    public int update(School school) {
        if (school != null) {
            return mSchoolDao.update(school);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(School school) {
        if (school != null) {
            return mSchoolDao.delete(school);
        } else {
            return 0;
        }
    }

    @Override
    public void deleteAll() {
        // Deletes the list of all schools read just before; an empty table deletes nothing.
        mSchoolDao.delete(listAll());
    }

    @Override
    public int executeRaw(String sql, String... args) {
        // Runs the given statement with its arguments through OrmLite and returns the row count it
        // reports.
        return mSchoolDao.executeRaw(sql, args);
    }
}

/*
 * Stores grades through a lazily attached OrmLite DAO held by a singleton, with getInstance
 * required before other calls. A grade is identified by its GID alone. createOrUpdate finds the
 * stored row with the same GID and reuses its primary key, so OrmLite updates that row rather than
 * adding a new one. createOrUpdateList runs that same upsert for each grade inside one OrmLite
 * batch, and create inserts only GIDs not yet present.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.Grade;
import com.lormeza.ehelper.orm.GradeDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GradeDaoImpl implements GradeDao {

    private static GradeDaoImpl mInstance;

    private RuntimeExceptionDao<Grade, Long> mGradeDao;

    public static GradeDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GradeDaoImpl();
        }

        // Filled once from the context of the first call that finds it unset.
        if (mInstance.mGradeDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mGradeDao = dbHelper.getDBDao(Grade.class);
        }

        return mInstance;
    }

    @Override
    public boolean isExisted(String gid) {
        // An empty GID, as judged by StringUtil.isEmpty, skips the count. A caught SQLException is
        // printed and also leaves the count at 0, so both cases report false.
        long count = 0;
        try {
            if (!StringUtil.isEmpty(gid)) {
                count = mGradeDao.queryBuilder().where().eq(Grade.CN_GID, gid).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (count > 0);
    }

    @Override
    public Grade getByGID(String gid) {
        try {
            // Gives the first grade with this GID or null. An SQLException is printed, then
            // rethrown as an unchecked exception.
            Grade grade = mGradeDao.queryBuilder().where().eq(Grade.CN_GID, gid).queryForFirst();
            return grade;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Grade> listAll() {
        return mGradeDao.queryForAll();
    }

    @Override
    public int createOrUpdate(Grade grade) {
        int rows = 0;

        // Grades without a GID are not written and report 0 rows.
        if (grade != null && !StringUtil.isEmpty(grade.getGID())) {
            // Example: saving a grade with GID "g1" when stored row id 3 already has "g1" sets the
            // incoming id to 3, and OrmLite updates row 3 instead of inserting.
            Grade gradeOld = getByGID(grade.getGID());
            if (gradeOld != null) {
                grade.setId(gradeOld.getId());
            }
            rows = mGradeDao.createOrUpdate(grade).getNumLinesChanged();
        }

        return rows;
    }

    @Override
    public int create(Grade grade) {
        // Returns 0 without inserting when a grade with the same GID is already stored.
        if (grade != null && !isExisted(grade.getGID())) {
            return mGradeDao.create(grade);
        } else {
            return 0;
        }
    }

    @Override
    public int update(Grade grade) {
        if (grade != null) {
            return mGradeDao.update(grade);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(Grade grade) {
        if (grade != null) {
            return mGradeDao.delete(grade);
        } else {
            return 0;
        }
    }

    @Override
    public void deleteAll() {
        // All grades are loaded and then deleted as a list; an empty table deletes nothing.
        mGradeDao.delete(listAll());
    }

    @Override
    public void createOrUpdateList(final List<Grade> gradeList) {
        // The loop runs inside OrmLite's batch call. A null list writes nothing, and items failing
        // createOrUpdate's GID check are skipped.
        mGradeDao.callBatchTasks(new Callable<Object>() {
            public Void call() throws Exception {
                if (gradeList != null) {
                    for (Grade data : gradeList) {
                        createOrUpdate(data);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public int executeRaw(String sql, String... args) {
        return mGradeDao.executeRaw(sql, args);
    }
}

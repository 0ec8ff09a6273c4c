/*
 * Stores teacher courses through an OrmLite DAO held by a lazily created singleton, and
 * getInstance has to run first because it sets that DAO. createOrUpdate identifies a course by its
 * GID together with the owning user's id. It looks up the existing row by that pair and copies its
 * primary key onto the incoming object, so OrmLite updates that row instead of inserting another.
 * createOrUpdateList sends each course through the same path inside one OrmLite batch.
 * deleteByUserId clears all of one user's courses with a single delete statement.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.orm.CourseDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CourseDaoImpl implements CourseDao {

    private static CourseDaoImpl mInstance;

    private RuntimeExceptionDao<TeacherCourse, Long> mCourseDao;

    public static CourseDaoImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CourseDaoImpl();
        }

        // Filled only when still null, using the context of the call that finds it empty.
        if (mInstance.mCourseDao == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getDbHelperInstance(context);
            mInstance.mCourseDao = dbHelper.getDBDao(TeacherCourse.class);
        }

        return mInstance;
    }

    @Override
    public boolean isExisted(String gid) {
        // The query is skipped when StringUtil.isEmpty judges the GID empty. An SQLException is
        // printed and leaves the count at 0. In both cases the result is false.
        long count = 0;
        try {
            if (!StringUtil.isEmpty(gid)) {
                count = mCourseDao.queryBuilder().where().eq(TeacherCourse.CN_GID, gid).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (count > 0);
    }

    @Override
    public TeacherCourse getByGID(String gid) {
        try {
            // Returns the first course with this GID from any user, or null if none. An
            // SQLException is printed and then rethrown unchecked.
            TeacherCourse courseInfo = mCourseDao.queryBuilder().where().eq(TeacherCourse.CN_GID, gid).queryForFirst();
            return courseInfo;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<TeacherCourse> listAll() {
        return mCourseDao.queryForAll();
    }

    @Override
    public int createOrUpdate(TeacherCourse courseInfo) {
        int rows = 0;

        // A course is written only if it has a non-empty GID and a user id above zero; otherwise 0
        // rows are reported.
        if (courseInfo != null && !StringUtil.isEmpty(courseInfo.getGID()) && courseInfo.getUser().getId() > 0) {
            // Matching on GID plus user id lets one GID exist once per user. Giving the incoming
            // object the stored row's id makes OrmLite's createOrUpdate see an existing id and
            // update that row.
            TeacherCourse courseInfoOld = getByGIDAndUserId(courseInfo.getGID(), courseInfo.getUser().getId());
            if (courseInfoOld != null) {
                courseInfo.setId(courseInfoOld.getId());
            }
            rows = mCourseDao.createOrUpdate(courseInfo).getNumLinesChanged();
        }

        return rows;
    }

    @Override
    public int create(TeacherCourse courseInfo) {
        // Unlike createOrUpdate, this checks the GID alone. If any user already has a course with
        // this GID, the insert is skipped and 0 is returned.
        if (courseInfo != null && !isExisted(courseInfo.getGID())) {
            return mCourseDao.create(courseInfo);
        } else {
            return 0;
        }
    }

    @Override
    public int update(TeacherCourse courseInfo) {
        if (courseInfo != null) {
            return mCourseDao.update(courseInfo);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(TeacherCourse courseInfo) {
        if (courseInfo != null) {
            return mCourseDao.delete(courseInfo);
        } else {
            return 0;
        }
    }

    @Override
    public void deleteAll() {
        // Reads every course and deletes that collection; an empty table deletes nothing.
        mCourseDao.delete(listAll());
    }

    @Override
    public void createOrUpdateList(final List<TeacherCourse> courseList) {
        // callBatchTasks runs all the upserts as one OrmLite batch. Each item still passes through
        // createOrUpdate's checks, and a null list writes nothing.
        mCourseDao.callBatchTasks(new Callable<Object>() {
            public Void call() throws Exception {
                if (courseList != null) {
                    for (TeacherCourse data : courseList) {
                        createOrUpdate(data);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void deleteByUserId(long userId) {
        // A user id of zero or below deletes nothing; an SQL failure is rethrown as a
        // RuntimeException.
        if (userId > 0) {
            try {
                DeleteBuilder<TeacherCourse, Long> deleteBuilder = mCourseDao.deleteBuilder();
                deleteBuilder.where().eq(TeacherCourse.CN_USER_ID, userId);
                deleteBuilder.delete();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public TeacherCourse getByGIDAndUserId(String gid, long userId) {
        try {
            QueryBuilder<TeacherCourse, Long> queryBuilder = mCourseDao.queryBuilder();
            // The two conditions are joined with AND. For example, GID "c1" with user 5 returns
            // only user 5's row even if user 7 also has "c1". The result is null when nothing
            // matches.
            TeacherCourse courseInfo = queryBuilder.where().eq(TeacherCourse.CN_GID, gid).and().eq(TeacherCourse.CN_USER_ID, userId).queryForFirst();

            return courseInfo;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int executeRaw(String sql, String... args) {
        return mCourseDao.executeRaw(sql, args);
    }
}

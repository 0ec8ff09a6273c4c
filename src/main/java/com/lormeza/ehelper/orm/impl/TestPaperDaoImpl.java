/*
 * Stores and fetches TestPaper rows through an ORMLite RuntimeExceptionDao, treating the GID
 * column as each paper's identity. getInstance creates one shared object and attaches the DAO from
 * the DatabaseHelper; every other method relies on that DAO, so getInstance must be called first.
 * createOrUpdate resolves a GID to the stored row's id before saving, so a paper received again
 * replaces its row. create inserts only when isExisted finds no row with that GID.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.TestPaper;
import com.lormeza.ehelper.orm.TestPaperDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * @todo 任务卷DAO实现类
 */
public class TestPaperDaoImpl implements TestPaperDao {

	/**
	 * Static shared object, created lazily by getInstance.
	 */
	private static TestPaperDaoImpl mInstance;

	private RuntimeExceptionDao<TestPaper, Long> mTestPaperDao;

	/**
	 * 获取实例
	 * 
	 * @param context 组件Context
	 * @return TestPaperDao接口实现类
	 */
	public static TestPaperDaoImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TestPaperDaoImpl();
		}
		if (mInstance.mTestPaperDao == null) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getDbHelperInstance(context);
			mInstance.mTestPaperDao = dbHelper.getDBDao(TestPaper.class);
		}
		return mInstance;
	}

	@Override
	public boolean isExisted(String gid) {
		long rowCount = 0;
		try {
			// An empty GID gives false without touching the database; a SQLException is printed
			// and likewise gives false.
			if (!StringUtil.isEmpty(gid)) {
				rowCount = mTestPaperDao.queryBuilder().where().eq(TestPaper.CN_GID, gid)
						.countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowCount > 0;
	}

	@Override
	public TestPaper getByGID(String gid) {
		try {
			// Null when no paper has this GID; a SQLException is wrapped in a RuntimeException.
			return mTestPaperDao.queryBuilder().where()
					.eq(TestPaper.CN_GID, gid).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<TestPaper> listAll() {
		return mTestPaperDao.queryForAll();
	}

	@Override
	public int createOrUpdate(TestPaper instance) {
		int result = 0;
		if (instance != null && !StringUtil.isEmpty(instance.getGID())) {
			TestPaper theOld = getByGID(instance.getGID());
			if (theOld != null) {
				// Example: stored GID "p1" has id 3, so an incoming "p1" with no id gets 3 and the
				// save becomes an update, not a second "p1" row.
				instance.setId(theOld.getId());
			}
			// Returns ORMLite's changed-line count; it stays 0 when the object is null or has an
			// empty GID.
			result = mTestPaperDao.createOrUpdate(instance).getNumLinesChanged();
		}
		return result;
	}

	@Override
	public int create(TestPaper instance) {
		// Returns 0 both for null and for a GID already present, so callers cannot tell the two
		// apart.
		if (instance != null && !isExisted(instance.getGID())) {
			return mTestPaperDao.create(instance);
		}
		return 0;
	}

	@Override
	public int update(TestPaper instance) {
		if (instance != null) {
			return mTestPaperDao.update(instance);
		}
		return 0;
	}

	@Override
	public int delete(TestPaper instance) {
		if (instance != null) {
			return mTestPaperDao.delete(instance);
		}
		return 0;
	}

	@Override
	public void deleteAll() {
		// Reads all rows into memory first, then deletes them as one collection.
		mTestPaperDao.delete(listAll());		
	}

	@Override
	public int executeRaw(String statement, String... arguments) {
		return mTestPaperDao.executeRaw(statement, arguments);
	}

}

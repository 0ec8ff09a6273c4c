/*
 * Stores and fetches TestTask rows through an ORMLite RuntimeExceptionDao, identifying each task
 * by the value of getTaskGID, which is matched against the CN_GID column. getInstance creates the
 * shared object and attaches the DAO from the DatabaseHelper, and must run before the other
 * methods. createOrUpdate looks up the stored row for that task GID and copies its id, so saving a
 * known task updates it in place. create inserts only when no row carries the GID.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.orm.TestTaskDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * @todo 任务DAO实现类
 */
public class TestTaskDaoImpl implements TestTaskDao {

	/**
	 * Shared object returned by every getInstance call.
	 */
	private static TestTaskDaoImpl mInstance;

	private RuntimeExceptionDao<TestTask, Long> mTestTaskDao;

	/**
	 * 获取实例
	 * 
	 * @param context 组件Context
	 * @return TestTaskDao接口实现类
	 */
	public static TestTaskDaoImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TestTaskDaoImpl();
		}
		if (mInstance.mTestTaskDao == null) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getDbHelperInstance(context);
			mInstance.mTestTaskDao = dbHelper.getDBDao(TestTask.class);
		}
		return mInstance;
	}

	@Override
	public boolean isExisted(String gid) {
		long rowCount = 0;
		try {
			if (!StringUtil.isEmpty(gid)) {
				// Empty GIDs skip the query and return false; a SQLException is printed and also
				// returns false.
				rowCount = mTestTaskDao.queryBuilder().where().eq(TestTask.CN_GID, gid)
						.countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowCount > 0;
	}

	@Override
	public TestTask getByGID(String gid) {
		try {
			// The first matching task, or null if none; a SQLException is rethrown unchecked.
			return mTestTaskDao.queryBuilder().where()
					.eq(TestTask.CN_GID, gid).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<TestTask> listAll() {
		return mTestTaskDao.queryForAll();
	}

	@Override
	public int createOrUpdate(TestTask instance) {
		int result = 0;
		// Uses getTaskGID, not a getGID method, as the key; null objects or empty keys change
		// nothing and return 0.
		if (instance != null && !StringUtil.isEmpty(instance.getTaskGID())) {
			TestTask theOld = getByGID(instance.getTaskGID());
			if (theOld != null) {
				// Example: a stored row with task GID "t7" and id 12 makes an incoming "t7" take
				// id 12, so the save updates that row.
				instance.setId(theOld.getId());
			}
			result = mTestTaskDao.createOrUpdate(instance).getNumLinesChanged();
		}
		return result;
	}

	@Override
	public int create(TestTask instance) {
		// Returns 0 for a null task or a task GID already stored; otherwise the row count from the
		// insert.
		if (instance != null && !isExisted(instance.getTaskGID())) {
			return mTestTaskDao.create(instance);
		}
		return 0;
	}

	@Override
	public int update(TestTask instance) {
		if (instance != null) {
			return mTestTaskDao.update(instance);
		}
		return 0;
	}

	@Override
	public int delete(TestTask instance) {
		if (instance != null) {
			return mTestTaskDao.delete(instance);
		}
		return 0;
	}

	@Override
	public void deleteAll() {
		// Loads all tasks, then deletes that whole list in one call.
		mTestTaskDao.delete(listAll());		
	}

	@Override
	public int executeRaw(String statement, String... arguments) {
		return mTestTaskDao.executeRaw(statement, arguments);
	}

}

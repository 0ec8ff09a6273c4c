/*
 * Stores and fetches TestTaskType rows through an ORMLite RuntimeExceptionDao, with the GID column
 * as each type's identity. getInstance creates one shared object and attaches the DAO from the
 * DatabaseHelper; the other methods need that DAO, so getInstance comes first. createOrUpdateList
 * runs createOrUpdate for every item of a list inside a single ORMLite batch call. Each
 * createOrUpdate looks the GID up and reuses the stored id, so a type seen again updates its row
 * instead of duplicating it.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.orm.TestTaskTypeDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @todo 任务类型DAO实现类
 */
public class TestTaskTypeDaoImpl implements TestTaskTypeDao {

	/**
	 * Static shared object, created on the first getInstance call.
	 */
	private static TestTaskTypeDaoImpl mInstance;

	private RuntimeExceptionDao<TestTaskType, Long> mTestTaskTypeDao;

	/**
	 * 获取实例
	 * 
	 * @param context 组件Context
	 * @return TestTaskTypeDao接口实现类
	 */
	public static TestTaskTypeDaoImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TestTaskTypeDaoImpl();
		}
		if (mInstance.mTestTaskTypeDao == null) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getDbHelperInstance(context);
			mInstance.mTestTaskTypeDao = dbHelper.getDBDao(TestTaskType.class);
		}
		return mInstance;
	}

	@Override
	public void createOrUpdateList(final List<TestTaskType> list) {
		// callBatchTasks runs the callable as one batch, and RuntimeExceptionDao rethrows any
		// failure from it as an unchecked exception.
		mTestTaskTypeDao.callBatchTasks(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// A null list does nothing; items with a null object or empty GID are skipped
				// inside createOrUpdate, and the per-item counts are discarded.
				if (list != null) {
					for (TestTaskType item : list) {
						createOrUpdate(item);
					}
				}
				return null;
			}
		});
	}

	@Override
	public boolean isExisted(String gid) {
		long rowCount = 0;
		try {
			if (!StringUtil.isEmpty(gid)) {
				// An empty GID returns false without a query; a SQLException is printed and also
				// gives false.
				rowCount = mTestTaskTypeDao.queryBuilder().where()
						.eq(TestTaskType.CN_GID, gid).countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowCount > 0;
	}

	@Override
	public TestTaskType getByGID(String gid) {
		try {
			// Null when no type has this GID; a SQLException is wrapped in a RuntimeException.
			return mTestTaskTypeDao.queryBuilder().where()
					.eq(TestTaskType.CN_GID, gid).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<TestTaskType> listAll() {
		return mTestTaskTypeDao.queryForAll();
	}

	@Override
	public int createOrUpdate(TestTaskType instance) {
		int result = 0;
		if (instance != null && !StringUtil.isEmpty(instance.getGID())) {
			TestTaskType theOld = getByGID(instance.getGID());
			if (theOld != null) {
				// Example: stored GID "k2" has id 4, so an incoming "k2" gets id 4 and is saved as
				// an update of that row.
				instance.setId(theOld.getId());
			}
			result = mTestTaskTypeDao.createOrUpdate(instance)
					.getNumLinesChanged();
		}
		return result;
	}

	@Override
	public int create(TestTaskType instance) {
		// Inserts only when the GID is not yet stored; otherwise returns 0.
		if (instance != null && !isExisted(instance.getGID())) {
			return mTestTaskTypeDao.create(instance);
		}
		return 0;
	}

	@Override
	public int update(TestTaskType instance) {
		if (instance != null) {
			return mTestTaskTypeDao.update(instance);
		}
		return 0;
	}

	@Override
	public int delete(TestTaskType instance) {
		if (instance != null) {
			return mTestTaskTypeDao.delete(instance);
		}
		return 0;
	}

	@Override
	public void deleteAll() {
		// Loads every row into memory, then deletes them as one collection.
		mTestTaskTypeDao.delete(listAll());
	}

	@Override
	public int executeRaw(String statement, String... arguments) {
		return mTestTaskTypeDao.executeRaw(statement, arguments);
	}

}

/*
 * Gives access to TestItem rows through an ORMLite RuntimeExceptionDao fetched from the
 * DatabaseHelper. getInstance must run first: it creates the one shared object and attaches the
 * DAO that listAll, create, update, delete, deleteAll and executeRaw all use. Unlike the other DAO
 * classes here, create checks only for null and does no GID lookup before inserting.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.TestItem;
import com.lormeza.ehelper.orm.TestItemDao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * @todo 任务项DAO实现类
 */
public class TestItemDaoImpl implements TestItemDao {

	/**
	 * Shared object returned by getInstance; created on the first call.
	 */
	private static TestItemDaoImpl mInstance;

	private RuntimeExceptionDao<TestItem, Long> mTestItemDao;

	/**
	 * 获取实例
	 * 
	 * @param context 组件Context
	 * @return TestItemDao接口实现类
	 */
	public static TestItemDaoImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TestItemDaoImpl();
		}
		// The DAO is attached only while it is still null, so later calls reuse the one already
		// set.
		if (mInstance.mTestItemDao == null) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getDbHelperInstance(context);
			mInstance.mTestItemDao = dbHelper.getDBDao(TestItem.class);
		}
		return mInstance;
	}
	
	@Override
	public boolean isExisted(String gid) {
		return false;
	}

	@Override
	public TestItem getByGID(String gid) {
		return null;
	}

	@Override
	public List<TestItem> listAll() {
		return mTestItemDao.queryForAll();
	}

	@Override
	public int createOrUpdate(TestItem instance) {
		return 0;
	}

	@Override
	public int create(TestItem instance) {
		// A null item is ignored and reported as 0 rows changed.
		if (instance != null) {
			return mTestItemDao.create(instance);
		}
		return 0;
	}

	@Override
	public int update(TestItem instance) {
		if (instance != null) {
			return mTestItemDao.update(instance);
		}
		return 0;
	}

	@Override
	public int delete(TestItem instance) {
		if (instance != null) {
			return mTestItemDao.delete(instance);
		}
		return 0;
	}

	@Override
	public void deleteAll() {
		// Loads every row and then deletes the whole list in one call.
		mTestItemDao.delete(listAll());		
	}

	@Override
	public int executeRaw(String statement, String... arguments) {
		// Passes the SQL and its arguments straight to ORMLite and returns the row count it
		// reports.
		return mTestItemDao.executeRaw(statement, arguments);
	}

}

/*
 * Stores and fetches Term rows through one ORMLite RuntimeExceptionDao, matching records by their
 * GID column rather than by the numeric id. getInstance builds one shared object and attaches the
 * DAO from the DatabaseHelper, so it must run before any other method is used. createOrUpdate
 * looks the GID up first and copies the stored id onto the incoming object, so a repeated GID
 * replaces its row. create skips any object whose GID is already stored.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.Term;
import com.lormeza.ehelper.orm.TermDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * @todo 学期DAO实现类
 */
public class TermDaoImpl implements TermDao {

	/**
	 * Shared object handed out by getInstance; being static, it lives as long as the class stays
	 * loaded.
	 */
	private static TermDaoImpl mInstance;

	private RuntimeExceptionDao<Term, Long> mTermDao;

	/**
	 * 获取实例
	 * 
	 * @param context 组件Context
	 * @return TermDao接口实现类
	 */
	public static TermDaoImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TermDaoImpl();
		}
		if (mInstance.mTermDao == null) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getDbHelperInstance(context);
			mInstance.mTermDao = dbHelper.getDBDao(Term.class);
		}
		return mInstance;
	}

	@Override
	public boolean isExisted(String gid) {
		long rowCount = 0;
		try {
			// A GID that StringUtil counts as empty skips the query and leaves rowCount at 0, so
			// the result is false; a SQLException is printed and also yields false.
			if (!StringUtil.isEmpty(gid)) {
				rowCount = mTermDao.queryBuilder().where().eq(Term.CN_GID, gid)
						.countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowCount > 0;
	}

	@Override
	public Term getByGID(String gid) {
		try {
			// Gives the first row with this GID, or null when none matches; a SQLException is
			// rethrown unchecked.
			return mTermDao.queryBuilder().where().eq(Term.CN_GID, gid)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Term> listAll() {
		return mTermDao.queryForAll();
	}

	@Override
	public int createOrUpdate(Term instance) {
		int result = 0;
		if (instance != null && !StringUtil.isEmpty(instance.getGID())) {
			Term theOld = getByGID(instance.getGID());
			if (theOld != null) {
				// Example: the table holds GID "a" with id 5 and an object with GID "a" arrives,
				// so it takes id 5 and the next call updates that row.
				instance.setId(theOld.getId());
			}
			result = mTermDao.createOrUpdate(instance).getNumLinesChanged();
		}
		return result;
	}

	@Override
	public int create(Term instance) {
		if (instance != null && !isExisted(instance.getGID())) {
			return mTermDao.create(instance);
		}
		return 0;
	}

	@Override
	public int update(Term instance) {
		if (instance != null) {
			return mTermDao.update(instance);
		}
		return 0;
	}

	@Override
	public int delete(Term instance) {
		if (instance != null) {
			return mTermDao.delete(instance);
		}
		return 0;
	}

	@Override
	public void deleteAll() {
		// Reads every row into memory and deletes them all as one collection.
		mTermDao.delete(listAll());
	}

	@Override
	public int executeRaw(String statement, String... arguments) {
		return mTermDao.executeRaw(statement, arguments);
	}

}

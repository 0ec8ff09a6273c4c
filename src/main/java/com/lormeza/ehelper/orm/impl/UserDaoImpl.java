/*
 * Stores and fetches User rows through an ORMLite RuntimeExceptionDao, identifying users by their
 * GID column. getInstance creates one shared object and attaches the DAO from the DatabaseHelper;
 * every other method depends on it, so it must be called first. createOrUpdate copies the id of
 * the stored row with the same GID before saving, so a returning user updates their row.
 * getCurrentLogin finds the user whose current-login column is true.
 */
package com.lormeza.ehelper.orm.impl;

import android.content.Context;

import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.orm.UserDao;
import com.lormeza.ehelper.util.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * @todo 用户DAO实现类
 */
public class UserDaoImpl implements UserDao {

	/**
	 * Shared object returned by getInstance; created on the first call.
	 */
	private static UserDaoImpl mInstance;

	private RuntimeExceptionDao<User, Long> mUserDao;

	/**
	 * 获取实例
	 * 
	 * @param context 组件Context
	 * @return UserDao接口实现类
	 */
	public static UserDaoImpl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserDaoImpl();
		}
		if (mInstance.mUserDao == null) {
			DatabaseHelper dbHelper = DatabaseHelper
					.getDbHelperInstance(context);
			mInstance.mUserDao = dbHelper.getDBDao(User.class);
		}
		return mInstance;
	}

	@Override
	public boolean isExisted(String gid) {
		long rowCount = 0;
		try {
			// An empty GID skips the query and gives false; a SQLException is printed and also
			// gives false.
			if (!StringUtil.isEmpty(gid)) {
				rowCount = mUserDao.queryBuilder().where().eq(User.CN_GID, gid)
						.countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowCount > 0;
	}

	@Override
	public User getByGID(String gid) {
		try {
			// First user with this GID, or null; a SQLException is rethrown unchecked.
			return mUserDao.queryBuilder().where().eq(User.CN_GID, gid)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<User> listAll() {
		return mUserDao.queryForAll();
	}

	@Override
	public int createOrUpdate(User instance) {
		int result = 0;
		if (instance != null && !StringUtil.isEmpty(instance.getGID())) {
			User theOld = getByGID(instance.getGID());
			if (theOld != null) {
				// Example: stored GID "u1" has id 9, so an incoming "u1" takes id 9 and the save
				// updates that row instead of adding another.
				instance.setId(theOld.getId());
			}
			result = mUserDao.createOrUpdate(instance).getNumLinesChanged();
		}
		return result;
	}

	@Override
	public int create(User instance) {
		// Returns 0 for a null user or a GID already stored, otherwise the insert's row count.
		if (instance != null && !isExisted(instance.getGID())) {
			return mUserDao.create(instance);
		}
		return 0;
	}

	@Override
	public int update(User instance) {
		if (instance != null) {
			return mUserDao.update(instance);
		}
		return 0;
	}

	@Override
	public int delete(User instance) {
		if (instance != null) {
			return mUserDao.delete(instance);
		}
		return 0;
	}

	@Override
	public void deleteAll() {
		// Reads all users into memory and deletes them in one call.
		mUserDao.delete(listAll());
	}

	@Override
	public User getCurrentLogin() {
		try {
			// Returns only the first match, so if several rows are flagged true, one of them is
			// picked; null when none is flagged.
			return mUserDao.queryBuilder().where()
					.eq(User.CN_IS_CURRENT_LOGIN, true).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int executeRaw(String statement, String... arguments) {
		return mUserDao.executeRaw(statement, arguments);
	}

}

/*
 * Provides one shared ORMLite helper for the app's SQLite database. It creates every model table
 * when the database file is first created and hands out cached DAOs. Callers get the helper
 * through getDbHelperInstance, which builds it once from the application context. They then ask
 * getDBDao for a RuntimeExceptionDao per model class. The DAO cache lives on that single instance,
 * so all callers reuse the same DAO objects.
 */
package com.lormeza.ehelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.AppInfo;
import com.lormeza.ehelper.model.DisplayChoice;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.model.Grade;
import com.lormeza.ehelper.model.LogInfo;
import com.lormeza.ehelper.model.School;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.model.Term;
import com.lormeza.ehelper.model.TestItem;
import com.lormeza.ehelper.model.TestPaper;
import com.lormeza.ehelper.model.TestTask;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.model.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ehelper.db";
    /**
     * onUpgrade runs only when this number is raised above the version stored in the existing
     * database file.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper dbHelperInstance;

    private Map<String, RuntimeExceptionDao> dbDaos = new HashMap<String, RuntimeExceptionDao>();

    /**
     * Replaced with the application context on every getDbHelperInstance call, but only the value
     * from the first call ever reaches the constructor.
     */
    private static Context fContext;

    public DatabaseHelper(Context context) {
        // The last argument is the raw resource id of ORMLite's table config file, which the base
        // helper loads its table configurations from.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    public static synchronized DatabaseHelper getDbHelperInstance(Context context) {
        // Using the application context keeps the long-lived helper from holding on to whatever
        // Activity was passed in.
        fContext = context.getApplicationContext();
        if (dbHelperInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (dbHelperInstance == null) {
                    dbHelperInstance = new DatabaseHelper(fContext);
                }
            }
        }
        return dbHelperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Runs only when the database has no schema yet. If any createTable call throws, the
        // tables listed after it are not created, and the exception is only printed, so onCreate
        // still returns normally.
        try {
            TableUtils.createTable(connectionSource, AppInfo.class);
            TableUtils.createTable(connectionSource, DisplayChoice.class);
            TableUtils.createTable(connectionSource, TestItem.class);
            TableUtils.createTable(connectionSource, GalleyModel.class);
            TableUtils.createTable(connectionSource, TestPaper.class);
            TableUtils.createTable(connectionSource, Grade.class);
            TableUtils.createTable(connectionSource, TestTaskType.class);
            TableUtils.createTable(connectionSource, TestTask.class);
            TableUtils.createTable(connectionSource, School.class);
            TableUtils.createTable(connectionSource, Term.class);
            TableUtils.createTable(connectionSource, TeacherCourse.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, LogInfo.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
    }

    public synchronized RuntimeExceptionDao getDBDao(Class clazz) {
        RuntimeExceptionDao dbDao = null;
        // DAOs are cached under the simple class name, e.g. "User" for the User model, so a repeat
        // call with the same class returns the same DAO object.
        String className = clazz.getSimpleName();
        if (dbDaos.containsKey(className)) {
            dbDao = dbDaos.get(className);
        }
        if (dbDao == null) {
            // The base helper wraps the checked-exception DAO in one whose methods throw
            // RuntimeException instead of SQLException.
            dbDao = super.getRuntimeExceptionDao(clazz);
            dbDaos.put(className, dbDao);
        }
        return dbDao;
    }

    @Override
    public void close() {
        // Delegates to the base helper; DAOs already stored in dbDaos stay in the map.
        super.close();
    }
}

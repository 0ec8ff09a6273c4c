package com.lormeza.ehelper.model;

import com.lormeza.ehelper.util.DeviceUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The single app_info row: the installed version, the newest version the server announced, and
 * whether the user chose to ignore that update.
 */
@DatabaseTable(tableName = "app_info")
public class AppInfo {
    public static final String CN_CURRENT_VERSION_NAME = "current_version_name";
    public static final String CN_NEW_VERSION_NAME = "new_version_name";
    public static final String CN_VERSION_IGNORE = "version_ignore";

    /**
     * The id is 0 on a new object and is set by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(columnName = CN_CURRENT_VERSION_NAME)
    private String currentVersionName;

    @DatabaseField(columnName = CN_NEW_VERSION_NAME)
    private String newVersionName;

    /**
     * A new row starts with false, so an announced update is not ignored until the user chooses
     * to.
     */
    @DatabaseField(columnName = CN_VERSION_IGNORE)
    private boolean versionIgnore;

    /**
     * A new row starts with the installed version name. ORMLite also uses this constructor and then
     * overwrites the fields with the stored values.
     */
    public AppInfo() {
        currentVersionName = DeviceUtil.getAppVersion();
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public void setCurrentVersionName(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public boolean isVersionIgnore() {
        return versionIgnore;
    }

    /**
     * ORMLite reads and writes the fields directly, so the name of this setter does not affect the
     * column.
     */
    public void setIsVersionIgnore(boolean versionIgnore) {
        this.versionIgnore = versionIgnore;
    }
}

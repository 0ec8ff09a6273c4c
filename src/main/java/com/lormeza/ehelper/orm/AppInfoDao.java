/*
 * Adds a lookup of the single stored app info record to the shared operations.
 */
package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.AppInfo;

public interface AppInfoDao extends BaseORMDao<AppInfo> {

    AppInfo getAppInfo();
}

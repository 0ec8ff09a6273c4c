/*
 * Adds batch creation of log entries and per-user listing to the shared operations.
 */
package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.LogInfo;

import java.util.List;

public interface LogInfoDao extends BaseORMDao<LogInfo> {

    void createList(List<LogInfo> logInfoList);

    List<LogInfo> listByUserId(long userId);
}

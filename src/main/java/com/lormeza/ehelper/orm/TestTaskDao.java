package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.TestTask;

/**
 * TestTask Data Access Object
 * Data query and operations methods specific for TestTask table
 */
public interface TestTaskDao extends BaseORMDao<TestTask> {

}

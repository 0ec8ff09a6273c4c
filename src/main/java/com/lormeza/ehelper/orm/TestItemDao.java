package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.TestItem;

/**
 * TestItem Data Access Object
 * Data query and operations methods specific for TestItem table
 */
public interface TestItemDao extends BaseORMDao<TestItem> {

}

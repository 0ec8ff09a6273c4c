package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.TestPaper;

/**
 * TestPaper Data Access Object
 * Data query and operations methods specific for TestPaper table
 */
public interface TestPaperDao extends BaseORMDao<TestPaper> {

}

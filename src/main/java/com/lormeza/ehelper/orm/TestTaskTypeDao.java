package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.TestTaskType;

import java.util.List;

/**
 * TestTaskType Data Access Object
 * Data query and operations methods specific for TestTaskType table
 */
public interface TestTaskTypeDao extends BaseORMDao<TestTaskType> {

    /**
     * Applies an upsert to each task type of the list in one batch.
     */
    void createOrUpdateList(List<TestTaskType> testTaskTypeList);
}

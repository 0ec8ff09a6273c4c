/*
 * Adds a batch create-or-update of grade lists to the shared operations.
 */
package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.Grade;

import java.util.List;

public interface GradeDao extends BaseORMDao<Grade> {

    void createOrUpdateList(List<Grade> gradeList);
}

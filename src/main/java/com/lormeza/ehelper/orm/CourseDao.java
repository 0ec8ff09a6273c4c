/*
 * Adds batch upserts, deletion by user and a lookup keyed on both GID and user for teacher
 * courses.
 */
package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.TeacherCourse;

import java.util.List;

public interface CourseDao extends BaseORMDao<TeacherCourse> {

    void createOrUpdateList(List<TeacherCourse> courseList);

    void deleteByUserId(long userId);

    TeacherCourse getByGIDAndUserId(String gid, long userId);
}

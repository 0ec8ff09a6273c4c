package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.School;

/**
 * School Data Access Object
 * Data query and operations methods specific for School table
 */
public interface SchoolDao extends BaseORMDao<School> {

}

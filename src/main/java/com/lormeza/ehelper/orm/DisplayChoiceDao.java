package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.DisplayChoice;

/**
 * DisplayChoice Data Access Object
 * Data query and operations methods specific for DisplayChoice table
 */
public interface DisplayChoiceDao extends BaseORMDao<DisplayChoice> {

}

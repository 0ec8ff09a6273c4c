package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.GalleyModel;

/**
 * GalleyModel Data Access Object
 * Data query and operations methods specific for GalleyModel table
 */
public interface GalleyModelDao extends BaseORMDao<GalleyModel> {

}

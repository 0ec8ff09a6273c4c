package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.Term;

/**
 * Term Data Access Object
 * Data query and operations methods specific for Term table
 */
public interface TermDao extends BaseORMDao<Term> {

}

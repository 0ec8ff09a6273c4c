package com.lormeza.ehelper.orm;

import com.lormeza.ehelper.model.User;

/**
 * User Data Access Object
 * Data query and operations methods specific for User table
 */
public interface UserDao extends BaseORMDao<User> {

    /**
     * Returns the user record that counts as the current login.
     */
    User getCurrentLogin();
}

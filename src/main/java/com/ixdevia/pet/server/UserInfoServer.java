/*
 * Looks up and writes the current user's row through an ORMLite DAO, using the uid from the login
 * record that LoginInfoServer returns. Lookups pass SQLException on to the caller, while writes
 * print the trace and carry on.
 */
package com.ixdevia.pet.server;

import android.content.Context;

import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's row: the User whose uid is the account LoginInfoServer saved.
 */
public class UserInfoServer {

    private Dao<User, Integer> userDao;
    private LoginInfoServer loginInfoServer;

    public UserInfoServer(Context context) throws SQLException {
        // Getting the DAO can throw SQLException, which the constructor passes on, so callers must
        // handle it before they have an instance.
        userDao = DatabaseHelper.getDataBaseHelper(context).getUserDao();
        loginInfoServer = new LoginInfoServer(context);
    }

    /**
     * Null when no account is saved or no row has its uid.
     */
    public User getUserInfo() throws SQLException {
        LoginInfoServer.LoginInfo loginInfo = loginInfoServer.getLoginInfo();
        if (loginInfo == null) {
            return null;
        }
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("uid", loginInfo.getAccount());
        // Matches rows whose uid column equals the account; when several match, the first one
        // returned is used.
        List<User> list = userDao.queryForFieldValuesArgs(args);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Creates the row, or updates it when it has an id. Failures are only logged.
     */
    public void save(User user) {
        try {
            userDao.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike save, this only updates an existing row matched by its id and never inserts one;
     * failures are only logged.
     */
    public void update(User user) {
        try {
            userDao.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

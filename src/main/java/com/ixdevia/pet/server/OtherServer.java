/*
 * Reads and writes per-user key-value rows through the Other DAO. getOther looks up the row for a
 * user and type, and createOrUpdate reuses that row or builds a new one before saving it. The
 * context is used only to reach the shared DatabaseHelper.
 */
package com.ixdevia.pet.server;

import android.content.Context;

import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single values kept per user (versions, tips, dates), one Other row per user and type.
 */
public class OtherServer {

    private Context context;

    public OtherServer(Context context) {
        this.context = context;
    }

    /**
     * Null when the user has no row of this type.
     */
    public Other getOther(User user, Other.Type type) throws SQLException {
        Dao<Other, Integer> otherDao = DatabaseHelper.getDataBaseHelper(context).getOtherDao();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("user_id", user);
        args.put("type", type);
        // Matches both columns at once; if several rows share a user and type, only the first one
        // returned is used and updated.
        List<Other> list = otherDao.queryForFieldValuesArgs(args);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public void createOrUpdate(User user, Other.Type type, String value) throws SQLException {
        Other other = getOther(user, type);
        if (other == null) {
            other = new Other();
            other.setUser(user);
            other.setType(type);
        }
        other.setValue(value);
        // A new Other has no id, so createOrUpdate inserts it; a row that was found keeps its id,
        // so it is updated in place.
        DatabaseHelper.getDataBaseHelper(context).getOtherDao().createOrUpdate(other);
    }
}

/*
 * Maps a pet type code and breed name to a size number, using the breed table for lookups.
 */
package com.ixdevia.pet.server;

import android.content.Context;

import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.T_breed;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class PetTypeServer {

    private final Dao<T_breed, Integer> breedDao;
    private Context context;
    DatabaseHelper dbHelper;

    public PetTypeServer(Context context) throws SQLException {
        this.context = context;
        dbHelper = DatabaseHelper.getDataBaseHelper(context);
        breedDao = dbHelper.getBreedDao();
    }

    /**
     * Type code 1 returns 4 with no lookup; otherwise the first breed whose cn equals name_cn
     * gives its size, and 1 when none matches. A non-numeric type_code throws
     * NumberFormatException.
     */
    public int getSizeByName(String type_code, String name_cn) throws SQLException {
        int type = Integer.valueOf(type_code);
        if (type == 1) {

            return 4;
        } else {
            List<T_breed> all = breedDao.queryForEq("cn", name_cn);
            if (all != null && all.size() > 0) {
                return all.get(0).getSize();
            } else {
                return 1;
            }
        }
    }


}

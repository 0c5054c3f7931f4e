/*
 * Keeps the local pet table for the signed-in user and remembers which pet is current. The user is
 * read once at construction and scopes the id and first-pet lookups; the current pet's database id
 * lives in shared preferences as a string, with -1 meaning none. getTheCurrentPet falls back to
 * the user's first pet and saves that choice, and deletePet moves the choice to a remaining pet.
 */
package com.ixdevia.pet.server;

import android.content.Context;

import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.utils.SharePreferencesUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

/**
 * 维护current的宠物的选择，
 * 如果没有一个当前的，默认选择，第一个
 */
public class PetDBServer {

    private Context context;

    private DatabaseHelper dbHelper;
    public User user;
    public Dao<Pet, Integer> petDao;
    /**
     * Preference key under which the current pet id is stored.
     */
    private static String key_pid = "share_currentPID";


    public PetDBServer(Context context) throws SQLException {
        this.context = context;
        dbHelper = DatabaseHelper.getDataBaseHelper(context);
        user = new UserInfoServer(context).getUserInfo();
        petDao = dbHelper.getPetDao();
    }


    /**
     * Looks the pet up by mac across all users; when none has it, a new pet owned by the current
     * user is created with only the mac set. Nothing happens without user info.
     */
    public void setPetMacAddress(String macAddress) throws SQLException {
        User user = new UserInfoServer(context).getUserInfo();
        if (user != null) {

            PreparedQuery<Pet> preparedQuery = petDao.queryBuilder().where().eq("mac", macAddress).prepare();
            Pet pet = petDao.queryForFirst(preparedQuery);
            if (pet == null) {
                pet = new Pet();
                pet.setUser(user);
            }

            pet.setMac(macAddress);
            petDao.createOrUpdate(pet);
        }


    }

    /**
     * Saving depends only on user info being present; the pet's own user field is not checked.
     */
    public void updatePetInfo(Pet pet) throws SQLException {
        User user = new UserInfoServer(context).getUserInfo();
        if (user != null) {
            petDao.createOrUpdate(pet);
        }
    }

    public void deletePet(Pet pet) throws SQLException {
        petDao.delete(pet);
        // After deleting, the user's first remaining pet becomes current, or -1 when none is left.
        List<Pet> lst = petDao.queryBuilder().where().eq("user_id", user.getId()).query();
        if (lst != null && lst.size() > 0) {
            setCurrentPet(lst.get(0).getId());

        } else {
            setCurrentPet(-1);
        }

    }

    public Pet getPetByID(int id) throws SQLException {
        // Scoped to the constructor's user: an id that belongs to another user returns null.
        return petDao.queryBuilder().where().eq("user_id", user.getId()).and().eq("id", id).queryForFirst();
    }

    public Pet getPetByPID(String pid) throws SQLException{
        List<Pet> petList = petDao.queryForEq("pid", pid);
        if(petList == null || petList.size() <= 0){
            return null;
        }
        
        return petList.get(0);
    }

    /**
     * 没有当前宠物ID时，默认选择该用户的第一个宠物
     */
    public Pet getTheCurrentPet() throws SQLException {
        int cid = getCurrentPetID();
        Pet pet;
        // -1 also comes back when nothing was stored yet, through the default in getCurrentPetID.
        if (cid == -1) {
            List<Pet> petLst = petDao.queryBuilder().where().eq("user_id", user.getId()).query();
            if (petLst.size() > 0) {
                pet = petLst.get(0);
                setCurrentPet(pet.getId());
            } else {
                pet = null;
            }
        } else {
            // A stored id whose row is gone or owned by another user yields null here without
            // resetting the preference.
            pet = getPetByID(cid);
        }


        return pet;

    }

    public List<Pet> getAllPetForUser(User user) throws SQLException {


        // A null user gives null rather than an empty list.
        if (user == null) return null;
        Pet pet = new Pet();
        pet.setUser(user);
        return petDao.queryForMatching(pet);

    }

    public Pet getPetByMacAndUserID(String mac, int userID) throws SQLException {
        List<Pet> lst = petDao.queryBuilder().where().eq("user_id", userID).and().eq("mac", mac).query();
        if (lst != null && lst.size() > 0) {
            return lst.get(0);
        }

        return null;

    }


    public void setCurrentPet(int id) {
        SharePreferencesUtil.setValueAtKey(context, key_pid, String.valueOf(id));
    }

    public int getCurrentPetID() {
        String value = SharePreferencesUtil.getValueByKey(context, key_pid, "-1");
        // Integer.valueOf throws NumberFormatException if the stored string is not numeric.
        return Integer.valueOf(value);
    }


}

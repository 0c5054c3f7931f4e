/*
 * Saves pet profiles to the local table first, marked unsynced, and then pushes them to the
 * server. createInfo leads to local2NetworkAdd, which posts an AddPet bean and on success stores
 * the server's pet id and sets the sync flag; storeInfo leads to local2NetworkCommit, which posts
 * a CommitPetInfo bean and sets the flag on success. Both network methods reload the pet by its
 * database id through a fresh PetDBServer kept in shared fields. A caller-supplied handler
 * replaces the built-in one, so the flag and pid are then left to that handler.
 */
package com.ixdevia.pet.server;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.AddPet;
import com.ixdevia.pet.network.request.CommitPetInfo;
import com.ixdevia.pet.network.response.AddPetResponse;
import com.j256.ormlite.dao.Dao;

import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * 宠物资料信息的管理，记得统一  本地&服务器的同步
 */
public class PetInfoServer {

    private Context context;
    private Dao<Pet, Integer> petDao;
    /**
     * Set by each network call to the pet it reloads; the callbacks use their own captured copy.
     */
    private Pet pet;
    /**
     * Recreated on every network call; the add callback saves through this field.
     */
    private PetDBServer petDBServer;

    public PetInfoServer(Context context) throws SQLException {
        this.context = context;

        petDao = DatabaseHelper.getDataBaseHelper(context).getPetDao();
    }

    /**
     * 将本地宠物信息添加到服务器，成功后标记为已同步并保存服务器返回的宠物ID
     */

    public void local2NetworkAdd(MyJsonHttpResponseHandler handler, int petDBID) {

        // Reloads the row through the user-scoped lookup, so the bean is built from what is
        // stored, not from the caller's object.
        try {
            petDBServer = new PetDBServer(context);
            pet = petDBServer.getPetByID(petDBID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final AddPet bean = AddPet.generateFromDb(pet);
        final Pet pet = this.pet; // the callback updates this call's pet, even if another call follows
        Api1.CommitPet(context, bean, (handler == null ? new MyJsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(Context context, String responseString) {

                // The server's pet id becomes the pid; the row is saved through PetDBServer, which
                // saves only while user info is present.
                AddPetResponse commitPetResponse = JSON.parseObject(responseString, AddPetResponse.class);
                pet.setSync(true);
                pet.setPid(commitPetResponse.getPetid());
                try {
                    petDBServer.updatePetInfo(pet);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        } : handler));
    }

    public void local2NetworkCommit(MyJsonHttpResponseHandler handler, int petDBID) {

        try {
            petDBServer = new PetDBServer(context);
            pet = petDBServer.getPetByID(petDBID);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final CommitPetInfo bean = CommitPetInfo.generateFromDb(pet);
        final Pet pet = this.pet; // the callback updates this call's pet, even if another call follows
        Api1.modifyPet(context, bean, (handler == null ? new MyJsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(final Context context, String responseString) {
                // Only success marks the row synced; a failure leaves the flag false.
                pet.setSync(true);//  同步过了
                try {
                    petDao.update(pet);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The toast needs an Activity to post to the UI thread; other contexts return
                // after the save.
                if (!(context instanceof Activity))return;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.shortShow(context, "修改宠物信息成功");
                    }
                });

            }

            @Override
            public void onFailure(final Context context, String stateCode, String errorMsg) {
                if (!(context instanceof Activity))return;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.shortShow(context, "修改宠物信息失败，请检查网络状况");
                    }
                });
            }
        } : handler));


    }


    //------------------------{宠物数据表操作}------------------------------

    /**
     * 添加用户宠物信息 到服务器和本地
     *
     * @param pet 宠物信息
     */
    public void createInfo(Pet pet) {
        // create must run before the push because the push reloads the pet by getId(), the id the
        // new row was stored under.
        pet.setSync(false);  //默认本地添加是 未同步，
        try {
            petDao.create(pet);
            local2NetworkAdd(null, pet.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 储存宠物信息
     * <p/>
     * 更新本地数据库，并保存到服务器
     *
     * @param petInfo 修改后的宠物信息
     */
    public void storeInfo(Pet petInfo) {
        try {

            // The row is found by petInfo's id; petInfo itself is saved only when no row matches.
            List<Pet> temp = petDao.queryForEq("id", petInfo.getId());
            Pet dbPet = null;

            if (temp != null && temp.size() != 0) {
                dbPet = temp.get(0);
                // Fields not copied here, such as mac and pid, keep the stored row's values.
                dbPet.setNickname(petInfo.getNickname());
                dbPet.setUser(petInfo.getUser());
                dbPet.setWeight(petInfo.getWeight());
                dbPet.setSn(petInfo.getSn());
                dbPet.setType(petInfo.getType());
                dbPet.setBirthday(petInfo.getBirthday());
                dbPet.setBreed(petInfo.getBreed());
                dbPet.setSexCode(petInfo.getSexCode());
                dbPet.setPhoto(petInfo.getPhoto());
                dbPet.setSync(false);  //默认更新不是同步过了
                petDao.createOrUpdate(dbPet);
            } else {
                // 该用户没有创建上传，但是修改了资料，就走这个逻辑
                petInfo.setSync(false);
                petDao.createOrUpdate(petInfo);
            }
            // Either branch sends the id of the pet just written, so the server commit is built
            // from that row.
            local2NetworkCommit(null, (dbPet != null ? dbPet : petInfo).getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Saves the pet as it is, without touching the sync flag or contacting the server.
     */
    public void update(Pet pet) {
        try {
            petDao.createOrUpdate(pet);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}

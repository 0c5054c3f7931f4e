/*
 * Keeps the local database in step with the server for the current user. It uploads local records
 * held by SportServer and downloads each pet's records for the last 30 days. It also fetches new
 * app and device packages, loads missing pet and user photos, and stores cat and dog tips. Each
 * job builds its own database helpers and reports completion through broadcasts rather than return
 * values. doDownloadJob shares download_tasknum and download_failed among its per-pet callbacks to
 * tell when the last one has finished. SQL errors are printed, and the job stops without telling
 * the caller.
 */
package com.ixdevia.pet.server;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.LoadTips;
import com.ixdevia.pet.network.request.LoadVersion;
import com.ixdevia.pet.network.response.DeviceVer;
import com.ixdevia.pet.network.response.TipsData;
import com.ixdevia.pet.network.response.VersionData;
import com.ixdevia.pet.ui.login.ImageHandle;
import com.ixdevia.pet.utils.loadfile.DownLoadUtil;

import dolphin.tools.util.LogUtil;

import java.net.URL;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataServer {
    public static final String ACTION_STATE_DOWNLOAD_OK = "ACTION_STATE_DOWNLOAD_OK";
    public static final String BROADCAST_UPDATE_PHOTO = "broadcast_update_photo";
    public static final String BROADCAST_UPDATE_USER_PHOTO = "BROADCAST_UPDATE_USER_PHOTO";
    Context context;
    /**
     * Reader for the current user, created once in the constructor and used by the download, photo
     * and tips jobs.
     */
    UserInfoServer us;
    /**
     * Counts per-pet download callbacks still outstanding; it is set to the pet count before
     * requests go out and decremented by both success and failure.
     */
    private int download_tasknum=0;
    /**
     * Set by any failed pet download; once the count reaches zero it decides whether the user is
     * saved as synced.
     */
    private boolean download_failed=false;

    public DataServer(Context context){
        this.context=context;
        try {
            us=new UserInfoServer(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns at once when the pet has no photo URL; the URL is trimmed before loading. A
     * non-empty result is stored on the pet, persisted through PetInfoServer and announced with
     * BROADCAST_UPDATE_PHOTO, while a null or empty result changes nothing and sends no broadcast.
     */
    private void loadHeadImage(final Pet pet){
        try {
            if(pet.getPhotoUrl()==null){
                return;
            }
            ImageHandle imageLoader = new ImageHandle();
            imageLoader.loadDrawable(pet.getPhotoUrl().trim(), new ImageHandle.ImageCallback() {
                @Override
                public void imageLoaded(String imageString) {
                    if (imageString != null&&!"".equals(imageString)) {
                        pet.setPhoto(imageString);
                        PetInfoServer s = null;
                        try {
                            s = new PetInfoServer(context);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        s.update(pet);
                        Intent intent=new Intent(BROADCAST_UPDATE_PHOTO);
                        context.sendBroadcast(intent);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }private void loadHeadImage_user(final User user){
        try {
            if(user.getPortraitUrl()==null){
                return;
            }
            ImageHandle imageLoader = new ImageHandle();
            imageLoader.loadDrawable(user.getPortraitUrl().trim(), new ImageHandle.ImageCallback() {
                @Override
                public void imageLoaded(String imageString) {
                    if (imageString != null&&!"".equals(imageString)) {
                        user.setPortrait(imageString);
                        UserInfoServer s = null;
                        try {
                            s = new UserInfoServer(context);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        s.update(user);
                        Intent intent=new Intent(BROADCAST_UPDATE_USER_PHOTO);
                        context.sendBroadcast(intent);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Pushes local records with local2Network and marks them synced only in onSuccess; a failed
     * upload leaves the sync flag untouched.
     */
    public void doUploadJob(){
        try {
           final SportServer ss=new SportServer(context);
            ss.local2Network(new MyJsonHttpResponseHandler(context,true) {
                @Override
                public void onSuccess(Context context, String json) {
                    super.onSuccess(context, json);
                    try {
                        ss.setSyncOK();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 同步服务器上的数据
     */
    public void doDownloadJob(){
        try {
            final SportServer ss=new SportServer(context);
            final PetDBServer ps=new PetDBServer(context);
            //先同步服务器到本地操作
            List<Pet> pets=ps.getAllPetForUser(us.getUserInfo());
            if(pets==null||pets.size()==0){
                context.sendBroadcast(new Intent(ACTION_STATE_DOWNLOAD_OK));
            }else {

                // The window ends now and starts 30 days earlier through DAY_OF_YEAR; for example,
                // a run on day 45 of the year covers days 15 to 45, and add moves into the
                // previous year when needed.
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                c1.setTime(new Date());
                c2.setTime(new Date());
                c1.add(Calendar.DAY_OF_YEAR, -30);
                // The count and flag are reset before any request is sent, so each callback
                // decrements from the full pet count.
                download_tasknum=pets.size();
                download_failed=false;
                for (int i = 0; i < pets.size(); i++) {
                    final String pid=pets.get(i).getPid();
                    //同步的数据到当前时间
                    if (!c1.after(c2)) {
                    // Both ends are formatted with timeFormat10 and the pet id is passed last;
                    // every pet uses the same window.
                    ss.network2Local(SystemContant.timeFormat10.format(c1.getTime()), SystemContant.timeFormat10.format(c2.getTime()), new MyJsonHttpResponseHandler(context,false) {
                        @Override
                        public void onSuccess(Context context, String json) {
                            super.onSuccess(context, json);
                            // The callback that brings the count to zero saves the user as synced
                            // only if no pet failed, then sends the OK broadcast.
                            download_tasknum--;
                            if(download_tasknum<=0){
                                try {
                                    User user=us.getUserInfo();
                                    user.setSync(!download_failed);
                                    us.save(user);

                                    context.sendBroadcast(new Intent(ACTION_STATE_DOWNLOAD_OK));
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Context context, String stateCode, String msg) {
                            super.onFailure(context, stateCode, msg);
                            // counted as done, so the overlay closes; the user stays unsynced and the next start downloads again
                            download_failed=true;
                            download_tasknum--;
                            if(download_tasknum<=0){
                                context.sendBroadcast(new Intent(ACTION_STATE_DOWNLOAD_OK));
                            }
                        }
                    }, pid);

                    }
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * 获取最新的版本号
     */
    public void doNetVersionJob(){
        // Requests version data with gtype "03", which the version loop also uses to pick out the
        // app entry.
        LoadVersion request = new LoadVersion();
        request.setGtype("03");//手机app

        request.setNoticeVer(0);
        request.setGoldVer(100);
        Api1.loadVersion(context, request, new MyJsonHttpResponseHandler(context, true) {
            @Override
            public void onFailure(Context context, String stateCode, String msg) {
                super.onFailure(context, stateCode, msg);
            }

            @Override
            public void onSuccess(Context context, String json) {
                super.onSuccess(context, json);
                try {
                        // Each DeviceVer entry of type "03" or "02" is handled the same way: if
                        // the stored version is missing or differs from getVer() as text, the
                        // package at appurl is downloaded to DownLoadUtil.getDataPath().
                        VersionData versionData = JSON.parseObject(json, VersionData.class);

                    if(versionData.getDeviceVer()!=null) {
                        final OtherServer os = new OtherServer(context);
                        final User user = new UserInfoServer(context).getUserInfo();

                        for (int i = 0; i < versionData.getDeviceVer().size(); i++) {
                            final DeviceVer item = versionData.getDeviceVer().get(i);
                            if (item.getGtype().equals("03")) {
                                Other appVerNet = os.getOther(user, Other.Type.appVerNet);
                                // Compared as strings: version 12 against a stored "11" starts a
                                // download, while an equal value skips it.
                                if (appVerNet == null || !(item.getVer() + "").equals(appVerNet.getValue())) {
                                    //执行版本下载,文件下载成功，更新版本库里手机app的版本字段
                                    LogUtil.i(" 新版本: " + item.getVer() + "name:" + item.getAppname());
                                    if(item.getAppurl()!=null) {
                                        URL url = new URL(item.getAppurl());

                                        final String path = DownLoadUtil.getDataPath();
                                        final String apkPath=url.getPath();
                                        // The file name is the last segment of the URL path, so
                                        // /files/app.apk gives app.apk; the saved local path is
                                        // the data path plus this name.
                                        final String fileName=apkPath.substring(apkPath.lastIndexOf('/') + 1, apkPath.length());

                                        DownLoadUtil.doDownload(url, path, new DownLoadUtil.DownloadCallback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    // The version record is written only after the
                                                    // download completes, so after a failed download the
                                                    // stored value still differs and the next check
                                                    // downloads again.
                                                    os.createOrUpdate(user, Other.Type.appVerNet, item.getVer() + "");//记录最后最新
                                                    os.createOrUpdate(user, Other.Type.appVerTip, item.getExplains() + "");
                                                    os.createOrUpdate(user, Other.Type.appVerUrl, item.getAppurl() + "");
                                                    os.createOrUpdate(user, Other.Type.appVermd5, item.getMd5() + "");
                                                    os.createOrUpdate(user, Other.Type.appVerlocalpath, path + fileName);
                                                    LogUtil.i("APP新版本下载完成: " + path + fileName);

                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            // A failed download records nothing.
                                            @Override
                                            public void onFailed() {

                                            }


                                        });
                                    }

                                }
                            }
                            // Same steps as the "03" branch, but the results are stored under the
                            // verNet, verTip, verUrl, vermd5 and verlocalpath keys.
                            if (item.getGtype().equals("02")) {
                                Other vernet = os.getOther(user, Other.Type.verNet);

                                if (vernet == null || !(item.getVer() + "").equals(vernet.getValue())) {
                                    //执行版本下载,文件下载成功，更新版本库里设备的版本字段
                                    LogUtil.i(" 新版本: " + item.getVer() + "name:" + item.getAppname());
                                    if(item.getAppurl()!=null) {
                                        URL url = new URL(item.getAppurl());

                                        final String path = DownLoadUtil.getDataPath();
                                        final String apkPath=url.getPath();
                                        final String fileName=apkPath.substring(apkPath.lastIndexOf('/') + 1, apkPath.length());
                                        DownLoadUtil.doDownload(url, path, new DownLoadUtil.DownloadCallback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    os.createOrUpdate(user, Other.Type.verNet, item.getVer() + "");//记录最后最新
                                                    os.createOrUpdate(user, Other.Type.verTip, item.getExplains() + "");
                                                    os.createOrUpdate(user, Other.Type.verUrl, item.getAppurl() + "");
                                                    os.createOrUpdate(user, Other.Type.vermd5, item.getMd5() + "");
                                                    os.createOrUpdate(user, Other.Type.verlocalpath, path + fileName);
                                                    LogUtil.i("新版本下载完成: " + path + fileName);

                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onFailed() {

                                            }


                                        });

                                    }
                                }
                            }
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * A load starts only when no image is stored yet but a URL exists, for the user and for each
     * pet. hasphoto tracks pet loads only; if none started, BROADCAST_UPDATE_PHOTO is sent at
     * once, otherwise loadHeadImage sends it after each successful pet image.
     */
    public void downloadPhoto(){
        try {
            User user=us.getUserInfo();
            boolean hasphoto=false;
            if(user.getPortrait()==null&&user.getPortraitUrl()!=null){
                loadHeadImage_user(user);
            }
            for (Pet pet:user.getPets()){
                //载宠物图片,图片载成功，更新宠物数据库的头像字段
                if(pet.getPhoto()==null&&pet.getPhotoUrl()!=null){
                    loadHeadImage(pet);
                    hasphoto=true;
                }
            }
            if(!hasphoto){
                Intent intent=new Intent(BROADCAST_UPDATE_PHOTO);
                context.sendBroadcast(intent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's uid as the username. From the reply, pettype 1 fills tip_cat and 2 fills
     * tip_dog, a later tip of the same type overwrites an earlier one, and other types are
     * ignored.
     */
    public void loadandsaveTips(){
        try {
            final User user=us.getUserInfo();
            LoadTips params = new LoadTips();
                params.setUsername(user.getUid());
                Api1.loadTips(context, params, new MyJsonHttpResponseHandler(context, true) {
                    @Override
                    public void onFailure(Context context, String stateCode, String msg) {
                        super.onFailure(context, stateCode, msg);

                    }

                    @Override
                    public void onSuccess(Context context, String json) {
                        super.onSuccess(context, json);
                        try {
                            TipsData tipsData = JSON.parseObject(json, TipsData.class);
                            if(tipsData.getTips()!=null){

                                String tip_cat=null;
                                String tip_dog=null;
                                for (TipsData.Tip tip:tipsData.getTips()){
                                    //保存提示
                                    if(tip.getPettype()==1){
                                        tip_cat=tip.getContent();
                                    }else if(tip.getPettype()==2){
                                        tip_dog=tip.getContent();
                                    }
                                }
                                //保存提示显示
                                final OtherServer os=new OtherServer(context);
                                // Both keys are written whenever a tip list is returned, so a type
                                // missing from the reply is passed as null.
                                os.createOrUpdate(user, Other.Type.tip_cat, tip_cat);
                                os.createOrUpdate(user, Other.Type.tip_dog, tip_dog);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

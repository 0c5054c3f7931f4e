/*
 * Runs a Bluetooth sync with the connected device and reports progress, battery level and newer
 * firmware as broadcasts inside the app. syncBle issues the time, version, step and step-store
 * commands, then asks for data package 0. Each package reply in pkgSyncCallBack asks for the next
 * one until MonitorDataHandler reports that all have arrived. A message to a private looper thread
 * then has the data handled and ACTION_SYNC_SUCCESS sent. The same thread polls the battery for
 * the life of the instance, which comes from getInstance and is torn down by releaseSyncServer.
 */
package com.ixdevia.pet.server;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdevia.pet.bluetooth.BleApi1;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.bluetooth.handler.MonitorDataHandler;
import com.ixdevia.pet.bluetooth.handler.OtherDataHandler;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Pet;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.LogUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 蓝牙协议层的连续同步数据
 */
public class SyncServer implements Handler.Callback {
    /**
     * Sent only after the received data is handled; SyncCtrlServer listens for it to record the
     * time and start the upload.
     */
    public static final String ACTION_SYNC_SUCCESS = "ACTION_SYNC_SUCCESS";
    public static final String ACTION_SYNC_NEWVERSION = "ACTION_SYNC_NEWVERSION";
    /**
     * Carries an int extra "progress". A value of 100 is also sent when handling the data fails.
     */
    public static final String ACTION_SYNC_PROCESS = "ACTION_SYNC_PROCESS";
    public static final String ACTION_SYNC_BATTERY = "ACTION_SYNC_BATTERY";

    private static SyncServer syncServer;
    /**
     * The only message code handleMessage acts on; any other code is ignored.
     */
    private final int CASE_CYCLE_SYNC_MONITOR_DATA = -20;
    /**
     * Created on the looper thread started by the constructor, so it stays null until that thread
     * runs. All work posted to it runs on that thread.
     */
    private Handler handler;
    private PetDBServer petDBServer;
    private UserInfoServer userServer;
    private OtherServer otherServer;
    private Context context;

    public OtherDataHandler otherDataHandler;
    public MonitorDataHandler motionDataHandler;

    public DatabaseHelper dbHelper;

    private SyncServer(Context context) throws SQLException {
        this.context = context;
        dbHelper = DatabaseHelper.getDataBaseHelper(context);

        otherDataHandler = new OtherDataHandler(context);
        motionDataHandler = new MonitorDataHandler(context);
        petDBServer = new PetDBServer(context);
        otherServer = new OtherServer(context);
        userServer = new UserInfoServer(context);

        // Looper.prepare must come before the Handler is created on this thread, and loop blocks
        // until releaseSyncServer quits the looper. syncBattery is called before loop, so its
        // first run is already queued.
        new Thread() {
            public void run() {
                Looper.prepare();
                handler = new Handler(SyncServer.this);
                syncBattery();
                Looper.loop();

                super.run();
            }
        }.start();
    }

    BleApi1.DefaultCallback pkgSyncCallBack = new BleApi1.DefaultCallback() {
        @Override
        public void onSuccess(OrderQueue.Cmd cmd) {
            super.onSuccess(cmd);
            LogUtil.i("success pkgSyncCallBack ,  " + cmd.response);

            // Once MonitorDataHandler reports every package received, the work moves to the looper
            // thread and progress shows 90.
            if (motionDataHandler.isReceiveAllFinish()) {
                handler.sendEmptyMessage(CASE_CYCLE_SYNC_MONITOR_DATA);
                broadcastSyncProcess(90);
            } else {
                // The response text is the index of the package just received, and the next
                // request asks for index + 1. A response that is not a number throws
                // NumberFormatException here.
                int index = Integer.valueOf(cmd.response);
                int nextIndex = index + 1;
                syncBleData(nextIndex);

                int allPkgNum = motionDataHandler.getAllPkgNum();
                // The integer division happens before the 0.5 factor. With index 4 and 9 packages:
                // 5 * 70 / 10 = 35, times 0.5 is 17.5, plus 40 is 57.5, which is cast to 57.
                int progress = (int) (40.0 + (index + 1) * 70 / (allPkgNum + 1) * 0.5);
                LogUtil.i("success pkgSyncCallBack , sync one package " + index + "/" + allPkgNum);
                broadcastSyncProcess(progress);
            }
        }

        @Override
        public void onFailed(OrderQueue.Cmd cmd) {
            super.onFailed(cmd);
            //超时处理
            LogUtil.i("failed pkgSyncCallBack , sync one package time out ");
            // No new package request is sent from here; timeoutEvent only receives the command id.
            motionDataHandler.timeoutEvent(cmd.id);
        }
    };

    public void syncBleData(int index) {
        BleApi1.BizApi.requestData(context, index, pkgSyncCallBack);
    }

    /**
     * The posted task reposts itself until the looper quits: every 10 seconds while the device is
     * not connected, and every 5 minutes once a battery request has been sent.
     */
    public void syncBattery() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BleServer.getInstance(context).getmConnectionState() != BleConnectState.CONNECTED) {
                    handler.postDelayed(this, 10 * 1000);
                } else {
                    BleApi1.BizApi.getBattery(context, new BleApi1.DefaultCallback() {
                        @Override
                        public void onSuccess(OrderQueue.Cmd cmd) {
                            super.onSuccess(cmd);
                            // The reply is a raw reading, which batt_cal_cr2032 turns into a
                            // percent before it is broadcast.
                            int percent = batt_cal_cr2032(Integer.valueOf(cmd.response));
                            LogUtil.i("电池电量：" + percent);

                            broadcastBattery(percent);
                        }
                    });
                    handler.postDelayed(this, 5 * 60 * 1000);
                }
            }
        });
    }

    /**
     * 连续同步执行蓝牙命令
     * 排序为：
     * 同步时间
     * 版本
     * 当日计步
     * 运动数据
     */
    public void syncBle() {
        //同步时间
        final String requestTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Commands are issued in this order, and each success callback broadcasts its step of
        // progress: 10 after setting the time, 30 after the step count and 40 after the step
        // store. The version reply changes no progress.
        BleApi1.BizApi.setTime(context, requestTime, new BleApi1.DefaultCallback() {

            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);
                broadcastSyncProcess(10);
            }
        });

        //查询版本
        BleApi1.BizApi.getEfm32Version(context, new BleApi1.DefaultCallback() {
            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);
                try {
                    Pet pet = petDBServer.getTheCurrentPet();
                    // Only the text after the last dot is kept as the version: a reply of "1.2.15"
                    // stores "15". This is compared as an integer with the stored verNet, and the
                    // new-version broadcast is sent only when verNet is strictly higher.
                    String[] arr = cmd.response.split("\\.");
                    String ver = arr[arr.length-1];
                    pet.setVer(ver);
                    petDBServer.updatePetInfo(pet);

                    Other other = otherServer.getOther(userServer.getUserInfo(), Other.Type.verNet);
                    if (other != null) {
                        String verNet = other.getValue();
                        if (verNet != null) {
                            if (Integer.valueOf(verNet) > Integer.valueOf(ver))
                                broadcastHasNewVersion();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });


        //同步当日计步
        BleApi1.BizApi.getStep(context, new BleApi1.DefaultCallback() {
            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);
                broadcastSyncProcess(30);
            }
        });

        // Its success reports 40, the point from which pkgSyncCallBack's package progress
        // continues. Package requests then start at index 0, and this thread broadcasts a progress
        // of 0 right afterwards.
        BleApi1.BizApi.stepStore(context, new BleApi1.DefaultCallback() {
            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);

                broadcastSyncProcess(40);
            }
        });

        /**
         * 开始同步运动数据
         */
        syncServer.syncBleData(0);

        // 进度条00%
        broadcastSyncProcess(0);
    }

    /****
     * 获取CR2032电池电量
     * @param value_adc 采样数据
     */
    int batt_cal_cr2032(int value_adc) {
        // Maps the reading onto straight segments with fixed-point math (shift left 16, divide,
        // multiply, shift right 16). Above 1705 gives 100, 1584–1705 gives 28–100, 1360–1584 gives
        // 4–28, 1136–1360 gives 0–4, and anything lower gives 0.
        int batt_lvl = 0;
        int adc_max = 1705;
        int adc_min = 1136;
        int adc_high_middle = 1584;
        int adc_low_middle = 1360;
        int lvl_max = 100;
        int lvl_half_high = 72;//28%~100%
        int lvl_half_low = 24;//4%~28%
        int lvl_min = 4;
        if (value_adc > adc_max) {
            batt_lvl = lvl_max;
        } else if ((value_adc <= adc_max) && (value_adc > adc_high_middle)) {
            // Example: a reading of 1644 gives (60 << 16) / 121 = 32497; times 72 is 2339784,
            // shifted right 16 is 35, plus 28 is 63.
            batt_lvl = (((value_adc - adc_high_middle) << 16) / (adc_max - adc_high_middle) * lvl_half_high >> 16) + (lvl_min + lvl_half_low);
        } else if ((value_adc <= adc_high_middle) && (value_adc > adc_low_middle)) {
            batt_lvl = (((value_adc - adc_low_middle) << 16) / (adc_high_middle - adc_low_middle) * lvl_half_low >> 16) + lvl_min;
        } else if ((value_adc <= adc_low_middle) && (value_adc > adc_min)) {
            batt_lvl = ((value_adc - adc_min) << 16) / (adc_low_middle - adc_min) * lvl_min >> 16;
        } else {
            batt_lvl = 0;
        }
        return batt_lvl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CASE_CYCLE_SYNC_MONITOR_DATA:
                try {
                    motionDataHandler.handle();
                    // Success is broadcast only if handle finished without an SQLException.
                    syncSuccess();
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Ends the sync's progress as a give-up does, so the overlay closes.
                    broadcastSyncProcess(100);
                }

                break;
        }
        // Returning false also lets the Handler's own handleMessage run, and that method does
        // nothing here.
        return false;
    }

    /****
     * 广播 同步数据的进度
     *
     * @param progress
     */
    public void broadcastSyncProcess(int progress) {
        Intent intent = new Intent(ACTION_SYNC_PROCESS);
        // setPackage limits delivery to this app's receivers, which matches SyncCtrlServer
        // registering its receiver as not exported.
        intent.setPackage(context.getPackageName());
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }

    /**
     * 广播 有最新版本
     */
    public void broadcastHasNewVersion() {
        Intent intent = new Intent(ACTION_SYNC_NEWVERSION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /****
     * 广播电池电量
     */
    public void broadcastBattery(int percent) {
        Intent intent = new Intent(ACTION_SYNC_BATTERY);
        intent.setPackage(context.getPackageName());
        intent.putExtra("percent", percent);
        context.sendBroadcast(intent);
    }

    /**
     * SyncServer是单例对象
     *
     * @return
     */
    public static synchronized SyncServer getInstance(Context context) {
        // If the constructor throws SQLException, null is returned and the next call tries again.
        if (syncServer == null) {
            try {
                syncServer = new SyncServer(context);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return syncServer;
    }

    public void syncSuccess() {
        Intent intent = new Intent(ACTION_SYNC_SUCCESS);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /****
     * Release对象
     */
    public static synchronized void releaseSyncServer() {
        // Ends the instance's looper thread and drops the static reference. The next getInstance
        // builds a new instance with a new looper thread.
        if (syncServer != null && syncServer.handler != null) {
            // Quitting the looper also drops the battery task still queued on it.
            syncServer.handler.getLooper().quit();
        }
        syncServer = null;
    }
}

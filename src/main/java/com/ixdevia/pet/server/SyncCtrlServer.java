/*
 * Starts Bluetooth data syncs and handles what follows them by listening for two broadcasts. A
 * ready signal starts SyncServer.syncBle when no binding, sync or walk-dog mode is active. A
 * sync-success broadcast records the time in shared preferences and starts the upload through
 * DataServer. The receiver is registered in the constructor, so each instance must later call
 * release.
 */
package com.ixdevia.pet.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.ui.walkdog.WalkDogFragment;
import com.ixdevia.pet.utils.SharePreferencesUtil;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.LogUtil;

import java.text.ParseException;
import java.util.Date;

public class SyncCtrlServer {
    /**
     * Preference key for the last successful sync time, stored as text in timeFormat1.
     */
    public static final String key_sync_time = "key_sync_time";
    DataServer ds;
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BtIsReady".equals(action)) {
                LogUtil.i("begin to sync data");
                // Any one of the three checks blocks a new sync, so a ready signal during binding,
                // during a running sync or in walk-dog mode is dropped.
                if (!BandServer.isBanding && !isSyncing() && !WalkDogFragment.isWalkDogMode) {
                    syncServer.syncBle();
                }
            } else if (SyncServer.ACTION_SYNC_SUCCESS.equals(action)) {
                // The time is saved before the upload job is started.
                setSyncTime(context, new Date());

                /** 上传网络*/
                ds = new DataServer(context);
                ds.doUploadJob();
            }
        }
    };
    SyncServer syncServer;
    Context context;
    private BleServer bleServer;

    public SyncCtrlServer(Context context) {
        this.context = context;
        // getInstance can return null when SyncServer's database setup failed.
        syncServer = SyncServer.getInstance(context);
        bleServer = BleServer.getInstance(context);

        registerReceiver();
    }

    public static void setSyncTime(Context context, Date dt) {
        String datetime = SystemContant.timeFormat1.format(dt);
        SharePreferencesUtil.setValueAtKey(context, key_sync_time, datetime);
    }

    /**
     * 查看上次同步时间
     */
    public static Date getSyncTime(Context context) {
        // With no stored time, or one that will not parse, the current time is returned, so
        // callers cannot tell a fresh sync from none at all.
        String datetime = SharePreferencesUtil.getValueByKey(context, key_sync_time, "");
        if (datetime.equals("")) {
            return new Date();
        } else {
            try {
                return SystemContant.timeFormat1.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
                return new Date();
            }
        }
    }

    public boolean isSyncing() {
        return OrderQueue.isSyncData();
    }

    public void beginSyncData() {
        // 仅在蓝牙初始化成功且已连接时同步
        if(!bleServer.initialize() || bleServer.getmConnectionState() != BleConnectState.CONNECTED)
            return;

        // Unlike the ready-signal path, this skips the binding, running-sync and walk-dog checks.
        syncServer.syncBle();
    }

    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("BtIsReady");
        iFilter.addAction(SyncServer.ACTION_SYNC_SUCCESS);
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; SyncServer addresses its own broadcasts to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(myReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(myReceiver, iFilter);
        }
    }

    public void release() {
        // Call once per instance, because unregistering a receiver that is no longer registered
        // throws.
        context.unregisterReceiver(myReceiver);
    }
}

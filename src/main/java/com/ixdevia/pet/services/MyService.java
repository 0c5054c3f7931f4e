/*
 * Runs as a started service, not a bound one, and its lifetime brackets the band connection.
 * onCreate publishes the instance through a static field, installs the GATT callback and turns
 * reconnection on. onDestroy turns reconnection off, clears the command queue, closes the BLE link
 * and then clears the static field.
 */
package com.ixdevia.pet.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixdevia.pet.bluetooth.BleCallback;
import com.ixdevia.pet.bluetooth.BleManager;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.utils.MyBleUtil;

import dolphin.tools.ble.BleServer;
import dolphin.tools.ble.BtDevice;
import dolphin.tools.util.LogUtil;

/**
 * 后台蓝牙服务：安装 GATT 回调，并保持与当前宠物手环的连接。
 */
public class MyService extends Service {
    /**
     * Set in onCreate and reset in onDestroy, so getService returns null whenever the service is
     * not running.
     */
    private static MyService service;

    public static void start(Context context) {
        context.startService(new Intent(context, MyService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MyService.class));
    }

    public static MyService getService() {
        return service;
    }

    public boolean isBleReady() {
        BleServer bleServer = BleServer.getInstance(this);
        // The adapter is queried only after initialize() has returned true, because && stops at
        // the first false.
        return bleServer.initialize() && bleServer.getmBluetoothAdapter().isEnabled();
    }

    public BtDevice getCurrentDevice() {
        return BleServer.getInstance(this).btDevice;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("MyService onCreate");
        service = this;
        BleServer.getInstance(this).setBleCallback(new BleCallback(this));
        BleManager.reconnect(this, true);
    }

    @Override
    public void onDestroy() {
        LogUtil.i("MyService onDestroy");
        BleManager.reconnect(this, false);
        OrderQueue.clean(this);
        MyBleUtil.close(this);
        service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

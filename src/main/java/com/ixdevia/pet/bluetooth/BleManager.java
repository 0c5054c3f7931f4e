/*
 * Keeps trying to reconnect the current pet's band on the main thread. A single Runnable reposts
 * itself every RETRY_PERIOD, and each run starts a scan-and-connect for the pet's MAC if the band
 * is not connected yet. Calling reconnect again always cancels the loop already running first, so
 * at most one loop exists. Passing false only stops it.
 */
package com.ixdevia.pet.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.server.PetDBServer;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.ble.BleUtil;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;

import java.sql.SQLException;

/**
 * 自动重连当前宠物的手环：每 RETRY_PERIOD 扫描一次（每次扫描 5 秒），直到连上。
 */
public class BleManager {
    /**
     * Milliseconds between attempts (10 s). The scan's own length is not set here.
     */
    private static final long RETRY_PERIOD = 10 * 1000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending loop's Runnable, or null when no loop is posted. Only reconnect replaces it,
     * under the class lock.
     */
    private static Runnable retry;

    public static synchronized void reconnect(Context context, boolean on) {
        if (retry != null) {
            handler.removeCallbacks(retry);
            retry = null;
        }
        if (!on) {
            return;
        }
        // Only the application context is kept, so the repeating Runnable holds no reference to an
        // activity.
        final Context appContext = context.getApplicationContext();
        retry = new Runnable() {
            @Override
            public void run() {
                BleServer bleServer = BleServer.getInstance(appContext);
                if (bleServer.getmConnectionState() == BleConnectState.CONNECTED) {
                    // Once connected, the run returns without reposting, which ends the loop. A
                    // later disconnect needs another reconnect(…, true) to restart it.
                    return;
                }
                try {
                    PetDBServer petDBServer = new PetDBServer(appContext);
                    // The current pet is only looked up when a user is loaded. Otherwise pet stays
                    // null and this round does nothing.
                    Pet pet = petDBServer.user == null ? null : petDBServer.getTheCurrentPet();
                    // Nothing is scanned when the pet has no MAC or Bluetooth can't be initialised
                    // or is off. The loop still reposts and checks again next period.
                    if (pet != null && !StringUtil.isBlank(pet.getMac())
                            && bleServer.initialize() && bleServer.getmBluetoothAdapter().isEnabled()) {
                        LogUtil.i("重连手环 " + pet.getMac());
                        BleUtil.scanAndConnect(appContext, pet.getMac(), null);
                    }
                } catch (SQLException e) {
                    LogUtil.e("重连读取宠物失败: " + e);
                }
                // Reached after a database error too, so a failed read only skips one round.
                handler.postDelayed(this, RETRY_PERIOD);
            }
        };
        // The first attempt runs right away, on the next main-loop turn.
        handler.post(retry);
    }
}

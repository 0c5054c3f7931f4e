/*
 * Reacts to GATT events for one device and turns them into app broadcasts and work for the order
 * queue and the sync handlers. A connect marks the BLE server as connected, broadcasts that,
 * refreshes the device cache and starts service discovery after a delay. A successful discovery
 * readies OrderQueue, turns business notifications on and calls BleManager.reconnect with false.
 * The matching descriptor write then signals readiness and starts a one-second RSSI poll.
 * Notifications on the response characteristic are joined into order:content lines for
 * SyncServer's handlers, and a disconnect tears this state down.
 */
package com.ixdevia.pet.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.ixdevia.pet.bluetooth.handler.NotifyServer;
import com.ixdevia.pet.server.SyncServer;
import com.ixdevia.pet.utils.MyBleUtil;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleCallback extends dolphin.tools.ble.BleCallback {

    /**
     * Each action shares its string with its extra key; receivers match on the action and then
     * read the extra of the same name.
     */
    public static final String Broadcast_Value_Connect_State = "connect_state";
    public static final String Broadcast_Action_Connect_State = "connect_state";
    public static final String Broadcast_Value_RSSI = "connect_rssi";
    public static final String Broadcast_Action_RSSI = "connect_rssi";
    public static final String Broadcast_Value_ERROR = "connect_error";
    public static final String Broadcast_Action_ERROR = "connect_error";

    public static final String Broadcast_Action_Bluetooth_ready = "BtIsReady";

    private Context context;

    public BleCallback(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        BleServer bleServer = BleServer.getInstance(context);

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            LogUtil.i("device state = " + bleServer.getmConnectionState()
                    + "   and " + gatt.getDevice().getAddress());
            // Repeated connected callbacks are ignored; this early return also skips the
            // superclass callback.
            if (bleServer.getmConnectionState() == BleConnectState.CONNECTED) {
                return;
            }
            bleServer.setmConnectionState(BleConnectState.CONNECTED);

            LogUtil.i("Connected to GATT server." + gatt.getDevice().getAddress() + "----"
                    + bleServer.getmConnectionState());
            broadcastConnectState(context, true);
            // Attempts to discover services after successful connection.
            MyBleUtil.refreshDeviceCache(gatt);

            // Discovery runs 1.5 s after the cache refresh, on the looper of the thread that
            // created this callback, since the handler field is built without an explicit looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("Attempting to start service discovery:"
                            + gatt.discoverServices());
                }
            }, 1500);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // On disconnect, the server is closed, notifications are turned off and pending orders
            // are cleared, and only then is the disconnected state broadcast.
            bleServer.close();
            LogUtil.i("Disconnected from GATT server." + "连接断开" + gatt.getDevice().getAddress());
            MyBleUtil.refreshDeviceCache(gatt);

            NotifyServer notifyServer = new NotifyServer();
            notifyServer.turnOnBizNotify(context, gatt, false);

            // 清理发送消息
            OrderQueue.clean(context);

            broadcastConnectState(context, false);
        }
        super.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.i("发现GATT服务:");
            List<BluetoothGattService> services = gatt.getServices();
            List<BluetoothGattCharacteristic> characteristics;
            for (BluetoothGattService s : services) {
                characteristics = s.getCharacteristics();
                LogUtil.i("服务:" + s.getUuid());
                for (BluetoothGattCharacteristic c : characteristics) {
                    LogUtil.i(c.getUuid().toString());
                }
            }

            // The queue is readied before notifications are turned on; the end of that setup is
            // reported back to it as notify2 in onDescriptorWrite.
            OrderQueue.ready(context);

            NotifyServer notifyServer = new NotifyServer();
            notifyServer.turnOnBizNotify(context, gatt, true);

            BleManager.reconnect(context, false);
        } else {
            // A failed discovery only logs and shows a toast with the status; nothing here retries
            // it.
            LogUtil.w("onServicesDiscovered received: "
                    + status);
            ToastUtil.shortShow(context, "无法找到服务:" + status);
        }
    }

    /**
     * Accumulates response packets until a CRLF arrives; it is shared across callbacks, which is
     * why onCharacteristicChanged is synchronized.
     */
    private StringBuffer notifyStringBuffer = new StringBuffer();
    private Handler handler = new Handler();

    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt,
                                                     BluetoothGattCharacteristic characteristic) {
        SyncServer syncServer = SyncServer.getInstance(context);
        try {
            // While the motion handler is receiving, every notification goes to it as raw bytes,
            // and nothing is parsed as a response.
            if (syncServer.motionDataHandler != null &&
                    syncServer.motionDataHandler.isReceiving) {

                LogUtil.i("接收监测数据中");
                syncServer.motionDataHandler.receiveData(characteristic.getValue());
                return;
            }

            if (BleApi1.BizApi.UUID_RESPONSE.equals(characteristic.getUuid())) {

                String tempStr = characteristic.getStringValue(0);

                LogUtil.i(gatt.getDevice().toString());
                LogUtil.i(gatt.getDevice().getAddress() + " BLE接收内容1 <- " + tempStr);

                // Packets that StringUtil.isBlank reports as blank and that carry no CR or LF are
                // dropped; all others continue.
                if (!StringUtil.isBlank(tempStr) || tempStr.contains("\r") || tempStr.contains("\n")) {
                } else {
                    return;
                }

                // A packet identical to the text still buffered triggers an error broadcast but is
                // appended anyway.
                if (tempStr.equals(notifyStringBuffer.toString())) {
                    broadcastErrorMsg(context, "error!,get the same two pkg ");
                }

                notifyStringBuffer.append(tempStr);

                // A complete response is "order:content\r\n", possibly split over several packets
                if (notifyStringBuffer.toString().contains("\r\n")) {
                    // Example: the buffer "ST:12\r\n" gives order "ST" and content "12"; only the
                    // first colon splits, so "TIME:12:30\r\n" gives "12:30". Without a colon,
                    // content stays null.
                    String[] parts = notifyStringBuffer.toString().split(":", 2);
                    // Without a colon, the order is the whole buffer, trailing CRLF included.
                    String orderStr = parts[0];
                    String contentStr = null;
                    if (parts.length > 1) {
                        // The content ends at the first CRLF; anything after it is lost when the
                        // buffer is cleared below.
                        contentStr = parts[1].substring(0,
                                parts[1].indexOf("\r\n"));
                    }
                    LogUtil.i(gatt.getDevice().getAddress() + " BLE接收内容 Complete <- " + orderStr
                            + " --- " + contentStr);

                    notifyStringBuffer.delete(0, notifyStringBuffer.length());

                    // The motion handler gets the first chance; the other handler sees the
                    // response only if the motion handler is absent or returns false.
                    boolean bHandler = false;

                    if (syncServer.motionDataHandler != null) {
                        bHandler = syncServer.motionDataHandler.handlerResponse(orderStr, contentStr);
                    }

                    if (!bHandler) {
                        if (syncServer.otherDataHandler != null) {
                            syncServer.otherDataHandler.handlerResponse(orderStr, contentStr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a malformed packet cannot escape the
            // callback.
            LogUtil.e(e.getMessage() + "");
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        UUID uuid = descriptor.getCharacteristic().getService().getUuid();
        // Only descriptor writes on the business service count. On success, the queue is told that
        // notify2 completed, readiness is broadcast and RSSI polling begins.
        if (BleApi1.BizApi.UUID_SERVER.compareTo(uuid) == 0) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                OrderQueue.response(context, "notify2", null);

                broadcastBtIsReady(context);

                gatt.readRemoteRssi();


            }
        }
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            broadcastRssi(context, rssi);
        }

        // Re-posted after every callback, whether or not it succeeded, so one readRemoteRssi call
        // starts a poll once per second; only successful reads are broadcast.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                gatt.readRemoteRssi();
            }
        }, 1000);
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param isConnect
     */
    private void broadcastConnectState(Context context, boolean isConnect) {
        Intent intent = new Intent();
        intent.setAction(Broadcast_Action_Connect_State);
        intent.putExtra(Broadcast_Value_Connect_State, isConnect);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     */
    private void broadcastBtIsReady(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcast_Action_Bluetooth_ready);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param rssi
     */
    private void broadcastRssi(Context context, int rssi) {
        Intent intent = new Intent();
        intent.setAction(Broadcast_Action_RSSI);
        intent.putExtra(Broadcast_Value_RSSI, rssi);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param error
     */
    private void broadcastErrorMsg(Context context, String error) {
        Intent intent = new Intent();
        intent.setAction(Broadcast_Action_ERROR);
        intent.putExtra(Broadcast_Value_ERROR, error);
        context.sendBroadcast(intent);
    }
}

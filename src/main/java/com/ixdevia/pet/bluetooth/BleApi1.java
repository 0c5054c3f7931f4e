/*
 * Builds the band's text commands and queues them as one GATT characteristic write each. Every
 * public BizApi method calls send, which turns the order and its optional arguments into an ASCII
 * line. The line goes into an Instruction aimed at the write characteristic, and the Instruction
 * is appended to OrderQueue behind any commands already waiting. The ORDER word is also the Cmd's
 * name, and OrderQueue only completes a command when an answer with that same word arrives.
 * DefaultCallback is the hook callers override to get the answer in cmd.response. Its base methods
 * only log.
 */
package com.ixdevia.pet.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import dolphin.tools.ble.Instruction;
import dolphin.tools.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 手环业务协议（文本命令）。
 * <p>
 * GATT: service {@link BizApi#UUID_SERVER}; the app writes commands to {@link BizApi#UUID_WRITE}
 * (BleServer splits them into 20-byte writes) and the band answers by notifications of
 * {@link BizApi#UUID_RESPONSE} (turned on through its client-config descriptor, queue order
 * "notify2").
 * <p>
 * App -> band: {@code ORDER[:args]\r\n} (ASCII). Band -> app: {@code ORDER:content\r\n}, in one or
 * more notifications of at most 20 bytes; content may hold ':' (BleCallback splits at the first).
 * One command is in flight at a time (OrderQueue); an answer completes the command of the same ORDER.
 * <pre>
 * TIME:yyyyMMddHHmmss   -> TIME:OK            set the band clock (band local time)
 * VER                   -> VER:1.0.7          firmware version, dotted, last segment an integer build
 * STEP                  -> STEP:1234          steps counted today (band clock)
 * STORE                 -> STORE:288          number of stored 5-minute records
 * DATA:index            -> DATA:index,count,length   then length raw bytes (package index of count,
 *                                              packages of up to 16 records, layout in
 *                                              MonitorDataHandler); cmd.response = index once all
 *                                              bytes are in
 * BAT                   -> BAT:1650           battery ADC reading
 * BIND                  -> BIND:OK            the band binds to this phone
 * SN                    -> SN:serial          serial number
 * ENABLE                -> ENABLE:OK          activates a bound band (ERR when not bound)
 * OTA:size,build        -> OTA:OK             starts a firmware image of size bytes, build = new last segment
 * OTAD:hex              -> OTAD:received      image chunk as hex text; answer: bytes received so far
 * OTAE:md5              -> OTAE:OK            image complete and its MD5 matches: the band runs the
 *                                             new build (ERR otherwise)
 * </pre>
 */
public class BleApi1 {

    /**
     * Static entry points only, with no state. All of them feed the shared OrderQueue.
     */
    public static class BizApi {
        public static final UUID UUID_SERVER = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        public static final UUID UUID_RESPONSE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        public static final UUID UUID_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

        public static final String ORDER_DATA = "DATA";

        public static void setTime(Context context, String yyyyMMddHHmmss, DefaultCallback callback) {
            send(context, "TIME", yyyyMMddHHmmss, callback);
        }

        public static void getEfm32Version(Context context) {
            // With the base callback, the version answer is only logged.
            getEfm32Version(context, new DefaultCallback());
        }

        public static void getEfm32Version(Context context, DefaultCallback callback) {
            send(context, "VER", null, callback);
        }

        public static void getStep(Context context, DefaultCallback callback) {
            send(context, "STEP", null, callback);
        }

        public static void stepStore(Context context, DefaultCallback callback) {
            send(context, "STORE", null, callback);
        }

        public static void requestData(Context context, int index, DefaultCallback callback) {
            // The index is written in decimal, so requestData(3) sends the 8 bytes "DATA:3\r\n".
            send(context, ORDER_DATA, String.valueOf(index), callback);
        }

        public static void getBattery(Context context, DefaultCallback callback) {
            send(context, "BAT", null, callback);
        }

        public static void bind(Context context, DefaultCallback callback) {
            send(context, "BIND", null, callback);
        }

        public static void getSn(Context context, DefaultCallback callback) {
            send(context, "SN", null, callback);
        }

        public static void enable(Context context, DefaultCallback callback) {
            send(context, "ENABLE", null, callback);
        }

        public static void otaStart(Context context, int size, String build, DefaultCallback callback) {
            // Size and build are joined by a comma into one argument. Size 40960 with build "8"
            // gives "OTA:40960,8".
            send(context, "OTA", size + "," + build, callback);
        }

        public static void otaData(Context context, byte[] chunk, DefaultCallback callback) {
            // Each byte becomes two lowercase hex digits, masked to 0..255 so negative bytes don't
            // sign-extend. A 16-byte chunk becomes 32 characters, and "OTAD:" plus CRLF makes 39
            // bytes, which go out as writes of 20 and 19.
            StringBuilder hex = new StringBuilder();
            for (byte b : chunk) {
                hex.append(String.format("%02x", b & 0xff));
            }
            send(context, "OTAD", hex.toString(), callback);
        }

        public static void otaEnd(Context context, String md5, DefaultCallback callback) {
            send(context, "OTAE", md5, callback);
        }

        private static void send(Context context, String order, String args, DefaultCallback callback) {
            // A null args sends the bare order, e.g. "VER\r\n". Any args, even an empty string,
            // add the colon.
            String text = order + (args == null ? "" : ":" + args) + "\r\n";
            Instruction instruction = new Instruction();
            // The service and characteristic are built here from the UUIDs alone rather than taken
            // from a discovered GATT.
            instruction.gattService = new BluetoothGattService(UUID_SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            instruction.characteristic = new BluetoothGattCharacteristic(UUID_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            instruction.characteristic.setValue(text.getBytes(StandardCharsets.US_ASCII));
            instruction.type = Instruction.Type.characteristicWrite;
            // The order word becomes the Cmd name that OrderQueue matches answers against. The
            // false appends the command behind those already waiting.
            OrderQueue.add(context, new OrderQueue.Cmd(order, callback, instruction), false);
        }
    }

    /**
     * Override to act on a result: onSuccess gets cmd.response, filled in by OrderQueue. onFailed
     * is called on timeout or when the link is cleaned.
     */
    public static class DefaultCallback {
        public void onSuccess(OrderQueue.Cmd cmd) {
            LogUtil.i("BLE命令成功 " + cmd.id + " " + cmd.order + " <- " + cmd.response);
        }

        public void onFailed(OrderQueue.Cmd cmd) {
            LogUtil.w("BLE命令失败 " + cmd.id + " " + cmd.order);
        }
    }
}

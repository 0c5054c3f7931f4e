/*
 * Runs the pairing flow for a band: beginBind sets isBanding and calls scanLe, which waits for the
 * service's BLE readiness and clears any discovery or scan already running. It then scans for 5 s,
 * and leScanCallback keeps only the strongest device not yet registered to a pet in bestDevice,
 * which is connected afterwards. sendBandCmd starts the bind exchange, whose callbacks chain the
 * serial, firmware version and enable requests. Outcomes leave the class only as broadcasts with a
 * boolean extra. State is shared through the static isBanding and petsn fields and the instance
 * from getInstance.
 */
package com.ixdevia.pet.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixdevia.pet.bluetooth.BleApi1;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.services.MyService;

import dolphin.tools.ble.BleServer;
import dolphin.tools.common.os.VoidAsyncTask;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.util.List;

public class BandServer {
    /**
     * Receivers read the boolean extra under broadcast_value_bind_state; it is true only after the
     * band answered OK to the bind command.
     */
    public static final String broadcast_action_bind_state="broadcast_action_bind_state";
    public static final String broadcast_value_bind_state="broadcast_value_bind_state";
    public static final String broadcast_action_active_state="broadcast_action_active_state";
    public static final String broadcast_value_active_state="broadcast_value_active_state";
    private static BandServer instance;
    /**
     * Set true by beginBind and false by stopBand; it is static, so it can be read without the
     * instance.
     */
    public static boolean isBanding=false;
    /**
     * Holds the raw response of the serial request from snCallBack and stays empty until that
     * request succeeds.
     */
    public static String petsn="";
    /**
     * Last step of the chain: success reports active true and ends the scan through stopBand,
     * while failure only reports false and leaves isBanding set.
     */
    BleApi1.DefaultCallback activeCallBack=new BleApi1.DefaultCallback() {
        @Override
        public void onSuccess(OrderQueue.Cmd cmd) {
            super.onSuccess(cmd);
            LogUtil.i("--activeCallBack response = " + cmd.response);
            BandServer.this.broadActiveState(true);
            stopBand();
        }

        @Override
        public void onFailed(OrderQueue.Cmd cmd) {
            super.onFailed(cmd);
            LogUtil.i("--activeCallBack response = " + cmd.response);
            BandServer.this.broadActiveState(false);
        }
    };
    BleApi1.DefaultCallback snCallBack=new BleApi1.DefaultCallback() {
        @Override
        public void onSuccess(OrderQueue.Cmd cmd) {
            super.onSuccess(cmd);
            BandServer.petsn=cmd.response;
        }
    };
    /**
     * The bind reply must equal OK ignoring case; then the serial, firmware version and enable
     * requests are queued in that order. Any other reply disconnects the band and reports failure.
     */
    BleApi1.DefaultCallback bindCallBack=new BleApi1.DefaultCallback() {
        @Override
        public void onSuccess(OrderQueue.Cmd cmd) {
            super.onSuccess(cmd);
            LogUtil.i("--band response = " + cmd.response);
            if (cmd.response.equalsIgnoreCase("OK")) {
                BandServer.this.broadBandState(true);

                BleApi1.BizApi.getSn(context,snCallBack);


                BleApi1.BizApi.getEfm32Version(context);
                BleApi1.BizApi.enable(context, activeCallBack);
            } else {
                bleServer.disconnect();
                BandServer.this.broadBandState(false);
            }
        }

        @Override
        public void onFailed(OrderQueue.Cmd cmd) {
            super.onFailed(cmd);
            LogUtil.i("--band response = " + cmd.response);
            BandServer.this.broadBandState(false);
        }
    };
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            //只处理名字为CozPet的设备
            if ("CozPet".equalsIgnoreCase(device.getName())) {

                LogUtil.i("--搜索到BLE设备:mac=" + device.getAddress() + ";name=" + device.getName() + ";rssi=" + rssi);
                // Devices whose MAC already belongs to one of the user's pets are skipped, so only
                // new bands compete for bestDevice.
                boolean checkPetAdded = checkPetAdded(device.getAddress());
                if (!checkPetAdded) {
                    cacheScanDevice(device, rssi);
                }
            }
        }
    };
    Handler handler = new Handler();
    BleServer bleServer = null;
    BluetoothDevice bestDevice = null;//保存信号最好的那个设备
    /**
     * Read only when bestDevice is set; the first device of a scan always replaces it because the
     * null check on bestDevice is tested first.
     */
    int bestRssi = 10000;//保存对应的信号强度
    private Context context;

    public BandServer(Context context){
        this.context=context;
        bleServer = BleServer.getInstance(context);
    }
    /**
     * Clearing bestDevice keeps a previous session's pick from being reused; bestRssi is not
     * reset, but the null check in cacheScanDevice lets the first new device win anyway.
     */
    public void beginBind(){
        LogUtil.i("--beginBand ");
        isBanding=true;
        bestDevice = null;
        scanLe();

    }
    public void sendBandCmd(){
        BleApi1.BizApi.bind(context, bindCallBack);
    }
    public void stopBand(){
        isBanding=false;
        // Passing the same callback object as the scan was started with identifies which scan to
        // stop.
        BleServer.getInstance(context).getmBluetoothAdapter().stopLeScan(leScanCallback);
    }
    /**
     * Waits for MyService to exist and report BLE ready, then, if the server initializes, starts a
     * timed scan; if initialize fails, nothing further happens.
     */
    private void scanLe() {
        MyService service = MyService.getService();
        if (service != null && service.isBleReady()) {
            if (bleServer.initialize()) {
                try {
                    // Waits 1 s after cancelling discovery and again after stopping a running
                    // scan, blocking the calling thread, before the new scan is posted.
                    if (bleServer.getmBluetoothAdapter().isDiscovering()) {
                        bleServer.getmBluetoothAdapter().cancelDiscovery();
                        Thread.sleep(1000);
                    }
                    if (bleServer.isScanning()) {
                        bleServer.scanLeDevice(false);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posted after 10 ms, the scan starts in a background task; a second post stops it
                // 5000 ms later and either connects to bestDevice or shows a toast that no device
                // was found.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new VoidAsyncTask() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                bleServer.scanLeDeviceForever(true, null, leScanCallback);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bleServer.scanLeDeviceForever(false, null, leScanCallback);
                                        if (bestDevice != null) {
                                            connectDevice(bestDevice);
                                        } else {
                                            LogUtil.i("--没有找到设备");
                                            ToastUtil.shortShow(context, "没有找到设备");
                                        }
                                    }
                                }, 5000);
                                return super.doInBackground(params);
                            }
                        }.parallelExecute();
                    }
                }, 10);
            }
        } else {
            // BLE not ready: the whole of scanLe is retried every 2000 ms, with no limit on
            // attempts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanLe();
                }
            }, 2000);

        }
    }

    /**
     * Loads all pets of the current user and compares each stored MAC with mac exactly, case
     * included; a SQL error is logged and the device counts as not added.
     */
    public boolean checkPetAdded(String mac) {
        PetDBServer service=null;
        try {
            service = new PetDBServer(context);
            List<Pet> petlst = service.getAllPetForUser(new UserInfoServer(context).getUserInfo());
            if (petlst != null) {
                for (int i = 0; i < petlst.size(); i++) {
                    LogUtil.i("本地保存的MAC：" + petlst.get(i).getMac());
                    if (petlst.get(i).getMac().equals(mac)) {
                        return true;
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }
    //缓存搜索到的设备,只保存里面信号最好的那个
    private void cacheScanDevice(BluetoothDevice bluetoothDevice, int rssi) {
        // Strict comparison: a device at -60 replaces one at -70, but a later device with an equal
        // RSSI leaves the earlier one in place.
        if (bestDevice == null || bestRssi < rssi) {
            bestDevice = bluetoothDevice;
            bestRssi = rssi;
        }
    }
    /**
     * Only starts the connection; a false return is logged and success triggers nothing further
     * here.
     */
    private synchronized void connectDevice(BluetoothDevice targetDevice) {
        if (targetDevice != null) {
            LogUtil.i("添加，连接,targetMac=" + targetDevice.getName() + ":" + targetDevice.getAddress());
            BleServer bleServer = BleServer.getInstance(context);
            if (bleServer.connect(targetDevice.getAddress())) {

            } else {
                LogUtil.i("connectDevice() 添加，尝试连接失败");
            }
        }
    }
    /**
     * Creates the single instance with the first context given; later calls ignore their context
     * argument.
     */
    public static synchronized BandServer getInstance(Context context){
        if(instance==null){
            instance=new BandServer(context);
        }
        return instance;
    }
    /**
     * broadActiveState builds the same kind of broadcast from the active action and extra key.
     */
    private void broadBandState(boolean is_success){
         Intent intent=new Intent(broadcast_action_bind_state);
         intent.putExtra(broadcast_value_bind_state,is_success);
         context.sendBroadcast(intent);
    }
    private void broadActiveState(boolean is_success){
        Intent intent=new Intent(broadcast_action_active_state);
        intent.putExtra(broadcast_value_active_state,is_success);
        context.sendBroadcast(intent);
    }
}

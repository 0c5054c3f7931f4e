/*
 * Static entry points over the BleServer singleton. The connection helpers skip their work when
 * the state is CONNECTED and otherwise call initialize first; there are also helpers to turn
 * Bluetooth on. executeInstruction reconnects to the last known MAC if needed and routes an
 * Instruction by type. The synchronized static methods share the class lock, so they do not run at
 * the same time; BleServer's scan match calls connect here through its handler.
 */
package dolphin.tools.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;

/**
 * bt ble operation,connect,scan,etc
 */
public class BleUtil {
	/**
	 * Request code for the enable dialog, so the caller's onActivityResult can match the reply.
	 */
	public static final int REQUEST_ENABLE_BT = 1;

	public synchronized static boolean connect(Context context, String address) {
		final BleServer bleServer = BleServer.getInstance(context);
		boolean rs = false;
		// CONNECTED returns true without checking that the address is the connected one.
		if (BleConnectState.CONNECTED == bleServer.getmConnectionState()) {
			LogUtil.d("already initialize Bluetooth");
			rs = true;
		} else if (bleServer.initialize()) {
			// True once the GATT is connecting, not connected.
			rs = bleServer.connect(address);
		} else {
			LogUtil.e("Unable to initialize Bluetooth");
		}
		return rs;
	}

	public synchronized static void scanAndConnect(Context context, String mac, String name) {
		final BleServer bleServer = BleServer.getInstance(context);
		if (BleConnectState.CONNECTED == bleServer.getmConnectionState()) {
			LogUtil.d("already initialize Bluetooth");
		} else if (bleServer.initialize()) {
			bleServer.scanAndConnect(mac, name);
		}
	}

	public synchronized static void scanUntilConnect(Context context, String mac, String name) {
		final BleServer bleServer = BleServer.getInstance(context);
		if (BleConnectState.CONNECTED == bleServer.getmConnectionState()) {
			LogUtil.d("already initialize Bluetooth");
		} else if (bleServer.initialize()) {
			bleServer.scanUntilConnect(mac, name);
		}
	}

	public synchronized static void disconnect(Context context) {
		BleServer bleServer = BleServer.getInstance(context);
		bleServer.disconnect();
	}

	public synchronized static void close(Context context) {
		BleServer bleServer = BleServer.getInstance(context);
		bleServer.close();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static boolean checkBleEnable(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean result = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void openBle(Context context){
		final BleServer bleServer = BleServer.getInstance(context);
		if (bleServer.initialize()) {
			if (!bleServer.getmBluetoothAdapter().isEnabled()) {
				// enable returns before the adapter is on, so it may still be off when this method
				// ends.
				bleServer.getmBluetoothAdapter().enable();
			}
		}
	}

	/**
	 * 直接开启蓝牙
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void turnOnBtDirect(Context context) {
		final BleServer bleServer = BleServer.getInstance(context);
		if (bleServer.initialize()) {
			// Same steps as openBle.
			if (!bleServer.getmBluetoothAdapter().isEnabled()) {
				bleServer.getmBluetoothAdapter().enable();
			}
		}
	}

	/**
	 * 弹窗请求是否开启蓝牙
	 */
	public static void requestTurnOnBt(Activity activity) {
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Shows the system prompt; the answer arrives in the activity's onActivityResult with
		// REQUEST_ENABLE_BT.
		activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}

	/**
	 * 蓝牙操作
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public synchronized static void executeInstruction(Context context,
			Instruction instruction) {

		final BleServer bleServer = BleServer.getInstance(context);
		// Starts true, so with no stored MAC the instruction is dispatched even when not
		// connected.
		boolean haveConnected = true;

		if (BleConnectState.CONNECTED != bleServer.getmConnectionState()
				&& !StringUtil.isBlank(bleServer.btDevice.mac)) {
			// connect reports true while still CONNECTING, so the dispatch below can run before
			// the link is up.
			haveConnected = BleUtil.connect(context, bleServer.btDevice.mac);
		}
		if (!haveConnected) {
			return;
		}
		switch (instruction.type) {
		case characteristicRead:
		case characteristicWrite:
			LogUtil.i("characteristic");
			bleServer.sendCharacteristic(instruction);
			break;
		case descriptorRead:
		case descriptorWrite:
			LogUtil.i("descriptor");
			bleServer.sendDescriptor(instruction);
			break;
		case characteristicNotify:
			LogUtil.i("characteristicNotify");
			bleServer.setCharacteristicNotification(instruction);// 该方法可以禁用 Notification；
			break;
		case readRemoteRssi:
			// Uses the GATT field directly; the result arrives in the GATT callback's
			// onReadRemoteRssi.
			bleServer.mBluetoothGatt.readRemoteRssi();
			break;
		default:
			break;
		}
	}

}

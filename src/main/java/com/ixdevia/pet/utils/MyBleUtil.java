/*
 * Thin static wrappers over BleUtil for disconnecting and closing, plus a call to a refresh method
 * on BluetoothGatt looked up by reflection to clear its cached services.
 */
package com.ixdevia.pet.utils;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import dolphin.tools.ble.BleUtil;

import java.lang.reflect.Method;

/**
 * 各种蓝牙控制指令
 */
public class MyBleUtil {
	/**
	 * 断开连接
	 * 
	 * @param act
	 */
	public static void disconnect(Context act) {
		BleUtil.disconnect(act);
	}

	/**
	 * 关闭连接
	 * 
	 * @param act
	 */
	public static void close(Context act) {
		BleUtil.close(act);
	}

	/**
	 * 清除系统缓存（系统BUG,获取到得服务不正确）
	 * 需要在discoverServices()之前进行设备缓存清除
	 * 
	 * @param gatt
	 */
	public static boolean refreshDeviceCache(BluetoothGatt gatt) {
		boolean isRefresh = false;
		try {
			// Any lookup or invocation failure is swallowed, so the result is false unless refresh
			// ran and returned true.
			Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				isRefresh = (Boolean) refresh.invoke(gatt);
			}
		} catch (Exception e) {

		}
		return isRefresh;
	}
}

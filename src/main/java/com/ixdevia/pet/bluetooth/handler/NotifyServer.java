/*
 * Switches the band's answer notifications. Turning them on enables the characteristic locally and
 * writes the client-config descriptor; both go as a single "notify2" command put before all
 * waiting commands. Turning them off is done directly, without the queue.
 */
package com.ixdevia.pet.bluetooth.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ixdevia.pet.bluetooth.BleApi1;
import com.ixdevia.pet.bluetooth.OrderQueue;

import dolphin.tools.ble.Instruction;
import dolphin.tools.util.LogUtil;

import java.util.UUID;

/**
 * 手环应答通道（UUID_RESPONSE）的通知开关。
 */
public class NotifyServer {
	/**
	 * The standard Client Characteristic Configuration descriptor (0x2902) defined by Bluetooth.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * On: queued first as order "notify2" (BleCallback.onDescriptorWrite answers it). Off: at once.
	 */
	public void turnOnBizNotify(Context context, BluetoothGatt gatt, boolean on) {
		BluetoothGattService service = gatt.getService(BleApi1.BizApi.UUID_SERVER);
		if (service == null) {
			LogUtil.w("手环服务未发现，无法设置通知");
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleApi1.BizApi.UUID_RESPONSE);
		if (!on) {
			// Only the local notification is disabled; the band's descriptor is left as it is.
			gatt.setCharacteristicNotification(characteristic, false);
			return;
		}
		Instruction notify = new Instruction();
		notify.gattService = service;
		notify.characteristic = characteristic;
		notify.notificationToggle = true;
		// Turns notifications on locally for the characteristic.
		notify.type = Instruction.Type.characteristicNotify;

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
		// The descriptor write is what tells the band to send notifications; the local toggle
		// alone does not.
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		Instruction write = new Instruction();
		write.gattService = service;
		write.characteristic = characteristic;
		write.descriptor = descriptor;
		write.type = Instruction.Type.descriptorWrite;

		// Both instructions belong to one command and run back to back. With first=true it goes
		// ahead of any command already waiting.
		OrderQueue.add(context, new OrderQueue.Cmd("notify2", new BleApi1.DefaultCallback(), notify, write), true);
	}
}

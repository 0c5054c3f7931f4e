/*
 * Describes one pending GATT operation by its kind and the service, characteristic or descriptor
 * it targets.
 */
package dolphin.tools.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * One GATT operation for BleUtil.executeInstruction. For writes the value travels in
 * characteristic.getValue().
 */
public class Instruction {
	public BluetoothGattService gattService;
	public BluetoothGattCharacteristic characteristic;
	public BluetoothGattDescriptor descriptor;
	/** For characteristicNotify: true turns notifications on, false off. */
	public boolean notificationToggle;
	public Type type;

	public enum Type {
		/**
		 * readRemoteRssi reads the link's signal strength, which belongs to the connection rather
		 * than to any characteristic.
		 */
		characteristicRead, characteristicWrite, descriptorRead, descriptorWrite, characteristicNotify, readRemoteRssi
	}
}

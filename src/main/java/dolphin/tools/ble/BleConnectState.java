/*
 * The link states of a BLE connection.
 */
package dolphin.tools.ble;

public enum BleConnectState {
	CONNECTED, CONNECTING, DISCONNECTED
}

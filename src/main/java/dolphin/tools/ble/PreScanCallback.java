/*
 * Single-method callback interface, usable as a lambda or an anonymous class.
 */
package dolphin.tools.ble;

/**
 * Run once a scan has started.
 */
public interface PreScanCallback {
	void callback();
}

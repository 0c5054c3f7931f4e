/*
 * Receives GATT events for the connection that BleServer opens. Connect and disconnect are
 * mirrored into the BleServer singleton's state. The callback also drains per-characteristic
 * queues of byte chunks that BleServer.sendCharacteristic fills: each write completion drops the
 * finished chunk and starts the next, so a long payload leaves in order with one chunk in flight
 * per characteristic.
 */
package dolphin.tools.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import dolphin.tools.util.LogUtil;

import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleCallback extends BluetoothGattCallback {

	/**
	 * Maps a characteristic to a raw List of byte[] chunks whose head is the chunk being written;
	 * entries are cast when read.
	 */
	public HashMap bleSendBuff = new HashMap();	
	
	private Context context;
	
	public BleCallback(Context context) {
		this.context = context;
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		// Returns the existing singleton, so state changes land on the object the rest of the code
		// reads.
		BleServer instance = BleServer.getInstance(context);
	    if (newState == BluetoothProfile.STATE_CONNECTED) {
	        LogUtil.i(">>>>>>>>>>>>>>>>>>>>>>>CONNECTED");
	        instance.setmConnectionState(BleConnectState.CONNECTED);
	    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
	    	LogUtil.i(">>>>>>>>>>>>>>>>>>>>onConnectionStateChange");
	        instance.setmConnectionState(BleConnectState.DISCONNECTED);
	    }
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	    		// The head of the queue is the chunk whose write just finished, so drop it. Then
	    		// write the next one, if any, from this callback. BleServer.sendCharacteristic adds
	    		// chunks under the same lock.
	    		synchronized (bleSendBuff) {
	    		List buff  = (List)bleSendBuff.get(characteristic);

				// A missing or already empty list skips the removal, and the else branch below
				// then drops the entry.
				if (buff != null && buff.size() > 0) {
						buff.remove(0);
				}		
							
				if (buff != null && buff.size() > 0) {
	    			characteristic.setValue((byte[])buff.get(0));
	    			gatt.writeCharacteristic(characteristic);
	    		} else{
	    			bleSendBuff.remove(characteristic);
	    			
	    		}
	    		}
	}
	
}

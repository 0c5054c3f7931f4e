/*
 * Singleton that owns the BLE adapter and the one GATT connection. initialize must run first to
 * fetch the adapter. Scanning looks for a device by MAC or name and hands a match to
 * BleUtil.connect, and connect opens or reuses the GATT with the BleCallback set through
 * setBleCallback. sendCharacteristic splits payloads into 20-byte chunks queued in that callback's
 * bleSendBuff, whose write completions send the rest. Connection state is written here and by
 * BleCallback, and BleUtil reads it before each operation.
 */
package dolphin.tools.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import dolphin.tools.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleServer {
	/**
	 * Scan length in milliseconds that scanLeDevice uses when its timeout is null.
	 */
	public static final long DEFAULT_SCAN_PERIOD = 5000l;

	private static BleServer instance = null;
	/**
	 * Monitor for the second null check in getInstance.
	 */
	static Object locker = new Object();

	/**
	 * Must be set before connect, because connectGatt receives it, and before any write, because
	 * sendCharacteristic locks and fills its bleSendBuff.
	 */
	private BleCallback bleCallback;
	private Context context;
	/**
	 * Holds the scan target; connect also stores the connected address here, which
	 * BleUtil.executeInstruction uses to reconnect.
	 */
	public BtDevice btDevice;

	private Handler handler;
	public BluetoothGatt mBluetoothGatt;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	/**
	 * True from a successful startLeScan until a stop, the timeout or a match; a second enable
	 * while it is true returns at once.
	 */
	private boolean scanning;
	private BleConnectState mConnectionState = BleConnectState.DISCONNECTED;
	/**
	 * Counts failed startLeScan attempts across the recursive retries; it is reset on success, on
	 * stop and when giving up.
	 */
	private int retryCount = 0;

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void  onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Either the target MAC equals the scanned address or the target name equals the
			// advertised name; a null target field is skipped.
			if ((btDevice.mac != null && device.getAddress().equals(btDevice.mac)) 
					|| (btDevice.name != null && btDevice.name.equals(device.getName()))) {
				scanLeDevice(false);
				scanning = false;
				// Posted to the handler instead of connecting on the scan callback's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						BleUtil.connect(context, device.getAddress());
					}
				});
			}

		}
	};

	private BleServer(Context context) {
		this.context = context;
		// The Handler binds to the looper of the thread that first calls getInstance, so that
		// thread needs a Looper.
		handler = new Handler();
		btDevice = new BtDevice();
	}

	public BleConnectState getmConnectionState() {
		LogUtil.i("get---"+this.toString()+"---"+mConnectionState);
		return mConnectionState;
	}

	public void setmConnectionState(BleConnectState mConnectionState) {
		LogUtil.i("set------"+this.toString()+"---"+mConnectionState);
		this.mConnectionState = mConnectionState;
	}

	public void release() {
		// Clears only the static reference without closing the GATT or a scan; the next
		// getInstance builds a fresh object in DISCONNECTED state.
		instance = null;
	}

	public BleCallback getBleCallback() {
		return bleCallback;
	}

	public void setBleCallback(BleCallback bleCallback) {
		this.bleCallback = bleCallback;
	}

	/**
	 * Caches the manager but refetches the adapter on each call. The scan and connect methods use
	 * bluetoothAdapter, so this must return true first.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				LogUtil.e("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			LogUtil.e("Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * @param preScanCallback 在开始搜索之前去干的事
	 */
	public boolean scanLeDeviceForever(boolean enable,
			PreScanCallback preScanCallback,
			final BluetoothAdapter.LeScanCallback leScanCallback) {
		if (enable) {
			if (scanning) {
				return true;
			}
			scanning = true;
			if (bluetoothAdapter.startLeScan(leScanCallback)) {
				if (preScanCallback != null) {
					// Runs only after the scan has actually started.
					preScanCallback.callback();
				}
				retryCount = 0;
			} else {
				// The scan did not start, so the retry below must not see it as running.
				scanning = false;
				try {
					// Blocks the calling thread between attempts.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					retryCount = 0;
				}
				// Post-increment checks the old value: failures at counts 0, 1, 2 and 3 recurse,
				// and the fifth failure sees 4 > 3 and returns false, so there are five start
				// attempts and about 2.5 s of sleeping.
				if(retryCount++>3){
					retryCount = 0;
					return false;
				}
				return scanLeDeviceForever(enable, preScanCallback, leScanCallback);
			}
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
			retryCount = 0;
		}
		return true;
	}

	public boolean scanLeDevice(boolean enable, final Long timeout,
			PreScanCallback preScanCallback,
			final BluetoothAdapter.LeScanCallback leScanCallback) {
		boolean rs = scanLeDeviceForever(enable, preScanCallback,
				leScanCallback);
		if (enable && rs) {
			// The timeout stops the field BleServer.this.leScanCallback, whichever callback was
			// passed in.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scanning = false;
					bluetoothAdapter.stopLeScan(BleServer.this.leScanCallback);
				}
			}, timeout == null ? DEFAULT_SCAN_PERIOD : timeout);
		} 
		return rs;
	}

	public boolean scanLeDevice(boolean enable) {
		// Passes the matching callback, so a hit connects to the device held in btDevice.
		return scanLeDevice(enable, null, null, leScanCallback);
	}

	/**
	 * Scans for the default period only; scanUntilConnect below scans until a match or an explicit
	 * stop.
	 */
	public boolean scanAndConnect(String mac, String name) {
		this.btDevice.mac = mac;
		this.btDevice.name = name;
		return scanLeDevice(true);
	}

	public boolean scanUntilConnect(String mac, String name) {
		this.btDevice.mac = mac;
		this.btDevice.name = name;
		return scanLeDeviceForever(true, null, leScanCallback);
	}

	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			LogUtil.w("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Reuses the existing GATT only when it is the same address's, which is cheaper than a new
		// connectGatt.
		if (mBluetoothGatt != null
				&& address.equals(mBluetoothGatt.getDevice().getAddress())) {
			LogUtil.i("Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				LogUtil.i(">>>>>>>>>>>>>>>>>>>CONNECTING");
				setmConnectionState(BleConnectState.CONNECTING);
				return true;
			} else {
				LogUtil.w("Reconnect fail.");
				return false;
			}
		}

		final BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			LogUtil.w("Device not found.  Unable to connect.");
			return false;
		}
		// Another device's GATT is closed before it is replaced.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// autoConnect false asks for a direct connection; the result arrives in
		// bleCallback.onConnectionStateChange, which is the only place CONNECTED is set.
		mBluetoothGatt = device.connectGatt(context, false, bleCallback);
		LogUtil.i("Trying to create a new connection.");
		btDevice.mac = address;
		
		LogUtil.i(">>>>>>>>>>>>>>>>>>>CONNECTING");
		setmConnectionState(BleConnectState.CONNECTING);
		return true;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void disconnect() {
		LogUtil.i(">>>>>>>>>>>>>>>>>>>>>>>>>disconnect");
		// The state becomes DISCONNECTED before the null check, so it changes even when there is
		// no GATT to disconnect.
		setmConnectionState(BleConnectState.DISCONNECTED);
		if (bluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.w("BluetoothAdapter or BluetoothGatt not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	public void close() {
		LogUtil.i(">>>>>>>>>>>>>>>>>>>>>close"+this.toString());
		setmConnectionState(BleConnectState.DISCONNECTED);
		if (mBluetoothGatt == null) {
			LogUtil.w("BluetoothGatt not initialized");
			return;
		}
		mBluetoothGatt.close();
		// With the field null, the next connect takes the new-connection path.
		mBluetoothGatt = null;
	}


    public synchronized void sendCharacteristic(Instruction instruction) {
    	if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter not initialized");
            return;
        }
    	
    	// Returns without any action when the service is not among the GATT's known services.
    	if (mBluetoothGatt.getService(instruction.gattService.getUuid()) == null) {
			return;
		}
    	
    	BluetoothGattCharacteristic gattCharacteristic = mBluetoothGatt.getService(instruction.gattService.getUuid()).getCharacteristic(instruction.characteristic.getUuid());

    	{//字节数达一定程度分段stash，不能超过20字节，否则写入失败
	    	byte[] buff = instruction.characteristic.getValue();
			     	
			int size = buff.length;
			// The division is already integer, so this is the chunk count: 45 bytes give 44/20 + 1
			// = 3 chunks of 20, 20 and 5 bytes; an empty array gives one empty chunk.
			int count = (int)(Math.floor((buff.length-1)/20)+1);
			LogUtil.i("add buff count="+ count);
			List stashs = new ArrayList();
			for (int i = 0; i < count; i++) {
				// Every chunk is 20 bytes except the last, which takes the remainder: for 45
				// bytes, i = 2 gives 45 - 40 = 5.
				int stashSize = 20 + i * 20 > size?size-i * 20:20;
				byte stash[] = new byte[stashSize];
				System.arraycopy(buff, i*20, stash, 0, stashSize);
				stashs.add(stash);
			}
			// Only writes queue chunks: no write callback would ever clear a read's. The lock is
			// the one BleCallback.onCharacteristicWrite takes.
			if (instruction.type == Instruction.Type.characteristicWrite) {
			synchronized (bleCallback.bleSendBuff) {
			if (bleCallback.bleSendBuff.containsKey(gattCharacteristic)) {
				((List)bleCallback.bleSendBuff.get(gattCharacteristic)).addAll(stashs);
			} else {
				bleCallback.bleSendBuff.put(gattCharacteristic,stashs);
			}
			}
			}
			// The write below sends this first chunk; later chunks go out from
			// BleCallback.onCharacteristicWrite.
			gattCharacteristic.setValue((byte[]) stashs.get(0));
			
    	}
        
        // Only the read and write cases act here; BleUtil routes the other types to the other
        // methods.
        switch (instruction.type) {
		case descriptorRead:
			break;
		case descriptorWrite:
			break;
		case characteristicNotify:
			break;
		case characteristicRead:
			mBluetoothGatt.readCharacteristic(gattCharacteristic);
			break;
		case characteristicWrite:
			mBluetoothGatt.writeCharacteristic(gattCharacteristic);	
			break;
		case readRemoteRssi:
			break;
		default:
			break;
		}
    }
    
    public synchronized void setCharacteristicNotification(Instruction instruction){
    	if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter not initialized");
            return;
        }	
    	// This only toggles delivery of notifications on this side; writing the device's
    	// descriptor would be a separate descriptorWrite instruction through sendDescriptor.
    	mBluetoothGatt.setCharacteristicNotification(instruction.characteristic,instruction.notificationToggle );
    }
    
    public synchronized void sendDescriptor(Instruction instruction) {
    	if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter not initialized");
            return;
        }	
     	// Only the two descriptor types act here.
     	switch (instruction.type) {
		case descriptorRead:
			mBluetoothGatt.readDescriptor(instruction.descriptor);
			break;
		case descriptorWrite:
			mBluetoothGatt.writeDescriptor(instruction.descriptor);
			break;
		case characteristicRead:
			break;
		case characteristicWrite:
			break;
		case characteristicNotify:
            break;
		default:
			break;
		}
    }
    

	/**
	 * Null before any connect and after close.
	 */
	public List getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	public boolean isScanning() {
		return scanning;
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return bluetoothAdapter;
	}

	/**
	 * The Context of the first call is kept for the life of the instance; later contexts are
	 * ignored.
	 */
	public static synchronized BleServer getInstance(Context context) {
		if (instance == null) {
			synchronized (locker) {
				if (instance == null) {
					instance = new BleServer(context);
					LogUtil.i("newBleServer"+instance.toString());
				}
			}
		}

		return instance;
	}
}

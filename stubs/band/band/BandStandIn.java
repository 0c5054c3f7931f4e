// Stand-in for the CozPet band (the BLE pet activity band the app binds to a pet), over Robolectric's
// Bluetooth shadows. It advertises under its MAC and the name "CozPet" to the LeScanCallbacks registered
// on the adapter, accepts the GATT connection the app opens to it (service 0000fff0, notify 0000fff1 with
// its client-config descriptor, write 0000fff2), and answers the text protocol written down in
// com.ixdevia.pet.bluetooth.BleApi1 (record layout in handler.MonitorDataHandler) from its own state:
// clock, firmware version, serial number, battery ADC, bound/enabled flags, stored 5-minute step records
// (streamed in packages of 16), firmware images (OTA; the image's build becomes the version) and RSSI.
// Everything the band does reaches the app through the main looper, like radio traffic: drive it with
// shadowOf(Looper.getMainLooper()).idle() / idleFor(...). The phone's adapter must be on
// (shadowOf(adapter).setEnabled(true)).
// Use: BandStandIn band = BandStandIn.install("C0:FF:EE:00:00:01", "CP0001"); band.seedDays(2); ...
//      band.dropLink(); band.dropNextPackage(); band.version(); band.remove();
package band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class BandStandIn {
	public static final String NAME = "CozPet";
	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int MTU = 20;
	private static final int RECORDS_PER_PACKAGE = 16;
	private static final long ADVERTISE_PERIOD = 1000;
	private static final long FIVE_MINUTES = 5 * 60 * 1000L;

	private final String mac;
	private final String sn;
	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic notifyChar;
	private final Handler air = new Handler(Looper.getMainLooper());
	private final Runnable advertiser = new Runnable() {
		@Override
		public void run() {
			advertise();
			air.postDelayed(this, ADVERTISE_PERIOD);
		}
	};

	private Link link;
	private boolean notifying;
	private boolean inRange = true;
	private final StringBuilder input = new StringBuilder();

	private long clockOffset;
	private String version = "1.0.1";
	private int batteryAdc = 1650;
	private int rssi = -60;
	private boolean bound;
	private boolean enabled;
	private final TreeMap<Long, int[]> records = new TreeMap<>();
	private List<Map.Entry<Long, int[]>> sending = new ArrayList<>();
	private boolean dropNextPackage;
	private ByteArrayOutputStream image;
	private int imageSize;
	private String imageBuild;
	private byte[] firmware;

	private BandStandIn(String mac, String sn) {
		this.mac = mac;
		this.sn = sn;
		device = adapter().getRemoteDevice(mac);
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifyChar);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
	}

	/** Puts a band with this MAC and serial number in range; it advertises every second while not linked. */
	public static BandStandIn install(String mac, String sn) {
		BandStandIn band = new BandStandIn(mac, sn);
		shadowOf(band.device).setName(NAME);
		shadowOf(band.device).setGattConnectionInterceptor(band::onNewGattConnection);
		band.air.post(band.advertiser);
		return band;
	}

	/** Takes the band away: stops advertising, drops the link, refuses new connections. */
	public void remove() {
		air.removeCallbacks(advertiser);
		dropLink();
		inRange = false;
		shadowOf(device).setGattConnectionInterceptor(null);
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** One advertisement now, to every LE scan running on the phone (none while linked or out of range). */
	public void advertise() {
		if (!inRange || link != null) {
			return;
		}
		byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[5 + name.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (name.length + 1);
		record[4] = 0x09;
		System.arraycopy(name, 0, record, 5, name.length);
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			callback.onLeScan(device, rssi, record);
		}
	}

	/** The radio link breaks (the band stays in range and advertises again). */
	public void dropLink() {
		Link l = link;
		if (l != null) {
			linkGone();
			shadowOf(l.gatt).notifyDisconnection(mac);
		}
	}

	/** Out of range: drops the link and goes quiet; back in range it advertises again. */
	public void setInRange(boolean inRange) {
		if (!inRange) {
			dropLink();
		}
		this.inRange = inRange;
	}

	/** Loses the tail of the next stored-data package it sends (the app must ask again). */
	public void dropNextPackage() {
		dropNextPackage = true;
	}

	public boolean isLinked() {
		return link != null;
	}

	public boolean isNotifying() {
		return link != null && notifying;
	}

	public String mac() {
		return mac;
	}

	public String version() {
		return version;
	}

	/** The last firmware image the band accepted, or null. */
	public byte[] firmware() {
		return firmware;
	}

	public boolean isBound() {
		return bound;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setBattery(int adc) {
		batteryAdc = adc;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
		if (link != null) {
			shadowOf(link.gatt).setRssi(rssi);
		}
	}

	/** The band's clock (set by the app's TIME command). */
	public Date clock() {
		return new Date(new Date().getTime() + clockOffset);
	}

	public int recordCount() {
		return records.size();
	}

	/** Stores one 5-minute record (start rounded down to 5 minutes, band local time). */
	public void seedRecord(Date start, int steps, int mode) {
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / 5 * 5);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		records.put(c.getTimeInMillis(), new int[] {Math.min(steps, 0xffff), mode});
	}

	/**
	 * Stores a record for every 5 minutes from 00:00 of (today - days + 1) up to the band's clock:
	 * none at night (22:00-07:00), random steps (fixed seed) in the day. Returns the records stored.
	 */
	public int seedDays(int days) {
		Random random = new Random(days);
		Calendar c = Calendar.getInstance();
		c.setTime(clock());
		long end = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1 - days);
		int n = 0;
		for (; c.getTimeInMillis() + FIVE_MINUTES <= end; c.add(Calendar.MINUTE, 5)) {
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int steps = hour < 7 || hour >= 22 ? 0 : random.nextInt(120);
			seedRecord(c.getTime(), steps, steps == 0 ? 0 : steps < 60 ? 1 : 2);
			n++;
		}
		return n;
	}

	private void onNewGattConnection(final BluetoothGatt gatt) {
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		final Link l = new Link(gatt, shadow.getGattCallback());
		shadow.setGattCallback(l);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notifyChar);
		shadow.setRssi(rssi);
		air.post(() -> {
			if (!inRange) {
				return;
			}
			linkGone();
			link = l;
			shadow.notifyConnection(mac);
		});
	}

	private void linkGone() {
		link = null;
		notifying = false;
		input.setLength(0);
		image = null;
	}

	/** One write of the app on the write characteristic (at most 20 bytes). */
	private void received(byte[] value) {
		input.append(new String(value, StandardCharsets.ISO_8859_1));
		int end;
		while ((end = input.indexOf("\r\n")) >= 0) {
			String line = input.substring(0, end);
			input.delete(0, end + 2);
			answer(line);
		}
	}

	private void answer(String line) {
		int colon = line.indexOf(':');
		String order = colon < 0 ? line : line.substring(0, colon);
		String args = colon < 0 ? "" : line.substring(colon + 1);
		try {
			switch (order) {
			case "TIME":
				clockOffset = new SimpleDateFormat("yyyyMMddHHmmss").parse(args).getTime() - new Date().getTime();
				reply(order, "OK");
				break;
			case "VER":
				reply(order, version);
				break;
			case "STEP":
				reply(order, String.valueOf(todaySteps()));
				break;
			case "STORE":
				reply(order, String.valueOf(records.size()));
				break;
			case "DATA":
				sendPackage(Integer.parseInt(args));
				break;
			case "BAT":
				reply(order, String.valueOf(batteryAdc));
				break;
			case "BIND":
				bound = true;
				reply(order, "OK");
				break;
			case "SN":
				reply(order, sn);
				break;
			case "ENABLE":
				enabled = bound;
				reply(order, bound ? "OK" : "ERR");
				break;
			case "OTA":
				String[] a = args.split(",");
				imageSize = Integer.parseInt(a[0]);
				imageBuild = a[1];
				image = new ByteArrayOutputStream();
				reply(order, "OK");
				break;
			case "OTAD":
				for (int i = 0; i + 1 < args.length(); i += 2) {
					image.write(Integer.parseInt(args.substring(i, i + 2), 16));
				}
				reply(order, String.valueOf(image.size()));
				break;
			case "OTAE":
				byte[] got = image.toByteArray();
				image = null;
				if (got.length == imageSize && md5(got).equalsIgnoreCase(args)) {
					firmware = got;
					version = version.substring(0, version.lastIndexOf('.') + 1) + imageBuild;
					reply(order, "OK");
				} else {
					reply(order, "ERR");
				}
				break;
			default:
				reply(order, "ERR");
			}
		} catch (Exception e) {
			reply(order, "ERR");
		}
	}

	private int todaySteps() {
		Calendar c = Calendar.getInstance();
		c.setTime(clock());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long from = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_MONTH, 1);
		int steps = 0;
		for (int[] r : records.subMap(from, c.getTimeInMillis()).values()) {
			steps += r[0];
		}
		return steps;
	}

	/** Header answer, then the package's records as raw notifications (layout: MonitorDataHandler). */
	private void sendPackage(int index) {
		if (index == 0) {
			sending = new ArrayList<>(records.entrySet());
		}
		int count = (sending.size() + RECORDS_PER_PACKAGE - 1) / RECORDS_PER_PACKAGE;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Calendar c = Calendar.getInstance();
		for (int i = index * RECORDS_PER_PACKAGE; i < Math.min((index + 1) * RECORDS_PER_PACKAGE, sending.size()); i++) {
			c.setTimeInMillis(sending.get(i).getKey());
			int[] r = sending.get(i).getValue();
			out.write(c.get(Calendar.YEAR) - 2000);
			out.write(c.get(Calendar.MONTH) + 1);
			out.write(c.get(Calendar.DAY_OF_MONTH));
			out.write(c.get(Calendar.HOUR_OF_DAY));
			out.write(c.get(Calendar.MINUTE));
			out.write(r[0] >> 8);
			out.write(r[0]);
			out.write(r[1]);
		}
		byte[] data = out.toByteArray();
		reply("DATA", index + "," + count + "," + data.length);
		int length = data.length;
		if (dropNextPackage && length > 0) {
			dropNextPackage = false;
			length = (length - 1) / MTU * MTU;
		}
		for (int off = 0; off < length; off += MTU) {
			notify(Arrays.copyOfRange(data, off, Math.min(off + MTU, length)));
		}
	}

	private void reply(String order, String content) {
		byte[] text = (order + ":" + content + "\r\n").getBytes(StandardCharsets.US_ASCII);
		for (int off = 0; off < text.length; off += MTU) {
			notify(Arrays.copyOfRange(text, off, Math.min(off + MTU, text.length)));
		}
	}

	/** One notification on the air; lost when the link or the app's subscription is gone by then. */
	private void notify(final byte[] chunk) {
		final Link l = link;
		air.post(() -> {
			if (l == null || l != link || !notifying || shadowOf(l.gatt).isClosed()) {
				return;
			}
			notifyChar.setValue(chunk);
			l.app.onCharacteristicChanged(l.gatt, notifyChar, chunk);
		});
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Sits between the GATT shadow and the app's callback: the band sees what the app writes, and the
	 * app gets every callback later through the main looper, as from the Bluetooth stack.
	 */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;

		Link(BluetoothGatt gatt, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			air.post(() -> {
				if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
					linkGone();
				}
				app.onConnectionStateChange(g, status, newState);
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			air.post(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			final byte[] value = characteristic.getValue().clone();
			air.post(() -> {
				if (link == this && WRITE.equals(characteristic.getUuid())) {
					received(value);
				}
				app.onCharacteristicWrite(g, characteristic, status);
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			final byte[] value = descriptor.getValue().clone();
			air.post(() -> {
				if (link == this && CLIENT_CONFIG.equals(descriptor.getUuid())) {
					notifying = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
				app.onDescriptorWrite(g, descriptor, status);
			});
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
			air.post(() -> {
				if (link == this) {
					app.onReadRemoteRssi(g, value, status);
				}
			});
		}
	}
}

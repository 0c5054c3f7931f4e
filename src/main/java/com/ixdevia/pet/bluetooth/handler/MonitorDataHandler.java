/*
 * Collects the band's stored 5-minute records and saves them. handlerResponse reads each DATA
 * header. receiveData then gathers that package's raw bytes into pkgBuffer, and finishPackage
 * files them under their index and completes the queued DATA command. After all packages are in,
 * handle takes them and stores each record as a Sport under its Day. It then recomputes each
 * touched Day once. timeoutEvent re-requests from the first missing package or drops the sync. The
 * public isReceiving flag is true only while a package's bytes are still due.
 */
package com.ixdevia.pet.bluetooth.handler;

import android.content.Context;

import com.ixdevia.pet.bluetooth.BleApi1;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.SportServer;
import com.ixdevia.pet.server.SyncServer;
import com.ixdevia.pet.utils.MathUtil;
import com.ixdevia.pet.utils.TimeUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * 手环存储的运动数据（requestData 的应答）。
 * <p>
 * Header answer {@code DATA:index,count,length}: package index (from 0), number of packages,
 * bytes in this package; then the package's length raw bytes follow in notifications.
 * A package holds up to 16 records of 8 bytes, oldest first:
 * <pre>
 * byte 0 year - 2000, 1 month (1-12), 2 day, 3 hour, 4 minute   start of the record, band local time
 * byte 5-6 steps in the record (unsigned, big-endian)
 * byte 7   mode (0 rest, 1 walk, 2 run)
 * </pre>
 * Each record covers 5 minutes: end = start + 5 minutes.
 */
public class MonitorDataHandler {
	public static final int RECORD_SIZE = 8;
	public static final int RECORD_MINUTES = 5;
	private static final int MAX_RETRY = 3;

	/**
	 * Set by a header with a non-zero length and cleared when the package is complete, on timeout
	 * or by clear.
	 */
	public boolean isReceiving = false;

	private Context context;
	private int allPkgNum;
	private int pkgIndex;
	private int pkgLength;
	private int retry;
	private ByteArrayOutputStream pkgBuffer = new ByteArrayOutputStream();
	/**
	 * Keyed by package index, so handle walks the packages in index order whatever order they were
	 * filed in.
	 */
	private TreeMap<Integer, byte[]> packages = new TreeMap<Integer, byte[]>();

	public MonitorDataHandler(Context context) {
		this.context = context;
	}

	/**
	 * Claims the package headers of requestData.
	 */
	public synchronized boolean handlerResponse(String order, String content) throws Exception {
		if (!BleApi1.BizApi.ORDER_DATA.equals(order)) {
			return false;
		}
		// "2,5,128" means package 2 of 5, carrying 128 bytes, which is 16 records. A header with
		// fewer than three fields throws out of this method.
		String[] head = content.split(",");
		pkgIndex = Integer.parseInt(head[0]);
		allPkgNum = Integer.parseInt(head[1]);
		pkgLength = Integer.parseInt(head[2]);
		if (pkgIndex == 0) {
			// Index 0 starts a new sync and drops packages kept from an earlier one.
			packages.clear();
		}
		pkgBuffer.reset();
		LogUtil.i("运动数据包 " + pkgIndex + "/" + allPkgNum + " 长度 " + pkgLength);
		if (pkgLength > 0) {
			isReceiving = true;
		} else {
			// A zero-length package completes at once and is filed empty.
			finishPackage();
		}
		return true;
	}

	public synchronized void receiveData(byte[] data) {
		// Writes are capped at the bytes still due. With a length of 128 and 120 bytes held, a
		// 20-byte notification adds only 8 and the rest is dropped.
		pkgBuffer.write(data, 0, Math.min(data.length, pkgLength - pkgBuffer.size()));
		if (pkgBuffer.size() >= pkgLength) {
			isReceiving = false;
			finishPackage();
		}
	}

	private void finishPackage() {
		// An index at or beyond the announced count is not kept, but it still completes the
		// command.
		if (pkgIndex < allPkgNum) {
			packages.put(pkgIndex, pkgBuffer.toByteArray());
		}
		retry = 0;
		// This completes the queued DATA command, with its response set to the package index.
		OrderQueue.response(context, BleApi1.BizApi.ORDER_DATA, String.valueOf(pkgIndex));
	}

	public int getAllPkgNum() {
		return allPkgNum;
	}

	public boolean isReceiveAllFinish() {
		// Also true when allPkgNum is 0, e.g. after takePackages or clear.
		return packages.size() >= allPkgNum;
	}

	/**
	 * A requestData got no (whole) package in time: asks again for the first missing package while
	 * the band is connected, at most MAX_RETRY times; else the sync is dropped and, as on a link
	 * loss, its progress overlay closed (progress 100).
	 */
	public synchronized void timeoutEvent(int id) {
		isReceiving = false;
		pkgBuffer.reset();
		// The retry asks for index packages.size(), which is the first missing one when packages
		// arrived from 0 in order. With 0, 1 and 2 filed, it asks for 3.
		int missing = packages.size();
		LogUtil.w("运动数据包超时 cmd=" + id + " 包=" + missing);
		if (retry < MAX_RETRY
				&& BleServer.getInstance(context).getmConnectionState() == BleConnectState.CONNECTED) {
			// finishPackage resets retry, so MAX_RETRY limits timeouts in a row, not per sync.
			retry++;
			SyncServer.getInstance(context).syncBleData(missing);
		} else {
			clear();
			SyncServer.getInstance(context).broadcastSyncProcess(100);
		}
	}

	/**
	 * Stores every received record as a Sport of the current pet and recomputes the touched days.
	 */
	public void handle() throws SQLException {
		// The packages are taken under the lock first, so packages filed during the save go to a
		// new map and aren't saved twice.
		final TreeMap<Integer, byte[]> received = takePackages();
		final Pet pet = new PetDBServer(context).getTheCurrentPet();
		if (pet == null) {
			// Without a current pet the taken packages are discarded.
			return;
		}
		final DayServer dayServer = new DayServer(context);
		final SportServer sportServer = new SportServer(context);
		final Dao<Sport, Integer> sportDao = DatabaseHelper.getDataBaseHelper(context).getSportDao();
		final TreeMap<Date, Day> touched = new TreeMap<Date, Day>();
		// All records are written in one transaction, so an error rolls back every Sport and Day
		// write of this call.
		TransactionManager.callInTransaction(DatabaseHelper.getDataBaseHelper(context).getConnectionSource(),
				new Callable<Void>() {
					public Void call() throws Exception {
						for (byte[] pkg : received.values()) {
							// Only whole 8-byte records are read. A 100-byte package yields 12
							// records and its last 4 bytes are ignored.
							for (int i = 0; i + RECORD_SIZE <= pkg.length; i += RECORD_SIZE) {
								saveRecord(pet, pkg, i, dayServer, sportServer, sportDao, touched);
							}
						}
						return null;
					}
				});
		for (Date date : touched.keySet()) {
			// Each touched day is recomputed once, after the commit, from its stored Sport rows.
			dayServer.saveSportTableDate(pet, dayServer.getDay(pet, date));
		}
		LogUtil.i("运动数据保存完成, 天数 " + touched.size());
	}

	private synchronized TreeMap<Integer, byte[]> takePackages() {
		TreeMap<Integer, byte[]> received = packages;
		packages = new TreeMap<Integer, byte[]>();
		allPkgNum = 0;
		return received;
	}

	private void saveRecord(Pet pet, byte[] pkg, int i, DayServer dayServer, SportServer sportServer,
			Dao<Sport, Integer> sportDao, TreeMap<Date, Day> touched) throws SQLException {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are 0-based, hence the minus 1. The band time is taken as the phone's
		// default time zone, and clear() leaves seconds and milliseconds at zero.
		c.set(2000 + (pkg[i] & 0xff), (pkg[i + 1] & 0xff) - 1, pkg[i + 2] & 0xff, pkg[i + 3] & 0xff, pkg[i + 4] & 0xff, 0);
		Date start = c.getTime();
		c.add(Calendar.MINUTE, RECORD_MINUTES);
		Date end = c.getTime();
		// Steps are unsigned big-endian, 0 to 65535. The bytes 0x01 and 0x2C give 256 + 44 = 300.
		int steps = ((pkg[i + 5] & 0xff) << 8) | (pkg[i + 6] & 0xff);
		int mode = pkg[i + 7] & 0xff;

		// A record belongs to the day of its start, even when its end falls after midnight.
		Date date = TimeUtil.getDateWithoutTime(start);
		Day day = touched.get(date);
		// Each day's Day is read or created, marked unsynced and saved only once per handle call,
		// then reused from touched.
		if (day == null) {
			day = dayServer.getDay(pet, date);
			if (day == null) {
				day = new Day();
				day.setPet(pet);
				day.setDate(date);
			}
			day.setSync(false);
			dayServer.addDay(day);
			touched.put(date, day);
		}

		// A record is identified by its Day and start time, so a re-sent identical record is
		// skipped and a changed one overwrites the stored row.
		Sport sport = sportDao.queryBuilder().where().eq("day_id", day.getId()).and().eq("startTime", start).queryForFirst();
		if (sport == null) {
			sport = new Sport();
		} else if (sport.getStepCount() == steps && sport.getMode() == mode) {
			return;
		}
		sport.setDay(day);
		sport.setStartTime(start);
		sport.setEndTime(end);
		sport.setStepCount(steps);
		sport.setMode(mode);
		// The exercise amount comes from the pet's size code and the steps, truncated to int.
		sport.setExercise((int) MathUtil.getSportAmount(pet.getSize(), steps));
		sport.setSync(false);
		sportServer.addSportData(sport);
	}

	private void clear() {
		isReceiving = false;
		pkgBuffer.reset();
		packages.clear();
		allPkgNum = 0;
		retry = 0;
	}
}

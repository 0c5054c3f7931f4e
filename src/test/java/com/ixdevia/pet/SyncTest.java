/*
 * Runs the band sync end to end under Robolectric. phoneAndBand gives the phone BLE, Bluetooth and
 * storage and installs a band, and seedBoundPet stores a logged-in user and a bound pet through
 * the app's servers. The launcher then opens MainActivity, and startService builds the MyService
 * the app asked for, which talks to the band. Results are read from the local tables, the cloud's
 * records, SyncServer broadcasts and home's views. Three seeded days become three Day rows and
 * pages, dropped packages test retry and giving up, and battery is read on connect and after five
 * minutes.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.OtherServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.PetInfoServer;
import com.ixdevia.pet.server.PetTypeServer;
import com.ixdevia.pet.server.SyncServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.utils.PwdCrypto;
import com.ixdevia.pet.utils.SharePreferencesUtil;
import com.j256.ormlite.dao.Dao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import band.BandStandIn;

/** Sync jobs from the app's start: the band's records into days, their upload, the battery level. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Address of the installed band; the seeded pet carries the same mac, which binds them.
	 */
	private static final String MAC = "C0:FF:EE:00:00:05";
	private final Context ctx = AppRunner.context();

	@After
	public void tearDown() {
		AppRunner.reset();
	}

	@Test
	public void syncReadsTheBandIntoDaysUploadsAndShowsThem() throws Exception {
		BandStandIn band = phoneAndBand();
		// Two days ago gets two records, yesterday 40 records five minutes apart from 09:00 with
		// every third empty, and today one of 500 steps: three days, matching three Day rows.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		seed(band, c, 8 * 60, 400);
		seed(band, c, 12 * 60, 40);
		c.add(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 40; i++) {
			seed(band, c, 9 * 60 + 5 * i, i % 3 == 0 ? 0 : 90);
		}
		band.seedRecord(new Date(), 500, 2);
		// A newer firmware on the cloud, which the sync reports with one SYNC_NEWVERSION
		// broadcast.
		AppRunner.cloud().putVersion("02", 2, "band-2.bin", new byte[] {1, 2, 3}, "新固件");
		Pet pet = seedBoundPet();
		Activity main = AppRunner.launch();
		// home fetches the server's firmware version before the band is reached
		assertTrue(AppRunner.waitFor(() -> get(() -> new OtherServer(ctx)
				.getOther(new UserInfoServer(ctx).getUserInfo(), Other.Type.verNet)) != null, 10000));
		startService();

		// "BtIsReady" starts the sync; success uploads and marks the records
		assertTrue(AppRunner.waitFor(() -> broadcasts(SyncServer.ACTION_SYNC_SUCCESS).size() == 1
				&& count(Sport.class, false) == 0, 30000));
		// Every band record ends as a synced Sport row, with none left unsynced.
		assertEquals(band.recordCount(), count(Sport.class, true));
		assertEquals(3, count(Day.class, null));
		// home reaches the synced days at once, not after a restart
		ViewPager days = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertEquals(3, days.getAdapter().getCount());
		assertEquals("1", currentPet().getVer());
		assertEquals(1, broadcasts(SyncServer.ACTION_SYNC_NEWVERSION).size());
		assertTrue(SharePreferencesUtil.getValueByKey(ctx, "key_sync_time", "").length() > 0);
		List<JSONObject> uploaded = AppRunner.cloud().sportRecords(pet.getPid());
		assertEquals(band.recordCount(), uploaded.size());
		// The first uploaded record is the earliest one, 400 steps two days ago at 08:00.
		assertEquals(400, uploaded.get(0).getIntValue("pace"));
		// Progress broadcasts start at 0, end at 90 and never fall, while the bar itself ends at
		// 100.
		List<Integer> progress = progress();
		assertEquals(0, (int) progress.get(0));
		assertEquals(90, (int) progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) >= progress.get(i - 1));
		}
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(View.GONE, main.findViewById(R.id.matteLayer).getVisibility());
		// today's page: 500 steps of a size-3 dog in the last 15 minutes
		View today = AppRunner.shownAfter(days, 2);
		assertEquals("670", ((TextView) today.findViewById(R.id.sportNum)).getText().toString());
		assertEquals("100", ((TextView) today.findViewById(R.id.happyRate)).getText().toString());

		// a double tap on the pet starts one sync; the band drops a package and the app asks again
		band.dropNextPackage();
		main.findViewById(R.id.iv_pic).performClick();
		// Two quick taps make one sync: success broadcasts go from one to two, and progress holds
		// two zeros, one per sync.
		main.findViewById(R.id.iv_pic).performClick();
		assertTrue(AppRunner.waitFor(() -> broadcasts(SyncServer.ACTION_SYNC_SUCCESS).size() == 2, 30000));
		assertEquals(2, Collections.frequency(progress(), 0));
		// The re-asked package adds no duplicates: the Sport rows still equal the band's records
		// and there are still three days.
		assertEquals(band.recordCount(), count(Sport.class, null));
		assertEquals(3, count(Day.class, null));

		// a band that loses every package: after its retries the app gives up and home is usable again
		View matte = main.findViewById(R.id.matteLayer);
		boolean[] shown = {false};
		band.dropNextPackage();
		main.findViewById(R.id.iv_pic).performClick();
		main.findViewById(R.id.iv_pic).performClick();
		// Each poll drops the next package again so every retry fails; the wait passes once the
		// matte was seen visible and is hidden again.
		assertTrue(AppRunner.waitFor(() -> {
			band.dropNextPackage();
			shown[0] |= matte.getVisibility() == View.VISIBLE;
			return shown[0] && matte.getVisibility() == View.GONE;
		}, 60000));
		// The band stays linked after the failed sync.
		assertTrue(band.isLinked());
	}

	@Test
	public void batteryIsReadOnConnectAndEveryFiveMinutes() throws Exception {
		BandStandIn band = phoneAndBand();
		// A battery value of 1300 is broadcast as 2 percent and shows the low-power icon; 1650
		// later hides it.
		band.setBattery(1300);
		seedBoundPet();
		Activity main = AppRunner.launch();
		startService();
		View lowPower = main.findViewById(R.id.iv_electricity);
		assertTrue(AppRunner.waitFor(() -> lowPower.getVisibility() == View.VISIBLE, 30000));
		assertEquals(2, broadcasts(SyncServer.ACTION_SYNC_BATTERY).get(0).getIntExtra("percent", -1));

		band.setBattery(1650);
		// idleFor advances the main looper's clock by five minutes, which runs the periodic
		// battery read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(AppRunner.waitFor(() -> lowPower.getVisibility() == View.GONE, 10000));
	}

	/** A phone with BLE (adapter on) and an SD card; the pet's band in range. */
	private BandStandIn phoneAndBand() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		AppRunner.bluetoothOn();
		// The serial matches the sn that seedBoundPet gives the pet.
		return BandStandIn.install(MAC, "CP000005");
	}

	private static void seed(BandStandIn band, Calendar day, int minuteOfDay, int steps) {
		// Clones so the caller's day is not moved. The lenient Calendar rolls minuteOfDay over
		// into hours, so 540 becomes 09:00. The last argument is 0 for no steps, 1 under 60 and 2
		// otherwise.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, minuteOfDay);
		band.seedRecord(c.getTime(), steps, steps == 0 ? 0 : steps < 60 ? 1 : 2);
	}

	/**
	 * The sync starts after login and bind (other tests): the saved login, the user row and the
	 * pet row are seeded through the app's own servers, the pet uploaded to the cloud as binding does.
	 */
	private Pet seedBoundPet() throws Exception {
		AppRunner.cloud().addAccount("tom", PwdCrypto.encrypt("pw123"));
		// Marking first use false skips the guide.
		SharePreferencesUtil.setFirstUse(ctx, "false");
		LoginInfoServer login = new LoginInfoServer(ctx);
		login.saveLoginInfo("tom", PwdCrypto.encrypt("pw123"));
		// The saved login with auto login lets the launch go straight to MainActivity.
		login.setIsAutoLogin(true);
		User user = new User();
		user.setUid("tom");
		user.setIsEmpty(false);
		user.setSync(true);
		new UserInfoServer(ctx).save(user);
		Pet pet = new Pet();
		pet.setUser(user);
		pet.setMac(MAC);
		pet.setSn("CP000005");
		pet.setType("2");
		pet.setNickname("旺财");
		pet.setBreed("金毛");
		pet.setSize(new PetTypeServer(ctx).getSizeByName("2", "金毛"));
		// createInfo stores the row and uploads it; the wait below for a pid is the wait for that
		// upload.
		new PetInfoServer(ctx).createInfo(pet);
		new PetDBServer(ctx).setCurrentPet(pet.getId());
		assertTrue(AppRunner.waitFor(() -> currentPet().getPid() != null, 10000));
		return currentPet();
	}

	/** Builds the service the app started (Robolectric only records it). */
	private void startService() {
		// Must follow the launch that asked for the service, since it takes the next
		// started-service intent and checks it is for MyService.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(MyService.class, intent).create();
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// Every broadcast the application has sent so far is kept in order, filtered by action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/**
	 * Progress values in broadcast order, with -1 where the extra is missing.
	 */
	private List<Integer> progress() {
		List<Integer> p = new ArrayList<>();
		for (Intent i : broadcasts(SyncServer.ACTION_SYNC_PROCESS)) {
			p.add(i.getIntExtra("progress", -1));
		}
		return p;
	}

	private Pet currentPet() {
		return get(() -> new PetDBServer(ctx).getTheCurrentPet());
	}

	/**
	 * Turns checked exceptions from queries into IllegalStateException so the queries can run
	 * inside lambdas.
	 */
	private static <T> T get(Callable<T> query) {
		try {
			return query.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rows of the table, all (sync null) or those with that sync flag. */
	private long count(Class<?> type, Boolean sync) {
		Dao<?, ?> dao = get(() -> DatabaseHelper.getDataBaseHelper(ctx).getDao(type));
		// Filters on the sync column; for example, count(Sport.class, false) counts records not
		// yet uploaded.
		return get(() -> sync == null ? dao.countOf() : dao.queryBuilder().where().eq("sync", sync).countOf());
	}
}

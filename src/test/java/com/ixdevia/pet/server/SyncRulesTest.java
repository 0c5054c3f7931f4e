/*
 * Checks the data rules of the sync layer on the app's own database, with AppRunner's cloud for
 * uploads. pet() logs an account in and makes a pet current, day() and sport() store Day and
 * 5-minute Sport rows, and at() gives minute-exact dates in one month. Each test calls one server
 * or handler and reads the results back through the same servers or the raw ORMLite DAOs. tearDown
 * resets AppRunner after every test.
 */
package com.ixdevia.pet.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixdevia.pet.AppRunner;
import com.ixdevia.pet.bluetooth.handler.MonitorDataHandler;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the sync rests on: battery curve, day minutes, latest windows, upload selection, packages. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	/**
	 * Built with each test instance, so once per test method.
	 */
	private final Context ctx = AppRunner.context();

	@After
	public void tearDown() {
		AppRunner.reset();
	}

	@Test
	public void batteryPercentFollowsTheCr2032Curve() {
		SyncServer sync = SyncServer.getInstance(ctx);
		// Pairs of ADC value and percent. Readings at or above 1705 give 100 and at or below 1136
		// give 0; 1585 and 1584 both give 28.
		int[][] cases = {{1800, 100}, {1705, 100}, {1644, 63}, {1585, 28}, {1584, 28}, {1472, 16},
				{1360, 4}, {1248, 2}, {1136, 0}, {0, 0}};
		for (int[] c : cases) {
			assertEquals("adc " + c[0], c[1], sync.batt_cal_cr2032(c[0]));
		}
	}

	@Test
	public void dayMinutesSplitIdleRunsIntoNapAndSleep() throws Exception {
		Pet pet = pet("ann", "p1");
		DayServer days = new DayServer(ctx);
		// a past day, synced after its end: the idle run at the end counts in full
		Day d1 = day(pet, at(14, 0, 0));
		sport(d1, at(14, 8, 0), 400, false);
		sport(d1, at(14, 12, 0), 40, false);
		// Set before saveSportTableDate, since where counting stops depends on it; 09:00 on day 15
		// lies after all of day 14.
		SyncCtrlServer.setSyncTime(ctx, at(15, 9, 0));
		// The minutes are stored on the Day row, so the check reads the day back with getDay.
		// Their sum, 15 + 15 + 90 + 840 = 960, is the minutes from the first record at 08:00 to
		// midnight.
		days.saveSportTableDate(pet, days.getDay(pet, at(14, 0, 0)));
		// minutes before the first record (08:00) are taken off sleep
		assertMinutes(days.getDay(pet, at(14, 0, 0)), 15, 15, 90, 1320 - 480);
		// synced at 10:40 the same day: only the 9 whole idle slots 08:15-10:30 count
		Day d2 = day(pet, at(15, 0, 0));
		sport(d2, at(15, 8, 0), 400, false);
		// Synced on the day itself, so counting stops at 10:40 and not at midnight.
		SyncCtrlServer.setSyncTime(ctx, at(15, 10, 40));
		days.saveSportTableDate(pet, days.getDay(pet, at(15, 0, 0)));
		assertMinutes(days.getDay(pet, at(15, 0, 0)), 15, 0, 30 + 30, 450 + 105);
	}

	@Test
	public void latestSportSumsTheThreeWindowsBeforeTheNode() throws Exception {
		Pet pet = pet("ann", "p1");
		SportServer sports = new SportServer(ctx);
		// With no records the result is null, not a list of zeros.
		assertNull(sports.getLatestSport(pet, at(16, 0, 0), at(16, 10, 12)));
		Day d = day(pet, at(16, 0, 0));
		sport(d, at(16, 10, 0), 5, false);
		sport(d, at(16, 10, 5), 7, false);
		sport(d, at(16, 10, 10), 11, false);
		sport(d, at(16, 0, 0), 3, false);
		// On the day before, at 23:55, so neither check below may take it in.
		sport(day(pet, at(15, 0, 0)), at(15, 23, 55), 9, false);
		// With the node at 10:12 come the records starting 10:00, 10:05 and 10:10, oldest first;
		// the 00:00 record is outside.
		assertEquals(Arrays.asList(5, 7, 11), sports.getLatestSport(pet, at(16, 0, 0), at(16, 10, 12)));
		// never before the day's 00:00
		assertEquals(Arrays.asList(3, 0, 0), sports.getLatestSport(pet, at(16, 0, 0), at(16, 0, 7)));
	}

	@Test
	public void uploadTakesOnlyUnsyncedRecordsOfTheCurrentPet() throws Exception {
		// Made first, so p9 ends up the current pet. Both pets share account ann's user, since
		// pet() keeps a stored user.
		Pet other = pet("ann", "p8");
		sport(day(other, at(14, 0, 0)), at(14, 9, 0), 60, false);
		Pet pet = pet("ann", "p9");
		Day d1 = day(pet, at(14, 0, 0));
		// Already synced, so not uploaded. Of p9 only the 20- and 30-step records go up, from two
		// days.
		sport(d1, at(14, 9, 0), 10, true);
		sport(d1, at(14, 9, 5), 20, false);
		sport(day(pet, at(15, 0, 0)), at(15, 9, 0), 30, false);
		SportServer sports = new SportServer(ctx);
		upload(sports);
		List<JSONObject> got = AppRunner.cloud().sportRecords("p9");
		assertEquals(2, got.size());
		// sport() stores the steps as exercise too, so these values hold whether pace carries
		// steps or exercise.
		assertEquals(20, got.get(0).getIntValue("pace"));
		assertEquals(30, got.get(1).getIntValue("pace"));
		assertTrue(AppRunner.cloud().sportRecords("p8").isEmpty());

		// After setSyncOK every sport but the other pet's 60-step one is synced, and only p9's
		// days.
		sports.setSyncOK();
		for (Sport s : dao(Sport.class).queryForAll()) {
			assertEquals(s.getStepCount() != 60, s.getSync());
		}
		for (Day d : dao(Day.class).queryForAll()) {
			assertEquals(d.getPet().getId() == pet.getId(), d.getSync());
		}
	}

	@Test
	public void aPackageSplitOverNotificationsBecomesSportsAndDays() throws Exception {
		Pet pet = pet("ann", "p1");
		MonitorDataHandler h = new MonitorDataHandler(ctx);
		// A battery answer is no data header and gives false.
		assertFalse(h.handlerResponse("BAT", "1650"));
		byte[] pkg0 = {25, 1, 14, 23, 55, 0x01, 0x2c, 2, 25, 1, 15, 0, 0, 0, 0, 0};
		// Header of package 0 of 2, 16 bytes long. The payload follows as raw chunks, here 5 and
		// 11, and isReceiving stays true until all 16 are in.
		assertTrue(h.handlerResponse("DATA", "0,2,16"));
		h.receiveData(Arrays.copyOfRange(pkg0, 0, 5));
		assertTrue(h.isReceiving);
		h.receiveData(Arrays.copyOfRange(pkg0, 5, 16));
		assertFalse(h.isReceiving);
		// Only the first package is in; the second header announces 8 bytes.
		assertFalse(h.isReceiveAllFinish());
		h.handlerResponse("DATA", "1,2,8");
		h.receiveData(new byte[] {25, 1, 15, 9, 5, 0, 40, 1});
		assertTrue(h.isReceiveAllFinish());
		h.handle();

		List<Sport> rows = dao(Sport.class).queryBuilder().orderBy("startTime", true).query();
		assertEquals(3, rows.size());
		assertEquals(at(14, 23, 55), rows.get(0).getStartTime());
		// Each record spans 5 minutes, so the 23:55 one ends at 00:00 yet is filed under day 14;
		// with day 15 that makes the two Days counted below.
		assertEquals(at(15, 0, 0), rows.get(0).getEndTime());
		assertEquals(300, rows.get(0).getStepCount());
		assertEquals(2, rows.get(0).getMode());
		assertEquals(402, rows.get(0).getExercise());
		assertEquals(40, rows.get(2).getStepCount());
		assertEquals(2, new DayServer(ctx).getDay(pet, at(15, 0, 0)).getSports().size());
		assertEquals(2, dao(Day.class).countOf());
	}

	private void upload(SportServer sports) throws Exception {
		final boolean[] done = {false};
		AppRunner.cloud();
		// onSuccess sets the flag; without it the wait fails the test after 10 s.
		sports.local2Network(new MyJsonHttpResponseHandler(ctx, true) {
			@Override
			public void onSuccess(Context context, String json) {
				done[0] = true;
			}
		});
		assertTrue(AppRunner.waitFor(() -> done[0], 10000));
	}

	private static void assertMinutes(Day day, int excit, int calm, int nap, int sleep) {
		assertEquals(Arrays.asList(excit, calm, nap, sleep),
				Arrays.asList(day.getExcitTime(), day.getCalmTime(), day.getNapTime(), day.getSleepTime()));
	}

	/** January 2025, local time. */
	private static Date at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field first, so seconds and milliseconds are 0 and equal arguments
		// give equal dates.
		c.clear();
		c.set(2025, Calendar.JANUARY, day, hour, minute, 0);
		return c.getTime();
	}

	/** A logged-in user's pet (size 3, a dog), made the current pet through the app's servers. */
	private Pet pet(String account, String pid) throws Exception {
		new LoginInfoServer(ctx).saveLoginInfo(account, "x");
		// When getUserInfo already returns a user, as on a second pet() call in a test, that user
		// is kept; otherwise one with this account as uid is saved.
		User user = new UserInfoServer(ctx).getUserInfo();
		if (user == null) {
			user = new User();
			user.setUid(account);
			new UserInfoServer(ctx).save(user);
		}
		Pet pet = new Pet();
		pet.setUser(user);
		pet.setPid(pid);
		pet.setType("2");
		pet.setSize(3);
		new PetInfoServer(ctx).update(pet);
		// The pet must be stored by update before its id goes to setCurrentPet.
		new PetDBServer(ctx).setCurrentPet(pet.getId());
		return pet;
	}

	private Day day(Pet pet, Date date) throws Exception {
		Day d = new Day();
		d.setPet(pet);
		d.setDate(date);
		d.setSync(false);
		new DayServer(ctx).addDay(d);
		return d;
	}

	private void sport(Day day, Date start, int steps, boolean sync) throws Exception {
		Sport s = new Sport();
		s.setDay(day);
		s.setStartTime(start);
		// Every record spans exactly 5 minutes, and exercise equals steps.
		s.setEndTime(new Date(start.getTime() + 5 * 60 * 1000));
		s.setStepCount(steps);
		s.setExercise(steps);
		s.setSync(sync);
		new SportServer(ctx).addSportData(s);
	}

	private <T> com.j256.ormlite.dao.Dao<T, ?> dao(Class<T> type) throws Exception {
		return DatabaseHelper.getDataBaseHelper(ctx).getDao(type);
	}
}

/*
 * Robolectric tests of the home screen, its day pages, a day's content screen and the 7/30-day
 * report. Each test first seeds login state, pets and 5-minute sport records through the app's own
 * server classes, then launches the app through AppRunner and reads views by resource id. The
 * helpers must run in order: login before addPet, and addPet before seed, which needs the saved
 * pet. Seeding happens before launch because the pager counts pages from the stored days. Chart
 * pixels are checked on NATIVE-mode screenshots, and tearDown resets AppRunner so no test sees
 * another's data.
 */
package com.ixdevia.pet;

import static com.ixdevia.pet.AppRunner.shownAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.OtherServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.PetInfoServer;
import com.ixdevia.pet.server.SportServer;
import com.ixdevia.pet.server.SyncCtrlServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.ui.band.BandManageActivity;
import com.ixdevia.pet.ui.home_content.HomecontentActivity;
import com.ixdevia.pet.ui.home_detail.DetailActivity;
import com.ixdevia.pet.utils.MathUtil;
import com.ixdevia.pet.utils.PwdCrypto;
import com.ixdevia.pet.utils.SharePreferencesUtil;
import com.ixdevia.pet.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import band.BandStandIn;

/** Home's pets and day pages, a day's chart and table, the 7/30-day report, with days seeded through the app's servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Bar colours as the chart assertions show them: RED for excited quarters, TEAL for calm,
	 * GREEN and BLUE for the two rest kinds. They are also the exact pixel values that count looks
	 * for in screenshots.
	 */
	private static final int RED = Color.parseColor("#e9573f"), TEAL = Color.parseColor("#42ccb9"),
			GREEN = Color.parseColor("#23cf5f"), BLUE = Color.parseColor("#065fb9");
	/**
	 * Shared context passed to every server constructor and to SyncCtrlServer.
	 */
	private final Context ctx = AppRunner.context();

	@After
	public void tearDown() {
		// Runs after every test so seeded rows and started activities do not leak into the next
		// test.
		AppRunner.reset();
	}

	@Test
	public void homeShowsThePetsAndTheirDaysAndSwitchesPet() throws Exception {
		// Bluetooth must be on before launch so the service can later link to the dog's band.
		AppRunner.bluetoothOn();
		User user = login();
		// Type "1" is the cat type and "2" the dog type, matching the tips in the mail test; only
		// the dog gets a photo.
		Pet cat = addPet(user, "咪咪", "1", 2, "C0:FF:EE:00:06:01", null);
		Pet dog = addPet(user, "旺财", "2", 4, "C0:FF:EE:00:06:02", photo());
		addPet(user, "小花", "1", 1, "C0:FF:EE:00:06:03", null);
		// The cat's oldest record is 3 days ago, so its pager holds days 3, 2, 1 and today, which
		// gives 4 pages.
		seed(cat, 3, 7 * 60, 1200);
		seed(cat, 1, 7 * 60, 100);
		seed(dog, 5, 9 * 60, 500);
		BandStandIn dogBand = BandStandIn.install(dog.getMac(), "CP0602");

		Activity main = AppRunner.launch();
		// the system runs the service the app started (it keeps the link to the current pet's band)
		Robolectric.buildService(MyService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		ViewGroup pets = (ViewGroup) main.findViewById(R.id.vg);
		assertEquals(3, pets.getChildCount());
		assertEquals("咪咪", text(pets.getChildAt(0), R.id.tv_name));
		assertEquals("旺财", text(pets.getChildAt(1), R.id.tv_name));
		// The third pet has no photo, so it falls back to the cat default drawable.
		assertEquals(R.drawable.cat_default, picture(pets.getChildAt(2), R.id.iv_pic));
		// A decoded photo is not created from a resource, so its resource id reads -1.
		assertEquals(-1, picture(pets.getChildAt(1), R.id.iv_pic)); // the photo

		ViewPager days = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertEquals(4, days.getAdapter().getCount());
		// The last page is today, so the pager opens on item 3 of 4.
		assertEquals(3, days.getCurrentItem());
		assertEquals(day(0), text(main.getWindow().getDecorView(), R.id.tv_main_time));
		// Page 2 is one day ago, with 100 steps: a low happy rate and the unhappy picture.
		assertDay(shownAfter(days, 2), "100", "59", R.drawable.main_unhappy);
		// Page 0 is three days ago, with 1200 steps; the header date follows the shown page.
		assertDay(shownAfter(days, 0), "1200", "60", R.drawable.main_happy);
		assertEquals(day(3), text(main.getWindow().getDecorView(), R.id.tv_main_time));
		// tapping the current pet again (no band in range) keeps it
		pets.getChildAt(0).findViewById(R.id.iv_pic).performClick();
		assertEquals(cat.getId(), new PetDBServer(ctx).getCurrentPetID());

		pets.getChildAt(1).findViewById(R.id.iv_pic).performClick();
		// Lets the pet switch finish before the current pet id and pages are read.
		AppRunner.idle();
		assertEquals(dog.getId(), new PetDBServer(ctx).getCurrentPetID());
		// The dog's oldest record is 5 days ago, so there are 6 pages.
		assertEquals(6, days.getAdapter().getCount());
		assertDay(shownAfter(days, 0), "1500", "60", R.drawable.main_happy);
		// Waits up to 30 s for the service to link to the dog's band after the switch.
		assertTrue(AppRunner.waitFor(dogBand::isLinked, 30000));
	}

	@Test
	public void mailShowsTheTipOfThePetTypeAndClearsThePoint() throws Exception {
		// One tip per pet type, keyed 1 for cats and 2 for dogs.
		AppRunner.cloud().addTip(1, "猫咪要多喝水");
		AppRunner.cloud().addTip(2, "狗狗每天要遛一遛");
		User user = login();
		addPet(user, "咪咪", "1", 2, null, null);
		addPet(user, "旺财", "2", 3, null, null);
		Activity main = AppRunner.launch();
		// Polls up to 10 s until a tip row is stored for the user.
		assertTrue(AppRunner.waitFor(() -> tip(user) != null, 10000));
		View point = main.findViewById(R.id.img_email_point);
		// The red point marks unread mail until the popup is opened.
		assertEquals(View.VISIBLE, point.getVisibility());

		main.findViewById(R.id.btn_email).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("猫咪要多喝水", text(popup.getContentView(), R.id.tv_pop));
		assertEquals(View.GONE, point.getVisibility());
		popup.dismiss();
		// the dog's mail after switching pets shows the dog's tip
		((ViewGroup) main.findViewById(R.id.vg)).getChildAt(1).findViewById(R.id.iv_pic).performClick();
		AppRunner.idle();
		main.findViewById(R.id.btn_email).performClick();
		assertEquals("狗狗每天要遛一遛", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_pop));
	}

	/** Days across a switch to summer time (a day an hour short) still reach today. */
	@Test
	public void daysAcrossTheSwitchToSummerTimeReachToday() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// Forces the formats to be built in the run's own zone before the default zone is changed
		// below.
		SystemContant.timeFormat6.getTimeZone(); // the app's date formats are made in the run's zone, as later tests expect
		try {
			// of these two zones, one switched to summer time last (Europe in March, Sydney in October)
			for (String id : new String[] {"Europe/Berlin", "Australia/Sydney"}) {
				ZoneOffsetTransition last = ZoneId.of(id).getRules().previousTransition(Instant.now());
				// A gap transition is a clock jump forward; only such a short day can make a count
				// by 24-hour division fall one day short.
				if (last.isGap()) {
					TimeZone.setDefault(TimeZone.getTimeZone(id));
					// Seeds the day before the switch. If the switch was 10 days ago, daysAgo is
					// 11 and 12 pages are expected, today included.
					int daysAgo = (int) ChronoUnit.DAYS.between(last.getDateTimeBefore().toLocalDate().minusDays(1), LocalDate.now(ZoneId.of(id)));
					seed(addPet(login(), "咪咪", "1", 2, null, null), daysAgo, 8 * 60, 800);
					assertEquals(daysAgo + 1, ((ViewPager) AppRunner.launch().findViewById(R.id.main_viewpager)).getAdapter().getCount());
					return;
				}
			}
			// Reached only if neither zone's last transition was a gap.
			throw new AssertionError("no switch to summer time found");
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void withoutPetsHomeOffersTheAddButton() throws Exception {
		login();
		Activity main = AppRunner.launch();
		// With no pets the content block is hidden and the empty block with the add button shows.
		assertEquals(View.GONE, main.findViewById(R.id.ll_content).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
		main.findViewById(R.id.iv_add).performClick();
		assertEquals(BandManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dayContentChartsAndTablesTheDay() throws Exception {
		User user = login();
		Pet cat = addPet(user, "咪咪", "1", 2, null, null);
		// another pet's records begin earlier: the cat's first day still starts at its own first record
		seed(addPet(user, "旺财", "2", 2, null, null), 41, 60, 100);
		// the band last synced two days ago at 20:00
		SyncCtrlServer.setSyncTime(ctx, new Date(TimeUtil.getDateWithoutTime(cal(2).getTime()).getTime() + 20 * 3600000L));
		seed(cat, 40, 8 * 60, 800, 23 * 60 + 15, 300);
		// excited 07:00, calm 07:15, rest 07:30, excited 13:00; the rest is idle
		seed(cat, 2, 7 * 60, 800, 7 * 60 + 15, 100, 7 * 60 + 30, 10, 13 * 60, 300, 13 * 60 + 5, 300);
		Activity main = AppRunner.launch();
		ViewPager days = (ViewPager) main.findViewById(R.id.main_viewpager);
		// The cat's first record is 40 days ago, so pages run 0 to 40 and page 38 is two days ago.
		// The dog's day 41 would add a page if it counted.
		shownAfter(days, 38).findViewById(R.id.round_pb).performClick();
		HomecontentActivity content = (HomecontentActivity) AppRunner.next();
		View top = content.getWindow().getDecorView();
		assertEquals(day(2), text(top, R.id.tv_content_time));
		ViewPager pages = (ViewPager) content.findViewById(R.id.content_viewPager);
		// The content screen opens on the day that was tapped.
		View page = shownAfter(pages, pages.getCurrentItem());
		// The table covers the 80 quarters up to the sync: 2 excited (30 min), 1 calm (15 min), 7
		// nap (1h45) and 70 sleep (17h30), 20 hours in all.
		assertEquals("0 30 0 15 1 45 17 30 ", table(page)); // excited, calm, nap, sleep: hours and minutes
		BarDataSet bars = ((BarChart) page.findViewById(R.id.barChart)).getData().getDataSets().get(0);
		// 96 bars, one per quarter of the day.
		assertEquals(96, bars.getEntries().size());
		assertBar(bars, 1, GREEN, 1);
		assertBar(bars, 2, BLUE, 1);
		// 800 steps give 120 here and on the first day's slot 32. 300 steps give 15 in slot 93, so
		// slot 52's two 300-step records sum to 30.
		assertBar(bars, 28, RED, 120);
		assertBar(bars, 29, TEAL, 5);
		assertBar(bars, 30, GREEN, 1);
		assertBar(bars, 52, RED, 30);
		// idle until the sync at 20:00, no data after it
		assertBar(bars, 79, BLUE, 1);
		// Slot 80 is 20:00, the sync time, so it is empty.
		assertEquals(0, bars.getEntries().get(80).getVal(), 0);
		Bitmap shot = BitmapFactory.decodeFile(AppRunner.screenshot(content, new File("target/screens/day.png")).getPath());
		View chart = page.findViewById(R.id.barChart);
		// Expects over 100 red pixels, some teal, and more dark pixels than half the chart's
		// width.
		assertTrue(count(shot, chart, RED) > 100 && count(shot, chart, TEAL) > 0 && count(shot, chart, Color.BLACK) > chart.getWidth() / 2);

		page = shownAfter(pages, pages.getCurrentItem() - 1);
		assertEquals(day(3), text(top, R.id.tv_content_time));
		// DAY_OF_WEEK starts at Sunday = 1, so subtracting one indexes the string, which begins
		// with Sunday.
		assertEquals("周" + "日一二三四五六".charAt(cal(3).get(Calendar.DAY_OF_WEEK) - 1), text(top, R.id.tv_content_week));
		// The day before has no records, so its chart has no data at all.
		assertEquals(null, ((BarChart) page.findViewById(R.id.barChart)).getData());
		// the first day: empty before its first record, calm at 23:15, then rest
		View first = shownAfter(pages, 0);
		// The first day runs only from its 08:00 record: 15 + 15 + 90 + 840 minutes is 16 hours.
		assertEquals("0 15 0 15 1 30 14 0 ", table(first));
		bars = ((BarChart) first.findViewById(R.id.barChart)).getData().getDataSets().get(0);
		assertEquals(96, bars.getEntries().size());
		// Slot 31 (07:45) is before the first record, so it is transparent with value 0.
		assertBar(bars, 31, Color.TRANSPARENT, 0);
		assertBar(bars, 32, RED, 120);
		assertBar(bars, 93, TEAL, 15);
		assertBar(bars, 95, GREEN, 1);

		// The report button on the day page opens the detail screen.
		page.findViewById(R.id.iv_report).performClick();
		assertTrue(AppRunner.next() instanceof DetailActivity);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailAveragesTheDaysWithDataOver7And30Days() throws Exception {
		User user = login();
		Pet dog = addPet(user, "旺财", "2", 2, null, null);
		// one excited quarter each; the oldest day loses the hours before its first record
		seed(dog, 20, 10 * 60, 800);
		seed(dog, 10, 10 * 60, 800);
		seed(dog, 3, 10 * 60, 800);
		seed(dog, 1, 10 * 60, 800, 10 * 60 + 15, 800);
		Activity main = AppRunner.launch();
		// The dog's pages run 0 to 20, so page 20 is today.
		shownAfter((ViewPager) main.findViewById(R.id.main_viewpager), 20).findViewById(R.id.round_pb).performClick();
		Activity content = AppRunner.next();
		shownAfter((ViewPager) content.findViewById(R.id.content_viewPager), 20).findViewById(R.id.iv_report).performClick();
		Activity detail = AppRunner.next();
		View root = detail.getWindow().getDecorView();
		// The last 7 days hold data on two days, 15 and 30 excited minutes: 45 / 2 = 22.5, shown
		// as 22.
		assertEquals("兴奋时段 每天平均0小时22分钟", text(root, R.id.tvSport));
		assertEquals("睡眠时段 每天平均22小时37分钟", text(root, R.id.tvSleep));
		Bitmap shot = BitmapFactory.decodeFile(AppRunner.screenshot(detail, new File("target/screens/detail.png")).getPath());
		assertTrue(count(shot, detail.findViewById(R.id.barChart1), RED) > 50 && count(shot, detail.findViewById(R.id.barChart2), BLUE) > 50);

		View toggle = detail.findViewById(R.id.mybutton);
		// A tap on the toggle's right half picks 30 days. Four data days give 15 + 15 + 15 + 30 =
		// 75, and 75 / 4 = 18.75, shown as 18.
		tap(toggle, toggle.getWidth() * 3 / 4);
		assertEquals("兴奋时段 每天平均0小时18分钟", text(root, R.id.tvSport));
		assertEquals("睡眠时段 每天平均20小时11分钟", text(root, R.id.tvSleep));
		assertEquals(30, ((BarChart) detail.findViewById(R.id.barChart1)).getData().getDataSets().get(0).getEntries().size());
		tap(toggle, toggle.getWidth() * 3 / 4); // the half already chosen: nothing changes
		assertEquals("兴奋时段 每天平均0小时18分钟", text(root, R.id.tvSport));
		// A tap on the left half returns to 7 days, and the 7-day averages come back.
		tap(toggle, toggle.getWidth() / 4);
		assertEquals("兴奋时段 每天平均0小时22分钟", text(root, R.id.tvSport));
		assertEquals(7, ((BarChart) detail.findViewById(R.id.barChart2)).getData().getDataSets().get(0).getEntries().size());
	}

	// Login state seeded (these screens start after login): the saved account with auto-login and its user row.
	private User login() throws Exception {
		AppRunner.cloud();
		// Marks the app as already used.
		SharePreferencesUtil.setFirstUse(ctx, "false");
		LoginInfoServer info = new LoginInfoServer(ctx);
		// The password is stored encrypted with PwdCrypto; the account is set to log in
		// automatically.
		info.saveLoginInfo("lily", PwdCrypto.encrypt("secret1"));
		info.setIsAutoLogin(true);
		User user = new User();
		user.setUid("lily");
		user.setIsEmpty(false);
		user.setSync(true);
		new UserInfoServer(ctx).save(user);
		return user;
	}

	/**
	 * mac and photo may be null. The returned pet is later compared by getId with the current pet
	 * id.
	 */
	private Pet addPet(User user, String name, String type, int size, String mac, String photo) throws Exception {
		Pet pet = new Pet();
		pet.setUser(user);
		pet.setNickname(name);
		pet.setType(type);
		pet.setSize(size);
		pet.setMac(mac);
		pet.setPhoto(photo);
		new PetInfoServer(ctx).createInfo(pet);
		return pet;
	}

	/**
	 * A blank 16×16 PNG, Base64-encoded, as stored in a pet's photo field.
	 */
	private static String photo() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeBase64String(png.toByteArray());
	}

	/** 5-minute records of the day daysAgo, as (minute of the day, steps) pairs, then the day's totals. */
	private void seed(Pet pet, int daysAgo, int... minuteSteps) throws Exception {
		// Midnight of the day, which every record's time is offset from.
		Date date = TimeUtil.getDateWithoutTime(cal(daysAgo).getTime());
		DayServer days = new DayServer(ctx);
		Day day = new Day();
		day.setPet(pet);
		day.setDate(date);
		// The day row is stored first so the sport records can refer to it.
		days.addDay(day);
		SportServer sports = new SportServer(ctx);
		for (int i = 0; i < minuteSteps.length; i += 2) {
			Sport s = new Sport();
			s.setDay(day);
			// Each record covers five minutes from its start minute; 7 * 60 starts at 07:00.
			s.setStartTime(new Date(date.getTime() + minuteSteps[i] * 60000L));
			s.setEndTime(new Date(date.getTime() + (minuteSteps[i] + 5) * 60000L));
			s.setStepCount(minuteSteps[i + 1]);
			s.setMode(1);
			// The exercise amount comes from the pet's size and the record's steps.
			s.setExercise((int) MathUtil.getSportAmount(pet.getSize(), minuteSteps[i + 1]));
			sports.addSportData(s);
		}
		// Totals are saved last, from the day read back after all its records exist.
		days.saveSportTableDate(pet, days.getDay(pet, date));
	}

	private static Calendar cal(int daysAgo) {
		// Keeps the current time of day; seed strips it to midnight.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		return c;
	}

	private static String day(int daysAgo) {
		// The same pattern as the home and content date labels.
		return new SimpleDateFormat("yyyy-MM-dd").format(cal(daysAgo).getTime());
	}

	/** A day page's table: excited, calm, nap and sleep, each in hours and minutes. */
	private static String table(View page) {
		String table = "";
		for (int id : new int[] {R.id.tv_time1_1, R.id.tv_time1_3, R.id.tv_time2_1, R.id.tv_time2_3, R.id.tv_time3_1, R.id.tv_time3_3, R.id.tv_time4_1, R.id.tv_time4_3}) {
			// Each value is followed by a space, hence the trailing space in the expected strings.
			table += text(page, id) + " ";
		}
		return table;
	}

	private static void assertDay(View page, String exercise, String happy, int picture) {
		assertEquals(exercise, text(page, R.id.sportNum));
		assertEquals(happy, text(page, R.id.happyRate));
		assertEquals(picture, picture(page, R.id.iv_topPic));
	}

	private static int picture(View root, int id) {
		// Robolectric's record of the resource a drawable came from.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertBar(BarDataSet bars, int slot, int color, float value) {
		assertEquals(color, bars.getColor(slot));
		// Bar values are floats, compared within 0.001.
		assertEquals(value, bars.getEntries().get(slot).getVal(), 0.001);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Other tip(User user) {
		// The checked exception is wrapped so tip can be used inside the waitFor lambda.
		try {
			return new OtherServer(ctx).getOther(user, Other.Type.tip_dog);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pixels of the colour (black: any dark pixel, as of a smoothed black line) in the view's part of the screenshot. */
	private static int count(Bitmap shot, View view, int color) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int[] pixels = new int[view.getWidth() * view.getHeight()];
		// Reads the view's rectangle at its window position, so the screenshot must be in window
		// coordinates.
		shot.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
		int n = 0;
		for (int p : pixels) {
			// && binds before ||: a pixel counts on an exact match, or, for black only, when all
			// three channels are below 128.
			n += p == color || color == Color.BLACK && Color.red(p) < 128 && Color.green(p) < 128 && Color.blue(p) < 128 ? 1 : 0;
		}
		return n;
	}

	private static void tap(View view, float x) {
		// A down and an up event at x, 5 pixels from the top, make a tap on the chosen half.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		// Lets the toggle's change reach the labels and charts before asserting.
		AppRunner.idle();
	}
}

/*
 * Tests, in Robolectric, what the app does against PetCloudServer. This covers the first login's
 * download of profile, photo, tips and sport records, and a failed download with its retry. It
 * also covers the app update's download and install offer, the band firmware update from home, and
 * the rules against fetching again or installing a changed file. The cloud is seeded before the
 * app starts, either through post() with the same methods the app calls or through
 * PetCloudServer's own methods. Results are read from the app's ORM database through
 * DatabaseHelper and the *Server helpers, and from views, dialogs and toasts. Because the cloud is
 * shared by every class in the run, tearDown puts both version entries back to 1.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.OtherServer;
import com.ixdevia.pet.server.SportServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.utils.PwdCrypto;
import com.ixdevia.pet.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import band.BandStandIn;
import dolphin.tools.util.crypto.Md5Util;

/** Cloud jobs: the first login's download, the version check, the app and band firmware updates. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	@Before
	public void setUp() {
		// as on a phone: storage mounted, Bluetooth LE present and on
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Declares the BLE feature; bluetoothOn() then enables the adapter, as on a phone.
		shadowOf(AppRunner.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		AppRunner.bluetoothOn();
	}

	@After
	public void tearDown() {
		AppRunner.reset();
		// the cloud outlives this class: leave it offering only the installed app and band versions
		AppRunner.cloud().putVersion("02", 1, "band-1.bin", new byte[] {1}, "");
		AppRunner.cloud().putVersion("03", 1, "pet-1.apk", new byte[] {1}, "");
	}

	@Test
	public void firstLoginDownloadsPhotosTipsAndTheLast30Days() throws Exception {
		byte[] photo = png();
		// A cat with records 30 and 31 days back, which tests the edge of the download window.
		String cat = addPet("cloud1", "1", photo, null, 30, 31);
		String dog = addPet("cloud1", "2", null, null, 1);
		AppRunner.cloud().addTip(1, "猫咪要多喝水");
		AppRunner.cloud().addTip(2, "狗狗要多散步");
		// The portrait URL points at the photo's bytes on the cloud, and the login tries a wrong
		// password first.
		login("cloud1", AppRunner.cloud().putFile("cloud1.png", photo), true);
		Activity main;
		synchronized (AppRunner.cloud()) { // the stand-in answers nothing while held: home before the download
			// home is built, and its overlay title read, while the lock holds the download back;
			// it resumes when the block ends.
			main = AppRunner.next();
			assertEquals("正在同步云数据，请稍候", ((TextView) main.findViewById(R.id.textView_circleProgressBarTitle)).getText().toString());
		}
		View matte = main.findViewById(R.id.matteLayer);
		assertEquals(View.VISIBLE, matte.getVisibility());
		assertTrue(AppRunner.waitFor(() -> matte.getVisibility() == View.GONE, 10000));

		assertTrue(new UserInfoServer(main).getUserInfo().getSync());
		// The downloaded photo is stored as Base64 of the same bytes, with no line breaks.
		assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), new UserInfoServer(main).getUserInfo().getPortrait());
		assertEquals("猫咪要多喝水", other(main, Other.Type.tip_cat));
		assertEquals("狗狗要多散步", other(main, Other.Type.tip_dog));
		// each pet its own records: 30 days back is in the window, 31 is not; day statistics computed
		List<Day> catDays = days(main, cat);
		assertEquals(1, catDays.size());
		assertEquals(day(-30), catDays.get(0).getDate());
		// The day's calm and excited times are computed locally from the one 100-step record.
		assertTrue(catDays.get(0).getCalmTime() + catDays.get(0).getExcitTime() > 0);
		assertEquals(day(-1), days(main, dog).get(0).getDate());
		// home: the cat's photo, not the default picture; the days from the first one up to today
		ImageView catPic = (ImageView) main.findViewById(R.id.vg).findViewById(R.id.iv_pic);
		// A drawable made from the default resource would mean the cat's photo never loaded.
		assertNotEquals(R.drawable.cat_default, shadowOf(catPic.getDrawable()).getCreatedFromResId());
		// 31 pages: day -30 through today, inclusive.
		assertEquals(31, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());

		// The user is now marked synced, so this launch shows no overlay.
		assertEquals(View.GONE, AppRunner.launch().findViewById(R.id.matteLayer).getVisibility()); // no second download

		// the band's rest, walk and run records of the cat's day go up at the next start and come back alike
		Day first = catDays.get(0);
		// Twelve 5-minute records from 12:00, 5 minutes apart. Their modes cycle 0, 1, 2 and their
		// steps 0, 300, 600, all marked unsynced for upload.
		for (int i = 0; i < 12; i++) {
			Sport s = new Sport();
			s.setDay(first);
			s.setStartTime(new Date(first.getDate().getTime() + (12 * 60 + 5 * i) * 60000L));
			s.setEndTime(new Date(s.getStartTime().getTime() + 300000));
			s.setMode(i % 3);
			s.setStepCount(i % 3 * 300);
			s.setSync(false);
			new SportServer(main).addSportData(s);
		}
		// The day is marked unsynced too, so the next launch uploads it with its records.
		first.setSync(false);
		new DayServer(main).addDay(first);
		// Records what home shows before the upload, to compare after the data comes back down.
		String shown = dayAsShown(AppRunner.launch(), first);
		// 14 = the 2 seeded records (days 30 and 31) + the 12 added here.
		assertTrue(AppRunner.waitFor(() -> AppRunner.cloud().sportRecords(cat).size() == 14, 10000));
		User user = new UserInfoServer(main).getUserInfo();
		// With the user unsynced, the next launch downloads everything again.
		user.setSync(false);
		new UserInfoServer(main).save(user);
		Activity again = AppRunner.launch();
		assertTrue(AppRunner.waitFor(() -> again.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 10000));
		// The day's modes and happy rate survive the upload and download unchanged.
		assertEquals(shown, dayAsShown(again, first));
	}

	/** A pet's download that fails ends the first start's overlay too; the next start downloads again. */
	@Test
	public void failedDownloadEndsTheOverlayAndTheNextStartRetries() throws Exception {
		String dog = addPet("cloud5", "2", null, null, 1);
		login("cloud5", null, false);
		// The socket claims a free port and closes at the end of the try, so the URL points at a
		// port nothing listens on.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty(Api1.URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/petcloud/");
		}
		// Login has already gone through the live cloud; only home's download meets the closed
		// port.
		Activity main = AppRunner.next();
		View matte = main.findViewById(R.id.matteLayer);
		assertTrue(AppRunner.waitFor(() -> matte.getVisibility() == View.GONE, 20000));
		// The failed download leaves the user unsynced, which is what makes the next start try
		// again.
		assertFalse(new UserInfoServer(main).getUserInfo().getSync());
		// launch() calls cloud(), which sets petcloud.url to the live server again.
		Activity again = AppRunner.launch(); // the cloud reached again
		assertTrue(AppRunner.waitFor(() -> again.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 10000));
		assertTrue(new UserInfoServer(main).getUserInfo().getSync());
		assertEquals(day(-1), days(main, dog).get(0).getDate());
	}

	/** The modes of the day's records and the happy rate of its page on home (the pet's first day). */
	private static String dayAsShown(Activity main, Day day) throws Exception {
		List<String> modes = new java.util.ArrayList<>();
		// The day's records sorted by start time, so the mode list is in the same order each time.
		for (Sport s : DatabaseHelper.getDataBaseHelper(main).getSportDao().queryBuilder().orderBy("startTime", true)
				.where().eq("day_id", day.getId()).query()) {
			modes.add(s.getMode() + "");
		}
		// Page 0 is the pet's first day.
		View page = AppRunner.shownAfter((ViewPager) main.findViewById(R.id.main_viewpager), 0);
		return modes + " " + ((TextView) page.findViewById(R.id.happyRate)).getText();
	}

	@Test
	public void laterStartDownloadsANewAppVersionAndOffersTheInstall() throws Exception {
		addPet("cloud2", "2", null, null, 1);
		// Log in and finish the first download before version 2 appears, so a later start finds
		// it.
		home("cloud2");
		byte[] apk = "app version 2".getBytes(StandardCharsets.UTF_8);
		// 2 is above the installed 1 that tearDown restores.
		AppRunner.cloud().putVersion("03", 2, "pet-2.apk", apk, "修复同步问题");
		Activity main = AppRunner.launch();
		File file = new File(awaitOther(main, Other.Type.appVerlocalpath));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals("2", other(main, Other.Type.appVerNet));
		assertEquals("修复同步问题", other(main, Other.Type.appVerTip));
		assertTrue(other(main, Other.Type.appVerUrl).endsWith("/files/pet-2.apk"));
		// The MD5 of the downloaded bytes is stored with the path, the version, the tip and the
		// URL.
		assertEquals(Md5Util.encrypt(apk), other(main, Other.Type.appVermd5));

		// 2 is above the installed 1: each start offers it; "取消" first, then "升级"
		AppRunner.launch();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The negative button starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppRunner.launch();
		assertEquals("修复同步问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens the downloaded file itself.
		assertEquals(file.getPath(), install.getData().getPath());
	}

	@Test
	public void bandBelowTheStoredFirmwareIsUpdatedFromHome() throws Exception {
		String mac = "C0:FF:EE:00:07:01";
		addPet("cloud3", "1", null, mac, 1);
		byte[] image = new byte[150];
		// A fixed seed gives the same 150 bytes every run, which the band must end up holding.
		new java.util.Random(7).nextBytes(image);
		AppRunner.cloud().putVersion("02", 5, "band-5.bin", image, "手环固件5");
		home("cloud3");
		// The firmware is fetched only on a start after the first download.
		Activity main = AppRunner.launch(); // a later start fetches the firmware
		File file = new File(awaitOther(main, Other.Type.verlocalpath));
		BandStandIn band = BandStandIn.install(mac, "CP0701");
		// the phone runs the service home started, with home on top; the band connects and syncs, its 1.0.1 is below 5
		Robolectric.buildService(MyService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, MainActivity.class);
		// The activity manager's task list is given home as its top activity.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// null means any band update dialog counts, since none has been seen before.
		AlertDialog dialog = awaitDialog(null);
		assertEquals("手环固件5", shadowOf(dialog).getMessage().toString());
		File away = new File(file.getPath() + ".away");
		// With the file moved away, the positive button can only give the missing-file toast; the
		// file is moved back right after.
		assertTrue(file.renameTo(away));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("没有找到升级文件", ShadowToast.getTextOfLatestToast());
		assertTrue(away.renameTo(file));
		// tapping the pet after the sync syncs again and offers it again; the band has left: the update gives up
		assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 10000));
		// Tapping the pet's picture syncs again, which brings a newer offer than the first dialog.
		main.findViewById(R.id.vg).findViewById(R.id.iv_pic).performClick();
		dialog = awaitDialog(dialog);
		// The band leaves before the user confirms, so the update screen opens without a link.
		band.setInRange(false);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Activity ota = AppRunner.next();
		assertTrue(ota.isFinishing());
		assertEquals("手环未连接，无法升级", ShadowToast.getTextOfLatestToast());
		// A result other than 100 tells home that nothing was updated; the band still reports
		// 1.0.1.
		assertNotEquals(100, shadowOf(ota).getResultCode());
		assertEquals("1.0.1", band.version());
		// back in range the band reconnects and syncs; the update goes through
		band.setInRange(true);
		// The offer comes again once the band reconnects and syncs.
		awaitDialog(dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ota = AppRunner.next();
		// The update screen gets the band's MAC and the firmware path as the extras pid_mac and
		// filepath.
		assertEquals(mac, ota.getIntent().getStringExtra("pid_mac"));
		assertEquals(file.getPath(), ota.getIntent().getStringExtra("filepath"));
		assertTrue(AppRunner.waitFor(ota::isFinishing, 10000));
		assertEquals("正在升级 100%", ((TextView) ota.findViewById(R.id.progress_text)).getText().toString());
		assertEquals("1.0.5", band.version());
		assertArrayEquals(image, band.firmware());
		// Result code 100 is what home takes as a finished update.
		assertEquals(100, shadowOf(ota).getResultCode());
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		Object pages = pager.getAdapter();
		// Delivering 100 makes home build a new pager adapter.
		shadowOf(main).receiveResult(ota.getIntent(), 100, null);
		assertNotSame(pages, pager.getAdapter()); // home reloaded
	}

	/** Equal versions are not fetched again; a changed file is refused. */
	@Test
	public void updateRules() throws Exception {
		addPet("cloud4", "2", null, null, 1);
		AppRunner.cloud().putVersion("03", 3, "pet-3.apk", "app version 3".getBytes(StandardCharsets.UTF_8), "版本3");
		AppRunner.cloud().putVersion("02", 6, "band-6.bin", new byte[] {1, 2, 3}, "固件6");
		home("cloud4");
		Activity main = AppRunner.launch();
		File file = new File(awaitOther(main, Other.Type.appVerlocalpath));
		// Both files are downloaded: app 3 and firmware 6.
		awaitOther(main, Other.Type.verlocalpath);
		// Overwrites the downloaded app file, so it no longer matches the bytes that were fetched.
		Files.write(file.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		// the firmware changes, the app stays at 3 (its served file does not): only the firmware is fetched
		AppRunner.cloud().putVersion("02", 7, "band-7.bin", new byte[] {4, 5}, "固件7");
		// The cloud still reports app version 3, but serves other bytes under that name.
		AppRunner.cloud().putFile("pet-3.apk", "served again".getBytes(StandardCharsets.UTF_8));
		Activity later = AppRunner.launch();
		// The dialog this launch shows, captured before the firmware refetch can show another.
		Dialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The new firmware version 7 is recorded, so the firmware was fetched again.
		assertTrue(AppRunner.waitFor(() -> "7".equals(other(later, Other.Type.verNet)), 5000));
		// False means the file kept the 7 bytes of "changed" for both 1 s budgets, so the equal
		// app version was not downloaded again.
		assertFalse(AppRunner.waitFor(() -> file.length() != "changed".length(), 1000));
		click(offer, AlertDialog.BUTTON_POSITIVE);
		// The changed file is refused with a toast, and no install is started.
		assertEquals("升级文件错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs what the button's listener posted before the caller checks the result.
		AppRunner.idle();
	}

	/** Waits for home's band update dialog, a newer one than the one given. */
	private static AlertDialog awaitDialog(Dialog previous) {
		// The identity check tells a new dialog from the previous one; the title check skips
		// dialogs other than the band update's.
		assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& "蓝牙版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30000));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<Day> days(Activity a, String pid) throws Exception {
		DatabaseHelper db = DatabaseHelper.getDataBaseHelper(a);
		// Finds the local pet row by its cloud pid, then that pet's days by its local id; get(0)
		// fails if the pet was never downloaded.
		return db.getDayDao().queryForEq("pet_id", db.getPetDao().queryForEq("pid", pid).get(0).getId());
	}

	private static String awaitOther(Activity a, Other.Type type) {
		assertTrue(AppRunner.waitFor(() -> other(a, type) != null, 10000));
		return other(a, type);
	}

	private static String other(Activity a, Other.Type type) {
		try {
			// The current user's setting of this type; null when the app has not stored it yet.
			Other o = new OtherServer(a).getOther(new UserInfoServer(a).getUserInfo(), type);
			return o == null ? null : o.getValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in on a fresh install and waits until home has downloaded the account's cloud data. */
	private static void home(String name) throws Exception {
		login(name, null, false);
		Activity main = AppRunner.next();
		// The overlay hides when home's download ends; this waits up to 10 s.
		assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 10000));
	}

	/** An account with a profile on the cloud; through the guide and the login screen until it closes. */
	private static void login(String name, String portraitUrl, boolean wrongFirst) throws Exception {
		AppRunner.cloud().addAccount(name, PwdCrypto.encrypt("abc123"));
		// Sets the profile through the same method the app uses, adding portraitUrl only when one
		// is given.
		post("commitUserInfo", "{username:'" + name + "',nickname:'小明',sexCode:'1',birthday:'1990-01-01',address:'上海'"
				+ (portraitUrl == null ? "" : ",portraitUrl:'" + portraitUrl + "'") + "}");
		Activity guide = AppRunner.launch();
		((ViewPager) guide.findViewById(R.id.viewPager_guide)).setCurrentItem(2);
		AppRunner.idle();
		guide.findViewById(R.id.btn_start).performClick();
		Activity a = AppRunner.next();
		((EditText) a.findViewById(R.id.username)).setText(name);
		if (wrongFirst) {
			((EditText) a.findViewById(R.id.passward)).setText("abc124");
			a.findViewById(R.id.btn_login).performClick();
			assertTrue(AppRunner.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		}
		((EditText) a.findViewById(R.id.passward)).setText("abc123");
		a.findViewById(R.id.btn_login).performClick();
		// The login screen finishes once the cloud accepts the login.
		assertTrue(AppRunner.waitFor(a::isFinishing, 5000));
	}

	/** A cat ("1") or dog ("2") of the account on the cloud, with 100 steps at 10:00 on each of the days back. */
	private static String addPet(String user, String type, byte[] photo, String mac, int... daysBack) throws Exception {
		// CommitPet answers with the new pet's id under data.petid; the breed follows the type.
		String pid = com.alibaba.fastjson.JSON.parseObject(post("CommitPet", "{username:'" + user + "',nickname:'宝宝',sexCode:'1',"
				+ "birthday:'2015-01-01',weight:'5',pettype:'" + type + "',breed:'" + ("1".equals(type) ? "波斯猫" : "金毛") + "'"
				+ (mac == null ? "" : ",mac:'" + mac + "'")
				+ (photo == null ? "" : ",photo:'" + Base64.encodeToString(photo, Base64.NO_WRAP) + "'") + "}"))
				.getJSONObject("data").getString("petid");
		// Local time, down to the second.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuilder days = new StringBuilder();
		for (int back : daysBack) {
			// Midnight of that day plus 10 h. For example, back = 1 gives yesterday from 10:00:00
			// to 10:05:00.
			long start = day(-back).getTime() + 10 * 3600 * 1000L;
			// One sportdata entry per day, each with a single 5-minute detail of 100 steps.
			days.append(days.length() == 0 ? "" : ",").append("{detail:[{pace:100,quantity:100,startTime:'")
					.append(f.format(new Date(start))).append("',endTime:'").append(f.format(new Date(start + 300000))).append("'}]}");
		}
		post("commitSportData", "{username:'" + user + "',petId:'" + pid + "',sportdata:[" + days + "]}");
		return pid;
	}

	private static Date day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, add);
		// Midnight of the day that is add days from today, so a negative add counts back.
		return TimeUtil.getDateWithoutTime(c.getTime());
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 24×24 blank bitmap gives a small valid PNG.
		Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Seeds the cloud through its own interface, as the account's earlier phone did. */
	private static String post(String method, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.cloud().baseUrl() + method).openConnection();
		// Asking for output turns the request into a POST.
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the answer sends the request; a status of 400 or above makes getInputStream
		// throw.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}

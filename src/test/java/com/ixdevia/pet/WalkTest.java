/*
 * Drives the app end to end under Robolectric. openMain puts an account, a profile and a pet bound
 * to MAC on the cloud through Api1. It installs a BandStandIn with that MAC, goes through the
 * guide and login, and runs the MyService that MainActivity started. Each test then works on the
 * shared fields main and band: the first checks tab paging and the double back press, the other
 * two start a walk and move the band's RSSI and range. Time moves only through the main looper, by
 * idleFor and AppRunner.waitFor.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.AddPet;
import com.ixdevia.pet.network.request.CommitUserInfo;
import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.utils.PwdCrypto;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import band.BandStandIn;

/** Main tabs, double back to exit, and the walk with its out-of-range alarm. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

	/**
	 * BandStandIn.install and the AddPet request in openMain both use this MAC, so the pet the
	 * login brings back is bound to the band that is installed.
	 */
	private static final String MAC = "C0:FF:EE:00:00:08";
	/**
	 * The array index of each tab is the pager page it must show; the walk tests expect all four
	 * disabled while a walk runs.
	 */
	private static final int[] TABS = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};
	private BandStandIn band;
	private Activity main;
	/**
	 * The last MediaPlayer the app created, caught in setUp; it stays null if the app creates
	 * none, and the alarm's isPlaying checks then throw.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() {
		// The phone's notification sound: a 3 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A later player replaces an earlier one, so only the most recent is kept.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, also after a failed one.
		AppRunner.reset();
	}

	@Test
	public void tabsSwitchPagesAndBackTwiceQuits() throws Exception {
		openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.noScrollPager);
		// Clicking 3, 2, 1, 0 makes consecutive clicks land on different pages, so each assertion
		// proves the click moved the pager.
		for (int i = 3; i >= 0; i--) {
			main.findViewById(TABS[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
		}
		// The rank's reload on each choice is SettingsTest.rankIsReloadedEachTimeTheTabIsChosen.
		Application app = (Application) AppRunner.context();
		main.onBackPressed();
		assertEquals("按两次退出", ShadowToast.getTextOfLatestToast());
		// 1.1 s later the double-press window has run out, so the next press only counts as a new
		// first press and the activity stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Pressed again at once, inside the window: the activity finishes, and finishing stops
		// MyService, which the shadow application records.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void walkAlarmsWhenThePetStaysOutOfRange() throws Exception {
		openMain();
		main.findViewById(R.id.radio2).performClick();
		View start = main.findViewById(R.id.btStart);
		View head = main.findViewById(R.id.ivHeader);
		band.setInRange(false); // the band is not reached yet
		// Lets the app see the band gone before Start is clicked.
		AppRunner.idle();
		start.performClick();
		assertEquals("请先连接设备再开启遛弯", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, head.getVisibility());

		band.setInRange(true);
		// Back in range the band advertises again; notifying means the app has connected and
		// subscribed, within 20 s of looper time.
		assertTrue(AppRunner.waitFor(() -> band.isNotifying(), 20000));
		start.performClick();
		AppRunner.idle();
		// A running walk shows the stop image on Start and the avatar, and locks all four tabs.
		assertEquals(R.drawable.walkdog_start_stop, shadowOf(start.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, head.getVisibility());
		for (int tab : TABS) {
			assertFalse(main.findViewById(tab).isEnabled());
		}
		TextView time = (TextView) main.findViewById(R.id.tvTickTime);
		assertTrue(AppRunner.waitFor(() -> "00:00:01".equals(time.getText().toString()), 5000));
		// At -100 dBm the avatar's top margin goes to 0, the top of the radar.
		band.setRssi(-100);
		assertTrue(AppRunner.waitFor(() -> top(head) == 0, 5000));

		// With no reconnection the 4 s grace runs out, so within 8 s the alarm fires: dialog, a
		// notification with the view_custom layout, vibration, sound and a held wake lock, while
		// the avatar hides and the tabs unlock.
		band.setInRange(false);
		assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("宠物连接已经丢失", shadowOf(dialog).getMessage().toString());
		ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(R.layout.view_custom, notes.getAllNotifications().get(0).contentView.getLayoutId());
		ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertTrue(player.isPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen woken
		assertEquals(View.GONE, head.getVisibility());
		for (int tab : TABS) {
			assertTrue(main.findViewById(tab).isEnabled());
		}
		// The positive button undoes all of it once idle lets the app act.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		assertFalse(vibrator.isVibrating());
		assertFalse(player.isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, notes.size());
	}

	@Test
	public void walkRulesAvatarTimerAndGrace() throws Exception {
		openMain();
		main.findViewById(R.id.radio2).performClick();
		assertTrue(AppRunner.waitFor(() -> band.isNotifying(), 20000));
		main.findViewById(R.id.btStart).performClick();
		TextView time = (TextView) main.findViewById(R.id.tvTickTime);
		assertTrue(AppRunner.waitFor(() -> "00:00:01".equals(time.getText().toString()), 5000));
		// 1 + 3724 = 3725 s = 1 h 2 min 5 s, shown as 01:02:05, hours included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3724));
		assertEquals("01:02:05", time.getText().toString());
		View head = main.findViewById(R.id.ivHeader);
		// The avatar's top: 0 at -100 dBm, the base (5/6 down the radar) at -45, linear between.
		int base = main.findViewById(R.id.rlRadar).getLayoutParams().height * 5 / 6 - head.getLayoutParams().height / 2;
		// -72 dBm is 28 of the 55 dB between -100 and -45, hence 28 * base / 55 with integer
		// truncation, which the app must match. With base 450 that is 229.
		int[][] rssiToTop = {{-100, 0}, {-72, 28 * base / 55}, {-45, base}};
		for (int[] pair : rssiToTop) {
			band.setRssi(pair[0]);
			assertTrue(pair[0] + " dBm", AppRunner.waitFor(() -> top(head) == pair[1], 5000));
		}

		// A drop that reconnects within the 4 s grace raises nothing; the walk goes on.
		band.dropLink();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(band.isLinked());
		// Null only if no dialog was shown at all in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A tab still disabled means the walk goes on.
		assertFalse(main.findViewById(R.id.radio0).isEnabled());
		// Away for good: nothing until 4 s have passed, then the alarm.
		band.setInRange(false);
		// 3.9 s after the band leaves is still inside the grace; 0.2 s more makes 4.1 s, and the
		// alarm is there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("宠物连接已经丢失", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static int top(View view) {
		// Throws ClassCastException if the avatar's parent gives no MarginLayoutParams.
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
	}

	/**
	 * From the app's start to MainActivity with a bound pet whose band is in range: the account is
	 * seeded on the cloud, then the user goes through the guide and logs in on the login screen.
	 */
	private void openMain() throws Exception {
		// A new name on each call, so no two openMain calls add the same account.
		String user = "walker" + System.nanoTime();
		// The cloud gets the password as PwdCrypto.encrypt gives it, while the login screen below
		// is typed the plain text.
		AppRunner.cloud().addAccount(user, PwdCrypto.encrypt("secret8"));
		// The profile and the pet with its band's MAC are put on the cloud through the app's own
		// requests (Api1), as its profile and bind screens send them; the login brings them back.
		CommitUserInfo info = new CommitUserInfo();
		info.setUsername(user);
		info.setBirthday("1990-01-01");
		info.setAddress("上海");
		AddPet pet = new AddPet();
		pet.setUsername(user);
		pet.setNickname("旺财");
		pet.setPettype("2");
		pet.setBreed("博美");
		pet.setMac(MAC);
		// Counts the two successes in an array so the anonymous handler can change it; a failed
		// request never calls onSuccess, so the wait times out after 10 s.
		int[] done = {0};
		MyJsonHttpResponseHandler count = new MyJsonHttpResponseHandler(AppRunner.context()) {
			@Override
			public void onSuccess(Context context, String data) {
				done[0]++;
			}
		};
		Api1.commitUserInfo(AppRunner.context(), info, count);
		Api1.CommitPet(AppRunner.context(), pet, count);
		assertTrue(AppRunner.waitFor(() -> done[0] == 2, 10000));

		// Bluetooth on, BLE reported as supported and the band advertising before the app starts.
		AppRunner.bluetoothOn();
		Application app = (Application) AppRunner.context();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		band = BandStandIn.install(MAC, "CP000008");
		Activity guide = AppRunner.launch();
		((ViewPager) guide.findViewById(R.id.viewPager_guide)).setCurrentItem(2);
		AppRunner.idle();
		guide.findViewById(R.id.btn_start).performClick();
		Activity login = AppRunner.next();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.passward)).setText("secret8");
		login.findViewById(R.id.btn_login).performClick();
		// The login goes to the cloud; the wait ends once the app asks for the next activity,
		// which AppRunner.next then gives.
		assertTrue(AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		main = AppRunner.next();
		assertTrue(main instanceof MainActivity);
		// The phone shows MainActivity on top and runs the service it started (Robolectric only
		// records both).
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		// Runs the service from the Intent the app sent, create and then startCommand with flags 0
		// and start id 1.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
	}
}

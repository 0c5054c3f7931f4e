/*
 * Drives MainActivity's settings, rank and home tabs under Robolectric after a real login against
 * the server AppRunner.cloud() returns. The tests check the pet list, pet editing, deletion, band
 * replacement, profile editing, logout and ranking, both on screen and in the local database and
 * cloud. Most tests call login(), which creates a fresh account with two cloud pets and fills
 * name, pids and main. The helpers tab(), pet() and pets() then read views of the fragments main
 * holds. Two tests skip the screens and seed local user and pet rows to test PetDBServer and
 * PetInfoServer rules directly.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.PetInfoServer;
import com.ixdevia.pet.ui.band.BandManageActivity;
import com.ixdevia.pet.ui.band.ReplaceFragmentStep4;
import com.ixdevia.pet.ui.band.ReplaceManageActivity;
import com.ixdevia.pet.ui.home.MainFragment;
import com.ixdevia.pet.ui.login.InfoActivity;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.ui.pet.AddPetActivity;
import com.ixdevia.pet.ui.rank.RandFragment;
import com.ixdevia.pet.ui.setting.SettingsFragment;
import com.ixdevia.pet.utils.PwdCrypto;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and rank tabs of MainActivity with two pets, reached by logging in through the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Account name of the current test, made unique with System.nanoTime so accounts on the shared
	 * cloud never collide.
	 */
	private String name;
	/**
	 * Cloud pet ids in the order login() created them: index 0 is the first pet, index 1 the
	 * second.
	 */
	private String[] pids;
	/**
	 * The MainActivity that logIn() reached; it stays null until a test logs in.
	 */
	private MainActivity main;

	@After
	public void tearDown() {
		AppRunner.reset();
		AppRunner.cloud();
	}

	@Test
	public void showsNicknameAndPetsAndOpensAddPet() throws Exception {
		login();
		assertEquals("阿明", text(tab(SettingsFragment.class), R.id.setting_nickname));
		assertEquals("[Momo AA:BB:CC:DD:EE:01, Dudu AA:BB:CC:DD:EE:02]", pets().toString());
		// The add-pet button opens BandManageActivity, which AppRunner.next() returns as the
		// activity that was started.
		tab(SettingsFragment.class).findViewById(R.id.btn_addpet).performClick();
		assertTrue(AppRunner.next() instanceof BandManageActivity);
		// MainActivity's (100, 100) result reloads the list from the database.
		Pet momo = new PetDBServer(main).getPetByPID(pids[0]);
		momo.setNickname("Mimi");
		// The change is written through PetInfoServer, so only the database holds the new name
		// until the result makes main reload the list.
		new PetInfoServer(main).update(momo);
		main.onActivityResult(100, 100, null);
		assertEquals("Mimi AA:BB:CC:DD:EE:01", pets().get(0));
	}

	@Test
	public void editedPetIsSavedLocallyAndOnTheCloud() throws Exception {
		login();
		// Tapping the second row opens AddPetActivity filled with that pet.
		pet(1).performClick();
		Activity form = AppRunner.next();
		assertTrue(form instanceof AddPetActivity);
		assertEquals("Dudu", ((TextView) form.findViewById(R.id.tv_nickname_pet)).getText().toString());
		((TextView) form.findViewById(R.id.tv_nickname_pet)).setText("Dudu Jr");
		((TextView) form.findViewById(R.id.tv_weight_pet)).setText("0");
		// A weight of 0 is refused on save; idle() runs the main looper so the toast is posted
		// before it is read.
		form.findViewById(R.id.tv_save).performClick();
		AppRunner.idle();
		assertEquals("体重不正确", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.tv_weight_pet)).setText("6.5");
		form.findViewById(R.id.tv_save).performClick();
		// The second save uploads in the background, so the test polls the local row's sync flag
		// for up to 5 seconds before reading the cloud.
		assertTrue(AppRunner.waitFor(() -> synced(pids[1]), 5000));
		assertEquals("Dudu Jr", AppRunner.cloud().petOf(pids[1]).getString("nickname"));
		assertEquals("6.5", AppRunner.cloud().petOf(pids[1]).getString("weight"));
		// The form returns by starting main with CLEAR_TOP; backToMain delivers that intent so the
		// list shows the new name.
		backToMain();
		assertEquals("Dudu Jr AA:BB:CC:DD:EE:02", pets().get(1));
	}

	@Test
	public void deletingTheCurrentPetMovesHomeToTheRemainingOne() throws Exception {
		login();
		// The first row's delete button asks for confirmation; the negative button cancels, so
		// both pets remain.
		pet(0).findViewById(R.id.btn_change_delete_pet).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.idle();
		assertEquals(2, pets().size());
		pet(0).findViewById(R.id.btn_change_delete_pet).performClick();
		// The positive button deletes the first pet, which was current; home then holds the
		// remaining pet as its only child.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		assertEquals("[Dudu AA:BB:CC:DD:EE:02]", pets().toString());
		assertNull(new PetDBServer(main).getPetByPID(pids[0]));
		assertEquals("Dudu", new PetDBServer(main).getTheCurrentPet().getNickname());
		ViewGroup home = (ViewGroup) tab(MainFragment.class).findViewById(R.id.vg);
		assertEquals(1, home.getChildCount());
		assertEquals("Dudu", text(home.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void replacedBandIsSavedForThePetAndOnTheCloud() throws Exception {
		login();
		// Replace asks main to start the band flow, with the pet's id in KEY_PET_UID.
		pet(1).findViewById(R.id.btn_replace_mac).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(pids[1], request.getStringExtra(ReplaceManageActivity.KEY_PET_UID));
		// The band flow itself is BandTest's; here its answer (1000, new band) comes back to settings.
		shadowOf(main).receiveResult(request, 1000, new Intent()
				.putExtra(ReplaceFragmentStep4.REPLACE_MAC, "AA:BB:CC:DD:EE:09").putExtra(ReplaceFragmentStep4.REPLACE_SN, "SN9"));
		// Result code 1000 with REPLACE_MAC and REPLACE_SN updates the row and the local sn at
		// once; the cloud upload follows and is awaited through its toast.
		assertEquals("Dudu AA:BB:CC:DD:EE:09", pets().get(1));
		assertEquals("SN9", new PetDBServer(main).getPetByPID(pids[1]).getSn());
		assertTrue(AppRunner.waitFor(() -> "替换宠物设备成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("AA:BB:CC:DD:EE:09", AppRunner.cloud().petOf(pids[1]).getString("mac"));
		// The first pet's cloud mac is unchanged, so only the chosen pet was replaced.
		assertEquals("AA:BB:CC:DD:EE:01", AppRunner.cloud().petOf(pids[0]).getString("mac"));
	}

	@Test
	public void profileOpensWithSavedValuesAndSavesChanges() throws Exception {
		login();
		// The profile screen must open with the birthday and address that account() put in the
		// cloud profile.
		tab(SettingsFragment.class).findViewById(R.id.btn_user_info).performClick();
		Activity info = AppRunner.next();
		assertTrue(info instanceof InfoActivity);
		assertEquals("1990-02-03", ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());
		assertEquals("杭州", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
		((TextView) info.findViewById(R.id.tv_nickname)).setText("小明");
		((TextView) info.findViewById(R.id.tv_phone)).setText(" ");
		// A phone of only a space is refused on save, and idle() lets the toast appear.
		info.findViewById(R.id.tv_save).performClick();
		AppRunner.idle();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		((TextView) info.findViewById(R.id.tv_phone)).setText("13900000000");
		info.findViewById(R.id.tv_save).performClick();
		// Waiting for isFinishing gives the save up to 5 seconds before the cloud profile is read.
		assertTrue(AppRunner.waitFor(info::isFinishing, 5000));
		assertEquals("小明", AppRunner.cloud().profile(name).getString("nickname"));
		assertEquals("13900000000", AppRunner.cloud().profile(name).getString("tel"));
		backToMain();
		assertEquals("小明", text(tab(SettingsFragment.class), R.id.setting_nickname));
	}

	@Test
	public void logoutClosesMainAndTheNextStartShowsLogin() throws Exception {
		login();
		// the first login's download ends before the tabs can be reached
		assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 10000));
		// The otherApp button logs out: main finishes, auto login is turned off and LoginActivity
		// is started.
		tab(SettingsFragment.class).findViewById(R.id.otherApp).performClick();
		assertTrue(main.isFinishing());
		AppRunner.destroyFinished();
		assertFalse(new LoginInfoServer(main).isAutoLogin());
		assertTrue(AppRunner.next() instanceof LoginActivity);
		// A new launch must land on LoginActivity directly, since auto login is now off.
		Activity login = AppRunner.launch();
		assertTrue(login instanceof LoginActivity);
		// The next account on this phone: its one pet is current and its two cloud days reach home.
		account();
		String pid = cloudPet("Bibi", "2", "AA:BB:CC:DD:EE:03");
		SimpleDateFormat at = new SimpleDateFormat("yyyyMMdd");
		// One record yesterday at 08:00 (86400000 ms is one day back) and one today at midnight,
		// so home gets two day pages.
		sport(pid, at.format(new Date(System.currentTimeMillis() - 86400000L)) + "080000", 2000);
		sport(pid, at.format(new Date()) + "000000", 100);
		logIn(login);
		// The new account's only pet becomes current at login.
		assertEquals(pid, new PetDBServer(main).getTheCurrentPet().getPid());
		ViewPager days = (ViewPager) main.findViewById(R.id.main_viewpager);
		assertTrue(AppRunner.waitFor(() -> days.getAdapter().getCount() == 2, 5000));
	}

	/** Other tests' pets share the cloud, so only the order of this account's pets is checked. */
	@Test
	public void rankIsReloadedEachTimeTheTabIsChosen() throws Exception {
		login();
		sport(pids[0], "20240101080000", 7001);
		sport(pids[1], "20240101080000", 3001);
		// rank() waits until a row ends with the given suffix, so the list is read only after the
		// new totals appear.
		List<String> rank = rank(" Momo 7001");
		assertTrue(find(rank, " Momo 7001") < find(rank, " Dudu 3001"));
		sport(pids[1], "20240102080000", 5000);
		// A second record for the second pet adds 5000 to 3001, giving 8001, which now ranks above
		// 7001.
		rank = rank(" Dudu 8001");
		assertTrue(find(rank, " Dudu 8001") < find(rank, " Momo 7001"));
		// An unreachable cloud leaves the last list and says so.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("petcloud.url", "http://127.0.0.1:" + closed.getLocalPort() + "/petcloud/");
		}
		// rank(null) waits for the load-failure toast instead, and the rows must still equal the
		// last list.
		assertEquals(rank, rank(null));
	}

	/** The rule runs after login, so the two users and their pets are seeded locally. */
	@Test
	public void deletePetMakesTheUsersFirstRemainingPetCurrent() throws Exception {
		// Each localUser call saves its uid as the login, so "me", saved last, is the logged-in
		// user whose pets the rule applies to.
		Pet others = localPet(localUser("other"), null);
		User me = localUser("me");
		Pet a = localPet(me, null);
		Pet b = localPet(me, null);
		PetDBServer server = new PetDBServer(AppRunner.context());
		// Deleting a makes b, the same user's remaining pet, current rather than the other user's
		// pet.
		server.deletePet(a);
		assertEquals(b.getId(), server.getCurrentPetID());
		server.deletePet(b);
		// With no pet left for the user the current id becomes -1, while the other user's row
		// survives both deletions.
		assertEquals(-1, server.getCurrentPetID());
		assertEquals(1, server.petDao.queryForAll().size());
		assertEquals(others.getId(), server.petDao.queryForAll().get(0).getId());
	}

	/** After login (seeded locally): a pet with its row, and a cloud pet without one. */
	@Test
	public void storeInfoUpdatesTheRowOrCreatesItAndCommits() throws Exception {
		// A new name per run keeps this user's cloud pets apart from earlier runs.
		name = "st" + System.nanoTime();
		User me = localUser(name);
		Pet row = localPet(me, cloudPet("A", "1", "AA:BB:CC:DD:EE:11"));
		// The edit carries only id, user and nickname; the saved row keeps its mac, so storeInfo
		// updates the existing row instead of overwriting it with empty fields.
		Pet edit = new Pet();
		edit.setId(row.getId());
		edit.setUser(me);
		edit.setNickname("A2");
		new PetInfoServer(AppRunner.context()).storeInfo(edit);
		Pet saved = new PetDBServer(AppRunner.context()).getPetByID(row.getId());
		assertEquals("A2", saved.getNickname());
		assertEquals("AA:BB:CC:DD:EE:11", saved.getMac());
		// This pet has no local id, only a cloud pid, so storeInfo creates a second row for the
		// user.
		Pet noRow = new Pet();
		noRow.setUser(me);
		noRow.setPid(cloudPet("B", "2", "AA:BB:CC:DD:EE:12"));
		noRow.setNickname("B2");
		new PetInfoServer(AppRunner.context()).storeInfo(noRow);
		assertEquals(2, new PetDBServer(AppRunner.context()).getAllPetForUser(me).size());
		// Both rows upload in the background; the wait ends when both sync flags are set.
		assertTrue(AppRunner.waitFor(() -> synced(row.getPid()) && synced(noRow.getPid()), 5000));
		assertEquals("A2", AppRunner.cloud().petOf(row.getPid()).getString("nickname"));
		assertEquals("B2", AppRunner.cloud().petOf(noRow.getPid()).getString("nickname"));
	}

	/** A cloud account with a profile and two pets (seeded on the stand-in), logged in through the app's screens. */
	private void login() throws Exception {
		// Seeds a fresh account and two cloud pets, then starts at the guide and moves to its last
		// page, where btn_start leads to login.
		account();
		pids = new String[] {cloudPet("Momo", "1", "AA:BB:CC:DD:EE:01"), cloudPet("Dudu", "2", "AA:BB:CC:DD:EE:02")};
		Activity guide = AppRunner.launch();
		((ViewPager) guide.findViewById(R.id.viewPager_guide)).setCurrentItem(2);
		// idle() lets the page change settle before the start button is tapped.
		AppRunner.idle();
		guide.findViewById(R.id.btn_start).performClick();
		logIn(AppRunner.next());
	}

	/**
	 * The password is stored as PwdCrypto encrypts it, and the profile holds the birthday and
	 * address the profile test reads back.
	 */
	private void account() {
		name = "set" + System.nanoTime();
		AppRunner.cloud().addAccount(name, PwdCrypto.encrypt("secret1"));
		AppRunner.cloud().putProfile(name, JSON.parseObject("{nickname:'阿明',sexCode:'1',birthday:'1990-02-03',address:'杭州',tel:'1'}"));
	}

	/** Logs the account in on the login screen; MainActivity opens. */
	private void logIn(Activity login) {
		((TextView) login.findViewById(R.id.username)).setText(name);
		((TextView) login.findViewById(R.id.passward)).setText("secret1");
		// The login screen finishes once login succeeds, and the activity it started next is taken
		// as main.
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRunner.waitFor(login::isFinishing, 5000));
		main = (MainActivity) AppRunner.next();
	}

	/** Forms return with CLEAR_TOP | SINGLE_TOP, which reaches the MainActivity below them. */
	private void backToMain() {
		// The form's return intent is taken from the application's started activities and must
		// target MainActivity with CLEAR_TOP set.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// onNewIntent is called on the existing main, as a CLEAR_TOP | SINGLE_TOP start would do,
		// then the looper is idled so the reload runs.
		main.onNewIntent(intent);
		AppRunner.idle();
	}

	/** Chooses another tab, then the rank tab; its rows ("n. name activity") once one ends so. */
	private List<String> rank(String until) {
		// Checking radio0 and then radio1 makes the rank tab be chosen anew; checking radio1 alone
		// while it is already checked would change nothing.
		ListView list = (ListView) tab(RandFragment.class).findViewById(R.id.list);
		((RadioGroup) main.findViewById(R.id.radiogroup)).check(R.id.radio0);
		((RadioGroup) main.findViewById(R.id.radiogroup)).check(R.id.radio1);
		List<String> rows = new ArrayList<>();
		// The rows are rebuilt from the adapter on each poll, because the list reloads
		// asynchronously.
		assertTrue(AppRunner.waitFor(() -> {
			rows.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(text(row, R.id.tvPetName) + " " + text(row, R.id.tvActiveTime));
			}
			// With until null the poll ends on the load-failure toast; String.valueOf turns a
			// missing toast into "null", so startsWith never throws.
			return until == null ? String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("排行榜加载失败") : find(rows, until) >= 0;
		}, 15000));
		return rows;
	}

	/**
	 * Returns the index of the first row ending with suffix, or -1. Suffixes begin with a space,
	 * so " Momo 7001" cannot match the tail of a longer name.
	 */
	private static int find(List<String> rows, String suffix) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).endsWith(suffix)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the view of the first fragment of that class that main holds; a missing tab fails
	 * with the class as the message.
	 */
	private View tab(Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type);
	}

	/**
	 * Returns child i of the settings pet list, or null past the last child, which is what ends
	 * the loop in pets().
	 */
	private View pet(int i) {
		return ((ViewGroup) tab(SettingsFragment.class).findViewById(R.id.lvPetList)).getChildAt(i);
	}

	private List<String> pets() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; pet(i) != null; i++) {
			// Each row reads as nickname, a space and mac.
			rows.add(text(pet(i), R.id.tvName) + " " + text(pet(i), R.id.tv_mac));
		}
		return rows;
	}

	/**
	 * Reads the local row's sync flag; a failed query becomes an AssertionError so callers inside
	 * lambdas need no throws clause.
	 */
	private static boolean synced(String pid) {
		try {
			return new PetDBServer(AppRunner.context()).getPetByPID(pid).getSync();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static User localUser(String uid) throws Exception {
		// The uid is saved as the current login before its user row is created directly through
		// the DAO.
		new LoginInfoServer(AppRunner.context()).saveLoginInfo(uid, "x");
		User user = new User();
		user.setUid(uid);
		DatabaseHelper.getDataBaseHelper(AppRunner.context()).getUserDao().create(user);
		return user;
	}

	/**
	 * Creates a pet row with a fixed mac and the given pid, which may be null for a pet with no
	 * cloud id.
	 */
	private static Pet localPet(User user, String pid) throws Exception {
		Pet pet = new Pet();
		pet.setUser(user);
		pet.setPid(pid);
		pet.setMac("AA:BB:CC:DD:EE:11");
		DatabaseHelper.getDataBaseHelper(AppRunner.context()).getPetDao().create(pet);
		return pet;
	}

	/**
	 * Adds a pet for the current account on the cloud and returns the pid it assigns. The fields
	 * are concatenated into lenient JSON, so values must not contain quotes.
	 */
	private String cloudPet(String nickname, String type, String mac) {
		return AppRunner.cloud().addPet(JSON.parseObject("{username:'" + name + "',nickname:'" + nickname
				+ "',sexCode:'1',birthday:'2015-01-01',breed:'x',weight:'4',pettype:'" + type + "',mac:'" + mac + "'}"));
	}

	/** Uploads one record through the cloud's own commitSportData request. */
	private static void sport(String pid, String start, int pace) throws Exception {
		// Start and end are the same instant with quantity 1, so each call adds one record whose
		// pace the rank sums per pet.
		post("commitSportData", "{petId:'" + pid + "',sportdata:[{detail:[{startTime:'" + start + "',endTime:'" + start + "',pace:" + pace + ",quantity:1}]}]}");
	}

	private static void post(String method, String json) throws Exception {
		// Posts to baseUrl plus the method name; reading the response makes the request complete
		// and throws on an HTTP error status.
		HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.cloud().baseUrl() + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(JSON.parseObject(json).toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

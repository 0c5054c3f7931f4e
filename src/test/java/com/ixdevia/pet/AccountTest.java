/*
 * Robolectric tests that drive the login, register and profile screens against the PetCloudServer
 * from AppRunner.cloud. Each test checks the toasts, the next activity, the local database and the
 * server's records. Helpers at the bottom fill the login and register forms, wait for matteLayer
 * to hide and return AppRunner.next. Other helpers build profile and pet JSON and turn the stored
 * User into one pipe-separated string for compact assertions. AppRunner.reset runs after every
 * test.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.login.CommonData;
import com.ixdevia.pet.ui.login.InfoActivity;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.utils.PwdCrypto;
import com.ixdevia.pet.utils.SharePreferencesUtil;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import petcloud.PetCloudServer;

/** Account jobs from the app's start (register, log in, the profile) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		AppRunner.reset();
	}

	@Test
	public void registerCreatesAnAccountThatLogsIn() {
		// A name starting with a digit is refused before any account exists; a valid one succeeds
		// and returns to the login form, where btn_login exists again.
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_reg).performClick();
		register(login, "1kitty", "kitty123");
		assertEquals(text(R.string.toast_reg_name_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(AppRunner.cloud().account("1kitty"));
		register(login, "Kitty_7", "kitty123");
		assertEquals(text(R.string.toast_regist_succ), ShadowToast.getTextOfLatestToast());
		assertNotNull(login.findViewById(R.id.btn_login));

		login.findViewById(R.id.btn_reg).performClick();
		// Registering the same name again gets the server's message and leaves the first account's
		// stored password hash unchanged.
		register(login, "Kitty_7", "other456");
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(PwdCrypto.encrypt("kitty123"), AppRunner.cloud().account("Kitty_7"));
		login.findViewById(R.id.btn_back).performClick();
		AppRunner.idle();
		// The new account has no profile yet, so login opens InfoActivity instead of MainActivity.
		Activity info = logIn(login, "Kitty_7", "kitty123");
		assertTrue(info instanceof InfoActivity);
		// The profile form is left unsaved: the next start asks for the login again, which leads back to the form.
		info.onBackPressed();
		Activity again = AppRunner.launch();
		assertTrue(again instanceof LoginActivity);
		assertTrue(logIn((LoginActivity) again, "Kitty_7", "kitty123") instanceof InfoActivity);
	}

	@Test
	public void logInStoresTheServersDataAndLaterStartsOpenMain() throws Exception {
		PetCloudServer cloud = AppRunner.cloud();
		// The server holds the hex form from PwdCrypto, the same form the app sends at login.
		cloud.addAccount("dora3", PwdCrypto.encrypt("dora1234"));
		cloud.putProfile("dora3", profile("朵拉", "1990-05-06", "杭州"));
		String cat = cloud.addPet(pet("咪咪", "1", "波斯猫", "AA:BB:CC:DD:EE:01"));
		// The dog has no mac, so its stored mac must stay null; only the cat gets alarm 1.
		String dog = cloud.addPet(pet("旺财", "2", "博美", null));
		cloud.setAlarm(cat, 1);
		LoginActivity login = loginScreen();
		// An empty name is stopped on the device with a toast and no screen opens (null); a wrong
		// password is refused by the server.
		assertNull(logIn(login, "", "dora1234"));
		assertEquals(text(R.string.toast_username_null), ShadowToast.getTextOfLatestToast());
		assertNull(logIn(login, "dora3", "dora4321"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		// Spaces around the name are trimmed, so " dora3 " logs in, and the login activity
		// finishes behind MainActivity.
		assertTrue(logIn(login, " dora3 ", "dora1234") instanceof MainActivity);
		assertTrue(login.isFinishing());
		// The fields in order are nickname, sex, birthday, address, phone and isEmpty; false means
		// the profile is complete.
		assertEquals("朵拉|2|1990-05-06|杭州|13800000000|false", user());
		PetDBServer pets = new PetDBServer(login);
		assertEquals(2, pets.getAllPetForUser(new UserInfoServer(login).getUserInfo()).size());
		Pet mimi = pets.getPetByPID(cat);
		Pet wangcai = pets.getPetByPID(dog);
		// Cat: type 1, breed kept, expected size 4, mac and alarm 1 copied. Dog: mac stays null
		// and alarm defaults to 0.
		assertEquals("咪咪 1 波斯猫 4 AA:BB:CC:DD:EE:01 1|旺财 2 null 0", mimi.getNickname() + " " + mimi.getType() + " "
				+ mimi.getBreed() + " " + mimi.getSize() + " " + mimi.getMac() + " " + mimi.getDisconn_alarm() + "|"
				+ wangcai.getNickname() + " " + wangcai.getType() + " " + wangcai.getMac() + " " + wangcai.getDisconn_alarm());
		// With a complete profile stored, the next start skips login and opens MainActivity.
		assertTrue(AppRunner.launch() instanceof MainActivity);
	}

	@Test
	public void profileIsSavedHereAndOnTheServer() throws Exception {
		AppRunner.cloud().addAccount("momo_9", PwdCrypto.encrypt("momo5678"));
		Activity info = logIn(loginScreen(), "momo_9", "momo5678");
		// Saving the empty form shows the nickname toast first and keeps the form open.
		info.findViewById(R.id.tv_save).performClick();
		assertEquals(text(R.string.nicknameisnull_pet), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());

		((EditText) info.findViewById(R.id.tv_nickname)).setText(" 默默 ");
		info.findViewById(R.id.tv_sex).performClick();
		// Item 1 of the sex dialog maps to code "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		info.findViewById(R.id.tv_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (2015, 2, 9) is stored as 2015-03-09.
		picker.updateDate(2015, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the chosen date is in place before saving.
		AppRunner.idle();
		((EditText) info.findViewById(R.id.tv_city)).setText("南京");
		((EditText) info.findViewById(R.id.tv_phone)).setText("13900001111");
		info.findViewById(R.id.tv_save).performClick();
		// Saving goes through the server, so the test polls up to 5000 ms for the form to finish.
		AppRunner.waitFor(info::isFinishing, 5000);
		assertTrue(AppRunner.next() instanceof MainActivity);
		// The nickname " 默默 " is saved trimmed, and the values match both locally and on the
		// server.
		String saved = "默默|2|2015-03-09|南京|13900001111";
		assertEquals(saved + "|false", user());
		JSONObject p = AppRunner.cloud().profile("momo_9");
		assertEquals(saved, p.getString("nickname") + "|" + p.getString("sexCode") + "|" + p.getString("birthday") + "|"
				+ p.getString("address") + "|" + p.getString("tel"));

		// A fresh install: no saved login, no local user.
		info.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().clear().commit();
		// deleteBuilder().delete() with no where clause removes every User row.
		DatabaseHelper.getDataBaseHelper(info).getUserDao().deleteBuilder().delete();
		// The profile can now come only from the server, and because it is complete, login leads
		// straight to MainActivity.
		assertTrue(logIn((LoginActivity) AppRunner.launch(), "momo_9", "momo5678") instanceof MainActivity);
		assertEquals(saved + "|false", user());
	}

	@Test
	public void loginRoutesAPartialProfileToInfo() throws Exception {
		PetCloudServer cloud = AppRunner.cloud();
		cloud.addAccount("nobirth3", PwdCrypto.encrypt("pass1234"));
		cloud.putProfile("nobirth3", profile("小白", null, "上海"));
		cloud.addAccount("nocity3", PwdCrypto.encrypt("pass1234"));
		// A city of one space is stored as " ", with isEmpty left null rather than false.
		cloud.putProfile("nocity3", profile("小黑", "1988-01-02", " "));
		// Without a birthday nothing is stored; without a city it is stored but still counts as empty.
		assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "nobirth3", "pass1234") instanceof InfoActivity);
		assertNull(new UserInfoServer(AppRunner.context()).getUserInfo());
		assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "nocity3", "pass1234") instanceof InfoActivity);
		assertEquals("小黑|2|1988-01-02| |13800000000|null", user());
		// A pet without a type cannot be stored: the overlay closes and the login screen stays.
		cloud.addAccount("notype3", PwdCrypto.encrypt("pass1234"));
		cloud.putProfile("notype3", profile("小灰", "1990-01-01", "上海"));
		JSONObject pet = pet("豆豆", null, "金毛", null);
		pet.put("username", "notype3");
		cloud.addPet(pet);
		// logIn gives null because no new activity opened.
		assertNull(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "notype3", "pass1234"));
	}

	@Test
	public void commonDataChecksNamesAndPasswords() {
		// Valid names have 4 to 16 characters and start with a letter; "a234567890123456" is
		// exactly 16, and one more character fails.
		for (String name : new String[] { "abcd", "Tom_2024", "a234567890123456" }) {
			assertTrue(name, CommonData.isRegestName(name));
		}
		for (String name : new String[] { "abc", "1abc", "_abc", "ab cd", "a2345678901234567", "小明abcd" }) {
			assertFalse(name, CommonData.isRegestName(name));
		}
		// Passwords have 6 to 16 letters, digits or ASCII symbols; a space or a Chinese character
		// fails, as do lengths of 5 and 17.
		for (String code : new String[] { "123456", "Ab!#$%^&*()_+-=~", "pass.word" }) {
			assertTrue(code, CommonData.isRegestCode(code));
		}
		for (String code : new String[] { "12345", "12345678901234567", "pass word", "密码123456" }) {
			assertFalse(code, CommonData.isRegestCode(code));
		}
	}

	@Test
	public void envelopeErrorsGoToOnFailure() {
		// A one-slot array lets the anonymous handler report what it received.
		final String[] got = new String[1];
		MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler(AppRunner.context()) {
			@Override
			public void onSuccess(Context context, String dataJson) {
				got[0] = "ok " + dataJson;
			}

			@Override
			public void onFailure(Context context, String stateCode, String msg) {
				super.onFailure(context, stateCode, msg);
				got[0] = stateCode + " " + msg;
			}
		};
		// A well-formed reply with success "false" goes to onFailure with the state code and the
		// CHmsg text, and the base class also shows that text as a toast.
		handler.onSuccess(200, null, "{\"state\":\"0003\",\"success\":\"false\",\"message\":{\"CHmsg\":\"用户名已存在\"}}");
		assertEquals("0003 用户名已存在", got[0]);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		// A success reply with null data still reaches onSuccess, with the data as an empty
		// string.
		handler.onSuccess(200, null, "{\"state\":\"0000\",\"success\":\"true\",\"data\":null}");
		assertEquals("ok ", got[0]);
		// A transport failure reports the HTTP status with a fixed network message.
		handler.onFailure(500, null, "", new IOException());
		assertEquals("500 网络请求失败，请检查网络连接", got[0]);
		// The calls above show exactly two toasts in total.
		new MyJsonHttpResponseHandler(AppRunner.context(), true).onFailure(404, null, "", new IOException());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** The login screen of a later start (the guide, StartTest's job, is done). */
	private static LoginActivity loginScreen() {
		// Marks first use as done, so launch opens the login screen rather than the guide.
		SharePreferencesUtil.setFirstUse(AppRunner.context(), "false");
		return (LoginActivity) AppRunner.launch();
	}

	/** Logs in on the login page; the overlay must close. Returns the screen that opens, or null. */
	private static Activity logIn(LoginActivity login, String name, String pwd) {
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.passward)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// The overlay hides once the request ends, after success or failure alike, and it must do
		// so within 5000 ms.
		assertTrue(AppRunner.waitFor(() -> login.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 5000));
		return AppRunner.next();
	}

	/** Fills in and sends the register page, then waits for the answer. */
	private static void register(LoginActivity login, String name, String pwd) {
		// Runs pending main-looper work so the register form is in place before it is filled.
		AppRunner.idle();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.passward)).setText(pwd);
		((EditText) login.findViewById(R.id.repassword)).setText(pwd);
		((EditText) login.findViewById(R.id.email)).setText(name + "@example.com");
		login.findViewById(R.id.btn_reg).performClick();
		assertTrue(AppRunner.waitFor(() -> login.findViewById(R.id.matteLayer).getVisibility() == View.GONE, 5000));
	}

	private static String user() throws Exception {
		User u = new UserInfoServer(AppRunner.context()).getUserInfo();
		// Putting every field in one string lets a single assertEquals compare them all, with
		// nulls printed as "null".
		return u.getNickname() + "|" + u.getSexCode() + "|" + u.getBirthday() + "|" + u.getAddress() + "|" + u.getPhone()
				+ "|" + u.getIsEmpty();
	}

	private static JSONObject profile(String nickname, String birthday, String address) {
		JSONObject p = new JSONObject();
		p.put("nickname", nickname);
		// Every profile has sex "2" and the same phone, which the expected strings above rely on.
		p.put("sexCode", "2");
		p.put("birthday", birthday);
		p.put("address", address);
		p.put("tel", "13800000000");
		return p;
	}

	private static JSONObject pet(String nickname, String pettype, String breed, String mac) {
		JSONObject p = new JSONObject();
		// Pets belong to dora3 unless the caller overwrites username, as
		// loginRoutesAPartialProfileToInfo does.
		p.put("username", "dora3");
		p.put("nickname", nickname);
		p.put("pettype", pettype);
		p.put("breed", breed);
		p.put("mac", mac);
		return p;
	}

	private static String text(int id) {
		return AppRunner.context().getString(id);
	}
}

/*
 * Tests the band flows in Robolectric. These are binding a new band through BandManageActivity's
 * steps and saving its pet, and replacing a pet's band through ReplaceManageActivity. They also
 * cover the scan's choice among bands, a refused bind, and the product-code and add-pet field
 * checks. home() seeds an account on PetCloudServer, logs in through the real login screen, and
 * creates the MyService that home asks to start. BandStandIn.install puts bands with fixed MACs
 * where the app's scan finds them. Results are read from the local database through PetDBServer,
 * from the cloud, from views and from the latest toast. tearDown drops the service and the app's
 * statics, so each test starts with no connection.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.server.BandServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.ui.band.BandFragmentStep2;
import com.ixdevia.pet.ui.band.BandFragmentStep3;
import com.ixdevia.pet.ui.band.BandFragmentStep4;
import com.ixdevia.pet.ui.band.BandManageActivity;
import com.ixdevia.pet.ui.band.ReplaceFragmentStep4;
import com.ixdevia.pet.ui.band.ReplaceManageActivity;
import com.ixdevia.pet.ui.pet.AddPetActivity;
import com.ixdevia.pet.utils.PwdCrypto;
import com.ixdevia.pet.utils.SharePreferencesUtil;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import band.BandStandIn;
import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;

/** Binding a new band and adding its pet; replacing a pet's band; the rules both rest on. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {
	/**
	 * A is the band that cloudPet() gives the seeded cat, so after login it is a band this account
	 * already knows.
	 */
	private static final String A = "C0:FF:EE:00:00:0A", B = "C0:FF:EE:00:00:0B", C = "C0:FF:EE:00:00:0C";
	/**
	 * Set by home(). bindsANewBandAndAddsItsPet hands AddPetActivity's return intent to it through
	 * newIntent.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Stays null in tests that never log in, which is why tearDown checks it.
	 */
	private ServiceController<MyService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		AppRunner.reset();
		BandServer.isBanding = false; // a scan cut short leaves it set, and later classes' syncs wait on it
	}

	@Test
	public void bindsANewBandAndAddsItsPet() throws Exception {
		// The serial given here comes back as the pet's sn in the final check.
		BandStandIn band = BandStandIn.install(A, "CP:000A"); // a colon in an answer's content
		MainActivity home = home("binder");
		click(home, R.id.iv_add);
		BandManageActivity bind = (BandManageActivity) AppRunner.next();
		click(bind, R.id.llDogSelect);
		// The steps advance only as the band's answers arrive, so both clocks get 30 s.
		assertTrue(AppRunner.waitFor(() -> step(bind) instanceof BandFragmentStep4, 30000));
		assertTrue(band.isBound() && band.isEnabled());
		click(bind, R.id.btFinished);
		AddPetActivity add = (AddPetActivity) AppRunner.next();
		click(add, R.id.tv_save);
		assertEquals(add.getString(R.string.nicknameisnull_pet), toast());
		// Leaves the birthday empty for the picker to fill and picks sex item 1; the returned
		// fifth field is empty and unused.
		fill(add, "旺财||柴犬|8.5", 1);
		click(add, R.id.tv_birthday_pet);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 4 is May, which is why the stored birthday reads 2019-05-06.
		picker.updateDate(2019, 4, 6);
		// onClick(BUTTON_POSITIVE) confirms the picked date directly, without a click on the
		// dialog's button.
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE); // its OK (the button does not click while frames are paused)
		click(add, R.id.tv_save);
		assertTrue(add.isFinishing());

		PetDBServer pets = new PetDBServer(add);
		// The new pet is found by the bound MAC together with the logged-in user's id.
		int id = pets.getPetByMacAndUserID(A, pets.user.getId()).getId();
		assertEquals(id, pets.getCurrentPetID());
		// The pet's sync flag turns true only after the upload reaches the cloud, which happens on
		// another thread.
		assertTrue(AppRunner.waitFor(() -> pet(id).getSync(), 10000));
		Pet pet = pet(id);
		// The sn keeps the colon of the band's serial. Type 2 matches the dog chosen on the first
		// screen.
		assertEquals("CP:000A 2 2 2019-05-06", pet.getSn() + " " + pet.getType() + " " + pet.getSize() + " " + pet.getBirthday());
		assertEquals("旺财" + A, AppRunner.cloud().petOf(pet.getPid()).getString("nickname") + AppRunner.cloud().petOf(pet.getPid()).getString("mac"));
		// Read from AddPetActivity's shadow and delivered to the existing home through newIntent,
		// so no second home is built.
		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		main.newIntent(back);
		assertEquals("旺财", text(home, R.id.tv_name));
	}

	@Test
	public void replacesAPetsBand() throws Exception {
		// The cloud cat wears band A; B is the new band that replaces it.
		String pid = cloudPet("replacer");
		BandStandIn band = BandStandIn.install(B, "CP000B");
		MainActivity home = home("replacer");
		click(home, R.id.radio3);
		click(home, R.id.btn_replace_mac);
		// peek leaves the request on record; this intent later routes replace's result back to
		// home.
		Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
		ActivityController<ReplaceManageActivity> screen = Robolectric.buildActivity(ReplaceManageActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ReplaceManageActivity replace = screen.get();
		// the user leaves the app while the band is searched: the band's answers come in the background
		screen.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(AppRunner.waitFor(() -> step(replace) instanceof ReplaceFragmentStep4, 30000));
		screen.start().resume();
		TextView code = (TextView) replace.findViewById(R.id.et_sn);
		// Six characters are refused with a toast; seven that fit the rule are accepted (see the
		// product-code test).
		code.setText("A31234");
		click(replace, R.id.btFinished);
		assertEquals("请输入正确的产品ID", toast());
		code.setText("A312345");
		click(replace, R.id.btFinished);
		assertTrue(replace.isFinishing() && band.isBound());

		// Hands replace's result code and intent to home's onActivityResult, as the system would
		// after replace finishes.
		shadowOf(home).receiveResult(request, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
		Pet pet = new PetDBServer(home).getPetByPID(pid);
		assertEquals(B + " A312345", pet.getMac() + " " + pet.getSn());
		assertEquals(B, text(home, R.id.tv_mac));
		// The cloud is updated in the background, so this waits up to 10 s.
		assertTrue(AppRunner.waitFor(() -> B.equals(AppRunner.cloud().petOf(pid).getString("mac")), 10000));
	}

	/** Step 2: nothing in range is told; bands a local pet has are skipped; the strongest other one is bound. */
	@Test
	public void scanSkipsKnownBandsAndTakesTheStrongest() throws Exception {
		// After login the seeded cat and its band A are in the local database, which is what makes
		// A "known" to the scan.
		cloudPet("scanner");
		MainActivity home = home("scanner");
		click(home, R.id.radio3);
		click(home, R.id.btn_addpet);
		BandManageActivity bind = (BandManageActivity) AppRunner.next();
		click(bind, R.id.llCatSelect);
		// No band is installed yet, so the scan ends with the toast step 2 shows when nothing is
		// in range.
		assertTrue(AppRunner.waitFor(() -> "没有找到设备".equals(toast()), 20000));
		assertTrue(step(bind) instanceof BandFragmentStep2);
		assertEquals(BleConnectState.DISCONNECTED, BleServer.getInstance(home).getmConnectionState());

		BandStandIn known = BandStandIn.install(A, "CP000A"), weak = BandStandIn.install(B, "CP000B"),
				strong = BandStandIn.install(C, "CP000C");
		// An RSSI closer to zero is stronger. known, at -40, is the strongest but must be skipped;
		// strong, at -55, beats weak, at -80.
		known.setRssi(-40);
		weak.setRssi(-80);
		strong.setRssi(-55);
		// Starts the scan again directly; step 2 is already on screen.
		bind.GotoStep2();
		assertTrue(AppRunner.waitFor(() -> step(bind) instanceof BandFragmentStep4, 30000));
		assertTrue(strong.isBound() && !known.isBound() && !weak.isBound());
		// The service's current device confirms which band the app itself linked.
		assertEquals(C, MyService.getService().getCurrentDevice().mac);
	}

	/** A bind answer other than OK: the link is dropped, step 3 tells it and goes back to scanning. */
	@Test
	public void bindAnswerOtherThanOkDropsTheBand() throws Exception {
		BandStandIn band = BandStandIn.install(A, "CP000A");
		MainActivity home = home("refused");
		click(home, R.id.iv_add);
		BandManageActivity bind = (BandManageActivity) AppRunner.next();
		click(bind, R.id.llCatSelect);
		// Waits only until the GATT link exists, leaving the bind exchange still in flight.
		assertTrue(AppRunner.waitFor(band::isLinked, 20000));
		// Step 3 is up and the band has taken BIND; its own answer is still on the air when another
		// answer reaches the app's GATT callback.
		while (!(step(bind) instanceof BandFragmentStep3)) {
			// Runs one task at a time, because waitFor would also run the band's own pending
			// answer and move past step 3.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(band.isBound());
		BleServer ble = BleServer.getInstance(home);
		BluetoothGatt gatt = ble.mBluetoothGatt;
		// The error is sent through the same notify characteristic the band answers on, straight
		// into the app's callback.
		BluetoothGattCharacteristic answer = gatt.getService(BandStandIn.SERVICE).getCharacteristic(BandStandIn.NOTIFY);
		answer.setValue("BIND:ERR\r\n".getBytes(StandardCharsets.US_ASCII));
		ble.getBleCallback().onCharacteristicChanged(gatt, answer);
		// Checked right after the callback, without running the looper, so the link is dropped
		// inside onCharacteristicChanged itself.
		assertEquals(BleConnectState.DISCONNECTED, ble.getmConnectionState());
		assertTrue(AppRunner.waitFor(() -> "绑定手环失败，请重试".equals(toast()), 5000));
		assertTrue(step(bind) instanceof BandFragmentStep2);
		// The band has lost both its link and its enabled state, so no half-bound band is left
		// behind.
		assertFalse(band.isLinked() || band.isEnabled());
	}

	@Test
	public void productCodeIsALetterOrDigitThenALetterOrThreeThenFiveDigits() {
		ReplaceFragmentStep4 step = new ReplaceFragmentStep4();
		assertTrue(step.checkProductCode("A312345") && step.checkProductCode("9B00001"));
		// For example, A212345 fails on its second character, A3123456 on its length of eight,
		// A31234X on its last character, and a312345 on its lowercase first letter.
		for (String bad : new String[] {"a312345", "A212345", "A3123456", "A31234X", ""}) {
			assertFalse(bad, step.checkProductCode(bad));
		}
	}

	/** AddPetActivity's checks in their order (nickname|birthday|breed|weight -> text); the mac must be a MAC. */
	@Test
	public void addPetChecksEachField() {
		// An empty mac lets every other check run before the mac check.
		AddPetActivity add = addPet("");
		// Each round holds four fields plus the name of the expected string resource. Sex is
		// chosen only in the third round, and the same activity keeps that choice for the rounds
		// after it. 2019-02-30 fails as a date that does not exist, and 2999-01-01 as a date in
		// the future.
		for (String round : new String[] {"||||nicknameisnull_pet", "咪咪||||sexisnull_pet", "咪咪||||birthdayisnull_pet",
				"咪咪|2019-02-30|||birthdayiserror", "咪咪|2999-01-01|||birthdayiserror", "咪咪|2019-02-28|||typeisnull_pet",
				"咪咪|2019-02-28|波斯猫||weightisnull_pet", "咪咪|2019-02-28|波斯猫|0|weightiserro_pet",
				"咪咪|2019-02-28|波斯猫|4|macidisnull_pet"}) {
			// The first two rounds pick no sex, so the missing-nickname and missing-sex messages
			// come before any birthday check.
			String text = fill(add, round, round.endsWith("birthdayisnull_pet") ? 0 : -1);
			click(add, R.id.tv_save);
			assertEquals(add.getString(add.getResources().getIdentifier(text, "string", add.getPackageName())),
					toast());
			assertFalse(add.isFinishing());
		}
		// All fields are valid, but the mac has no colons, so only the MAC format check can refuse
		// it.
		AddPetActivity bad = addPet("C0FFEE00000A");
		// A new activity, so sex has to be picked again here.
		fill(bad, "咪咪|2019-02-28|波斯猫|4", 0);
		click(bad, R.id.tv_save);
		assertEquals(bad.getString(R.string.macidiserror_pet), toast());
		assertFalse(bad.isFinishing());
	}

	/** Types nickname|birthday|breed|weight (the birthday as the picker would set it), picks sex item (-1: none). */
	private static String fill(Activity add, String fields, int sex) {
		// The appended bar and the -1 limit keep trailing empty fields. For example, "旺财||柴犬|8.5"
		// splits into five parts, with an empty fifth part; a round of five fields gives the
		// resource name as f[4].
		String[] f = (fields + "|").split("\\|", -1);
		int[] ids = {R.id.tv_nickname_pet, R.id.tv_birthday_pet, R.id.tv_type_pet, R.id.tv_weight_pet};
		for (int i = 0; i < ids.length; i++) {
			((TextView) add.findViewById(ids[i])).setText(f[i]);
		}
		if (sex >= 0) {
			click(add, R.id.tv_sex_pet);
			// Chooses the item by its index in the sex list dialog, which the click on tv_sex_pet
			// opened.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sex);
		}
		return f[4];
	}

	private static void click(Activity activity, int id) {
		// The click listener runs right away, but work it posts waits for the next idle or
		// waitFor.
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static AddPetActivity addPet(String mac) {
		// typePet "1" and the given mac arrive as extras, as the screen would get them from the
		// bind flow.
		Intent intent = new Intent(AppRunner.context(), AddPetActivity.class).putExtra("mac", mac).putExtra("typePet", "1");
		return Robolectric.buildActivity(AddPetActivity.class, intent).setup().get();
	}

	private static Fragment step(FragmentActivity activity) {
		// The step currently shown is the fragment in the fragment_content container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private static Pet pet(int id) {
		try {
			// Wraps the checked exception so the helper can be used inside waitFor's lambda.
			return new PetDBServer(AppRunner.context()).getPetByID(id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A cat of this account on the cloud wearing band A; returns the cloud's pet id. */
	private static String cloudPet(String user) {
		// fastjson accepts the single-quoted JSON. The pet wears band A, and its cloud id is
		// returned.
		return AppRunner.cloud().addPet(JSON.parseObject("{'username':'" + user + "','nickname':'咪咪','sexCode':'2',"
				+ "'birthday':'2018-03-01','breed':'波斯猫','weight':'4','pettype':'1','mac':'" + A + "'}"));
	}

	/**
	 * The account and its profile seeded on the cloud, then logged in through the login screen (the
	 * guide was seen before) on a phone with BLE; returns home, with the Bluetooth service that home
	 * starts created (Robolectric's startService only records the intent).
	 */
	private MainActivity home(String user) {
		// The password is stored in the form PwdCrypto.encrypt gives, so the plain "pw1234" typed
		// below matches it.
		AppRunner.cloud().addAccount(user, PwdCrypto.encrypt("pw1234"));
		AppRunner.cloud().putProfile(user, JSON.parseObject("{'nickname':'" + user + "','birthday':'1990-01-01','address':'上海'}"));
		// Marks the guide as seen, so launch() lands on the login screen.
		SharePreferencesUtil.setFirstUse(AppRunner.context(), "false");
		// The app needs both the BLE feature and an enabled adapter before it will scan.
		shadowOf(AppRunner.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		AppRunner.bluetoothOn();
		Activity login = AppRunner.launch();
		((TextView) login.findViewById(R.id.username)).setText(user);
		((TextView) login.findViewById(R.id.passward)).setText("pw1234");
		click(login, R.id.btn_login);
		// The login screen finishes only after the cloud answers, on another thread.
		assertTrue(AppRunner.waitFor(login::isFinishing, 10000));
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Built from login's intent and kept in main, so that later steps can give home new
		// intents.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		AppRunner.idle();
		Intent started = shadowOf(main.get()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		// create() runs onCreate only; the service is then destroyed in tearDown.
		service = Robolectric.buildService(MyService.class, started).create();
		// The scan screen's animation restarts forever (its handler outlives the screen); with frames
		// that advance the clock themselves, one idle never ends. Frames now run as the clock moves.
		ShadowChoreographer.setPaused(true);
		return main.get();
	}
}

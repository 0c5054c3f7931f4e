/*
 * Drives the app under Robolectric for every test class. cloud() starts one PetCloudServer for the
 * whole JVM and points the app at it through the petcloud.url system property. launch() runs
 * StartActivity, and next() then builds, from the recorded intent, each screen the app asked to
 * start. Every screen that next() builds is kept in shown, so that destroyFinished() can run the
 * teardown the system would. reset() clears that list along with the app's Bluetooth, queue and
 * sync statics. A test calls launch() first, then next() after each action that opens a screen,
 * and reset() when it ends.
 */
package com.ixdevia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdevia.pet.bluetooth.BleManager;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.server.SyncServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dolphin.tools.ble.BleServer;
import petcloud.PetCloudServer;

/**
 * Test helper: the cloud stand-in for the whole run, the app's start from its launcher, and the
 * screens the app opens after it, driven on Robolectric's paused main looper.
 */
public class AppRunner {

	/**
	 * Created on the first cloud() call and never stopped, so later test classes reuse it along
	 * with whatever data earlier tests put into it.
	 */
	private static PetCloudServer cloud;
	/**
	 * Holds the controllers of the screens next() built, in build order. StartActivity's own
	 * controller from launch() is never added.
	 */
	private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

	/**
	 * Synchronized so that two threads cannot each start a server. The property is written on
	 * every call, so any earlier change to it is undone by the next cloud() or launch().
	 */
	public static synchronized PetCloudServer cloud() {
		if (cloud == null) {
			cloud = PetCloudServer.start();
		}
		System.setProperty("petcloud.url", cloud.baseUrl());
		return cloud;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Turns the phone's Bluetooth adapter on. */
	public static void bluetoothOn() {
		BluetoothManager manager = (BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE);
		shadowOf(manager.getAdapter()).setEnabled(true);
	}

	/** Starts the app as its launcher does and returns the screen it opens next. */
	public static Activity launch() {
		cloud();
		// setup() runs create, start and resume, so the start request StartActivity makes is
		// recorded by the time next() looks.
		Robolectric.buildActivity(StartActivity.class).setup();
		return next();
	}

	/** Builds the activity that the app started last, or null when none was started. */
	public static Activity next() {
		// Runs queued work first, because a start that is only posted to the looper is not
		// recorded yet.
		idle();
		// The shadow takes this intent off its record, so each requested start is built once; null
		// means nothing is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			// Loads the target class by name. asSubclass fails with ClassCastException when the
			// component is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Built with the app's own intent, so the screen sees the extras its caller put in.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			shown.add(controller);
			// Lets the work that the new screen posted from onCreate or onResume run before the
			// caller inspects it.
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Destroys the screens that finished, as the system does (Robolectric only marks them). */
	public static void destroyFinished() {
		for (ActivityController<? extends Activity> controller : shown) {
			// The isDestroyed check keeps a screen that was already torn down from going through
			// pause, stop and destroy twice.
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		idle();
	}

	public static void idle() {
		// Runs every task due at the looper's current time without moving its clock, so delayed
		// posts stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper (and waits for other threads) until the condition holds: at least the
	 * given time on the looper's clock and on the wall clock, so that a busy machine gets as long.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The loop ends only when both budgets are spent, so the looper clock can run far past
		// millis. For example, with millis = 1000 and rounds of about 20 ms, about 50 rounds pass,
		// and the looper advances about 5 s.
		for (long looper = 0; looper < millis || System.currentTimeMillis() < end; looper += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Gives network and BLE threads real time between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag. Every later sleep then returns at once, and the
				// loop keeps spinning until both budgets are spent.
				Thread.currentThread().interrupt();
			}
		}
		// One last check once time is up, for a condition met during the final sleep.
		return condition.getAsBoolean();
	}

	/** Moves the pager to the item and returns the page it shows. */
	public static View shownAfter(ViewPager pager, int item) {
		// Without smooth scrolling the jump is immediate, so one idle settles the layout.
		pager.setCurrentItem(item, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit side by side, so the shown page is the one whose left edge equals the
			// scroll offset. For example, with a width of 480 and item 2, the scroll offset is
			// 960.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Draws the activity's window into a PNG. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480×800 frame, whatever the configured screen size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Stops what the app keeps running between tests (its statics outlive one test). */
	public static void reset() {
		Context context = context();
		BleManager.reconnect(context, false);
		OrderQueue.clean(context);
		BleServer.getInstance(context).release();
		SyncServer.releaseSyncServer();
		// Only forgets the controllers; the screens themselves are not destroyed here.
		shown.clear();
	}
}

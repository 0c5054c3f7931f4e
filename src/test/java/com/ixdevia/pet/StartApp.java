/*
 * Runs the app from its launcher with Bluetooth on and a band at a fixed address seeded with two
 * days of records. It then walks each activity AppRunner.next() yields until it returns null.
 * Every screen is saved as a PNG numbered in order and named after its activity, and the cloud URL
 * and each activity are printed.
 */
package com.ixdevia.pet;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import band.BandStandIn;

/**
 * The app's start (mvn -Pstart test, kept out of the test run): the launcher under Robolectric with
 * the cloud stand-in on 127.0.0.1 and a band in range; saves each screen it reaches under
 * target/screens/ and prints which activity is showing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("cloud: " + AppRunner.cloud().baseUrl());
		AppRunner.bluetoothOn();
		BandStandIn band = BandStandIn.install("C0:FF:EE:00:00:01", "CP000001");
		band.seedDays(2);
		int n = 0;
		for (Activity activity = AppRunner.launch(); activity != null; activity = AppRunner.next()) {
			File png = AppRunner.screenshot(activity, new File("target/screens/" + (++n) + "-" + activity.getClass().getSimpleName() + ".png"));
			System.out.println("showing: " + activity.getClass().getName() + " (" + png + ")");
		}
	}
}

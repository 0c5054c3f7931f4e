/*
 * Runs the band bind flow as a sequence of fragments in one container. It starts at step 1 and
 * advances each time a fragment calls the next GotoStep method. The from value read from the
 * launching intent is passed to step 1 only. Leaving through the back button sets quit_add so that
 * onStop drops the BLE connection. GotoAddPet ends the flow by opening AddPetActivity with the
 * device address, pet type and serial gathered along the way.
 */
package com.ixdevia.pet.ui.band;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixdevia.pet.R;
import com.ixdevia.pet.server.BandServer;
import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.ui.pet.AddPetActivity;

import dolphin.tools.ble.BleServer;
import dolphin.tools.ble.BtDevice;

/**
 * Hosts the bind flow. Each GotoStep method replaces the single fragment_content slot with a new
 * fragment, and nothing is added to a back stack.
 */
public class BandManageActivity extends FragmentActivity {
	/**
	 * Set only by onBackPressed. onStop runs after that call, so the flag is already true when the
	 * activity stops after a back press, while stopping for any other reason keeps the connection.
	 */
	public boolean quit_add = false;
	public static final String KEY_FROM = "KEY_FROM";
	private int from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.band_connect_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 0 when the caller sets no KEY_FROM; step 1 treats 0 as closing on back instead of
		// opening MainActivity.
		from = getIntent().getIntExtra(KEY_FROM, 0);
		initUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes any activity this one started with the same request code, such as
		// AddPetActivity under 200.
		finishActivity(requestCode);
	}
	private void initUI() {
		GotoStep1();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		quit_add = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (quit_add) {
			BleServer.getInstance(this).disconnect();
		}
	}

	public void GotoStep1() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		BandFragmentStep1 bf=new BandFragmentStep1();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_FROM, from);
		bf.setArguments(bundle);
		transaction.replace(R.id.fragment_content, bf);
		transaction.commit();
	}

	public void GotoStep2() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_content, new BandFragmentStep2());
		transaction.commit();
	}

	public void GotoStep3() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_content, new BandFragmentStep3());
		// The band's answer may come while the screen is in the background, its state saved.
		transaction.commitAllowingStateLoss();
	}

	public void GotoStep4() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_content, new BandFragmentStep4());
		// The band's answer may come while the screen is in the background, its state saved.
		transaction.commitAllowingStateLoss();
	}

	public void GotoAddPet() {
		// The device comes from the running MyService, so the connection made during the earlier
		// steps must still be current when this runs.
		BtDevice dev = MyService.getService().getCurrentDevice();
		assert dev != null;
		Intent intent = new Intent(BandManageActivity.this,
				AddPetActivity.class);
		intent.putExtra("mac", dev.mac);
		intent.putExtra("typePet", BandFragmentStep1.petType);
		intent.putExtra("petsn", BandServer.petsn);
		// Request code 200 comes back through onActivityResult, which finishes the child under
		// that code.
		startActivityForResult(intent, 200);

	}
}

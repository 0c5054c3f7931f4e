/*
 * Hosts the band replace flow for one pet, found by the uid in the launching intent. It starts
 * directly at step 2 of a fragment sequence in one container, and steps 3 and 4 follow as the
 * fragments call GotoStep3 and GotoStep4. As in the bind flow, only a back press sets quit_add,
 * and onStop then drops the BLE connection.
 */
package com.ixdevia.pet.ui.band;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.server.PetDBServer;

import dolphin.tools.ble.BleServer;

import java.sql.SQLException;

public class ReplaceManageActivity extends FragmentActivity {
	public boolean quit_add = false;
	public static final String KEY_PET_UID = "KEY_PET_UID";
	/**
	 * Stays null when the lookup throws SQLException, because the error is only printed and the
	 * screen carries on.
	 */
	public Pet pet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_connect_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String petUid = getIntent().getStringExtra(KEY_PET_UID);
		try {
			pet = new PetDBServer(this).getPetByPID(petUid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever child activity was started with this request code.
		finishActivity(requestCode);
	}

	private void initUI() {
		// The replace flow has no pet-type step, so it opens at step 2.
		GotoStep2();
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

	public void GotoStep2() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_content, new ReplaceFragmentStep2());
		transaction.commit();
	}

	public void GotoStep3() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_content, new ReplaceFragmentStep3());
		// The band's answer may come while the screen is in the background, its state saved.
		transaction.commitAllowingStateLoss();
	}

	public void GotoStep4() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_content, new ReplaceFragmentStep4());
		// The band's answer may come while the screen is in the background, its state saved.
		transaction.commitAllowingStateLoss();
	}

}

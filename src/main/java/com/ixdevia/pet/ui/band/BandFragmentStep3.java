/*
 * Listens for BandServer's bind and activation broadcasts. The receiver is registered when the
 * view is created and unregistered when the fragment is destroyed. It turns each result into a
 * call to gotoScan or gotoNext, which are protected so that a subclass can route the same outcomes
 * to another host activity.
 */
package com.ixdevia.pet.ui.band;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.pet.R;
import com.ixdevia.pet.broadcastreceiver.BaseBroadcastReceiver;
import com.ixdevia.pet.server.BandServer;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

/**
 * Third bind step. Step 2 has sent the bind command; this page waits for BandServer's answers.
 * The band first reports the bind, then (only after a bind "OK") the activation; a successful
 * activation moves to step 4. A failed bind or activation toasts and goes back to the scan step.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BandFragmentStep3 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.band_connect_fragment_step3, container, false);
		// Back closes the whole host activity, not just this step.
		rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		registerMyReceiver();
		return rootView;
	}

	private BroadcastReceiver myReceiver = new BaseBroadcastReceiver() {

		@Override
		public void onReceive1(Context context, Intent intent) {
			String action = intent.getAction();
			if (BandServer.broadcast_action_bind_state.equals(action)) {
				// A missing extra reads as false, so a broadcast without a result is handled as a
				// failure.
				boolean bound = intent.getBooleanExtra(BandServer.broadcast_value_bind_state, false);
				LogUtil.i("--绑定结果 = " + bound);
				// A successful bind does nothing here; the page keeps waiting for the activation
				// broadcast.
				if (!bound) {
					ToastUtil.shortShow(getActivity(), "绑定手环失败，请重试");
					gotoScan();
				}
			} else if (BandServer.broadcast_action_active_state.equals(action)) {
				// BandServer sends the activation only after the band answered the bind with OK.
				boolean active = intent.getBooleanExtra(BandServer.broadcast_value_active_state, false);
				LogUtil.i("--激活结果 = " + active);
				if (active) {
					gotoNext();
				} else {
					ToastUtil.shortShow(getActivity(), "激活手环失败，请重试");
					gotoScan();
				}
			}
		}
	};

	/**
	 * Assumes the host is a BandManageActivity; GotoStep2 is the step this flow returns to.
	 */
	protected void gotoScan() {
		((BandManageActivity) getActivity()).GotoStep2();
	}

	protected void gotoNext() {
		((BandManageActivity) getActivity()).GotoStep4();
	}

	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BandServer.broadcast_action_bind_state);
		intentFilter.addAction(BandServer.broadcast_action_active_state);
		// Registered on the activity, so the receiver stays active until onDestroy removes it.
		getActivity().registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}
}

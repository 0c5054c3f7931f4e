/*
 * Opening step of the band replace flow. It runs the same pulsing scan loop and the same bind
 * start as the bind flow's second step, using layout band_connect_fragment_step2, but reports
 * readiness to ReplaceManageActivity. A receiver on the host activity listens for BtIsReady, sends
 * the band command and moves the host to step 3; onDestroy ends the loop and removes the receiver.
 */
package com.ixdevia.pet.ui.band;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixdevia.pet.R;
import com.ixdevia.pet.broadcastreceiver.BaseBroadcastReceiver;
import com.ixdevia.pet.server.BandServer;

import dolphin.tools.ble.BleServer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReplaceFragmentStep2 extends Fragment {
	/**
	 * Milliseconds per fade and per message delay. Messages 1, 2 and 3 each wait this long, so the
	 * loop repeats every 1800 ms.
	 */
	private final int ANIMATIONDUR = 600;
	private AlphaAnimation animation1, animation2, animation3;
	private ImageView scan_1, scan_2, scan_3;
	private ImageButton btn_back;
	// Cycles the three scan images one after another
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scan_2.setVisibility(View.VISIBLE);
				scan_2.startAnimation(animation2);
				handler.sendEmptyMessageDelayed(2, ANIMATIONDUR);
				break;
			case 2:
				scan_3.setVisibility(View.VISIBLE);
				scan_3.startAnimation(animation3);
				handler.sendEmptyMessageDelayed(3, ANIMATIONDUR);
				break;
			case 3:
				scan_2.setVisibility(View.GONE);
				scan_3.setVisibility(View.GONE);
				doAnimation();
				break;
			}

		}

	};
	private BandServer bandServer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.band_connect_fragment_step2, container, false);
		btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		scan_1 = (ImageView) rootView.findViewById(R.id.scan_1);
		scan_2 = (ImageView) rootView.findViewById(R.id.scan_2);
		scan_3 = (ImageView) rootView.findViewById(R.id.scan_3);

		// Image 1 only dims to half opacity, while images 2 and 3 start invisible and fade in.
		animation1 = new AlphaAnimation(0.5f, 1.0f);
		animation1.setDuration(ANIMATIONDUR);
		animation2 = new AlphaAnimation(0.0f, 1.0f);
		animation2.setDuration(ANIMATIONDUR);
		animation3 = new AlphaAnimation(0.0f, 1.0f);
		animation3.setDuration(ANIMATIONDUR);
		// Registration comes before beginBind, so a BtIsReady broadcast sent once binding is under
		// way finds the receiver in place.
		registerMyReceiver();
		bandServer = new BandServer(getActivity());
		doAnimation();
		// Disconnecting first means the bind starts with no earlier BLE connection still open.
		BleServer.getInstance(getActivity()).disconnect();
		bandServer.beginBind();
		return rootView;
	}

	/**
	 * One pass of the loop: fades image 1 now and queues message 1 for ANIMATIONDUR later.
	 */
	private void doAnimation() {
		scan_1.startAnimation(animation1);
		handler.sendEmptyMessageDelayed(1, ANIMATIONDUR);
	}

	/**
	 * Sends the bind command and moves on to step 3 once the band is ready
	 */
	private BroadcastReceiver myReceiver = new BaseBroadcastReceiver() {

		@Override
		public void onReceive1(Context context, Intent intent) {

			String action = intent.getAction();
			if ("BtIsReady".equals(action)) {
				bandServer.stopBand();
				bandServer.sendBandCmd();
				// This receiver works only under ReplaceManageActivity, the host it casts to.
				ReplaceManageActivity act = (ReplaceManageActivity) getActivity();
				act.GotoStep3();
			}

		}
	};
/**
 * 注册BroadcastReceiver
 */
private void registerMyReceiver(){
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("BtIsReady");
	getActivity().registerReceiver(myReceiver, intentFilter);

}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The scan animation's loop ends with the page.
		handler.removeCallbacksAndMessages(null);
		// Uses the host activity, which is where registerMyReceiver registered the receiver.
		getActivity().unregisterReceiver(myReceiver);
	}
}

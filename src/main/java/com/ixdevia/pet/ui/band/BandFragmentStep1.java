/*
 * First bind step. Tapping one of two pet-type options stores "1" or "2" in the static petType and
 * asks the host BandManageActivity to show step 2. The back control either just closes the host
 * or, when the host was opened with a non-zero from value, opens MainActivity first.
 */
package com.ixdevia.pet.ui.band;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BandFragmentStep1 extends Fragment implements View.OnClickListener {

	/**
	 * Static, so the value outlives this fragment. BandManageActivity.GotoAddPet reads it after
	 * later steps have replaced the fragment. Defaults to "1".
	 */
	public static String petType = "1";
	public static String petsn = "";

	int from;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.band_connect_fragment_step1, container, false);
		rootView.findViewById(R.id.llCatSelect).setOnClickListener(this);
		rootView.findViewById(R.id.llDogSelect).setOnClickListener(this);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		// Set by BandManageActivity.GotoStep1 from its launching intent; it is 0 when that intent
		// had no KEY_FROM.
		from = getArguments().getInt(BandManageActivity.KEY_FROM);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			if (from==0){
				getActivity().finish();
			}else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
		 else if (v.getId() == R.id.llCatSelect) {
			petType = "1";
			// Both selections require BandManageActivity as host, because this cast fails under
			// any other activity.
			BandManageActivity act = (BandManageActivity) getActivity();
			act.GotoStep2();

		}
		 else if (v.getId() == R.id.llDogSelect) {
			petType = "2";
			BandManageActivity act = (BandManageActivity) getActivity();
			act.GotoStep2();

		}
	}
}

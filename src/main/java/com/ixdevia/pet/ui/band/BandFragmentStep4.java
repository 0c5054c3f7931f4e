/*
 * Shows the finished-binding page, whose only action hands control back to the host activity. The
 * host must be a BandManageActivity for the cast in the click handler to succeed.
 */
package com.ixdevia.pet.ui.band;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.pet.R;

/**
 * Last bind step: the band is bound and active. Its button opens the pet form through
 * BandManageActivity.GotoAddPet.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BandFragmentStep4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.band_connect_fragment_step4, container, false);
		rootView.findViewById(R.id.btFinished).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BandManageActivity) getActivity()).GotoAddPet();
			}
		});
		return rootView;
	}
}

/*
 * Last guide page: the fragment listens for clicks on its start button itself and hands the user
 * over to login from there.
 */
package com.ixdevia.pet.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.pet.R;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.utils.SharePreferencesUtil;

/**
 * 引导最后一页：点击开始后记录已使用过，进入登录页并关闭引导
 */
public class GuideFragment_page3 extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guide_3, container, false);
		rootView.findViewById(R.id.btn_start).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Written before leaving, so the flag is stored even if nothing else runs after the
		// activity is finished.
		SharePreferencesUtil.setFirstUse(getActivity(), "false");
		LoginActivity.gotoActivity(getActivity());
		// Finishing the guide activity removes it from the back stack, so pressing back on the
		// login screen does not return to the guide.
		getActivity().finish();
	}
}

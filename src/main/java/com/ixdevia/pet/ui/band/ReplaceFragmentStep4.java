/*
 * Final step of the replace flow. The user types a product code, and if it passes checkProductCode
 * the host activity returns result code 1000 with the current device's address and the code, then
 * closes. A bad code shows a toast and the screen stays open. The back control closes the host
 * without setting a result.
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
import android.widget.Button;
import android.widget.EditText;

import com.ixdevia.pet.R;
import com.ixdevia.pet.services.MyService;

import dolphin.tools.ble.BtDevice;
import dolphin.tools.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReplaceFragmentStep4 extends Fragment implements View.OnClickListener {
	/**
	 * Extra keys in the result intent for the device address and the typed code.
	 */
	public static final String REPLACE_MAC = "REPLACE_MAC";
	public static final String REPLACE_SN = "REPLACE_SN";
	private Button btFinish;
	private EditText et_sn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.replace_connect_fragment_step4, container, false);
		btFinish = (Button) rootView.findViewById(R.id.btFinished);
		btFinish.setOnClickListener(this);
		et_sn = (EditText) rootView.findViewById(R.id.et_sn);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btFinished) {
			if (et_sn.getText() != null
					&& et_sn.getText().toString() != null
					&& checkProductCode(et_sn.getText().toString())) {
				BtDevice dev = MyService.getService().getCurrentDevice();
				Intent intent = new Intent();
				intent.putExtra(REPLACE_MAC, dev.mac);
				intent.putExtra(REPLACE_SN, et_sn.getText().toString());
				// Result code 1000 marks a completed replacement for the activity that started the
				// host.
				getActivity().setResult(1000, intent);
				getActivity().finish();
			} else {
				ToastUtil.shortShow(getActivity(), "请输入正确的产品ID");
			}
		}
		if (v.getId() == R.id.btn_back) {
			getActivity().finish();
		}
	}

	/**
	 * Accepts exactly seven characters: an uppercase letter or a digit, then an uppercase letter
	 * or the digit 3, then five digits. For example, A312345 and 9B00001 pass, while A412345 fails
	 * on its second character and a312345 fails on its first.
	 */
	public boolean checkProductCode(String productCode) {
		Pattern p = Pattern.compile("([A-Z]|[0-9])([A-Z]|[3])[0-9]{5}");
		Matcher matcher = p.matcher(productCode);
		return matcher.matches();
	}
}

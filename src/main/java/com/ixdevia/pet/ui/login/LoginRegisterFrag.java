/*
 * Reads four fields and validates them in a fixed order, showing the first failing check as a
 * toast. It then encrypts the password with PwdCrypto and posts the registration through Api1
 * while the host's matte is shown. Success and failure both hide the matte, and only success
 * returns to the login page.
 */
package com.ixdevia.pet.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixdevia.pet.R;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.Register;
import com.ixdevia.pet.utils.PwdCrypto;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

/**
 * 注册页：账号、两次密码、邮箱，检查通过后提交到服务器，成功后回到登录页
 */
public class LoginRegisterFrag extends Fragment implements View.OnClickListener {
	private LoginActivity act;
	private EditText et_username;
	private EditText et_password;
	private EditText et_repassword;
	private EditText et_email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("进入LoginRegisterFrag");
		// The cast requires the host to be a LoginActivity; act is also used for toasts and the
		// matte.
		act = (LoginActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_login_register, null);
		et_username = (EditText) view.findViewById(R.id.username);
		et_password = (EditText) view.findViewById(R.id.passward);
		et_repassword = (EditText) view.findViewById(R.id.repassword);
		et_email = (EditText) view.findViewById(R.id.email);
		((Button) view.findViewById(R.id.btn_reg)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_back)).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			register();
			break;
		case R.id.btn_back:
			act.toLogin();
			break;
		}
	}

	private void register() {
		String username = et_username.getText().toString().trim();
		// Passwords are trimmed as well, so surrounding spaces are dropped before the length and
		// character checks.
		String password = et_password.getText().toString().trim();
		String repassword = et_repassword.getText().toString().trim();
		String email = et_email.getText().toString().trim();

		if (StringUtil.isBlank(username)) {
			ToastUtil.shortShow(act, getString(R.string.toast_username_null));
		} else if (!CommonData.isRegestName(username)) {
			ToastUtil.shortShow(act, getString(R.string.toast_reg_name_invalid));
		} else if (StringUtil.isBlank(password)) {
			ToastUtil.shortShow(act, getString(R.string.toast_password_null));
		} else if (!CommonData.isRegestCode(password)) {
			ToastUtil.shortShow(act, getString(R.string.toast_reg_word_invalid));
		} else if (!password.equals(repassword)) {
			ToastUtil.shortShow(act, "两次输入的密码不一致");
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			ToastUtil.shortShow(act, getString(R.string.toast_email_invalid));
		} else {
			// The catch covers failures while building or encrypting the request; the matte may
			// not be showing yet, and hiding it then has no effect.
			try {
				Register param = new Register();
				param.setUsername(username);
				param.setPasswd(PwdCrypto.encrypt(password));
				param.setEmail(email);
				act.showMatteLayer(true, "正在注册，请稍候…");
				Api1.register(act, param, new MyJsonHttpResponseHandler(act) {

					@Override
					public void onSuccess(Context context, String dataJson) {
						act.showMatteLayer(false);
						ToastUtil.shortShow(act, act.getString(R.string.toast_regist_succ));
						act.toLogin();
					}

					@Override
					public void onFailure(Context context, String stateCode, String msg) {
						act.showMatteLayer(false);
						// 服务器给出原因时由父类提示该原因，否则提示注册失败
						if (StringUtil.isBlank(msg)) {
							ToastUtil.shortShow(act, act.getString(R.string.toast_regist_fail));
						} else {
							super.onFailure(context, stateCode, msg);
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e("注册失败：" + e);
				act.showMatteLayer(false);
				ToastUtil.shortShow(act, getString(R.string.toast_regist_fail));
			}
		}
	}
}

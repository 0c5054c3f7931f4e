/*
 * Shows a login fragment and a registration fragment in one content container, both created once
 * in onCreate1 and reused on every switch; toLogin and toRegister record the visible page in
 * pageType, which the back key uses to step back from registration to login or to close the
 * activity from login.
 */
package com.ixdevia.pet.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixdevia.pet.R;
import com.ixdevia.pet.ui.TemplateActivity;
import com.ixdevia.pet.utils.LogStatic;

public class LoginActivity extends TemplateActivity {

	private LoginFrag loginFragment = null;
	private LoginRegisterFrag loginRegisterFragment = null;
	/**
	 * 1 while the login page is shown, 0 while registration is shown.
	 */
	private int pageType;

	@Override
	protected void onCreate1(Bundle savedInstanceState) throws Throwable {
		super.onCreate1(savedInstanceState);
		loginFragment = new LoginFrag();
		loginRegisterFragment = new LoginRegisterFrag();
		toLogin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both branches consume the back key by returning true.
			if (pageType != 1) {
				toLogin();
			} else {
				this.finish();
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	public void toRegister() {
		LogStatic.LogInfo("toRegister");
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, loginRegisterFragment).commit();
		pageType = 0;
	}

	public void toLogin() {
		LogStatic.LogInfo("toLogin");
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, loginFragment).commit();
		pageType = 1;
	}

	public static void gotoActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Same as the one-argument form, but passes the int under the "flag" extra.
	 */
	public static void gotoActivity(Context context, int flag) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

}

/*
 * Collects a username and password, validates them locally, encrypts the password and sends a
 * login request. On success it saves the credentials for auto-login and merges the server's user,
 * pet, device-address and alarm-setting data into the local database. next() then opens the info
 * screen or the main screen, depending on whether the stored user profile is marked empty, and
 * simulates a back press so LoginActivity finishes. Input errors travel as numeric codes through a
 * Handler that turns them into toasts.
 */
package com.ixdevia.pet.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.Login;
import com.ixdevia.pet.network.response.Logindata;
import com.ixdevia.pet.network.response.MacInfoData;
import com.ixdevia.pet.network.response.PetInfodata;
import com.ixdevia.pet.network.response.SettingInfoData;
import com.ixdevia.pet.network.response.UserInfodata;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.PetTypeServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.TemplateActivity;
import com.ixdevia.pet.utils.LogStatic;
import com.ixdevia.pet.utils.PwdCrypto;
import com.j256.ormlite.dao.Dao;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.util.List;

public class LoginFrag extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
	private LoginActivity act;
	public int status;
	private Button btn_login;
	private Button btn_register;
	private ImageView iv_username;
	private EditText et_username;
	private ImageView iv_password;
	private EditText et_password;
	private String username = "";
	private String password = "";
	/**
	 * Created in onCreateView before initView, which reads the last saved account from it to
	 * prefill the username field.
	 */
	LoginInfoServer loginInfoServer = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("进入LoginFrag");
		act = (LoginActivity) getActivity();
		// Inflated without a parent, so layout params from the container are not applied.
		View view = inflater.inflate(R.layout.fragment_login, null);
		status = 1;
		loginInfoServer = new LoginInfoServer(act);
		initView(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			LogStatic.LogInfo("onClick, btn_login");
			// checkInputValid also copies the trimmed fields into username and password, which
			// goLogin sends.
			if (checkInputValid()) {
				((TemplateActivity) getActivity()).showMatteLayer(true, getString(R.string.toast_loading));
				try {
					// The password field is replaced by its encrypted form, so the server receives
					// the encrypted value and saveLoginInfo stores it rather than the typed text;
					// if encryption throws, no request goes out and the loading overlay stays
					// shown.
					password = PwdCrypto.encrypt(password);
					goLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_reg:
			LogStatic.LogInfo("onClick, btn_reg");
			act.toRegister();
			break;
		}
	}

	// 发送登录数据
	private void goLogin() {
		try {
			Login param = new Login();
			param.setUsername(username);
			param.setPasswd(password);
			Api1.login1(act, param, new MyJsonHttpResponseHandler(act) {
				
				@Override
				public void onFailure(Context context, String stateCode, String msg) {
					super.onFailure(context, stateCode, msg);
					// The fragment may be detached by the time the response arrives, and
					// getActivity() is then null, so the overlay is hidden only while it is still
					// attached.
					if (getActivity() != null) {
						((TemplateActivity) getActivity()).showMatteLayer(false);
					}
				}

				@Override
				public void onSuccess(Context context, String responseString) {
					loginInfoServer.setIsAutoLogin(true);
					loginInfoServer.saveLoginInfo(username, password);
					try {
						DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(act);
						Dao<User, Integer> userDAO = databaseHelper.getUserDao();
						PetDBServer petServer = new PetDBServer(context);
						// Looks up the local user row by account name; if there is none, a new
						// User keyed by that name is built, and createOrUpdate saves it later.
						List<User> list = userDAO.queryForEq("uid", username);
						User user = null;
						if (list == null || list.size() == 0) {
							user = new User();
							user.setUid(username);
						} else {
							user = list.get(0);
						}
						// A blank response opens the info screen and leaves via back(), and next()
						// is then skipped.
						if (!isInfoBlank(responseString)) {
							Logindata loginData = JSON.parseObject(responseString, Logindata.class);
							// 更新用户信息user表
							UserInfodata userInfodata = loginData.getInfo();

							// Profile and pet data are merged only when the server returned a
							// birthday; without one the user row is left as it is, but next()
							// still runs.
							if (userInfodata.getBirthday() != null) {
								user.setPortraitUrl(userInfodata.getPortraitUrl());
								user.setAddress(userInfodata.getAddress());
								user.setSexCode(userInfodata.getSexCode());
								user.setNickname(userInfodata.getNickname());
								user.setBirthday(userInfodata.getBirthday());
								user.setPhone(userInfodata.getTel());
								user.setSync(false);
								
								// isEmpty is cleared only when both address and birthday are
								// non-blank; otherwise its current value stays, and next() treats
								// null or true as an incomplete profile.
								if (!isEntityBlank(userInfodata)) {
									user.setIsEmpty(false);
								}
								userDAO.createOrUpdate(user);
								// 更新宠物信息pet表
								List<PetInfodata> petInfos = loginData.getPets();
								List<SettingInfoData> settings = loginData.getSetting();
								List<MacInfoData> macs = loginData.getMacs();
								if (petInfos != null) {
									for (PetInfodata petInfodata : petInfos) {
										Pet pet = petServer.getPetByPID(petInfodata.getPetid());
										if(pet == null){
											pet = new Pet();
										}
										pet.setUser(user);
										pet.setSexCode(petInfodata.getSexCode());
										pet.setPid(petInfodata.getPetid());
										pet.setNickname(petInfodata.getNickname());
										pet.setBirthday(petInfodata.getBirthday());
										pet.setBreed(petInfodata.getBreed());
										pet.setPhotoUrl(petInfodata.getPhoto());
										pet.setWeight(petInfodata.getWeight());
										pet.setType(petInfodata.getPettype());
										// Size is looked up from type and breed through
										// PetTypeServer rather than taken from the response.
										pet.setSize(new PetTypeServer(context).getSizeByName(petInfodata.getPettype(), petInfodata.getBreed()));
										petServer.updatePetInfo(pet);
									}
								}
								if (macs != null) {
									for (MacInfoData mac : macs) {
										Pet pet = petServer.getPetByPID(mac.getPetid());
										if(pet == null){
											pet = new Pet();
										}
										pet.setUser(user);
										pet.setMac(mac.getMac());
										petServer.updatePetInfo(pet);
									}
								}
								if (settings != null) {
									for (SettingInfoData setting : settings) {
										Pet pet = petServer.getPetByPID(setting.getPetid());
										if(pet == null){
											pet = new Pet();
										}
										pet.setUser(user);
										pet.setDisconn_alarm(setting.getDisconn_alarm());
										petServer.updatePetInfo(pet);
									}
								}
							}
							next();
						}
					} catch (Exception error) {
						error.printStackTrace();
						// The overlay goes, so the user can try again.
						act.showMatteLayer(false);
					}
				}
			});
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	/**
	 * Returns true for a null or blank response after redirecting to the info screen, so onSuccess
	 * skips the merge.
	 */
	private boolean isInfoBlank(String responseString) {
		boolean retValue = false;
		if (StringUtil.isBlank(responseString)) {
			InfoActivity.gotoActivity(act);
			this.back();
			retValue = true;
		}
		return retValue;
	}
	
	private boolean isEntityBlank(UserInfodata userInfodata) {
		return StringUtil.isBlank(userInfodata.getAddress()) || StringUtil.isBlank(userInfodata.getBirthday());
	}

	// 模拟按下并松开返回键
	public void back() {
		// Sends a down event, then an up event, through the activity; LoginActivity.onKeyDown
		// handles the down event, and because this fragment is shown, pageType is 1, so the
		// activity finishes.
		Activity act = this.getActivity();
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		act.dispatchKeyEvent(event);
		KeyEvent event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		act.dispatchKeyEvent(event_up);
	}
	
	/**
	 * Hides the overlay, then picks the next screen from the stored user: a missing user or an
	 * isEmpty of null or true opens InfoActivity, and false opens MainActivity. back() then closes
	 * the login activity; a SQLException skips both the navigation and the closing.
	 */
	private void next() {
		act.showMatteLayer(false);
		try {
			UserInfoServer userInfoServer = new UserInfoServer(act);
			User master = userInfoServer.getUserInfo();
			if (master == null || master.getIsEmpty() == null || master.getIsEmpty()) {
				InfoActivity.gotoActivity(act);
			} else {
				MainActivity.gotoActivity(act);
			}
			back();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initView(View v) {
		et_username = (EditText) v.findViewById(R.id.username);
		et_password = (EditText) v.findViewById(R.id.passward);
		btn_login = (Button) v.findViewById(R.id.btn_login);
		btn_register = (Button) v.findViewById(R.id.btn_reg);
		iv_username = (ImageView) v.findViewById(R.id.iv_username);
		iv_password = (ImageView) v.findViewById(R.id.iv_password);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		// Only the account is restored; the password field is cleared even when credentials were
		// saved.
		LoginInfoServer.LoginInfo loginInfo = loginInfoServer.getLoginInfo();
		if (loginInfo != null) {
			String username = loginInfo.getAccount();
			if(username != null){
				et_username.setText(username);
				et_password.setText("");
			}
		}

		TextWatcherListener();
	}

	/**
	 * 密码框焦点变化的监听器
	 */
	private void TextWatcherListener() {
		et_password.setOnFocusChangeListener(this);
	}

	// 文本框 是否显示打叉图片
	private void checkInput2Img() {
		// Runs on each focus change of the password field. A non-blank value gets a right or wrong
		// icon from the CommonData check and is made visible; a blank value gets the wrong icon
		// without its visibility changing.
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();

		if (!StringUtil.isBlank(username)) {
			if (CommonData.isRegestName(username)) {
				iv_username.setBackgroundResource(R.drawable.login_arrow_right);
			} else {
				iv_username.setBackgroundResource(R.drawable.login_arrow_wrong);
			}
			iv_username.setVisibility(View.VISIBLE);
		} else {
			iv_username.setBackgroundResource(R.drawable.login_arrow_wrong);
		}

		if (!StringUtil.isBlank(password)) {
			if (CommonData.isRegestCode(password)) {
				iv_password.setBackgroundResource(R.drawable.login_arrow_right);
			} else {
				iv_password.setBackgroundResource(R.drawable.login_arrow_wrong);
			}
			iv_password.setVisibility(View.VISIBLE);
		} else {
			iv_password.setBackgroundResource(R.drawable.login_arrow_wrong);

		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		checkInput2Img();
	}

	/**
	 * 用 来判断 输入是否有效
	 */
	private boolean checkInputValid() {
		// Username is checked before password, so only the first empty field gets focus and a
		// toast: an empty username with any password sets code 9 and returns false, while -1 means
		// no error and nothing is sent.
		boolean blok = false;
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();

		// 错误状态码

		Message message = new Message();
		message.what = -1;
		if ("".equals(username)) {
			message.what = 9;
			et_username.requestFocus();
		} else if ("".equals(password)) {
			message.what = 10;
			et_password.requestFocus();
		}

		else {
			blok = true;
		}

		if (message.what != -1) {
			Handlerload.sendMessage(message);
		}

		return blok;
	}

	// 根据错误状态码显示提示
	Handler Handlerload = new Handler() {
		// Codes 9 and 10 come from checkInputValid for an empty username or password; a code with
		// no case here shows nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				ToastUtil.shortShow(act, getString(R.string.toast_username_null));
				break;
			case 10:
				ToastUtil.shortShow(act, getString(R.string.toast_password_null));
				break;
			case 11:
				ToastUtil.shortShow(act, getString(R.string.toast_password_invalid));
				break;
			case 13:
				ToastUtil.shortShow(act, getString(R.string.toast_reg_name_invalid));
				break;
			case 14:
				ToastUtil.shortShow(act, getString(R.string.toast_reg_word_invalid));
				break;
			}
		}
	};

}

/*
 * Fills the form from the stored user row when one exists and lets the user pick a sex from a list
 * and a birthday from a date dialog. On save it checks the fields in order, writes the row locally
 * and then posts the same values to the server. Only a successful upload leaves the screen.
 * sexCode holds the chosen code separately from the displayed label. The sex dialog and birthday
 * helpers are static and take the activity and views as arguments.
 */
package com.ixdevia.pet.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.CommitUserInfo;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.TemplateActivity;

import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 用户资料：昵称、性别、生日、城市、电话。保存到本地并上传服务器，然后进入主页。
 * 新用户登录后进入这里填写，设置页也从这里修改资料。
 */
public class InfoActivity extends TemplateActivity implements View.OnClickListener {
	private EditText et_nickname;
	private TextView tv_sex;
	private TextView tv_birthday;
	private EditText et_city;
	private EditText et_phone;
	private String[] sexItems;
	/** "1" 男，"2" 女 */
	private String sexCode;
	private UserInfoServer userInfoServer;
	private User user;

	public static void gotoActivity(Activity act) {
		Intent intent = new Intent(act, InfoActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate1(Bundle savedInstanceState) throws Throwable {
		super.onCreate1(savedInstanceState);
		// The form goes into TemplateActivity's content frame, so the matte shown during upload
		// lies over it.
		getLayoutInflater().inflate(R.layout.activity_login_userinfo, (ViewGroup) findViewById(R.id.layout_content), true);
		et_nickname = (EditText) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		et_city = (EditText) findViewById(R.id.tv_city);
		et_phone = (EditText) findViewById(R.id.tv_phone);
		tv_sex.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		sexItems = getResources().getStringArray(R.array.array_sex);

		userInfoServer = new UserInfoServer(this);
		// A null result leaves every field empty and user null, and save then creates a new row.
		user = userInfoServer.getUserInfo();
		if (user != null) {
			et_nickname.setText(user.getNickname());
			// A stored code other than "1" or "2" is ignored, which leaves sexCode null, so save
			// refuses until a sex is chosen.
			setSex(user.getSexCode());
			tv_birthday.setText(user.getBirthday());
			et_city.setText(user.getAddress());
			et_phone.setText(user.getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sex:
			chooseSex(this, sexItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dialog item index 0 becomes "1" and index 1 becomes "2".
					setSex(String.valueOf(which + 1));
				}
			});
			break;
		case R.id.tv_birthday:
			pickBirthday(this, tv_birthday);
			break;
		case R.id.tv_save:
			save();
			break;
		}
	}

	private void setSex(String code) {
		if ("1".equals(code) || "2".equals(code)) {
			sexCode = code;
			// The code doubles as a 1-based index into sexItems, so "2" shows sexItems[1].
			tv_sex.setText(sexItems[Integer.parseInt(code) - 1]);
		}
	}

	/**
	 * 选择性别的对话框；第 which 项的性别代码是 which + 1
	 */
	public static void chooseSex(Activity activity, String[] sexItems, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(R.string.selectsex).setItems(sexItems, listener).show();
	}

	/**
	 * 生日选择框：从框里的日期（没有则今天）开始，选中后以 yyyy-MM-dd 写回
	 */
	public static void pickBirthday(Activity activity, final TextView tv_birthday) {
		Calendar c = Calendar.getInstance();
		Date date = parseBirthday(tv_birthday.getText().toString());
		if (date != null) {
			// Text that does not parse, or a future date, leaves the calendar at today.
			c.setTime(date);
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based, so March arrives as 2 and is written as "03";
				// the fixed locale keeps the digits ASCII.
				tv_birthday.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 按 yyyy-MM-dd 严格解析生日，格式不对或晚于今天返回 null
	 */
	public static Date parseBirthday(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Non-lenient parsing rejects impossible dates such as 2019-02-30 instead of rolling them
		// into March.
		format.setLenient(false);
		try {
			Date date = format.parse(text);
			// The parsed date is at midnight, so today's date is not after now and is accepted,
			// while tomorrow's is rejected.
			return date.after(new Date()) ? null : date;
		} catch (ParseException e) {
			return null;
		}
	}

	private void save() {
		String nickname = et_nickname.getText().toString().trim();
		String birthday = tv_birthday.getText().toString().trim();
		String city = et_city.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();

		// The checks run in this order, and only the first problem is reported.
		if (StringUtil.isBlank(nickname)) {
			ToastUtil.shortShow(this, getString(R.string.nicknameisnull_pet));
		} else if (sexCode == null) {
			ToastUtil.shortShow(this, getString(R.string.sexisnull));
		} else if (StringUtil.isBlank(birthday)) {
			ToastUtil.shortShow(this, getString(R.string.birthdayisnull));
		} else if (parseBirthday(birthday) == null) {
			ToastUtil.shortShow(this, getString(R.string.birthdayiserror));
		} else if (StringUtil.isBlank(city)) {
			ToastUtil.shortShow(this, getString(R.string.cityisnull));
		} else if (StringUtil.isBlank(phone)) {
			ToastUtil.shortShow(this, getString(R.string.phoneisnull));
		} else {
			if (user == null) {
				user = new User();
				// A new row takes the logged-in account as its uid, which matches the lookup that
				// UserInfoServer uses.
				user.setUid(new LoginInfoServer(this).getLoginInfo().getAccount());
			}
			user.setNickname(nickname);
			user.setSexCode(sexCode);
			user.setBirthday(birthday);
			user.setAddress(city);
			user.setPhone(phone);
			user.setIsEmpty(false);
			// The local write happens before the upload and is not undone if the upload fails.
			userInfoServer.save(user);
			// Runs even if the local save failed, since save only logs its errors.
			upload();
		}
	}

	private void upload() {
		CommitUserInfo param = new CommitUserInfo();
		// The server's username is the local uid.
		param.setUsername(user.getUid());
		param.setNickname(user.getNickname());
		param.setSexCode(user.getSexCode());
		param.setBirthday(user.getBirthday());
		param.setAddress(user.getAddress());
		param.setTel(user.getPhone());
		showMatteLayer(true, "正在保存，请稍候…");
		Api1.commitUserInfo(this, param, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(Context context, String dataJson) {
				showMatteLayer(false);
				Intent intent = new Intent(InfoActivity.this, MainActivity.class);
				// 设置页打开时主页已在栈中：回到它并由 onNewIntent 刷新
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(Context context, String stateCode, String msg) {
				// On failure the screen stays open with the entered values, so the user can save
				// again.
				super.onFailure(context, stateCode, msg);
				showMatteLayer(false);
			}
		});
	}
}

/*
 * Form for a pet's nickname, sex, birthday, breed and weight that either creates a new pet bound
 * to a band or edits a stored one. onCreate1 reads the extras: "mac", "typePet" and "petsn"
 * describe a new pet, while an "id" extra loads a stored pet into the form and puts save into edit
 * mode. The sex and birthday views open the shared InfoActivity pickers, which write back into
 * sexCode and the birthday view. save checks the fields in a fixed order, writes through the
 * server classes and returns to MainActivity.
 */
package com.ixdevia.pet.ui.pet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.PetInfoServer;
import com.ixdevia.pet.server.PetTypeServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.TemplateActivity;
import com.ixdevia.pet.ui.login.InfoActivity;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;

/**
 * 宠物资料：昵称、性别、生日、品种、体重。
 * 绑定手环后由 BandManageActivity 打开（extras "mac"、"typePet"、"petsn"），新建宠物并设为当前宠物；
 * 带 "id"（本地宠物 id）打开时修改该宠物。保存后回到主页。
 */
public class AddPetActivity extends TemplateActivity implements View.OnClickListener {
	private EditText et_nickname;
	private TextView tv_sex;
	private TextView tv_birthday;
	private EditText et_breed;
	private EditText et_weight;
	private String[] sexItems;
	/** "1" 公，"2" 母 */
	private String sexCode;
	/**
	 * Band address, pet type and serial from the extras; they are used only when creating, and mac
	 * must then be six colon-separated hex pairs.
	 */
	private String mac;
	private String petType;
	private String sn;
	/** 修改时的宠物，新建时为 null */
	private Pet pet;

	@Override
	protected void onCreate1(Bundle savedInstanceState) throws Throwable {
		super.onCreate1(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_new_petinfo, (ViewGroup) findViewById(R.id.layout_content), true);
		et_nickname = (EditText) findViewById(R.id.tv_nickname_pet);
		tv_sex = (TextView) findViewById(R.id.tv_sex_pet);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday_pet);
		et_breed = (EditText) findViewById(R.id.tv_type_pet);
		et_weight = (EditText) findViewById(R.id.tv_weight_pet);
		tv_sex.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		sexItems = getResources().getStringArray(R.array.array_sex_pet);

		// Missing keys leave these null; for a new pet, save refuses a blank mac.
		mac = bundle.getString("mac");
		petType = bundle.getString("typePet");
		sn = bundle.getString("petsn");
		// Even with an "id" extra, getPetByID may give null; the form then stays empty and save
		// creates a new pet instead of editing.
		if (bundle.containsKey("id")) {
			pet = new PetDBServer(this).getPetByID(bundle.getInt("id"));
		}
		if (pet != null) {
			et_nickname.setText(pet.getNickname());
			setSex(pet.getSexCode());
			tv_birthday.setText(pet.getBirthday());
			et_breed.setText(pet.getBreed());
			et_weight.setText(pet.getWeight());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sex_pet:
			InfoActivity.chooseSex(this, sexItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dialog positions start at 0 and sex codes at 1, so picking item 1 gives code
					// "2".
					setSex(String.valueOf(which + 1));
				}
			});
			break;
		case R.id.tv_birthday_pet:
			InfoActivity.pickBirthday(this, tv_birthday);
			break;
		case R.id.tv_save:
			save();
			break;
		}
	}

	private void setSex(String code) {
		// Any other code, for example a stored null, leaves sexCode unset, so save will ask for
		// the sex.
		if ("1".equals(code) || "2".equals(code)) {
			sexCode = code;
			tv_sex.setText(sexItems[Integer.parseInt(code) - 1]);
		}
	}

	/**
	 * Any positive value Float can parse passes: "3.5" is accepted, while "0", "-2" and "abc"
	 * fail, and "NaN" fails too because NaN > 0 is false.
	 */
	private boolean isWeightValid(String weight) {
		try {
			return Float.parseFloat(weight) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void save() {
		String nickname = et_nickname.getText().toString().trim();
		String birthday = tv_birthday.getText().toString().trim();
		String breed = et_breed.getText().toString().trim();
		String weight = et_weight.getText().toString().trim();

		// The checks stop at the first failure, so only one toast shows, and the two mac checks
		// apply only when creating.
		if (StringUtil.isBlank(nickname)) {
			ToastUtil.shortShow(this, getString(R.string.nicknameisnull_pet));
		} else if (sexCode == null) {
			ToastUtil.shortShow(this, getString(R.string.sexisnull_pet));
		} else if (StringUtil.isBlank(birthday)) {
			ToastUtil.shortShow(this, getString(R.string.birthdayisnull_pet));
		} else if (InfoActivity.parseBirthday(birthday) == null) {
			// Shown for a birthday that is not blank but that InfoActivity.parseBirthday turns
			// into null.
			ToastUtil.shortShow(this, getString(R.string.birthdayiserror));
		} else if (StringUtil.isBlank(breed)) {
			ToastUtil.shortShow(this, getString(R.string.typeisnull_pet));
		} else if (StringUtil.isBlank(weight)) {
			ToastUtil.shortShow(this, getString(R.string.weightisnull_pet));
		} else if (!isWeightValid(weight)) {
			ToastUtil.shortShow(this, getString(R.string.weightiserro_pet));
		} else if (pet == null && StringUtil.isBlank(mac)) {
			ToastUtil.shortShow(this, getString(R.string.macidisnull_pet));
		} else if (pet == null && !mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
			// Reached only with a non-blank mac, so matches never sees null: "AA:BB:CC:DD:EE:01"
			// passes and "AABBCCDDEE01" fails.
			ToastUtil.shortShow(this, getString(R.string.macidiserror_pet));
		} else {
			try {
				if (pet == null) {
					Pet newPet = new Pet();
					newPet.setUser(new UserInfoServer(this).getUserInfo());
					newPet.setMac(mac);
					newPet.setSn(sn);
					newPet.setType(petType);
					fill(newPet, nickname, birthday, breed, weight);
					// Size comes from the pet type together with the breed text just entered.
					newPet.setSize(new PetTypeServer(this).getSizeByName(petType, breed));
					new PetInfoServer(this).createInfo(newPet);
					// Marks the new pet as current by the id read after createInfo has returned.
					new PetDBServer(this).setCurrentPet(newPet.getId());
				} else {
					fill(pet, nickname, birthday, breed, weight);
					new PetInfoServer(this).storeInfo(pet);
				}
			} catch (SQLException e) {
				// On a database error the failure is only logged, and the form stays open with the
				// user's input.
				LogUtil.e("保存宠物资料失败：" + e);
				return;
			}
			Intent intent = new Intent(this, MainActivity.class);
			// 回到栈中已有的主页（绑定页一并关闭），由 onNewIntent 刷新首页和设置页
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Used by both create and edit; sexCode comes from the field, which save has already checked
	 * is not null.
	 */
	private void fill(Pet p, String nickname, String birthday, String breed, String weight) {
		p.setNickname(nickname);
		p.setSexCode(sexCode);
		p.setBirthday(birthday);
		p.setBreed(breed);
		p.setWeight(weight);
	}
}

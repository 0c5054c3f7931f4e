/*
 * Settings tab that lists the logged-in user's pets as rows built by hand in a LinearLayout and
 * routes each row's actions. loadData reads the user and pets from the local database and rebuilds
 * every row. It runs on creation, after a deletion, after a finished band replacement and on the
 * (100, 100) result. A band replacement stores the chosen pet's local id in replacePetId and
 * starts ReplaceManageActivity for a result; on success it writes the returned mac and sn to that
 * pet and to MacServer. Deleting a pet also makes MainFragment reload.
 */
package com.ixdevia.pet.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.MacServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.band.BandManageActivity;
import com.ixdevia.pet.ui.band.ReplaceFragmentStep4;
import com.ixdevia.pet.ui.band.ReplaceManageActivity;
import com.ixdevia.pet.ui.home.MainFragment;
import com.ixdevia.pet.ui.login.InfoActivity;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.ui.pet.AddPetActivity;
import com.ixdevia.pet.utils.RoundPicUtil;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import org.apache.commons.codec.binary.Base64;

import java.sql.SQLException;
import java.util.List;

/**
 * Settings tab: the user's nickname and pets. A pet row opens the pet form for editing and has
 * buttons to replace its band and to delete it; below are add pet, edit profile and log out.
 * MainActivity sends onActivityResult(100, 100) when pets or the profile changed.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code of the replace band flow, which answers with result 1000.
	 */
	private static final int REQUEST_REPLACE = 300;
	private static final int RESULT_REPLACE = 1000;

	private TextView setting_nickname;
	private LinearLayout lvPetList;
	/**
	 * Last list read by loadData; if a read fails it keeps its old value, and the old rows are
	 * rebuilt from it.
	 */
	private List<Pet> pets;
	/**
	 * Local id of the pet whose band is being replaced.
	 */
	private int replacePetId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		setting_nickname = (TextView) view.findViewById(R.id.setting_nickname);
		lvPetList = (LinearLayout) view.findViewById(R.id.lvPetList);
		view.findViewById(R.id.btn_addpet).setOnClickListener(this);
		view.findViewById(R.id.btn_user_info).setOnClickListener(this);
		view.findViewById(R.id.otherApp).setOnClickListener(this);
		// Runs before the view is returned, so the rows exist as soon as the tab shows.
		loadData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addpet:
			startActivity(new Intent(getActivity(), BandManageActivity.class));
			break;
		case R.id.btn_user_info:
			InfoActivity.gotoActivity(getActivity());
			break;
		case R.id.otherApp:
			logout();
			break;
		}
	}

	/**
	 * Shows the nickname and one row per pet of the logged-in user.
	 */
	private void loadData() {
		try {
			User user = new UserInfoServer(getActivity()).getUserInfo();
			setting_nickname.setText(user.getNickname());
			pets = new PetDBServer(getActivity()).getAllPetForUser(user);
		} catch (SQLException e) {
			LogUtil.e("读取用户和宠物失败：" + e);
		}
		// Rows are cleared even after a failed read; with pets still null from the start, the list
		// stays empty.
		lvPetList.removeAllViews();
		if (pets == null) {
			return;
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Each anonymous listener captures its own row's pet, which is why the loop variable is
		// final.
		for (final Pet pet : pets) {
			// Inflated with the parent to get layout params but not attached, because addView at
			// the end attaches it.
			View row = inflater.inflate(R.layout.fragment_setting_pet_list, lvPetList, false);
			((TextView) row.findViewById(R.id.tvName)).setText(pet.getNickname());
			((TextView) row.findViewById(R.id.tv_mac)).setText(pet.getMac());
			showPhoto((ImageView) row.findViewById(R.id.ivImage), pet);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AddPetActivity.class);
					// Passes the local id as "id", which AddPetActivity reads to open this pet for
					// editing.
					intent.putExtra("id", pet.getId());
					startActivity(intent);
				}
			});
			row.findViewById(R.id.btn_replace_mac).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Kept in a field because the result arrives later in onActivityResult with
					// only the mac and sn; the flow itself gets the server pid.
					replacePetId = pet.getId();
					Intent intent = new Intent(getActivity(), ReplaceManageActivity.class);
					intent.putExtra(ReplaceManageActivity.KEY_PET_UID, pet.getPid());
					startActivityForResult(intent, REQUEST_REPLACE);
				}
			});
			row.findViewById(R.id.btn_change_delete_pet).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(pet);
				}
			});
			lvPetList.addView(row);
		}
	}

	/**
	 * The pet's photo (Base64 text) made round, or the cat/dog default picture.
	 */
	private void showPhoto(ImageView iv, Pet pet) {
		// A null or empty photo skips decoding, and bytes that decodeByteArray cannot read also
		// fall back to the default picture.
		if (pet.getPhoto() != null && !"".equals(pet.getPhoto())) {
			byte bb[] = Base64.decodeBase64(pet.getPhoto().getBytes());
			Bitmap output = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			if (output != null) {
				iv.setImageBitmap(RoundPicUtil.toRoundBitmap(output));
				return;
			}
		}
		// Type "1" gives the cat picture and anything else the dog one, as in the rank list.
		iv.setImageResource("1".equals(pet.getType()) ? R.drawable.cat_default : R.drawable.dog_default);
	}

	private void confirmDelete(final Pet pet) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("删除宠物");
		builder.setMessage("确定删除" + pet.getNickname() + "吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A delete error keeps the list as it was and only shows a toast; on success both
				// this tab and the home tab reload.
				dialog.dismiss();
				try {
					new PetDBServer(getActivity()).deletePet(pet);
				} catch (SQLException e) {
					LogUtil.e("删除宠物失败：" + e);
					ToastUtil.shortShow(getActivity(), "删除宠物失败");
					return;
				}
				loadData();
				refreshHome();
			}
		});
		builder.create().show();
	}

	/**
	 * The home tab shows the pets too; it reloads on the same (100, 100) signal MainActivity sends.
	 */
	private void refreshHome() {
		for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
			if (f instanceof MainFragment) {
				// Calls MainFragment's handler directly, with no data Intent, using the same (100,
				// 100) pair this fragment reacts to.
				f.onActivityResult(100, 100, null);
			}
		}
	}

	private void logout() {
		Context ctx = getActivity();
		// Auto login is turned off and the current pet cleared to -1 before the main screen closes
		// and the login screen opens; if clearing the pet fails, that is only logged.
		new LoginInfoServer(ctx).setIsAutoLogin(false);
		try {
			new PetDBServer(ctx).setCurrentPet(-1);
		} catch (SQLException e) {
			LogUtil.e("清除当前宠物失败：" + e);
		}
		MainActivity.closeActivity();
		LoginActivity.gotoActivity(ctx);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// (100, 100) is the reload signal from MainActivity; the replace branch acts only on
		// RESULT_REPLACE, so a cancelled replacement changes nothing.
		if (requestCode == 100 && resultCode == 100) {
			loadData();
		} else if (requestCode == REQUEST_REPLACE && resultCode == RESULT_REPLACE) {
			String mac = data.getStringExtra(ReplaceFragmentStep4.REPLACE_MAC);
			String sn = data.getStringExtra(ReplaceFragmentStep4.REPLACE_SN);
			try {
				// The local row is updated first, then MacServer gets the pet's server pid with
				// the new mac; an SQLException skips the remaining steps, but the list still
				// reloads.
				PetDBServer petDBServer = new PetDBServer(getActivity());
				Pet pet = petDBServer.getPetByID(replacePetId);
				pet.setMac(mac);
				pet.setSn(sn);
				petDBServer.updatePetInfo(pet);
				new MacServer(getActivity()).replaceMac(pet.getPid(), mac);
			} catch (SQLException e) {
				LogUtil.e("保存新手环失败：" + e);
			}
			loadData();
		}
	}
}

/*
 * Groups what a login returns: one user record plus lists of pets, pet-to-mac entries and per-pet
 * settings. Each getter returns whatever was last set, or null if nothing was.
 */
package com.ixdevia.pet.network.response;

import java.util.List;

/**
 * @Description responseBody
 */

public class Logindata {
	private UserInfodata info;
	private List<PetInfodata> pets;
	private List<MacInfoData> macs;
	private List<SettingInfoData> setting;

	public UserInfodata getInfo() {
		return info;
	}

	public void setInfo(UserInfodata info) {
		this.info = info;
	}

	public List<PetInfodata> getPets() {
		return pets;
	}

	public void setPets(List<PetInfodata> pets) {
		this.pets = pets;
	}

	public List<MacInfoData> getMacs() {
		return macs;
	}

	public void setMacs(List<MacInfoData> macs) {
		this.macs = macs;
	}

	public List<SettingInfoData> getSetting() {
		return setting;
	}

	public void setSetting(List<SettingInfoData> setting) {
		this.setting = setting;
	}

}

/*
 * Links a pet id to a mac string, both kept as plain strings.
 */
package com.ixdevia.pet.network.response;

public class MacInfoData {
	private String petid;
	private String mac;

	public String getPetid() {
		return petid;
	}

	public void setPetid(String petid) {
		this.petid = petid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}

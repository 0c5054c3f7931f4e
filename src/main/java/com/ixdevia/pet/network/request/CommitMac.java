/*
 * Request bean for Api1.commitMac: the account, the pet's server id and the device address;
 * fastjson writes each one under its getter name.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 更换宠物设备的请求体
 */
public class CommitMac {

	private String username;
	private String petid;
	private String mac;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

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

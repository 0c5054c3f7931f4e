/*
 * Pairs a pet id with an int disconn_alarm value, which reads 0 until a setter assigns another.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 断开连接提醒
 */

public class SettingInfoData {
	private String petid ;
	private int disconn_alarm;
	
	public String getPetid() {
		return petid;
	}
	public void setPetid(String petid) {
		this.petid = petid;
	}
	public int getDisconn_alarm() {
		return disconn_alarm;
	}
	public void setDisconn_alarm(int disconn_alarm) {
		this.disconn_alarm = disconn_alarm;
	}
}

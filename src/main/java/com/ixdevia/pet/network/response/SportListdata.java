/*
 * Bean for one downloaded sport record of a pet: start and end time strings, a type code and a
 * pace. Unlike CommitSportData.Detail it has no quantity field, so a quantity key in the reply is
 * ignored when parsing.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 下载的运动数据，时间为 yyyyMMddHHmmss
 */
public class SportListdata {

	private String petid;
	private String startTime;
	private String endTime;
	private int sportTypeCode;
	private int pace;

	public String getPetid() {
		return petid;
	}

	public void setPetid(String petid) {
		this.petid = petid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getSportTypeCode() {
		return sportTypeCode;
	}

	public void setSportTypeCode(int sportTypeCode) {
		this.sportTypeCode = sportTypeCode;
	}

	public int getPace() {
		return pace;
	}

	public void setPace(int pace) {
		this.pace = pace;
	}

}

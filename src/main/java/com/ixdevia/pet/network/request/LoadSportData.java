/*
 * Request bean for Api1.loadSportData that asks for one pet's sport records of an account between
 * startDate and endDate. All four values are strings, so the caller has to format the dates
 * itself.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 下载运动数据的请求体，日期为 yyyyMMdd
 */
public class LoadSportData {

	private String username;
	private String startDate;
	private String endDate;
	private String petId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPetId() {
		return petId;
	}

	public void setPetId(String petId) {
		this.petId = petId;
	}

}

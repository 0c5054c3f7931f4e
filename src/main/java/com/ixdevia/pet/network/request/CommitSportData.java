/*
 * Request bean for Api1.commitSportData: for one account and pet, it holds a list of Day entries,
 * each with a date and its Detail records, plus a bind list of strings. fastjson writes the
 * nesting unchanged, so the JSON has sportdata as an array of objects with gdate and detail keys.
 */
package com.ixdevia.pet.network.request;

import java.util.List;

/**
 * @Description 上传运动数据的请求体：按天（gdate 为 yyyyMMdd）分组的运动记录（时间为 yyyyMMddHHmmss）
 */
public class CommitSportData {

	private String username;
	private String petId;
	private List<Day> sportdata;
	private List<String> bind;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPetId() {
		return petId;
	}

	public void setPetId(String petId) {
		this.petId = petId;
	}

	public List<Day> getSportdata() {
		return sportdata;
	}

	public void setSportdata(List<Day> sportdata) {
		this.sportdata = sportdata;
	}

	public List<String> getBind() {
		return bind;
	}

	public void setBind(List<String> bind) {
		this.bind = bind;
	}

	/**
	 * One date group. A null detail list is left out of the JSON, while an empty list is sent as
	 * [].
	 */
	public static class Day {

		private String gdate;
		private List<Detail> detail;

		public String getGdate() {
			return gdate;
		}

		public void setGdate(String gdate) {
			this.gdate = gdate;
		}

		public List<Detail> getDetail() {
			return detail;
		}

		public void setDetail(List<Detail> detail) {
			this.detail = detail;
		}
	}

	public static class Detail {

		/**
		 * pace and quantity are ints, so unset values go out as 0 instead of being left out like
		 * null strings.
		 */
		private int pace;
		private int quantity;
		private String startTime;
		private String endTime;
		private int sportTypeCode;

		public int getPace() {
			return pace;
		}

		public int getSportTypeCode() {
			return sportTypeCode;
		}

		public void setSportTypeCode(int sportTypeCode) {
			this.sportTypeCode = sportTypeCode;
		}

		public void setPace(int pace) {
			this.pace = pace;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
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
	}

}

/*
 * Holds notice and gold version numbers as ints that default to 0, plus a DeviceVer list that
 * stays null until setDeviceVer assigns one.
 */
package com.ixdevia.pet.network.response;

import java.util.List;

public class VersionData {
	private int noticeVer;
	private int goldVer;
	private List<DeviceVer> deviceVer;

	public List<DeviceVer> getDeviceVer() {
		return deviceVer;
	}

	public void setDeviceVer(List<DeviceVer> deviceVer) {
		this.deviceVer = deviceVer;
	}

	public int getNoticeVer() {
		return noticeVer;
	}

	public void setNoticeVer(int noticeVer) {
		this.noticeVer = noticeVer;
	}

	public int getGoldVer() {
		return goldVer;
	}

	public void setGoldVer(int goldVer) {
		this.goldVer = goldVer;
	}

}

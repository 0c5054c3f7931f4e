/*
 * Carries a type string and two version numbers for the version request; the numbers are Integer,
 * so unlike VersionData's int fields they can be left null.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 记录版本的请求体
 */

public class LoadVersion {
	
	private String gtype;
	private Integer noticeVer;
	private Integer goldVer;
	
	public String getGtype() {
		return gtype;
	}
	public void setGtype(String gtype) {
		this.gtype = gtype;
	}
	public Integer getNoticeVer() {
		return noticeVer;
	}
	public void setNoticeVer(Integer noticeVer) {
		this.noticeVer = noticeVer;
	}
	public Integer getGoldVer() {
		return goldVer;
	}
	public void setGoldVer(Integer goldVer) {
		this.goldVer = goldVer;
	}
	
}

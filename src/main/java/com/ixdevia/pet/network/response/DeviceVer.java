/*
 * Bean for one version record: type code, integer version, file name and address, release notes
 * and the file's MD5. ver is an int, so versions compare as numbers; for example, 12 is greater
 * than 9, where a string comparison would put "9" last.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 版本信息，gtype "02" 设备固件，"03" 手机app；md5 为文件的小写十六进制MD5
 */
public class DeviceVer {

	private String gtype;
	private int ver;
	private String appname;
	private String appurl;
	private String explains;
	private String md5;

	public String getGtype() {
		return gtype;
	}

	public void setGtype(String gtype) {
		this.gtype = gtype;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getExplains() {
		return explains;
	}

	public void setExplains(String explains) {
		this.explains = explains;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

}

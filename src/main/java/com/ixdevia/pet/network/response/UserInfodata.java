/*
 * Bean for an account's profile reply, parsed with fastjson from the data text. Its keys match
 * CommitUserInfo except that username is absent and portraitUrl is added. The phone number arrives
 * as tel, while User keeps it in phone, and only the portrait's address is included, not the image
 * itself.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 用户资料
 */
public class UserInfodata {

	private String nickname;
	private String sexCode;
	private String birthday;
	private String address;
	private String tel;
	private String portraitUrl;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

}

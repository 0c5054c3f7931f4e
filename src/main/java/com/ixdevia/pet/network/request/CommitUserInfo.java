/*
 * Request bean for Api1.commitUserInfo carrying an account's profile text. fastjson writes each
 * field under its getter name and drops null fields. The phone number travels under the key tel,
 * the same name UserInfodata uses when the profile comes back.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 提交用户资料的请求体
 */
public class CommitUserInfo {

	private String username;
	private String nickname;
	private String sexCode;
	private String birthday;
	private String address;
	private String tel;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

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

}

/*
 * Request bean for Api1.register: account name, encrypted password and email. fastjson leaves
 * email out when it is null, so the server may receive only the first two keys.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 注册的请求体（passwd 为 PwdCrypto 加密后的形式）
 */
public class Register {

	private String username;
	private String passwd;
	private String email;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}

/*
 * Request bean for Api1.login1: the account name and the password in the encrypted form that
 * LoginInfoServer also stores.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 登录的请求体（passwd 为 PwdCrypto 加密后的形式）
 */
public class Login {

	private String username;
	private String passwd;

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

}

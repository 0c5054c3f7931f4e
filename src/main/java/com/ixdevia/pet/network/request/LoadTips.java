/*
 * Request bean for Api1.loadTips, carrying only the account name the tips are requested for.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 提示的请求体
 */
public class LoadTips {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}

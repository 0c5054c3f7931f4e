/*
 * Request bean for Api1.loadRank; it names only the account whose ranking is asked for.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 宠物排行的请求体
 */
public class LoadRank {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}

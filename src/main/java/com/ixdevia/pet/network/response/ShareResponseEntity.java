/*
 * Bean for the share reply. success is text, so check it with "true".equals(...) rather than
 * treating it as a boolean.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 分享的应答，success 为 "true" 或 "false"
 */
public class ShareResponseEntity {

	private String success;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

}

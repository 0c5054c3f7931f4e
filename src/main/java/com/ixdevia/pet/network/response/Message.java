/*
 * Holds one message in two text fields, CHmsg and ENmsg, each set and read on its own.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description message
 */

public class Message {
	private String CHmsg;
	private String ENmsg;

	public String getCHmsg() {
		return CHmsg;
	}

	public void setCHmsg(String cHmsg) {
		CHmsg = cHmsg;
	}

	public String getENmsg() {
		return ENmsg;
	}

	public void setENmsg(String eNmsg) {
		ENmsg = eNmsg;
	}

}

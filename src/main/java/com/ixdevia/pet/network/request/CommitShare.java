/*
 * Holds the request body for a share: a user id, a pet id, a picture field and text content, all
 * strings that the plain setters store and the getters read back unchanged.
 */
package com.ixdevia.pet.network.request;

/**
 * @Description 分享的请求体
 */

public class CommitShare {

	private String sUserid;
	private String ptPetid;
	private String picFile;
	private String content;

	public String getsUserid() {
		return sUserid;
	}

	public void setsUserid(String sUserid) {
		this.sUserid = sUserid;
	}

	public String getPtPetid() {
		return ptPetid;
	}

	public void setPtPetid(String ptPetid) {
		this.ptPetid = ptPetid;
	}

	public String getPicFile() {
		return picFile;
	}

	public void setPicFile(String picFile) {
		this.picFile = picFile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}

/*
 * Bean for one entry of the ranking reply: the pet's server id, name and type, and an integer
 * activity total. Nothing here sorts entries, so their order is the order of the reply list.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 宠物排行的一项，activity 为上传步数之和
 */
public class RankData {

	private String petid;
	private String nickname;
	private String pettype;
	private int activity;

	public String getPetid() {
		return petid;
	}

	public void setPetid(String petid) {
		this.petid = petid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPettype() {
		return pettype;
	}

	public void setPettype(String pettype) {
		this.pettype = pettype;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

}

/*
 * Bean for a reply whose data carries one petid key; fastjson ignores any other keys when parsing
 * into it.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 添加宠物的应答，服务器分配的宠物ID
 */
public class AddPetResponse {

	private String petid;

	public String getPetid() {
		return petid;
	}

	public void setPetid(String petid) {
		this.petid = petid;
	}

}

/*
 * Request bean for Api1.modifyPet. It is filled by the same copy as AddPet, and petid is then
 * taken from the pet's pid so the server knows which pet to change.
 */
package com.ixdevia.pet.network.request;

import com.ixdevia.pet.database.db.Pet;

/**
 * @Description 修改宠物资料的请求体：新增宠物的字段加上宠物 id
 */
public class CommitPetInfo extends AddPet {

	private String petid;

	/**
	 * Copies the pet's fields; username is the uid of the pet's user.
	 */
	public static CommitPetInfo generateFromDb(Pet pet) {
		CommitPetInfo bean = new CommitPetInfo();
		bean.copyFromDb(pet);
		bean.setPetid(pet.getPid());
		return bean;
	}

	public String getPetid() {
		return petid;
	}

	public void setPetid(String petid) {
		this.petid = petid;
	}
}

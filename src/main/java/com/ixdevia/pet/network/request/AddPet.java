/*
 * Request bean for adding a pet, posted by Api1.CommitPet. fastjson serialises it through its
 * getters, so each getter name becomes a JSON key. generateFromDb fills it from a database Pet
 * through copyFromDb, which subclasses reuse to copy the same fields before adding their own.
 */
package com.ixdevia.pet.network.request;

import com.ixdevia.pet.database.db.Pet;

/**
 * @Description 添加宠物的请求体
 */
public class AddPet {

	private String username;
	private String nickname;
	private String sexCode;
	private String birthday;
	private String breed;
	private String weight;
	private String pettype;
	private String sn;
	private String mac;
	private String photo;

	/**
	 * Copies the pet's fields; username is the uid of the pet's user.
	 */
	public static AddPet generateFromDb(Pet pet) {
		AddPet bean = new AddPet();
		bean.copyFromDb(pet);
		return bean;
	}

	/**
	 * Protected so that CommitPetInfo can run the same copy. pet.getUser() must return a user,
	 * because the uid is read from it and a null user throws a NullPointerException.
	 */
	protected void copyFromDb(Pet pet) {
		setUsername(pet.getUser().getUid());
		setNickname(pet.getNickname());
		setSexCode(pet.getSexCode());
		setBirthday(pet.getBirthday());
		setBreed(pet.getBreed());
		setWeight(pet.getWeight());
		// The pet's type column goes out under the key pettype.
		setPettype(pet.getType());
		setSn(pet.getSn());
		setMac(pet.getMac());
		// The photo value is sent exactly as stored in the Pet row, with no conversion.
		setPhoto(pet.getPhoto());
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBreed() {
		return breed;
	}

	public void setBreed(String breed) {
		this.breed = breed;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPettype() {
		return pettype;
	}

	public void setPettype(String pettype) {
		this.pettype = pettype;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}

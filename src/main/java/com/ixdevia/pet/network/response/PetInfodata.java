/*
 * Bean for a pet's profile as the server returns it. Its keys are AddPet's without username, sn
 * and mac, plus petid, so one fastjson parse maps the reply. All values are strings, weight
 * included, so a reader that needs a number must parse it.
 */
package com.ixdevia.pet.network.response;

/**
 * @Description 宠物资料，photo 为图片地址
 */
public class PetInfodata {

	private String petid;
	private String nickname;
	private String sexCode;
	private String birthday;
	private String breed;
	private String weight;
	private String pettype;
	private String photo;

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}

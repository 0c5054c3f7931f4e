package com.ixdevia.pet.network.request;

import com.ixdevia.pet.database.db.Pet;

/**
 * @Description 修改宠物资料的请求体
 */
public class CommitPetInfo {

	private String petid;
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
	public static CommitPetInfo generateFromDb(Pet pet) {
		CommitPetInfo bean = new CommitPetInfo();
		bean.setPetid(pet.getPid());
		bean.setUsername(pet.getUser().getUid());
		bean.setNickname(pet.getNickname());
		bean.setSexCode(pet.getSexCode());
		bean.setBirthday(pet.getBirthday());
		bean.setBreed(pet.getBreed());
		bean.setWeight(pet.getWeight());
		bean.setPettype(pet.getType());
		bean.setSn(pet.getSn());
		bean.setMac(pet.getMac());
		bean.setPhoto(pet.getPhoto());
		return bean;
	}

	public String getPetid() {
		return petid;
	}

	public void setPetid(String petid) {
		this.petid = petid;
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

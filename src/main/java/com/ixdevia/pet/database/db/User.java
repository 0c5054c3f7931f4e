/*
 * ORMLite entity for a logged-in account: the login uid, profile text fields, a Base64 portrait
 * with its URL, a sync flag, an emptiness flag and a lazily loaded collection of the account's
 * pets. Profile values are stored as plain strings, so formats such as birthday or sex code are
 * whatever the caller wrote. Only id gets a generated value; every other field is set through the
 * plain accessors.
 */
package com.ixdevia.pet.database.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the logged-in accounts; uid is the login account.
 */
@DatabaseTable
public class User {

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField
	private String uid;

	@DatabaseField
	private String nickname;

	@DatabaseField
	private String sexCode;

	@DatabaseField
	private String birthday;

	@DatabaseField
	private String address;

	@DatabaseField
	private String phone;

	/**
	 * Base64 text of the portrait image.
	 */
	@DatabaseField
	private String portrait;

	@DatabaseField
	private String portraitUrl;

	/**
	 * A Boolean wrapper with a database default of 0, so a row created while this is null reads
	 * back as false, while the Java object itself still holds null until it is refreshed.
	 */
	@DatabaseField(defaultValue="0")
	private Boolean sync;

	/**
	 * Null or true while the profile has not been filled in.
	 */
	@DatabaseField
	private Boolean isEmpty;

	/**
	 * The Pet rows whose user column points at this User.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Pet> pets;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}

	public Boolean getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(Boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	public ForeignCollection<Pet> getPets() {
		return pets;
	}

	public void setPets(ForeignCollection<Pet> pets) {
		this.pets = pets;
	}

}

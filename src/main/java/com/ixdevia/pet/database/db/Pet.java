/*
 * ORMLite row for a pet, with its profile, band and sync fields. Each Pet links to a User and to
 * its Day rows. The rest are plain fields with getters and setters, read and written through the
 * Pet DAO.
 */
package com.ixdevia.pet.database.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite table of the pets; each pet wears one band (mac) and belongs to one User.
 */
@DatabaseTable
public class Pet {

	/**
	 * 0 until the row is created; then the database assigns it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * The pet id the server gave; null until the pet was added there.
	 */
	@DatabaseField
	private String pid;

	@DatabaseField
	private String nickname;

	/**
	 * "1" male, "2" female.
	 */
	@DatabaseField
	private String sexCode;

	/**
	 * yyyy-MM-dd
	 */
	@DatabaseField
	private String birthday;

	@DatabaseField
	private String breed;

	@DatabaseField
	private String weight;

	/**
	 * "1" cat, "2" dog.
	 */
	@DatabaseField
	private String type;

	/**
	 * Size code 0..4, the index of MathUtil.getFactor.
	 */
	@DatabaseField
	private int size;

	/**
	 * Band address; BleManager only reconnects when it is not blank.
	 */
	@DatabaseField
	private String mac;

	@DatabaseField
	private String sn;

	/**
	 * Base64 text of the photo.
	 */
	@DatabaseField
	private String photo;

	@DatabaseField
	private String photoUrl;

	/**
	 * The band's firmware version.
	 */
	@DatabaseField
	private String ver;

	/**
	 * A null sync is written as the default false (0) when the row is created.
	 */
	@DatabaseField(defaultValue="0")
	private Boolean sync;

	@DatabaseField
	private int disconn_alarm;

	/**
	 * Column user_id.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User user;

	/**
	 * Lazy by default: ORMLite fills it on read, and every iteration queries the Day table.
	 */
	@ForeignCollectionField
	private ForeignCollection<Day> days;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}

	public int getDisconn_alarm() {
		return disconn_alarm;
	}

	public void setDisconn_alarm(int disconn_alarm) {
		this.disconn_alarm = disconn_alarm;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * A copy of the pet's Day rows; empty for a pet not read from or saved to the database.
	 */
	public List<Day> getDays() {
		// Iterating the collection runs the query. The returned list is separate, so changing it
		// does not touch the database.
		List<Day> list = new ArrayList<Day>();
		if (days != null) {
			list.addAll(days);
		}
		return list;
	}

}

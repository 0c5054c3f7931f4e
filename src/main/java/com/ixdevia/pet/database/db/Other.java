/*
 * A per-user key-value store: a row pairs a user with one Type key and a text value. The setters
 * and getValue are used to write and read it; the one-row-per-key rule is not enforced by this
 * table.
 */
package com.ixdevia.pet.database.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of single values kept per user, one row per (user, type).
 */
@DatabaseTable
public class Other {

	/**
	 * ORMLite stores an enum field by its name by default, so renaming a constant leaves existing
	 * rows unreadable as that key.
	 */
	public enum Type {
		/** firmware: newest version on the server, its text, url, md5 and the downloaded file */
		verNet, verTip, verUrl, vermd5, verlocalpath,
		/** app: newest version on the server, its text, url, md5 and the downloaded file */
		appVerNet, appVerTip, appVerUrl, appVermd5, appVerlocalpath,
		/** tip texts from the server for cats and dogs */
		tip_cat, tip_dog,
		/** yyyyMMdd of the day the tip was last shown for cats and dogs */
		email_point_cat, email_point_dog
	}

	/**
	 * Assigned by the database on create.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Column user_id.
	 */
	@DatabaseField(foreign = true)
	private User user;

	@DatabaseField
	private Type type;

	/**
	 * Always text; numbers and paths are stored as strings.
	 */
	@DatabaseField
	private String value;

	public void setUser(User user) {
		this.user = user;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

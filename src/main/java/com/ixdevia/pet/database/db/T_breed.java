/*
 * ORMLite entity for one breed row: a Chinese name, a type code and a size code, with a generated
 * id that no accessor exposes.
 */
package com.ixdevia.pet.database.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the breed list, filled from assets/breeds.txt when the database is created.
 */
@DatabaseTable
public class T_breed {

	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Chinese breed name.
	 */
	@DatabaseField
	private String cn;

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

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	/**
	 * The type is kept as a string, so comparisons must use the text "1" or "2", not the ints 1 or
	 * 2.
	 */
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

}

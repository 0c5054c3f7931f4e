/*
 * Maps one row per day of a pet's recorded times to an ORMLite table: four Integer time counters,
 * a date, a sync flag, a link to its Pet and the Sport rows that point back at it. Extending
 * BaseDaoEnabled lets an instance create, update or refresh itself once a DAO has been set on it.
 */
package com.ixdevia.pet.database.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Day extends BaseDaoEnabled<Day, Integer> {

	/**
	 * Column-name constants for building queries; PET_ID matches ORMLite's default foreign column
	 * name, which is the field name plus "_id".
	 */
	public static final String TABLE = Day.class.getSimpleName();
	public static final String ID = "id";
	public static final String DATE = "date";
	public static final String PET_ID = "pet_id";
	public static final String SYNC = "sync";

	@DatabaseField(generatedId = true)
	private Integer id;
	
	@DatabaseField
	private Date date;
	
	/**
	 * The "0" default belongs to the column definition; in Java the field stays null on a new Day
	 * until it is set or loaded.
	 */
	@DatabaseField(defaultValue="0")
	private Integer excitTime;
	
	@DatabaseField(defaultValue="0")
	private Integer calmTime;
	
	@DatabaseField(defaultValue="0")
	private Integer napTime;
	
	@DatabaseField(defaultValue="0")
	private Integer sleepTime;
	
	/**
	 * Stored as the Pet's id; foreignAutoRefresh makes each loaded Day also query its Pet's full
	 * row.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Pet pet;
	
	@DatabaseField(defaultValue="0")
	private Boolean sync;
	
	/**
	 * Filled from Sport rows whose foreign Day field points at this Day.
	 */
	@ForeignCollectionField
	private ForeignCollection<Sport> sports; 

	public ForeignCollection<Sport> getSports() {
		return sports;
	}

	public void setSports(ForeignCollection<Sport> sports) {
		this.sports = sports;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}

	public Pet getPet() {
		return pet;
	}

	public void setPet(Pet pet) {
		this.pet = pet;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getExcitTime() {
		return excitTime;
	}

	public void setExcitTime(Integer excitTime) {
		this.excitTime = excitTime;
	}

	public Integer getCalmTime() {
		return calmTime;
	}

	public void setCalmTime(Integer calmTime) {
		this.calmTime = calmTime;
	}

	public Integer getNapTime() {
		return napTime;
	}

	public void setNapTime(Integer napTime) {
		this.napTime = napTime;
	}

	public Integer getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(Integer sleepTime) {
		this.sleepTime = sleepTime;
	}
	
}

/*
 * ORMLite entity for one step record of the band: a start and end time, the step count, an
 * exercise amount, a mode value and a sync flag, linked to its Day row by a foreign key. The class
 * only carries fields; ORMLite builds instances through the annotations, and the accessors just
 * read and write them.
 */
package com.ixdevia.pet.database.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ORMLite table of the band's step records (one row per record, a few minutes long) of a Day.
 */
@DatabaseTable
public class Sport {

	/**
	 * Filled in by ORMLite when the row is created; no getter or setter exposes it.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Column day_id; Day.sports collects these rows.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Day day;

	@DatabaseField
	private Date startTime;

	@DatabaseField
	private Date endTime;

	@DatabaseField
	private int stepCount;

	/**
	 * Activity amount computed from the pet size and the steps.
	 */
	@DatabaseField
	private int exercise;

	@DatabaseField
	private int mode;

	/**
	 * A Boolean wrapper so that a matching query with false filters on it.
	 */
	@DatabaseField(defaultValue="0")
	private Boolean sync;

	/**
	 * Because of foreignAutoRefresh, the returned Day is already loaded from its table, not just a
	 * holder for its id.
	 */
	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getStepCount() {
		return stepCount;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public int getExercise() {
		return exercise;
	}

	public void setExercise(int exercise) {
		this.exercise = exercise;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}

}

/*
 * Mutable holder with one getter and setter per column of the "records" table. It has no
 * constructor arguments, so callers fill it field by field before handing it to PainDiaryDatabase,
 * as AppTest.addRecord does with createPainRecord.
 */
package com.prinevia.sqlite;

/**
 * One pain diary entry as stored in the "records" table. Equality is identity.
 */
public class PainRecord {
	/**
	 * Zero until set. The tests pass the id of the record returned by createPainRecord as the "id"
	 * extra to open or edit it.
	 */
	private int id;
	/**
	 * The calendar colours a day by the highest score on it. The tests expect 8 to read as
	 * "Severe" and 9 to show red.
	 */
	private int painScore;
	private String painLocation;
	private String typeOfPain;
	private String painFrequency;
	private String activity;
	private String otherSymptoms;
	private String changes;
	/**
	 * Stored as "d/m/yyyy", unpadded, with a 1-based month. DiaryActivity and DiaryEntries match
	 * it by exact string equality.
	 */
	private String date;
	/**
	 * The entry form saves it as two-digit hours and minutes, which the diary test checks against
	 * \d\d:\d\d.
	 */
	private String time;
	private String notes;
	private String better;
	private String worse;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPainScore() {
		return painScore;
	}

	public void setPainScore(int painScore) {
		this.painScore = painScore;
	}

	public String getPainLocation() {
		return painLocation;
	}

	public void setPainLocation(String painLocation) {
		this.painLocation = painLocation;
	}

	public String getTypeOfPain() {
		return typeOfPain;
	}

	public void setTypeOfPain(String typeOfPain) {
		this.typeOfPain = typeOfPain;
	}

	public String getPainFrequency() {
		return painFrequency;
	}

	public void setPainFrequency(String painFrequency) {
		this.painFrequency = painFrequency;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getOtherSymptoms() {
		return otherSymptoms;
	}

	public void setOtherSymptoms(String otherSymptoms) {
		this.otherSymptoms = otherSymptoms;
	}

	public String getChanges() {
		return changes;
	}

	public void setChanges(String changes) {
		this.changes = changes;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getBetter() {
		return better;
	}

	public void setBetter(String better) {
		this.better = better;
	}

	public String getWorse() {
		return worse;
	}

	public void setWorse(String worse) {
		this.worse = worse;
	}
}

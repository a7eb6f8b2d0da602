/*
 * Copies the display fields of one PainRecord, turning any text equal to "Unspecified" (ignoring
 * case) into an empty string; the score is copied unchanged.
 */
package com.prinevia.chronicpainclient;

import com.prinevia.sqlite.PainRecord;

public class RecordSummary {
	String date;
	String time;
	String location;
	String type;
	String change;
	int score;
	
	public RecordSummary(PainRecord record){
		this.date = checkUnspecified(record.getDate());
		this.time = checkUnspecified(record.getTime());
		this.score = record.getPainScore();
		this.location = checkUnspecified(record.getPainLocation());
		this.type = checkUnspecified(record.getTypeOfPain());
		this.change = checkUnspecified(record.getChanges());
	}
	
	private String checkUnspecified(String input){
		// Input must be non-null, since equalsIgnoreCase is called on it.
		return input.equalsIgnoreCase("Unspecified") ? "" : input;
	}
	
	
	
}

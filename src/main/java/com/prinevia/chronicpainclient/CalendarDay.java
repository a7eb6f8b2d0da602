package com.prinevia.chronicpainclient;

/**
 * One day cell of the diary calendar. The month is 1-based; a score of -1 means no record.
 */
public class CalendarDay {
	private final int day;
	private final int month;
	private final int year;
	private final int score;

	public CalendarDay(int day, int month, int year, int score) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.score = score;
	}

	public String getDay() {
		return Integer.toString(day);
	}

	public String getMonth() {
		return Integer.toString(month);
	}

	public String getYear() {
		return Integer.toString(year);
	}

	public boolean hasRecord() {
		return score >= 0;
	}

	/**
	 * The highest score recorded on this day.
	 */
	public int getScore() {
		return score;
	}
}

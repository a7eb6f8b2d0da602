/*
 * Renders a month grid where each cell is a day button built from a CalendarDay. Null entries are
 * blank padding cells; days with a record are coloured by their pain score; future days are greyed
 * and not clickable. Tapping a past or current day opens DiaryEntries for that date, passing its
 * day, month and year strings.
 */
package com.prinevia.chronicpainclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends ArrayAdapter<CalendarDay> {

	private Context context;
	private int layoutResourceId;
	/**
	 * May hold null entries; getView treats them as empty grid cells.
	 */
	private CalendarDay data[] = null;

	public CalendarAdapter(Context context, int layoutResourceId,
			CalendarDay[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		CalendarDayHolder holder = null;

			// The cast requires the adapter to be built with an Activity as its context.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CalendarDayHolder();
			holder.button = (Button) row.findViewById(R.id.day_button);

		if(data[position] == null){
			holder.button.setVisibility(View.INVISIBLE);
		} else {
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setText(data[position].getDay());
			final String dayS = data[position].getDay();
			final String monthS = data[position].getMonth();
			final String yearS = data[position].getYear();
			final int day = Integer.parseInt(dayS);
			final int month = Integer.parseInt(monthS);
			final int year = Integer.parseInt(yearS);
			final Calendar cal = Calendar.getInstance();
			final Date today = cal.getTime();
			
			if(data[position].hasRecord()){
				int score = data[position].getScore();
				// Score thresholds: 8 and above is red, 4 to 7 orange, 3 or lower green.
				if(score > 7){
					holder.button.setBackgroundResource(R.drawable.button_red);
				} else if(score > 3){
					holder.button.setBackgroundResource(R.drawable.button_orange);
				} else{
					holder.button.setBackgroundResource(R.drawable.button_green);
				}
			}
			cal.set(Calendar.DATE, day);
			// CalendarDay months are 1-based while Calendar months are 0-based, hence the minus
			// one.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.YEAR, year);
			// cal keeps the current time of day, so today's date equals today and is not after it;
			// only later days count as future.
			Date date = cal.getTime();
			
			// days in the future cannot be opened
			if(date.after(today)){
				// This replaces any score colour set above, and no click listener is attached, so
				// future days cannot be opened.
				holder.button.setBackgroundResource(R.drawable.button_disabled);
			} else {
				holder.button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {
						Intent entrys_intent = new Intent(context, DiaryEntries.class);
						entrys_intent.putExtra("day", dayS);
						entrys_intent.putExtra("month", monthS);
						entrys_intent.putExtra("year", yearS);
						context.startActivity(entrys_intent);
					}
				});
			}
		}
		
		

		return holder.button;
	}

	static class CalendarDayHolder {
		Button button;
	}
	
}

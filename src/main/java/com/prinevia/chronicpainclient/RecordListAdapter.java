/*
 * Adapter that shows an array of RecordSummary entries as rows inflated from a given layout,
 * reusing recycled rows when possible. Each row shows the time, score, location, type and change,
 * plus the date unless hideDate is set. A severity button is coloured by score: above 7 is red and
 * severe, above 3 up to 7 is orange and moderate, and anything lower is green and slight. For
 * example, scores of 8, 5 and 3 give red, orange and green.
 */
package com.prinevia.chronicpainclient;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

public class RecordListAdapter extends BaseAdapter{
	
	private Context context;
	private RecordSummary[] records;
	private int layoutResourceId;
	 private boolean hideDate = false;
	
	 public RecordListAdapter(Context context, int layoutResourceId, RecordSummary[] records, boolean hideDate) {
	     this.records = records;
		 this.context = context;
		 this.layoutResourceId = layoutResourceId;
		 this.hideDate = hideDate;
	 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The context is cast to Activity to get its inflater, so the adapter must be built with
		// an Activity.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		
		if (row == null) {
			row = inflater.inflate(layoutResourceId, parent, false);
		}
		
		RecordSummary sum = records[position];
		 
		 TextView dateTV = (TextView) row.findViewById(R.id.date);
		 TextView timeTV = (TextView) row.findViewById(R.id.time);
		 TextView scoreTV = (TextView) row.findViewById(R.id.score);
		 TextView locationTV = (TextView) row.findViewById(R.id.location);
		 TextView typeTV = (TextView) row.findViewById(R.id.type);
		 TextView changeTV = (TextView) row.findViewById(R.id.change);
		 Button severityButton = (Button) row.findViewById(R.id.severity_button);
		
		 // Visibility is set both ways because a recycled row may carry the state of an earlier
		 // entry.
		 if (hideDate) {
			 dateTV.setVisibility(View.GONE);
		 }
		 else {
			 dateTV.setVisibility(View.VISIBLE);
			 dateTV.setText(sum.date);
		 }
		 
		 timeTV.setText(sum.time);
		 scoreTV.setText("Score: " + sum.score);
		 locationTV.setText(sum.location);
		 typeTV.setText(sum.type);
		 changeTV.setText(sum.change);
		
		 if (sum.score > 7) {
			severityButton.setBackgroundResource(R.drawable.button_red);
			severityButton.setText(R.string.severe);
		}
		else if (sum.score > 3) {
			 severityButton.setBackgroundResource(R.drawable.button_orange);
			 severityButton.setText(R.string.moderate);
		}
		else {
			 severityButton.setBackgroundResource(R.drawable.button_green);
			 severityButton.setText(R.string.slight);
		}
		
		
		return row;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows.
		return (records == null ? 0 : records.length);
	}

	@Override
	public Object getItem(int position) {
		return records[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the array is replaced.
		return position;
	}


}

/*
 * Keeps separately placed radio buttons mutually exclusive: a click unchecks every checked button
 * in the shared list, then checks the clicked view, which must be a RadioButton.
 */
package com.prinevia.chronicpainclient;

import android.view.View;
import android.widget.RadioButton;

import java.util.List;

public class ExportRadioOnClickListener implements View.OnClickListener {
	
	private List<RadioButton> group;
	
	public ExportRadioOnClickListener(List<RadioButton> group) {
		this.group = group;
	}
	
	@Override
	public void onClick(View view) {
		final RadioButton primary = (RadioButton) view;
		
		for (RadioButton b: group) {
			if (b.isChecked()) {
				b.setChecked(false);
			}
		}
		primary.setChecked(true);
	}

}

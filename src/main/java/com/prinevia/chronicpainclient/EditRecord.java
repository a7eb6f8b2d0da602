package com.prinevia.chronicpainclient;

import android.os.Bundle;

/**
 * The entry form filled from the record named by the "id" extra; submit replaces that record.
 */
public class EditRecord extends AddNewEntry {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillFields();
	}
}

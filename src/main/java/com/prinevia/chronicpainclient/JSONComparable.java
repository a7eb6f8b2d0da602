package com.prinevia.chronicpainclient;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders by title, ignoring case. A missing title is logged and treated as "".
 */
public class JSONComparable implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			String lhsTitle = "";
			String rhsTitle = "";
			try {
				lhsTitle = lhs.getString("title").toLowerCase();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				rhsTitle = rhs.getString("title").toLowerCase();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lhsTitle.compareTo(rhsTitle);
		}
		
	}

/*
 * Builds an HTML string from a page object: a title heading, the content, and a last-modified
 * line, each added only when its value is non-empty. If any key is missing, the partial output is
 * discarded and replaced with a fixed error message.
 */
package com.prinevia.chronicpainclient;

import org.json.JSONException;
import org.json.JSONObject;

public class PageBuilder {
	  
	public static String buildPage(JSONObject jsonObj) {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append("<html>");
		
				String title = jsonObj.getString("title");
				if (title != null && !title.equals("")) 
			    	builder.append("<h2>" + title + "</h2>");
			   		  
			    String content = jsonObj.getString("content");
			    if (content != null && !content.equals("")) 
			    	builder.append(content);		    		 
			    builder.append("<br />");
			    
			    String last_modified = jsonObj.getString("last_modified");
			    if (last_modified != null && !last_modified.equals("")) 
			    	builder.append("<b>Last Modified:</b>" + last_modified);
			    builder.append("<br />");
			    builder.append("<br />");
		    
			builder.append("</html>");
		} catch (JSONException e) {
			// Restarting the builder drops any half-built page, so only the error text is
			// returned.
			builder = new StringBuilder();
			builder.append("<html>");
			builder.append("There is problems with this page, please contact the system administrator");
		}
	    
		return builder.toString();
	}

}

package com.prinevia.chronicpainclient;

import java.io.IOException;

/**
 * 
 * This class defines a list of functions and provides documentation on how those functions
 * should operate. The class can be subclassed or replaced on condition that the members
 * of this class are implemented.
 *
 */
public interface WebRequestsInterface {
	
	/**
	 * @param address the address of the web page to read.
	 * @return the text from the web page as a string.
	 * @throws IOException
	 * 
	 * This function should read from a URL and return the results as a string.
	 * In the case of an error, it should throw an exception.
	 */
	public String readWebPage(String address) throws IOException;
	
	/**
	 * @param queryString the query string to use in the search.
	 * @return the text from the web page as a string.
	 * @throws IOException
	 * This function should send a query string to the server and return the results.
	 */
	public String search(String queryString) throws IOException;	
	
	/**
	 * 
	 * @return A String containing contents.
	 * @throws IOException
	 * 
	 * Reads the index.
	 */
	public String readIndex() throws IOException;
	
	/**
	 * 
	 * @param pageNumber The index of the page of the index to read.
	 * @return A string containing the contents of retrieved file.
	 * @throws IOException
	 * 
	 * Read an individual article from the index
	 */
	public String readPage(int pageNumber) throws IOException;
}

package com.prinevia.chronicpainclient;

import com.prinevia.fileTools.FileTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two stores. The cache lives under cachedJSONFolder, one file per page named by its bare
 * ID. Saved pages live under savedPages as "<id>.json", plus an "index" file listing id, category,
 * last_modified and title.
 */
public class JSONAccess {

	/**
	 * 14 days × 86,400,000 ms = 1,209,600,000 ms.
	 */
	private static final long cacheMaximumAge = 1209600000L; //Milliseconds to 2 weeks
	/**
	 * 10485760 / 10 = 1,048,576 bytes.
	 */
	private static final long maximumCacheSize = 10485760/10; //Roughly 1mb
	private static final String cachedJSONFolder = "cachedJSON";
	private static final String fileSaveLocation = "savedPages";
	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss"; //Date format expected from server
	
	WebRequestsInterface webRequests;
	
	/**
	 * Class which handles all interactions with JSONObjects (be they cached, saved or fetched
	 * from the server)
	 * @param webRequests: An instance of WebRequestsInterface that is used to get and write content
	 * to the web
	 */
	public JSONAccess(WebRequestsInterface webRequests) {
		this.webRequests = webRequests;
	}

	/**
	 * The search response must be JSON array text, or a JSONException is thrown.
	 */
	public JSONArray searchForPage(String query) throws IOException, JSONException {
		final String search = webRequests.search(query);
		return new JSONArray(search);
	}

	
	/**
	 * Returns a JSONObject holding the contents of the webpage, if the contents are not null,
	 * they will be stored in the phones cache.
	 * @param pageID: The page id of the web article sought.
	 * @return returns a JSONObject from the web sources
	 * @throws IOException
	 * @throws JSONException
	 */
	private JSONObject getPageFromWeb(final int pageID, File cacheDirectory) throws IOException, JSONException {
		// The page is cached before it is parsed, so a non-null reply that is not valid JSON is
		// still written. A later cache read then fails to parse it and returns null.
		final String page = webRequests.readPage(pageID);
		
		//Put the contents in the cache
		if (page != null)
			this.insertPageInCache(page, pageID, cacheDirectory);
		// Return JSONObject if possible
		final JSONObject jsonObject = new JSONObject(page); 
		return jsonObject;
	}
	
	/**
	 * Retrieves a page from the cache (if it exists and is neither modified nor out of date).
	 * @param pageID: The ID of the page being sought.
	 * @param cache: The application cache directory.
	 * @param lastModifiedString: A string holding the date the page was last modified.
	 * @return returns a JSONObject if one was found in the cache, otherwise returns null.
	 */
	public JSONObject getPageFromCache(final int pageID, File cache, String lastModifiedString) {
		// This is a cache hit only when the cached "last_modified" equals lastModifiedString to
		// the second and the file was written within cacheMaximumAge. Any JSON, IO or date-parse
		// error returns null so the caller refetches.
		try {
			File cacheDirectory = new File(cache, cachedJSONFolder);
			if (!cacheDirectory.exists())
				return null;
			final File file = new File(cacheDirectory, pageID + "");
			
			if (file.exists()) {
				
				// Get the supported date format.
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
				Date arg = sdf.parse(lastModifiedString);
				
				//Get the time of the current last modified field
				long lastModifiedTime = arg.getTime();
				
				//Get the time of the last modified field in the cached snippet.
				final String cachedContents = readWholeFileIntoString(file);
				final JSONObject cachedJSONObject = new JSONObject(cachedContents);
				final String lastModifiedCachedVersionString = cachedJSONObject.getString("last_modified");
				arg = sdf.parse(lastModifiedCachedVersionString);
				long cachedLastModifiedTime = arg.getTime();
				
				//If these are the same then return the object
				if (cachedLastModifiedTime == lastModifiedTime) {
					//Ensure cache file is not out of date
					final long timeDiff = System.currentTimeMillis() - file.lastModified();
					if (timeDiff > cacheMaximumAge) {
						return null;
					}

					return cachedJSONObject;
				}
				
				// A mismatched stamp leaves the old file in place until insertPageInCache
				// overwrites it.
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the contents of a web article as a JSONObject. If there is a cached version of it, it will
	 * be returned.
	 * @param id: The ID of the article being sought.
	 * @param cacheDirectory: The cache directory.
	 * @param lastModifiedBy: The date this cached item was last modified.
	 * @return returns the requested article.
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject getPage(final int id, File cacheDirectory, String lastModifiedBy) throws IOException, JSONException 
	{
		// Check if this is in the cache
		JSONObject jsonObject = this.getPageFromCache(id, cacheDirectory, lastModifiedBy);
		// A cache miss goes to the web, and errors from there are thrown to the caller.
		if (jsonObject == null)
		{
			// Try to get from the web
			jsonObject = getPageFromWeb(id, cacheDirectory);
		}
		return jsonObject;
	}
	
	/**
	 * Stores the passed page in the cache directory.
	 * @param page: The content being stored.
	 * @param id: The ID of the web article.
	 * @param cacheDirectory: The application cache directory.
	 * @throws IOException
	 */
	public void insertPageInCache(String page, final int id, File cacheDirectory) throws IOException {
		
		File cacheFileRoot = new File(cacheDirectory, cachedJSONFolder);
		if (!cacheFileRoot.exists())
		{
			// mkdir creates only this one level, so cacheDirectory must already exist.
			cacheFileRoot.mkdir();
		}
		
		File pageLocation = new File(cacheFileRoot, Integer.toString(id));
		
		//Check the size of the cache is not passed a given size
		FileTools.manageCache(cacheFileRoot, page.getBytes().length, maximumCacheSize);
		
		BufferedWriter writer = null;
		
		try {
			writer = new BufferedWriter(new FileWriter(pageLocation));
			writer.write(page);
		} finally {
			if (writer != null)
				writer.close();
		}
	}
	
	/**
	 * Returns a whole file contents in a single string, assumes you want to read from top to bottom.
	 * @param file: The file contents being retrieved.
	 * @return returns the file contents as a string.
	 * @throws IOException
	 */
	private String readWholeFileIntoString(File file) throws IOException 
	{
		BufferedReader reader = null;
		final StringBuilder stringBuilder = new StringBuilder();
		
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			// readLine drops line breaks, so lines are joined directly. JSON text survives this
			// because raw newlines can only sit between tokens.
			while ((line = reader.readLine()) != null)
			{
				stringBuilder.append(line);
			}
		} finally {
			reader.close();
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Saves the parameter to the parameterised file.
	 * @param string: The string being saved to the file.
	 * @param file: The file being saved to.
	 * @throws IOException
	 */
	private void saveStringToFile(String string, File file) throws IOException {
		//Save to file
		BufferedWriter writer = null;
		
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(string);
		} finally {
			if (writer != null)
				writer.close();
		}
	}
	
	/**
	 * Gets the list of saved files in the saved articles directory. This is a JSONArray which contains a JSONObject,
	 * for each saved file, which is essentially an index of the files under the saved Files directory/
	 * @param pDirectory: The application directory.
	 * @return: returns the index of saved files.
	 * @throws JSONException
	 * @throws IOException
	 */
	public JSONArray getListOfSavedFiles(File pDirectory) throws JSONException, IOException {
		// Load the file directory
		File file = getFileSaveDirectory(pDirectory);
		
		// If there is no index file then return an empty array.
		// This will be for people with no saved files.
		File indexFile = new File(file, "index");
		// Without an index file the result is empty, even if page files exist.
		if (!indexFile.exists())
			return new JSONArray();
		
		// Load the file contents to string
		final String indexFileContents = readWholeFileIntoString(indexFile);
		// Get the JSONArray containing the library index.
		return new JSONArray(indexFileContents);	
	}
	
	/**
	 * Saves the JSONObject holding a page from the website to the mobile file system.
	 * @param jsonObj: the JSONObject being saved.
	 * @param pageID: the web pages ID number.
	 * @param pDirectory: the root directory of the application.
	 * @throws IOException
	 * @throws JSONException
	 */
	public void saveJSONPage(JSONObject jsonObj, final int pageID, File pDirectory) throws IOException, JSONException {
		// Put the page in the directory
		final File file = getFileSaveDirectory(pDirectory);
		
		final File pageFile = new File(file, pageID + ".json");
		// The page file is written before the index, so a JSONException in saveJSONIndex leaves a
		// page file with no index entry.
		saveStringToFile(jsonObj.toString(), pageFile);

		// Save to the index file
		saveJSONIndex(jsonObj, pDirectory);
	}
	
	/**
	 * Opens a saved file off the disk and returns the JSONObject within.
	 * @param pageID: The web articles ID.
	 * @param pDirectory: The root directory of the application.
	 * @return returns a JSONObject holding the web article, or null if none can be found.
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject openSavedJSONPage(final int pageID, File pDirectory) throws IOException, JSONException {
		// Check if this file exists
		final File file = getFileSaveDirectory(pDirectory);
		
		final File pageFile = new File(file, pageID + ".json");
		if (pageFile.exists()) {
			JSONObject pageJSON = null;
			final String fileString = readWholeFileIntoString(pageFile);
			pageJSON = new JSONObject(fileString);
			return pageJSON;
		}
		return null;
	}
	
	/**
	 * Saves the passed JSONObject to the saved files index.
	 * @param jsonObj: the JSONObject to be saved.
	 * @param pDirectory: the root directory of the application.
	 * @throws IOException
	 * @throws JSONException
	 */
	private void saveJSONIndex(JSONObject jsonObj, File pDirectory) throws IOException, JSONException {
		final File directory = getFileSaveDirectory(pDirectory);
		
		final File indexFile = new File(directory, "index");
		JSONArray librayArray = null;
		if (indexFile.exists()) {
			final String fileString = readWholeFileIntoString(indexFile);
			librayArray = new JSONArray(fileString);
		}
		else
			librayArray = new JSONArray();
		
		//Prevent new entries of the same file being saved when a file is updated
		for (int i=0; i<librayArray.length(); i++) {
			final JSONObject jsonObject = librayArray.getJSONObject(i);
			final String pID = jsonObject.getString("id");
			final String jsonObjID = jsonObj.getString("id");
			if (pID.equals(jsonObjID))
				return;
		}
		
		final JSONObject refined = new JSONObject();
		// jsonObj must carry id, category, last_modified and title, or a JSONException is thrown.
		refined.put("id", jsonObj.getInt("id"));
		refined.put("category", jsonObj.getString("category"));
		refined.put("last_modified", jsonObj.getString("last_modified"));
		refined.put("title", jsonObj.getString("title"));
		
		librayArray.put(refined);
		
		//And save all of this
		saveStringToFile(librayArray.toString(), indexFile);
	}

	/**
	 * Returns the whole index from the server in a JSONArray.
	 * @return returns the JSONArray from the web.
	 * @throws JSONException
	 * @throws IOException
	 */
	public JSONArray getParsedWebIndex() throws JSONException, IOException {
		final String index = webRequests.readIndex();
		return new JSONArray(index);
	}
	
	/**
	 * Returns the titles of all of the JSONOjects in an array.
	 * @param jsonArray: the ArrayList holding all of the JSONObjects.
	 * @return returns an array of titles.
	 * @throws JSONException
	 */
	public String[] getTitles(List<JSONObject> jsonArray) throws JSONException {
		// Titles come out in list order; an object without "title" throws a JSONException.
		final String[] array = new String[jsonArray.size()];
		
		for (int i=0; i<jsonArray.size(); i++) {
			final JSONObject jsonObj = jsonArray.get(i);
			array[i] = jsonObj.getString("title");
		}
		return array;
	}
	
	/**
	 * Deletes the saved JSONPage from storage
	 * @param jsonObj: the JSONObject to be deleted.
	 * @param id: The web articles ID.
	 * @param pDirectory: The root directory of the application.
	 * @throws JSONException
	 * @throws IOException
	 */
	public void deleteJSONPage(JSONObject jsonObj, final int id, File pDirectory) throws JSONException, IOException {
		final File fileDirectory = getFileSaveDirectory(pDirectory);
		
		// The file is chosen by id, while index entries are removed by jsonObj's "id", so both
		// must name the same page.
		final File file = new File(fileDirectory, id + ".json");		
		file.delete();
		
		//Update the index
		final JSONArray stringArray = getListOfSavedFiles(pDirectory);
		JSONArray newIndex = new JSONArray();
		
		for (int i=0; i<stringArray.length(); i++) {
			final JSONObject savedJSONObject = stringArray.getJSONObject(i);
			if (savedJSONObject.getInt("id") != jsonObj.getInt("id"))
				newIndex.put(savedJSONObject);
		}
		final File indexFile = new File(fileDirectory, "index");
		// The index is always rewritten, becoming "[]" once the last entry is removed.
		saveStringToFile(newIndex.toString(), indexFile);
	}
	
	/**
	 * Returns the directory of the saved files, which has a fixed name.
	 * @param pDirectory: The application root directory.
	 * @return returns the file save directory, or creates one that can be used.
	 */
	private File getFileSaveDirectory(File pDirectory) {
		File directory = new File(pDirectory, fileSaveLocation);
		if (!directory.exists()) 
			directory.mkdir();
		return directory;
	}
	
}

package com.prinevia.chronicpainclient;

import android.content.Context;

import com.prinevia.fileTools.FileTools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class manages web access requests and data retrieval.
 *
 */
public class WebRequests implements WebRequestsInterface {

	private final String index = "index";
	private HttpParams params = null;

	private static final String REALADDRESS = "http://www.service.example/app/index.php/";

	private String address = System.getProperty("chronicpainclient.address", REALADDRESS);
	private String indexAddress = address + "resources/resource/";
	private String searchAddress = address + "search/search/findContent";
	
	/**
	 * Default constructor. Sets up the connection and socket timeouts.
	 */
	public WebRequests(Context context) {
		params = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);		
	}
	
	/**
	 * 
	 * @param address The URL to retrieve data from.
	 * @return A string containing the data retrieved.
	 * @throws IOException
	 * 
	 * This function retrieves data from an internet site. Returns a String containing
	 * the data. 
	 */
	public String readWebPage(String address) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader bf = null;
		try {
			// Run our HTTP request.			
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(address);
			HttpResponse responseGet = httpClient.execute(httpGet);
			StatusLine statusLine = responseGet.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = responseGet.getEntity();
				InputStream inputStream = entity.getContent();
				bf = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = bf.readLine()) != null) {
					sb.append(line);
				}
			}
			else {
				throw new IOException("error:"+statusCode);
			}
		} finally {
			if (bf != null)
				bf.close();
		}
		return sb.toString();
	}
	
	/**
	 * @param queryString The text to provide to the server as an input string.
	 * @return A string containing the data retrieved.
	 * @throws IOException
	 * 
	 * Sends a query to the server with a string, retrieves any results. Used to
	 * perform searches.
	 */
	public String search(String queryString) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader rd = null;
		try {
			// Run our HTTP request.			
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(searchAddress);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("query", queryString));
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
			HttpResponse responsePost = httpClient.execute(httpPost);
			StatusLine statusLine = responsePost.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				rd = new BufferedReader(new InputStreamReader(responsePost.getEntity().getContent()));
				String line = null;
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
			}
			else {
				throw new IOException("error:"+statusCode);
			}
		} finally {
			if (rd != null)
				rd.close();
		}
		return sb.toString();
	}	
	
	/**
	 * 
	 * @return A String containing contents.
	 * @throws IOException
	 * 
	 * Reads the index.
	 */
	public String readIndex() throws IOException {
		return readWebPage(indexAddress+index);
	}
	
	/**
	 * 
	 * @param pageNumber The index of the page of the index to read.
	 * @return A string containing the contents of retrieved file.
	 * @throws IOException
	 * 
	 * Read an individual article from the index
	 */
	public String readPage(int pageNumber) throws IOException {
		return readWebPage(indexAddress+index+"/"+pageNumber);
	}
	
	/**
	 * Checks whether a file lies within the given directory.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Download a file into the given directory, reporting progress to the task.
	 */
	public void downloadFile(String urlLink, String title, File dir, DownloadTask task)
			throws IOException {
		
		File file = new File(dir, title);
		if (!isInsideDirectory(dir != null ? dir : new File("."), file)) {
			throw new IOException("Invalid file name: " + title);
		}
		HttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet(urlLink);
		HttpResponse responseGet = httpClient.execute(httpGet);
		StatusLine statusLine = responseGet.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			BufferedInputStream bf = null;
			FileOutputStream fo = null;
			try {
				HttpEntity entity = responseGet.getEntity();
				InputStream inputStream = entity.getContent();
				bf = new BufferedInputStream(inputStream);
				fo = new FileOutputStream(file);
				long fileSize =  entity.getContentLength();
				if (file.getParentFile() != null) {
					FileTools.manageCache(dir, fileSize, 1024*1024*300);
				}
				byte[] buffer = new byte[1024];
				int since_last_progress = 0;
				int length = 0;
				while ((length = bf.read(buffer)) > 0) {
					if (task.isCancelled()) break;
					fo.write(buffer, 0, length);						
					since_last_progress += length;
					int percent_downloaded = (int) ((double) since_last_progress / fileSize*100);
					// Without a content length (-1) there is no percentage to report.
					if (fileSize > 0)
						task.updateProgress(percent_downloaded);
				}
			} finally {
				if (bf != null) {
					bf.close();
				}	
				if (fo != null) {
					fo.close();
				}
			}
		}
		else {
			throw new IOException("error:"+statusCode);
		}
	}
}

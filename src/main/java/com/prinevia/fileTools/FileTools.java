package com.prinevia.fileTools;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Provides a set of methods for managing files.
 * <p>
 * All functions in this class are static and as such this class
 * will usually be used statically. 
 * 
 * 
 */
public class FileTools {
	/**
	 * Deletes old files in a directory according to when they were last modified.
	 * <p>
	 * Provides a way of managing a cache. 
	 * 
	 * @param dir The directory of the cache to manage.
	 * @param newfileSize The size of the new file which is about to be downloaded.
	 * @param maxSize The maximum allowed size of the cache in bytes.
	 */
	static public void manageCache(File dir, long newfileSize, long maxSize) {			
		long currentCacheSize = newfileSize; // The size of the cache in bytes.
		
		// Add up the sizes of the files in the cache.
		File[] cacheFiles = dir.listFiles();
		for (File f : cacheFiles) {
			currentCacheSize += f.length();
		}
		
		// If the cache directory is too large:
		if (currentCacheSize > maxSize) {			
			// Sort the files by the time they were last modified.
			Arrays.sort(cacheFiles, new Comparator<File>(){
				public int compare(File f1, File f2) {
					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}});
			
			int i = 0; // Index into the array of files.			
			do {
				if (currentCacheSize <= maxSize)
					break;
				else {
					// subtract this file's size to effectively delete it.
					currentCacheSize -= cacheFiles[i].length();
					cacheFiles[i].delete();
				}
				i++;
			} while (i < cacheFiles.length);						
		}
	}
	
	/**
	 * Converts a number of bytes to megabytes.
	 * <p>
	 * @param bytes A number of bytes to convert to megabytes.
	 * @return The equivalent number in megabytes. 1 megabyte = 1048576 bytes.
	 */

	static public long bytesToMegabytes(long bytes) {
		return bytes/1048576; // 1048576 bytes in a megabyte.		
	}
}

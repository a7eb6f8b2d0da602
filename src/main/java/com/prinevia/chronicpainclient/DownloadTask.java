package com.prinevia.chronicpainclient;

/**
 * What WebRequests.downloadFile reports to while it downloads.
 */
public interface DownloadTask {

	/** True once the download is to stop. */
	public boolean isCancelled();

	/** Receives the share downloaded so far, in percent. */
	public void updateProgress(int progress);
}

/*
 * Callbacks that DownloadTask makes as a download starts, makes progress, finishes or fails.
 */
package com.pelrovan.app.CFCF;

public interface DownloadTaskListener {
	
	void preDownload(DownloadTask downloadTask);
	
	void updateProcess(DownloadTask downloadTask);

	void finishDownload(DownloadTask downloadTask);
	
	void errorDownload(DownloadTask downloadTask, Throwable error);

}

package com.pelrovan.app.CFCF;

/**
 * Callbacks from DownloadTask. errorDownload may fire twice for one task: once for an unknown size
 * and once at the end.
 */
public interface DownloadTaskListener {
	
	void preDownload(com.pelrovan.app.CFCF.DownloadTask downloadTask);
	
	void updateProcess(com.pelrovan.app.CFCF.DownloadTask downloadTask);

	void finishDownload(com.pelrovan.app.CFCF.DownloadTask downloadTask);
	
	void errorDownload(DownloadTask downloadTask, Throwable error);

}

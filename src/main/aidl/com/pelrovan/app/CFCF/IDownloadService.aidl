package com.pelrovan.app.CFCF;

interface IDownloadService {

	void startManage();

	void addTask(String url, String date, int priority);

	void pauseTask(String url);

	void deleteTask(String url);

	void continueTask(String url);
}

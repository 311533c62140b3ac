/*
 * Runs a background thread that schedules file downloads, keeping each task in one of several
 * lists: queued, downloading, paused or failed, plus a list of finished URLs. New tasks dated
 * after the current moment are paused, and the rest are queued. The run loop moves queued tasks
 * into the downloading list and starts them, with at most three running at once. Listener
 * callbacks from each task then move it to the finished or failed lists and report progress. Every
 * change is broadcast as an Intent named after the package plus ".DownloadListActivity", carrying
 * a numeric "type" code. Two timers started by startManage re-queue paused and failed tasks that
 * have come due each day, and fetch new URLs through LoadPic2 each week.
 */
package com.pelrovan.app.CFCF;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.galdetec.download.url.LoadPic2;
import com.galdetec.download.url.URLAddress;
import com.galdetec.download.url.URLDaily;
import com.galdetec.download.url.URLPost;
import com.galdetec.download.utils.ConfigUtils;
import com.galdetec.download.utils.NetworkUtils;
import com.galdetec.download.utils.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager extends Thread {

	/**
	 * The poll method in TaskQueue hands out a task only while fewer than this many are
	 * downloading.
	 */
	public static final int MAX_DOWNLOAD_THREAD_COUNT = 3;

	private Context mContext;

	/**
	 * Tasks waiting for a free download slot; the run loop drains it from the front.
	 */
	private TaskQueue mTaskQueue;
	private List<DownloadTask> mDownloadingTasks;
	private List<DownloadTask> mPausingTasks;
	private List<DownloadTask> mErrorTasks;
	/**
	 * Only URLs are kept here, not tasks. hasTask reports these as known, and the daily timer
	 * empties the list.
	 */
	private List<String> mCompleteTasks;

	/**
	 * Both handlers are created in the field initializers, so they post to the looper of the
	 * thread that constructs the manager. That thread must therefore have a looper.
	 */
	private Handler mHandler3 = new Handler();
	private Handler mHandler1 = new Handler();

	/**
	 * Not thread-safe, so the methods that parse with it are synchronized.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	private Boolean isRunning = false;

	/**
	 * Highest retry count at which a failed task is still kept for a later attempt. It applies
	 * only to failures whose message is null or contains "exist".
	 */
	private static final int RETRY = 10;

	private static final int MAX_TASK_COUNT = 10;

	/**
	 * Milliseconds in one day (24 * 60 * 60 * 1000), used as the daily period. Seven times it,
	 * 604,800,000, is the weekly period.
	 */
	private static final int dayMill = 86400000;

	public DownloadManager(Context context) {
		mContext = context;
		mTaskQueue = new TaskQueue();

		mDownloadingTasks = Collections
				.synchronizedList(new LinkedList<DownloadTask>());
		mPausingTasks = Collections
				.synchronizedList(new LinkedList<DownloadTask>());
		mCompleteTasks = Collections
				.synchronizedList(new LinkedList<String>());
		mErrorTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());
	}

	/**
	 * The date parses to midnight of that day, so a task dated today is before the current time
	 * and is queued. Only a later day pauses it. An unparseable date leaves the task in no list.
	 * The thread is still started if it is not yet alive.
	 */
	private synchronized void addTaskDownloadTask(DownloadTask task) {
		try {
			Date checkDate = formatter.parse(task.getDate());
			Date todayDate = new Date();
			if (checkDate.after(todayDate)) {
				broadcastAddTask(task.getUrl(), task.getDate(), true,task.getRetry());
				mPausingTasks.add(task);
			} else {
				broadcastAddTask(task.getUrl(), task.getDate(), false,task.getRetry());
				mTaskQueue.offer(task);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(!isAlive())
		{
			startManage();
		}
	}

	/**
	 * A MalformedURLException from building the task is printed, and nothing is added.
	 */
	public void addTaskUrl(String url,String date,int retry) {
		try {
			addTaskDownloadTask(newDownloadTask(url,date,retry));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts type 6, announcing a task together with whether it starts out paused.
	 */
	private void broadcastAddTask(String url,String date, boolean isInterrupt, int retry) {
		Intent mIntent = new Intent(mContext.getPackageName()
				+ ".DownloadListActivity");
		mIntent.putExtra("type", 6);
		mIntent.putExtra("url", url);
		mIntent.putExtra("date", date);
		mIntent.putExtra("is_paused", isInterrupt);
		mIntent.putExtra("retry", retry);
		try {
			mContext.sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works out the paused flag from the date, as addTaskDownloadTask does. A date that cannot be
	 * parsed is reported as not paused.
	 */
	private synchronized void broadcastAddTask(String url,String date, int retry) {
		try {
			Date checkDate = formatter.parse(date);
			Date todayDate = new Date();
			if (checkDate.after(todayDate)) {
				broadcastAddTask(url, date, true,retry);
			} else {
				broadcastAddTask(url, date, false,retry);
			}
		} catch (ParseException e) {
			broadcastAddTask(url, date, false,retry);
		}
	}

	/**
	 * Reads the stored URL, date and retry lists in parallel by index. An entry whose date or
	 * retry is missing throws, and only that entry is skipped.
	 */
	public void checkUncompleteTasks() {
		List<String> urlList = ConfigUtils.getURLArray(mContext);
		List<String> urlListD = ConfigUtils.getDateArray(mContext);
		List<Integer> urlListR = ConfigUtils.getRetryArray(mContext);
		if (urlList.size() >= 0) {
			for (int i = 0; i < urlList.size(); i++) {
				try {
					String url = urlList.get(i);
					addTaskUrl(url,urlListD.get(i),urlListR.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * isRunning is cleared first so the run loop ends and both timers stop rescheduling; the
	 * interrupt wakes the loop from its sleep.
	 */
	public void close() {
		isRunning = false;
		pauseAllTask();
		interrupt();
	}
	
	/**
	 * Returns true only when the date parses and lies after the given moment. An unparseable date
	 * therefore counts as "after", and such a task stays paused.
	 */
	public synchronized boolean afterDate(String date,Date today)
	{
		boolean after = true;
		try {
			Date checkDate = formatter.parse(date);
			if(!checkDate.after(today))
			{
				after = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return after;
	}

	/**
	 * Removes every queued copy with the same URL and records the URL as finished, then clears the
	 * stored URL. The type 1 broadcast, with all list sizes, is sent only if the task was in the
	 * downloading list. The task is removed from that list only when isNotMore is true.
	 */
	public void completeTaskDownloadTask(DownloadTask task, boolean isNotMore) {	
		// Loops over these lists run from the end, so removing entry i does not shift the entries
		// still to be visited.
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task1 = mTaskQueue.get(i);
				if (task1 != null && task.getUrl().equals(task1.getUrl())) {
					mTaskQueue.remove(task1);
					mCompleteTasks.add(task.getUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (task != null) {
			ConfigUtils.clearURL(mContext, task.getUrl());
		}
		if (mDownloadingTasks.contains(task)) {
			if (isNotMore) {
				for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
					try {
						DownloadTask task1 = mDownloadingTasks.get(i);
						if (task1 != null && task1.equals(task)) {
							mDownloadingTasks.remove(task1);
							mCompleteTasks.add(task.getUrl());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Intent mIntent = new Intent(mContext.getPackageName()
					+ ".DownloadListActivity");
			mIntent.putExtra("type", 1);
			mIntent.putExtra("url", task.getUrl());
			mIntent.putExtra("date", task.getDate());
			mIntent.putExtra("retry", task.getRetry());
			mIntent.putExtra("completesize",mCompleteTasks.size());
			mIntent.putExtra("workingsize",mTaskQueue.size());
			mIntent.putExtra("downloadsize",mDownloadingTasks.size());
			mIntent.putExtra("errorsize",mErrorTasks.size());
			mIntent.putExtra("pausesize",mPausingTasks.size());
			try {
				mContext.sendBroadcast(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Paused and failed tasks whose date is no longer after the current moment go back to the
	 * queue. The daily timer calls this method.
	 */
	public void continueAllTasksDate() {
		Date todayDate = new Date();
		for (int i = mPausingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mPausingTasks.get(i);
				if (task != null) {
					try {
						if(!afterDate(task.getDate(),todayDate))
						{
							mTaskQueue.offer(task);
							mPausingTasks.remove(task);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mErrorTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mErrorTasks.get(i);
				if (task != null) {
					if(!afterDate(task.getDate(),todayDate))
					{
						mTaskQueue.offer(task);
						mErrorTasks.remove(task);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resumes only paused tasks with this URL, and only once their date has come. A future-dated
	 * task stays paused.
	 */
	public void continueTaskUrl(String url) {
		Date todayDate = new Date();
		for (int i = mPausingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mPausingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					if(!afterDate(task.getDate(),todayDate))
					{
						mTaskQueue.offer(task);
						mPausingTasks.remove(task);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the URL from every list. A running task is cancelled first, and its file is deleted
	 * from the package folder under StorageUtils.SDCARD_ROOT.
	 */
	public void deleteTaskUrl(String url) {
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null && task.getUrl().equals(url)) {
					mTaskQueue.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mPausingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mPausingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					mPausingTasks.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mErrorTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mErrorTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					mErrorTasks.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					task.onCancelled();
					mDownloadingTasks.remove(task);
					String fileName = StorageUtils.SDCARD_ROOT
							+ mContext.getPackageName()
							+ NetworkUtils.getFileNameFromUrl(task.getUrl());
					File downloadFile = new File(fileName);
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The running task is cancelled and replaced by a fresh task with the same URL, date and retry
	 * count. The fresh task is what goes to the failed list, because an AsyncTask can execute only
	 * once.
	 */
	public void errorTaskDownloadTask(DownloadTask task, String mess) {
		if (task != null) {
			task.onCancelled();
			DownloadTask task2 = null;
			String url = task.getUrl();
			String date = task.getDate();
			int r = task.getRetry();
			try {
				task2 = newDownloadTask(url,date,r);
				// Network and size problems do not count as a retry
				if (mess != null && (mess.contains("Network blocked") || mess.contains("Total Size") || mess.contains("Interrupt or -1"))) {
		        	task2.setRetry(task2.getRetry());
		        } else {
		        	task2.setRetry(task2.getRetry() + 1);
		        }
				// The file is kept when the message mentions "exist"; any other non-null message
				// deletes it.
				if (task2 != null && mess != null && !mess.contains("exist")) {
					String fileName = StorageUtils.SDCARD_ROOT
							+ mContext.getPackageName()
							+ NetworkUtils.getFileNameFromUrl(task2.getUrl());
					File downloadFile = new File(fileName);
		        	if (downloadFile.exists()) {
		        		downloadFile.delete();
		        	}
		        }			
		        // Only null or "exist" messages are limited by RETRY. Example: a task at retry 10
		        // fails with "exist", its count becomes 11, 11 <= 10 is false, and it is dropped.
		        // Any other message always re-adds the task.
		        if (mess == null || mess.contains("exist")) {
		        	if (task2.getRetry() <= RETRY) {
		        		mErrorTasks.add(task2);
		        	}
		        } else {
		        	mErrorTasks.add(task2);
		        }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queued copies are simply removed. Running copies go through errorTaskDownloadTask, so a
	 * fresh copy lands in the failed list before the failed one leaves the downloading list.
	 */
	public void errorTaskUrl(String url, String mess) {
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null && task.getUrl().equals(url)) {
					mTaskQueue.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					errorTaskDownloadTask(task,mess);
					mDownloadingTasks.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getDownloadingTaskCount() {
		return this.mDownloadingTasks.size();
	}

	public int getPausingTaskCount() {
		return this.mPausingTasks.size();
	}

	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	/**
	 * Positions count the downloading tasks first, then the queue. Example: with 2 downloading,
	 * position 3 maps to queue index 1. An index past the queue gives null.
	 */
	public DownloadTask getTask(int position) {
		return position >= mDownloadingTasks.size() ? mTaskQueue
				.get(position - mDownloadingTasks.size()) : mDownloadingTasks
				.get(position);
	}

	/**
	 * Failed tasks and finished URLs are not counted.
	 */
	public int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount()
				+ getPausingTaskCount();
	}

	/**
	 * Checks the downloading, finished, queued and failed lists, but not the paused list.
	 */
	public boolean hasTask(String url) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			try {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mCompleteTasks.size(); i++) {
			try {
				String task = mCompleteTasks.get(i);
				if (task != null && task.equals(url)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			try {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mErrorTasks.size(); i++) {
			try {
				DownloadTask task = mErrorTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Each task gets its own listener. The listener turns the task's callbacks into broadcasts and
	 * into moves between this manager's lists.
	 */
	private DownloadTask newDownloadTask(String url,String date,int retry)
			throws MalformedURLException {
		DownloadTaskListener taskListener = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask task) {
				Intent mIntent = new Intent(mContext.getPackageName()
						+ ".DownloadListActivity");
				// Type 0 is a progress report. Its text reads "<speed>kbps | <downloaded> /
				// <total>", and all list sizes are attached.
				mIntent.putExtra("type", 0);
				mIntent.putExtra("process_speed", task.getDownloadSpeed()
						+ "kbps | " + task.getDownloadSize() + " / "
						+ task.getTotalSize());
				mIntent.putExtra("url", task.getUrl());
				mIntent.putExtra("date", task.getDate());
				mIntent.putExtra("retry", task.getRetry());
				mIntent.putExtra("completesize",mCompleteTasks.size());
				mIntent.putExtra("workingsize",mTaskQueue.size());
				mIntent.putExtra("downloadsize",mDownloadingTasks.size());
				mIntent.putExtra("errorsize",mErrorTasks.size());
				mIntent.putExtra("pausesize",mPausingTasks.size());
				try {
					mContext.sendBroadcast(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				if (task != null) {
					// errorTaskUrl moves the task before the type 9 broadcast, so the sizes sent
					// already include that move.
					errorTaskUrl(task.getUrl(),error.getMessage());
				}
				Intent mIntent = new Intent(mContext.getPackageName()
						+ ".DownloadListActivity");
				mIntent.putExtra("type", 9);
				mIntent.putExtra("completesize",mCompleteTasks.size());
				mIntent.putExtra("workingsize",mTaskQueue.size());
				mIntent.putExtra("downloadsize",mDownloadingTasks.size());
				mIntent.putExtra("errorsize",mErrorTasks.size());
				mIntent.putExtra("pausesize",mPausingTasks.size());
				try {
					mContext.sendBroadcast(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void finishDownload(DownloadTask task) {
				completeTaskDownloadTask(task,true);
			}

			@Override
			public void preDownload(DownloadTask task) {
				// Records the URL, date and retry through ConfigUtils before the download starts.
				// checkUncompleteTasks reads these back, and completeTaskDownloadTask clears the
				// URL.
				ConfigUtils.storeURL(mContext, task.getUrl(),task.getDate(),task.getRetry());
			}

		};

		DownloadTask task = new DownloadTask(mContext, url,StorageUtils.SDCARD_ROOT+mContext.getPackageName(), taskListener,date);
		task.setRetry(retry);
		return task;
	}

	/**
	 * Queued tasks move to the paused list as they are. Running tasks are cancelled and replaced
	 * by fresh copies through pauseTaskDownloadTask.
	 */
	public void pauseAllTask() {
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null) {
					mTaskQueue.remove(task);
					mPausingTasks.add(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null) {
					pauseTaskDownloadTask(task);
					mDownloadingTasks.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A paused task is rebuilt rather than kept, because the cancelled AsyncTask can never be
	 * executed again. The copy keeps the URL, date and retry count.
	 */
	public void pauseTaskDownloadTask(DownloadTask task) {
		if (task != null) {
			task.onCancelled();
			DownloadTask task2 = null;
			String url = task.getUrl();
			String date = task.getDate();
			int r = task.getRetry();
			try {
				task2 = newDownloadTask(url,date,r);
				mPausingTasks.add(task2);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	public void pauseTaskUrl(String url) {
		for (int i = mTaskQueue.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null && task.getUrl().equals(url)) {
					mTaskQueue.remove(task);
					mPausingTasks.add(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = mDownloadingTasks.size() - 1; i >= 0; i--) {
			try {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null && task.getUrl().equals(url)) {
					pauseTaskDownloadTask(task);
					mDownloadingTasks.remove(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloading tasks report their own interrupt flag. Queued, paused and failed tasks have
	 * their paused flag recomputed from the date.
	 */
	public void reBroadcastAddAllTask() {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			try {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task != null) {
					broadcastAddTask(task.getUrl(), task.getDate(), task.isInterrupt(),task.getRetry());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			try {
				DownloadTask task = mTaskQueue.get(i);
				if (task != null) {
					broadcastAddTask(task.getUrl(), task.getDate(), task.getRetry());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			try {
				DownloadTask task = mPausingTasks.get(i);
				if (task != null) {
					broadcastAddTask(task.getUrl(), task.getDate(), task.getRetry());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mErrorTasks.size(); i++) {
			try {
				DownloadTask task = mErrorTasks.get(i);
				if (task != null) {
					broadcastAddTask(task.getUrl(), task.getDate(), task.getRetry());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		super.run();
		// poll blocks until a slot and a task are both available. It returns null once isRunning
		// is false, which lets this loop end.
		while (isRunning) {
			DownloadTask task = mTaskQueue.poll();
			if (task != null) {
				mDownloadingTasks.add(task);
				// An AsyncTask can execute only from PENDING, so a task that has already run is
				// listed as downloading but not started again.
				if (task.getStatus() == AsyncTask.Status.PENDING) {
					task.execute();
				}
			}
		}
	}
	
	/**
	 * isRunning must be set before start(), or the run loop would exit at once. Stored tasks are
	 * then restored, and both timers begin.
	 */
	public void startManage(){ 
		Log.v("DEG", "startManage()");
		isRunning = true;
		start();
		checkUncompleteTasks();
		new Timer().execute();
		new LoadPIC().execute();
		Log.v("DEG", "startManage1()");
	}
	
	/**
	 * Broadcasts type 20 before fetching. After the fetch it sends type 21 if any posts came back,
	 * or type 22 otherwise. Each URL nested under a post's daily entries is then added with retry
	 * 0, unless ConfigUtils already knows it.
	 */
	public void loadPic2(Context mContext){
		Log.w("LOADPIC", "START");
		Intent mIntent = new Intent(mContext.getPackageName() + ".DownloadListActivity");
		mIntent.putExtra("type", 20);
		try {
			mContext.sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<URLPost> mURLPost = (new LoadPic2(mContext)).loadPic();
		if(mURLPost.size() > 0){
			mIntent.putExtra("type", 21);
			try {
				mContext.sendBroadcast(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			mIntent.putExtra("type", 22);
			try {
				mContext.sendBroadcast(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		for(URLPost mURLPost1 : mURLPost){
			for(URLDaily mURLDaily : mURLPost1.daily){
				for(URLAddress mURLAddress : mURLDaily.urls){
					if(!ConfigUtils.urlExist(mContext,mURLAddress.url)){
						addTaskUrl(mURLAddress.url,mURLAddress.date,0);
					}
				}
			}
		}
		Log.w("LOADPIC", "END");
	}

	private class TaskQueue {

		private List<DownloadTask> taskQueue = Collections
				.synchronizedList(new LinkedList<DownloadTask>());

		public TaskQueue() {
		}

		/**
		 * Returns null for an empty queue or an out-of-range position, instead of throwing.
		 */
		public DownloadTask get(int position) {
			if (taskQueue.size() <= 0) {
				return null;
			}
			if (position >= size()) {
				return null;
			}
			DownloadTask task = null;
			try {
				task = taskQueue.get(position);
			} catch (Exception e) {
			}
			return task;
		}

		public synchronized void offer(DownloadTask task) {
			taskQueue.add(task);
		}

		// Blocks until a download slot is free and a task is queued, or gives null once the manager
		// stops
		public DownloadTask poll() {
			do {
				if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
					DownloadTask task = pollTask();
					if (task != null) {
						return task;
					}
				}
				// Sleeps one second between checks. The interrupt from close cuts this sleep
				// short, so the loop can see isRunning is false.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (isRunning);
			return null;
		}

		/**
		 * On an empty list, get(0) throws, the exception is swallowed, and null is returned.
		 */
		public DownloadTask pollTask() {
			DownloadTask task = null;
			try {
				task = taskQueue.get(0);
				taskQueue.remove(0);
			} catch (Exception e) {
			}
			return task;
		}

		/**
		 * Returns true if any entry shares the task's URL.
		 */
		public boolean remove(DownloadTask task) {
			boolean isRemove = false;
			try {
				for (int i = taskQueue.size() - 1; i >= 0; i--) {
					try {
						DownloadTask task2 = taskQueue.get(i);
						if (task2 != null
								&& task2.getUrl().equals(task.getUrl())) {
							taskQueue.remove(task);
							isRemove = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				return false;
			}
			return isRemove;
		}

		/**
		 * An out-of-range position makes get return null, so nothing is removed and false is
		 * returned.
		 */
		public boolean remove(int position) {
			boolean isSuccess = false;
			try {
				isSuccess = taskQueue.remove(get(position));
			} catch (Exception e) {
			}
			return isSuccess;
		}

		public int size() {
			return taskQueue.size();
		}
	}

	private class Timer extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			scheduleTimer();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		/**
		 * The finished-URL list is emptied each day, so those URLs stop counting in hasTask before
		 * due tasks are re-queued.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			mCompleteTasks.clear();
			continueAllTasksDate();
		}

		/**
		 * The first run comes one day after start. Each run then schedules the next, for as long
		 * as isRunning holds.
		 */
		private void scheduleTimer() {
			mHandler3.postDelayed(mUpdateTimeTaskT, dayMill);
		}

		// Runs once a day while the manager is running
		private Runnable mUpdateTimeTaskT = new Runnable() {
			@Override
			public void run() {
				if (isRunning) {
					publishProgress();
					mHandler3.postDelayed(mUpdateTimeTaskT, dayMill);
				} else {
					mHandler3.removeCallbacks(mUpdateTimeTaskT);
				}
			}
		};

	}
	
	private class LoadPIC extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Fetches once at once in the background, then schedules the weekly repeat.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			loadPic2(mContext);
			scheduleTimer();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// The timer runs on the main thread, so the load gets a thread of its own.
			new Thread() {
				@Override
				public void run() {
					loadPic2(mContext);
				}
			}.start();
		}

		/**
		 * The first repeat comes seven days after start.
		 */
		private void scheduleTimer() {
			mHandler1.postDelayed(mUpdateTimeTaskT, dayMill*7);
		}

		// Runs once a week while the manager is running
		private Runnable mUpdateTimeTaskT = new Runnable() {
			@Override
			public void run() {
				if (isRunning) {
					publishProgress();
					mHandler1.postDelayed(mUpdateTimeTaskT, dayMill*7);
				} else {
					mHandler1.removeCallbacks(mUpdateTimeTaskT);
				}
			}
		};

	}

}

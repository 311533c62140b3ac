/*
 * Runs a DownloadManager inside a service and forwards commands to it from two routes. The first
 * is start intents whose action is the package name plus ".IDownloadService", carrying an integer
 * "type" extra and usually a "url" extra. The second is the IDownloadService binder returned from
 * onBind. The manager is built in onCreate, so both routes act on the same instance for the life
 * of the service.
 */
package com.pelrovan.app.CFCF;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class DownloadService extends Service {

    private DownloadManager mDownloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadServiceImpl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = new DownloadManager(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
Log.v("CONN","onStart Service"); 
        super.onStart(intent, startId);

        // Any exception, including one from a null intent or action, is caught and printed rather
        // than thrown. Type codes: 2 starts the manager or rebroadcasts all tasks, and 50 starts
        // it or continues all tasks. 6 adds a url that is not yet known, 30 pauses all tasks, and
        // 7 closes the manager. 3, 5 and 4 pause, continue and delete one url.
        try {
            if (intent.getAction()
                    .equals(getPackageName() + ".IDownloadService")) {
                int what = intent.getIntExtra("type", -1);
                switch (what) {
                    case 2:
                        if (!mDownloadManager.isRunning()) {
                            mDownloadManager.startManage();
                        } else {
                            mDownloadManager.reBroadcastAddAllTask();
                        }

                        break;
                     case 50:
                         Log.v("CONN","CONTINUEA"); 
                         if (!mDownloadManager.isRunning()) {
                             mDownloadManager.startManage();
                         } else {
                             mDownloadManager.continueAllTasksDate();
                         }

                         break;
                    case 6: {
                        String url = intent.getStringExtra("url");
                        String date= intent.getStringExtra("date");
                        int retry= intent.getIntExtra("retry",0);
                        if (!TextUtils.isEmpty(url)) {
                            // Skipping urls the manager already has keeps one task per url. A
                            // missing "retry" extra defaults to 0.
                            if (!mDownloadManager.hasTask(url)) {
                             mDownloadManager.addTaskUrl(url,date,retry);
                            }
                        }
                        break;
                    }

                    case 30:
                        mDownloadManager.pauseAllTask();
                        break;
                    case 7:
                        mDownloadManager.close();
                        break;
                    case 3: {
                        String url = intent.getStringExtra("url");

                        if (!TextUtils.isEmpty(url)) {
                            mDownloadManager.pauseTaskUrl(url);
                        }
                        break;
                    }

                    case 5: {
                        String url = intent.getStringExtra("url");
                        if (!TextUtils.isEmpty(url)) {
                            mDownloadManager.continueTaskUrl(url);
                        }
                        break;
                    }

                    case 4: {
                        String url = intent.getStringExtra("url");

                        if (!TextUtils.isEmpty(url)) {
                            mDownloadManager.deleteTaskUrl(url);

                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The binder methods pass their arguments straight through. Unlike the intent route, they do
     * not check for an empty url or an existing task. addTask's priority fills the same argument
     * that onStart fills from the "retry" extra.
     */
    private class DownloadServiceImpl extends IDownloadService.Stub {

        @Override
        public void startManage() throws RemoteException {
            mDownloadManager.startManage();
        }

        @Override
        public void addTask(String url,String date, int priority) throws RemoteException {
            mDownloadManager.addTaskUrl(url,date,priority);
        }

        @Override
        public void pauseTask(String url) throws RemoteException {
            mDownloadManager.pauseTaskUrl(url);
        }

        @Override
        public void deleteTask(String url) throws RemoteException {
            mDownloadManager.deleteTaskUrl(url);
        }

        @Override
        public void continueTask(String url) throws RemoteException {
            mDownloadManager.continueTaskUrl(url);
        }
    }
}

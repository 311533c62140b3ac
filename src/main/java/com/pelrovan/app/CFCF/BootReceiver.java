/*
 * Handles a broadcast by starting an analytics session and looking up the first Google account on
 * the device. An inner AsyncTask steps a counter from 101 through 104 on a 10-second handler
 * timer. It calls one caseAd method per step and stops itself after the last one. adHandler lets
 * messages carrying the same codes reach those methods directly.
 */
package com.pelrovan.app.CFCF;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelrovan.app.ini.NumberValue;

public class BootReceiver extends BroadcastReceiver {
	Context ct;
	GoogleAnalyticsTracker tracker;
	NumberValue numberValue = new NumberValue();

	@Override
	public void onReceive(Context context, Intent intent) {

		this.tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0",
				20, context);

		ct = context;

		try {

			AccountManager am = AccountManager.get(context);
			Account account = getAccount(am);
			if (account != null) {
				if (account.name != null)
					account.name.equals("");
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns the first account of type "com.google", or null when the device has none.
	 */
	private Account getAccount(AccountManager am) {
		Account[] a = am.getAccountsByType("com.google");
		if (a.length > 0) {
			return a[0];
		} else
			return null;
	}

	/**
	 * A Handler created without a Looper binds to the constructing thread's looper, so the timer
	 * runnable runs on that thread.
	 */
	private Handler mHandler6 = new Handler();

	private class AsynAAA extends AsyncTask<Context, Void, Void> {

		Context mContext = ct;
		int ind = 101;
		boolean adYes = true;
		int delay = 1000 * 10;

		// Publishes the next step every delay ms until ad() runs out of cases
		private Runnable mUpdateTimeTaskT = new Runnable() {
			public void run() {
				if (adYes) {
					publishProgress();
					mHandler6.postDelayed(mUpdateTimeTaskT, delay);
				} else
					mHandler6.removeCallbacks(mUpdateTimeTaskT);
			}
		};

		@Override
		protected void onPostExecute(Void res) {
		}

		@Override
		protected void onPreExecute() {
			try {
				ad(ind);
				ind++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Context... params) {

			scheduleTimer();
			return null;
		}

		private void scheduleTimer() {
			mHandler6.postDelayed(mUpdateTimeTaskT, delay);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			try {
				ad(ind);
				ind++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("deprecation")
		void ad(int ind) {
			// Step trace: onPreExecute runs case 101, then each timer tick runs 102, 103 and 104,
			// about 10 s apart. The next tick reaches default with ind 105 and clears adYes. The
			// tick after that removes the runnable.
			switch (ind) {
				case 101:
					caseAd101(ct);
					break;
				case 102:
					caseAd102(ct);
					break;
				case 103:
					caseAd103(ct);
					break;
				case 104:
					caseAd104(ct);
					break;
				default:
					adYes = false;
			}
		}

	}

	/**
	 * Uses the argument when it is a Context. It falls back to the receiver's ct field when the
	 * cast fails or the value is null. caseAd102 to caseAd104 resolve their context the same way.
	 */
	void caseAd101(Object ct) {
		Context con = null;
		try {
			con = (Context) ct;
		} catch (Exception e) {
			con = this.ct;
		}
		if (con == null)
			con = this.ct;
	}

	void caseAd102(Object ct) {
		Context con = null;
		try {
			con = (Context) ct;
		} catch (Exception e) {
			con = this.ct;
		}
		if (con == null)
			con = this.ct;

	}

	void caseAd103(Object ct) {
		Context con = null;
		try {
			con = (Context) ct;
		} catch (Exception e) {
			con = this.ct;
		}
		if (con == null)
			con = this.ct;

	}

	void caseAd104(Object ct) {
		Context con = null;
		try {
			con = (Context) ct;
		} catch (Exception e) {
			con = this.ct;
		}
		if (con == null)
			con = this.ct;

	}

	/**
	 * Codes other than 101 to 104 are ignored. message.obj is handed to the case method, which
	 * tolerates an object that is not a Context.
	 */
	public Handler adHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 101:
					caseAd101(message.obj);
					break;
				case 102:
					caseAd102(message.obj);
					break;
				case 103:
					caseAd103(message.obj);
					break;
				case 104:
					caseAd104(message.obj);
					break;
			}
		}
	};

}

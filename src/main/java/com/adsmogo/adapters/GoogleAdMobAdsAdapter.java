/*
 * Requests one AdMob banner sized to the screen width and reports success or failure to the
 * mediation core. handle stores the activity, picks an AdSize, creates the AdView with the ration
 * key, attaches this adapter as listener and calls loadAd with a request carrying gender and
 * keywords. The view is not added to the layout here; the core receives it through sendResult,
 * which drops the report once the layout, activity or core listener is gone. finish destroys the
 * view and clears the core listener.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GoogleAdMobAdsAdapter extends AdsMogoAdapter implements
		AdListener {

	private AdView adView;

	private Activity activity;

	public GoogleAdMobAdsAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	/**
	 * Formats the targeting birth date as yyyyMMdd, so 7 March 1990 gives "19900307", or returns
	 * null when none is set.
	 */
	protected String birthdayForAdsMogoTargeting() {
		String birthdayStr = null;

		Calendar birthDate = AdsMogoTargeting.getBirthDate();
		if (birthDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			birthdayStr = sdf.format(birthDate.getTime());
		}

		return birthdayStr;
	}

	/**
	 * Maps the targeting gender onto the AdMob enum; UNKNOWN leaves the result null.
	 */
	protected AdRequest.Gender genderForAdsMogoTargeting() {
		AdRequest.Gender result = null;

		switch (AdsMogoTargeting.getGender()) {
		case FEMALE:
			result = AdRequest.Gender.FEMALE;
			break;
		case MALE:
			result = AdRequest.Gender.MALE;
			break;
		case UNKNOWN:
			break;
		}

		return result;
	}

	@Override
	public void handle() {
		try {
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			if (adMogoLayout != null) {
				this.activity = adMogoLayout.activityReference.get();
				if (activity != null) {
					// Scaled width as in the other adapters: 800 px at 1.5 gives 533, which
					// selects IAB_BANNER; 320 is kept if the lookup throws.
					int deviceWidth = 320;
					try {
						Display display = activity.getWindowManager()
								.getDefaultDisplay();
						deviceWidth = (int) (display.getWidth() / activity
								.getApplicationContext().getResources()
								.getDisplayMetrics().scaledDensity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (deviceWidth >= 728) {
							adView = new AdView(activity,
									AdSize.IAB_LEADERBOARD,
									getRation().key);
						} else if (deviceWidth >= 468) {
							adView = new AdView(activity,
									AdSize.IAB_BANNER, getRation().key);
						} else {
							adView = new AdView(activity,
									AdSize.BANNER, getRation().key);
						}
					} catch (Exception e) {
						// A construction failure is reported at once, passing whatever the field
						// already held, which is null if no view was ever created.
						Log.e(AdsMogoUtil.ADMOGO, e.toString());
						// send failure due to illegal view settings
						sendResult(false, adView);
						return;
					}
					// The listener is attached before loadAd so the request's callbacks reach this
					// adapter.
					adView.setAdListener(this);
					AdRequest adRequest = requestForAdsMogoLayout(adMogoLayout);
					adView.loadAd(adRequest);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void log(String message) {
		Log.d(AdsMogoUtil.ADMOGO, "GoogleAdapter " + message);
	}

	/**
	 * Only gender and keywords are set; for an unknown gender a null is passed through to
	 * setGender.
	 */
	protected AdRequest requestForAdsMogoLayout(AdsMogoLayout adMogoLayout) {
		AdRequest adRequest = new AdRequest();

		adRequest.setGender(genderForAdsMogoTargeting());
		adRequest.setKeywords(AdsMogoTargeting.getKeywordSet());
		return adRequest;
	}

	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.d(AdsMogoUtil.ADMOGO, "GoogleAdMob failure , code is " + errorCode);
		((AdView) ad).setAdListener(null);// cancel listen
		if (!this.activity.isFinishing()) {
			// Failure passes the adView field rather than the ad argument of the callback.
			sendResult(false, adView);
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(AdsMogoUtil.ADMOGO, "GoogleAdMob success");
		// This local shadows the field, so success reports the view that raised the callback.
		AdView adView = (AdView) ad;
		adView.setAdListener(null);// cancel listen
		if (!this.activity.isFinishing()) {
			if (!(ad instanceof AdView)) {
				log("invalid AdView");
				sendResult(false, adView);
			} else {
				sendResult(true, adView);
			}
		}

	}

	@Override
	public void finish() {
		// The view is destroyed before the listener is cleared, so finish expects handle to have
		// created one.
		adView.destroy();
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "AdMob Finished");

	}

	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * No layout, no live activity or no core listener means the outcome is dropped; otherwise the
	 * core is told of failure or success with the given view.
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();

		if (adsMogoLayout == null) {
			return;
		}

		Activity ctx = adsMogoLayout.activityReference.get();
		if ((ctx == null) || ctx.isFinishing()) {
			return;
		}

		if (adsMogoCoreListener == null) {
			return;
		}

		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView,
					1, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

}

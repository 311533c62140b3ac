/*
 * Requests one Adfonic banner for the slot named by the current ration and reports the outcome to
 * the mediation core. handle must run first: it stores the activity, builds the Request from
 * targeting data and the screen width, creates the view, adds it centered to the layout and starts
 * loading. The SDK then calls back one of the listener methods, and each of those that reports
 * goes through sendResult, which drops the report when the layout, activity or core listener is
 * gone. finish clears the core listener, so any callback after it reports nothing.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adfonic.android.AdListener;
import com.adfonic.android.AdfonicView;
import com.adfonic.android.api.Request;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class AdfonicAdapter extends AdsMogoAdapter implements AdListener {

	/**
	 * Created in handle and handed to the core on success; onReceivedAd also uses it to detach
	 * this adapter as listener.
	 */
	private AdfonicView adView;
	private Request request;
	private Activity activity;
	HashMap<String, String> mapAdfonicValues;

	public AdfonicAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		System.out.println("calling handle");
		try {
			// When the layout reference yields null, nothing is requested and nothing is reported.
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			if (adMogoLayout != null) {
				// Kept in a field because the SDK callbacks test it with isFinishing, so they rely
				// on handle having got this far.
				this.activity = adMogoLayout.activityReference.get();
				if (this.activity == null) {
					return;
				}
				try {
					String ration_key = getRation().key;
					System.out.println("slot = " + ration_key);
					request = new Request();
					request.setSlotId(ration_key);
					request.setTest(false);
					request.setAllowLocation(true);
					request.setAge(AdsMogoTargeting.getAge());
					// FEMALE is sent as not male; hasGender is set only for a known gender.
					if(AdsMogoTargeting.Gender.MALE==AdsMogoTargeting.getGender()){
						request.setMale(true);
					}else{
						request.setMale(false);
					}
					request.setHasGender(AdsMogoTargeting.Gender.UNKNOWN!=AdsMogoTargeting.getGender());
					
					
					String dob = null;
					// Birth date goes out as yyyyMMdd, so 7 March 1990 becomes "19900307"; without
					// one, no date is set on the request.
					if (AdsMogoTargeting.getBirthDate() != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						dob = sdf.format(AdsMogoTargeting.getBirthDate().getTime());
					}
					if (dob!=null) {
						request.setDateOfBirth(dob);
					}
					
					// Width in scaled density units: pixel width divided by scaledDensity,
					// truncated. For 1080 px at 3.0 that is 360, which picks 320x50; for 1536 px
					// at 2.0 it is 768, which picks 728x90. If the lookup throws, 320 stays.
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

					// Thresholds are inclusive, so a width of exactly 468 gets 468x60.
					if (deviceWidth >= 728) {
						request.setAdWidth(728);
						request.setAdHeight(90);
					} else if (deviceWidth >= 468) {
						request.setAdWidth(468);
						request.setAdHeight(60);
					} else {
						request.setAdWidth(320);
						request.setAdHeight(50);
					}

				} catch (IllegalArgumentException e) {
					// send failNotice due to illegal view settings
					sendResult(false, null);
					return;
				}

				// Create a new ad
				System.out.println("adview creating");
				// The listener is attached before loadAd, so the callbacks for this request reach
				// this adapter.
				adView = new AdfonicView(activity);
				System.out.println("adview set listener");
				adView.setAdListener(this);

				// Initiate an ad request.
				try {
					System.out.println("request loading");
					adView.loadAd(request);
					System.out.println("request loaded");
					RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					adViewLayoutParams
							.addRule(RelativeLayout.CENTER_IN_PARENT);
					adView.setBackgroundColor(Color.BLACK);
					// The view joins the layout right away, before the SDK reports whether an ad
					// arrived; if loadAd throws, the view is not added and nothing is reported.
					adMogoLayout.addView(adView, adViewLayoutParams);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Nulling the core listener makes sendResult return early, so late SDK callbacks are
		// ignored.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "Adfonic Finished");

	}

	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * Forwards the outcome to the core listener only while the layout, a non-finishing activity
	 * and the listener all exist; otherwise the result is dropped silently. Every failure caller
	 * here passes a null view.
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
			Log.d(AdsMogoUtil.ADMOGO, "Adfonic !isSucceed");
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			Log.d(AdsMogoUtil.ADMOGO, "Adfonic isSucceed");
			adsMogoCoreListener.requestAdSuccess(adView,
					70,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onInternalError() {
		// The four failure callbacks share this body: each reports failure with no view, and each
		// relies on handle having stored the activity.
		Log.d(AdsMogoUtil.ADMOGO, "Adfonic failure");
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
	}

	@Override
	public void onInvalidRequest() {
		Log.d(AdsMogoUtil.ADMOGO, "Adfonic failure");
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
	}

	@Override
	public void onNetworkError() {
		Log.d(AdsMogoUtil.ADMOGO, "Adfonic failure");
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
	}

	@Override
	public void onNoFill() {
		Log.d(AdsMogoUtil.ADMOGO, "Adfonic failure");
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
	}

	@Override
	public void onReceivedAd() {
		Log.d(AdsMogoUtil.ADMOGO, "Adfonic success");
		// Detaching first stops further callbacks from this view reaching the adapter.
		adView.setAdListener(null);// cancel listen
		if (!this.activity.isFinishing()) {
			// Either branch reports success with the stored view; the first also logs a message.
			if (!(adView instanceof AdfonicView)) {
				Log.d(AdsMogoUtil.ADMOGO, "Adfonic invalid");
				sendResult(true, adView);
			} else {
				sendResult(true, adView);
			}
		}
	}

	@Override
	public void onDismissScreen() {

	}

	@Override
	public void onLeaveApplication() {

	}

	@Override
	public void onPresentScreen() {

	}

}

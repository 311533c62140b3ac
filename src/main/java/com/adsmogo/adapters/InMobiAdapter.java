/*
 * Requests one InMobi banner for the ration key and relays the outcome to the mediation core.
 * handle stores the activity, chooses an ad unit id from the scaled screen width, builds an
 * IMAdRequest from targeting age, gender, keywords, postal code and the config's location switch,
 * wires this adapter as listener and calls loadNewAd. The view is not added to the layout here;
 * the request callbacks pass it to sendResult, which reports only while the layout, a
 * non-finishing activity and the core listener remain.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

public class InMobiAdapter extends AdsMogoAdapter implements IMAdListener {

	/**
	 * Holds the view created by the latest handle; the failure callback reports this field.
	 */
	private IMAdView mIMAdView = null;

	private IMAdRequest mAdRequest;

	public InMobiAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	private Activity activity;

	@Override
	public void handle() {
		try {
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			if (adMogoLayout != null) {
				this.activity = adMogoLayout.activityReference.get();
				if (this.activity == null) {
					return;
				}

				// Width in scaled units: 720 px at 2.0 gives 360, which falls to unit 15; 320
				// stays if the display lookup throws.
				int deviceWidth = 320;

				try {
					Display display = activity.getWindowManager()
							.getDefaultDisplay();
					deviceWidth = (int) (display.getWidth() / (activity
							.getApplicationContext().getResources()
							.getDisplayMetrics().scaledDensity));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// ad unit ids: 11 = 728x90, 12 = 468x60, 15 = 320x50
					if (deviceWidth >= 728) {
						mIMAdView = new IMAdView(activity,
								11,
								getRation().key);
					} else if (deviceWidth >= 468) {
						mIMAdView = new IMAdView(activity,
								12,
								getRation().key);
					} else {
						mIMAdView = new IMAdView(activity,
								15,
								getRation().key);
					}
				} catch (IllegalArgumentException e) {
					// send failNotice due to illegal view settings
					sendResult(false, null);
					return;
				}

				mAdRequest = new IMAdRequest();
				mAdRequest.setAge(AdsMogoTargeting.getAge());
				// get gender type
				mAdRequest.setGender(getGender());

				mAdRequest.setKeywords(AdsMogoTargeting.getKeywords());

				// 获取当前地址
				mAdRequest.setPostalCode(AdsMogoTargeting.getPostalCode());

				// 获取当前配置信息
				try {
					// Location inquiry is allowed only when the current config's extra has
					// locationOn equal to 1; if any link in that chain throws, the setter is
					// skipped and the request keeps its default.
					mAdRequest.setLocationInquiryAllowed(adMogoLayout.configCenter.adsMogoConfigDataList
							.getCurConfigData().getExtra().locationOn == 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mIMAdView.setRefreshInterval(-1);
				mIMAdView.setIMAdRequest(mAdRequest);
				// The request and listener are attached before loadNewAd so the result reaches
				// this adapter.
				mIMAdView.setIMAdListener(this);
				/* 宽和高都是设置成LayoutParams.FILL_PARENT */
				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				/* 全都居中：CENTER_IN_PARENT */
				adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mIMAdView.loadNewAd(mAdRequest);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// With the listener cleared, callbacks arriving after finish report nothing.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "InMobi Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	// 获取年龄
	public int age() {
		// Returns the targeting age unchanged; handle reads AdsMogoTargeting directly rather than
		// calling this.
		return AdsMogoTargeting.getAge();
	}

	// 获取性别
	public IMAdRequest.GenderType getGender() {
		// Anything other than MALE or FEMALE, including UNKNOWN, yields NONE.
		IMAdRequest.GenderType gender = IMAdRequest.GenderType.NONE;
		AdsMogoTargeting.Gender targetingGender = AdsMogoTargeting.getGender();
		if (AdsMogoTargeting.Gender.MALE == targetingGender) {
			gender = IMAdRequest.GenderType.MALE;
		} else if (AdsMogoTargeting.Gender.FEMALE == targetingGender) {
			gender = IMAdRequest.GenderType.FEMALE;
		}
		return gender;

	}

	@Override
	public void onShowAdScreen(IMAdView adMogo) {
		// 显示
		Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adMogo: " + adMogo);
	}

	@Override
	public void onDismissAdScreen(IMAdView adMogo) {
		// 移除
		Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adMogo: " + adMogo);
	}

	@Override
	public void onAdRequestFailed(IMAdView adMogo, IMAdRequest.ErrorCode errorCode) {
		// 失败，handle fail
		Log.d(AdsMogoUtil.ADMOGO, "InMobi failure , code is " + errorCode);
		adMogo.setIMAdListener(null);// 取消监听
		if (!this.activity.isFinishing()) {
			// Failure reports the field view, not the callback argument.
			sendResult(false, mIMAdView);
		}
	}

	@Override
	public void onAdRequestCompleted(IMAdView adMogo) {
		// 成功展示，handle success
		Log.d(AdsMogoUtil.ADMOGO, "Inmobi success");
		// Unlike the failure path, success leaves the listener attached and reports the callback's
		// view.
		if (!this.activity.isFinishing()) {
			sendResult(true, adMogo);
		}
	}

	@Override
	public void onLeaveApplication(IMAdView adView) {

	}

	/**
	 * Drops the outcome when the layout, a live activity or the core listener is missing; the
	 * parameter shadows the field of the same name.
	 */
	private void sendResult(boolean isSucceed, ViewGroup mIMAdView) {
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
			adsMogoCoreListener.requestAdFail(mIMAdView);
		} else {
			adsMogoCoreListener.requestAdSuccess(mIMAdView,
					18, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

}

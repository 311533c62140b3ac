/*
 * Builds ad request URLs from per-instance ad settings, process-wide user settings and device and
 * network details, and hands them to an HTTP connector that calls back when a banner arrives.
 * Construction reads the user agent, network type, carrier and device ids once and sends one
 * tracking ping per process; makeURL later reads these cached values. Location is either set by
 * hand or fed by a LocationManager subscription, and both write the static UserSettings shared by
 * all instances. When a banner arrives, the loading flag is cleared and each registered listener
 * is told.
 */
package com.smaato.soma;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.smaato.soma.internal.ConnectionListenerInterface;
import com.smaato.soma.internal.DefaultFactory;
import com.smaato.soma.internal.HttpConnectorInterface;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AdDownloader implements AdDownloaderInterface, LocationListener, ConnectionListenerInterface {

	private final static String ClientID = "sdkandroid_2-4";

	private final static String TAG = "SOMA";

	/**
	 * Static, so only the first instance created in the process sends the tracking ping; later
	 * instances skip it.
	 */
	private static boolean mPingSent = false;

	/**
	 * Shared by every instance, so a location set through one downloader appears in requests from
	 * all of them.
	 */
	private static UserSettings mUserSettings = new UserSettings();
	
	private AdSettings mAdSettings = new AdSettings();
	
	/**
	 * Busy flag guarded by this object's monitor through tryGetLock and releaseLock.
	 */
	private boolean loadingBanner = false;

	/**
	 * Only read and written through the getters and setters below; makeURL takes the ids from
	 * AdSettings, not from these fields.
	 */
	private int adSpaceId;
	private int publisherId;

	private Context context;

	private String keywordList = null;
	private String searchQuery = null;

	/**
	 * Network type chosen once in initClass: "wifi", "carrier" or null.
	 */
	private String connection = null;

	private boolean locationUpdate = false;

	private String carrier = null;

	private String carriercode = null;

	private List<AdListenerInterface> listenerList = new ArrayList<AdListenerInterface>();

	private String IMEI = null;
	private String AndroidId = null;

	/**
	 * Always this instance after initClass; listeners receive it as the source of a banner.
	 */
	private AdDownloader downloader = null;

	protected HttpConnectorInterface mConnector = null;

	public AdDownloader(Context context)
	{
		// A throwaway WebView is created only to read the default user agent string and is
		// destroyed at once.
		WebView webview = new WebView(context);
		WebSettings ws = webview.getSettings();
		String ua = ws.getUserAgentString();
		webview.destroy();

		initClass(context, ua);
	}

	public AdDownloader(Context context, String userAgent) {
		initClass(context, userAgent);
	}

	public boolean isLocationUpdateEnabled() {
		return this.locationUpdate;
	}

	public void setLocation(double latitude, double longitude) {
		try {
			// Manual coordinates are ignored while location updates are on, so they cannot
			// overwrite provider fixes.
			if (!this.locationUpdate) {
				getUserSettings().setLatitude(latitude);
				getUserSettings().setLongitude(longitude);
			}
		} catch (Exception ex) {
			Log.w(TAG, "Error during the setLocation.", ex);
		}
	}

	public void setLocationUpdateEnabled(boolean flag) {
		// Passing the current value does nothing, so updates are never registered twice.
		if (this.locationUpdate != flag) {
			this.locationUpdate = flag;
			if (!flag) {
				try
				{
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					// A failure to unregister is ignored; the flag already reads false.
					locationManager.removeUpdates(this);
				} catch (Exception e) {
				}
				return;
			}
			try
			{
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

				Criteria criteria = new Criteria();

				// An empty Criteria accepts any provider, and true limits the choice to enabled
				// ones.
				String best = locationManager.getBestProvider(criteria, true);

				Log.i(TAG, "Best location provider: " + best);

				// Asks for a fix at most every 60000 ms (one minute) with no minimum distance;
				// fixes arrive in onLocationChanged.
				locationManager.requestLocationUpdates(best, 60000, 0,
						this);
			} catch (Exception e) {
				// Resetting the flag lets a later call try again instead of being skipped as a
				// repeat.
				this.locationUpdate = false;
			}
		}
	}

	private void initClass(Context context, String userAgent) {
		// Runs while this.connection is still null, so getConnection queries the system rather
		// than returning a cached value; it also fills carrier and carriercode.
		this.connection = getConnection(context);

		this.context = context;

		this.downloader = this;

		this.mConnector = DefaultFactory.getDefaultFactory().createHttpConnector(userAgent);

		// The connector reports finished downloads back through bannerDownloadComplete.
		this.mConnector.setConnectionListener(this);

		if (!mPingSent) {
			asyncSendTrackingPing(context);
			mPingSent = true;
		}

		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			Log.w(TAG, "Please enable permission READ_PHONE_STATE!");
		} else {
            try {
    			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    			if (telephonyManager != null) {
    				// Stored lowercased and sent as ownid by makeURL; only read when
    				// READ_PHONE_STATE is granted.
    				String imei = telephonyManager.getDeviceId();
    				if (imei != null) {
    					this.IMEI = imei.toLowerCase();
    				}
    			}
            } catch (Exception e) {
            }
		}

		// Sent as ownid5 when not null.
		this.AndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getKeywordList() {
		return this.keywordList;
	}

	public String getSearchQuery() {
		return this.searchQuery;
	}

	public void setKeywordList(String _keyword) {
		// Null or empty input is ignored and the previous value stays; otherwise the text is
		// stored lowercased, as in setSearchQuery.
		if ((_keyword != null) && (_keyword.length() > 0))
			this.keywordList = _keyword.toLowerCase();
	}

	public void setSearchQuery(String searchQuery) {
		if ((searchQuery != null) && (searchQuery.length() > 0))
			this.searchQuery = searchQuery.toLowerCase();
	}

	/**
	 * Returns the cached value if one is set; otherwise it needs both ACCESS_NETWORK_STATE and
	 * READ_PHONE_STATE, and without either it logs and returns null.
	 */
	private String getConnection(Context context) {
		String s = null;
		if (this.connection != null)
			s = this.connection;
		else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
			Log.v(TAG, "You should add the permission ACCESS_NETWORK_STATE in the manifest file.");
		else if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			Log.v(TAG, "You should add the permission READ_PHONE_STATE in the manifest file.");
		} else {
			s = null;
			try {
				ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();

				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Carrier values are stored before the network type is read, so they survive if
				// there is no active network and getType throws into the empty catch.
				this.carrier = tm.getNetworkOperatorName();
				this.carriercode = tm.getNetworkOperator();
				int i = mNetworkInfo.getType();
				// Only Wi-Fi and mobile are mapped; any other type leaves null, and no connection
				// parameter is sent.
				if(i == ConnectivityManager.TYPE_WIFI)
					s = "wifi";
				else if(i == ConnectivityManager.TYPE_MOBILE)
					s = "carrier";
			} catch (Exception ex) {
			}
		}
		return s;
	}

	/**
	 * Appends parameters in a fixed order and returns null if anything throws, such as an encoding
	 * failure.
	 */
	protected String makeURL(AdSettings adSettings)
	{
		try
		{
			StringBuffer url = new StringBuffer();

			url.append("https://soma.smaato.net/oapi/reqAd.jsp?");

			url.append(adSettings.getRequestString());

			url.append("&modifyRM=true");

			url.append("&beacon=true&response=XML&user=900");

			if (this.IMEI != null)
				url.append("&ownid=").append(this.IMEI);

			if (this.AndroidId != null)
				url.append("&ownid5=").append(this.AndroidId);

			url.append("&formatstrict=true");

			// A zero id is written out explicitly as adspace=0 or pub=0.
			if(adSettings.getAdspaceId() == 0)
			{
				url.append("&adspace=0");
			}
	
			if(adSettings.getPublisherId() == 0)
			{
				url.append("&pub=0");
			}

			url.append("&offline=false");

			url.append(this.getUserSettings().getRequestString());

			// Client and carrier name are URL-encoded as UTF-8, while carriercode and connection
			// are appended as they are.
			url.append("&client=").append(URLEncoder.encode(ClientID, "UTF-8"));

			if (this.connection != null && this.connection.length() > 0)
				url.append("&connection=").append(this.connection);

			if (this.carrier != null && this.carrier.length() > 0)
				url.append("&carrier=").append(URLEncoder.encode(this.carrier, "UTF-8"));

			if (this.carriercode != null && this.carriercode.length() > 0)
				url.append("&carriercode=").append(this.carriercode);

			String s = url.toString();

			// The pattern strips both &ownid=... and &ownid5=... so device ids stay out of the
			// log; for example "&ownid=abc&ownid5=xyz&x=1" logs as "&x=1".
			Log.v(TAG, "request URL: " + s.replaceAll("&ownid5?=[^&]*", ""));

			return s;
		}
		catch(Exception e)
		{
			Log.w(TAG, "Can't make the url.", e);
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#asyncLoadNewBanner()
	 */
	public void asyncLoadNewBanner() {
		this.asyncLoadNewBanner(this.getAdSettings());
	}

	public void asyncLoadNewBanner(AdSettings adSettings) {
		// makeURL may return null, which is passed to the connector unchanged.
		this.mConnector.asyncLoadNewBanner(this.makeURL(adSettings));
	}
	
	/**
	 * Test-and-set under the monitor: only the caller that flips loadingBanner from false to true
	 * gets true, and that caller must later call releaseLock.
	 */
	protected boolean tryGetLock() {
		boolean retValue = false;
		synchronized (this) {
			if(!this.loadingBanner) {
				this.loadingBanner = true;
				retValue = true;
			}
		}
		return retValue;
	}
	
	protected void releaseLock() {
		synchronized (this) {
			if(this.loadingBanner) {
				this.loadingBanner = false;
			}
		}
	}

	private void asyncSendTrackingPing(Context context) {
		this.mConnector.sendSomaTrackingPing(context);
	}

	public int getAdSpaceId() {
		return adSpaceId;
	}

	public void setAdSpaceId(int adSpaceId) {
		this.adSpaceId = adSpaceId;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void setAdSettings(AdSettings mAdSettings) {
		this.mAdSettings = mAdSettings;
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#removeAdListener(com.smaato.soma.AdListenerInterface)
	 */
	public void removeAdListener(AdListenerInterface adListener) {
		listenerList.remove(adListener);
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#addAdListener(com.smaato.soma.AdListenerInterface)
	 */
	public void addAdListener(AdListenerInterface adListener) {
		// Duplicates are allowed, so a listener added twice is notified twice, and one remove
		// drops one occurrence.
		listenerList.add(adListener);
	}

	public void onLocationChanged(Location loc) {
		if ( loc != null ){
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			this.getUserSettings().setLatitude(latitude);
			this.getUserSettings().setLongitude(longitude);
		}
	}

	public void onProviderDisabled(String provider) {
		// A disabled provider resets the shared location to 0,0 instead of keeping the last fix.
		this.getUserSettings().setLatitude(0f);
		this.getUserSettings().setLongitude(0f);
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public UserSettings getUserSettings() {
		return mUserSettings;
	}

	public void bannerDownloadComplete(ReceivedBannerInterface banner)
	{
		Log.d(TAG, "Banner download complete");
		// Released before notifying, so a listener may start another load from onReceiveAd.
		this.releaseLock();
		// A copy, as a listener may remove itself when told
		for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(listenerList))
		{
			listener.onReceiveAd(downloader, banner);
		}
		System.gc();
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#getAutoReloadEnabled()
	 */
	public boolean getAutoReloadEnabled() {
		// Auto reload is not supported here: the getter reports false, the frequency getter 0, and
		// both setters ignore their input.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#setAutoReloadEnabled(boolean)
	 */
	public void setAutoReloadEnabled(boolean autoReloadEnabled) {
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#getAutoReloadFrequency()
	 */
	public int getAutoReloadFrequency() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.smaato.soma.AdDownloaderInterface#setAutoReloadFrequency(int)
	 */
	public void setAutoReloadFrequency(int autoReloadFrequency) {
	}
}

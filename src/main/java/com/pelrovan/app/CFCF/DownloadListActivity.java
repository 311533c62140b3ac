/*
 * Shows full-screen images picked at random from fileList and keeps a rotating strip of ad banners
 * above them. It also keeps a coin balance that is spent to set a wallpaper, share or save an
 * image, and reflects download progress from a background service. onCreate builds the image
 * switcher, listeners and banner sizes, but only when a Google account name was found; onStart
 * then starts the download service, registers MyReceiver and starts the repeating timers.
 * changePage runs a DownloadImageTask, which picks the next index, loads its path into the hidden
 * ImageZoomView and flips the ImageSwitcher. The balance lives in total_amount and is written to
 * vc_info.properties by setResultsText. Each repeating Runnable reposts itself until its flag
 * (running, adYes1, adYes2) turns false, and onDestroy clears those flags.
 */
package com.pelrovan.app.CFCF;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.util.AdsMogoUtil;
import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelrovan.app.ini.NumberValue;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.galdetec.download.utils.DirectoryManager;
import com.galdetec.download.utils.FileDecryptor;
import com.galdetec.download.utils.InitUtil;
import com.galdetec.download.utils.PreferenceOperation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

/**
 * Implements the AdColony V4VC listener so that rewarded-video results come back through
 * onV4VCResult and raise the coin balance.
 */
public class DownloadListActivity extends Activity implements AdColonyV4VCListener {
	private ImageZoomView artView1;
	private ImageZoomView artView2;
	private ImageSwitcher imageSwitcher;
	/**
	 * The Handler fields are built during construction on the main thread, so they use the main
	 * looper. Runnables that the AsyncTasks post to them from doInBackground therefore run on the
	 * UI thread.
	 */
	private Handler mHandler3 = new Handler();
	/**
	 * Cleared in onDestroy; the Timer runnable checks it on every tick and stops reposting itself
	 * once it is false.
	 */
	private boolean running = true;
	ProgressDialog dialog;
	/**
	 * Passed to BitmapUtil.getImagesIdentifiersNew. MyReceiver sets it true for broadcast types 1
	 * and 9, and changeCurrentPageNumber sets it true on every fifth page change.
	 */
	boolean newDownload = true;
	/**
	 * Derived in MyReceiver: true while the service reports any downloading or working item. It
	 * selects the banner flip interval (8 s or 5 s) and whether Timer shows the progress bar.
	 */
	boolean downloading = false;
	boolean finish = true;
	/**
	 * These mirror the size extras of the service broadcasts. Timer uses completeCount as progress
	 * and complete+working+downloading as the maximum.
	 */
	int completeCount = 0;
	int workingCount = 0;
	int downloadingCount = 0;
	int errorCount = 0;
	int pauseCount = 0;
	int pageNumber = 0;
	/**
	 * Never reassigned in this class, so the clickable gating of go/back in onCreate only applies
	 * if this is made false.
	 */
	boolean loop = true;
	/**
	 * Read from the "click" intent extra; "back" selects the right-push transition and any other
	 * value, including null, selects the left-push one.
	 */
	String click = "go";
	/**
	 * Its ids array is the pool from which caseAd1 to caseAd4 draw one banner id at random.
	 */
	NumberValue numberValue = new NumberValue();
	int start = 0;
	/**
	 * Name of the first Google account; an empty value makes onCreate and onStart skip all their
	 * setup.
	 */
	String acc_name = "";

	/**
	 * Set by switchLanguage. onConfigurationChanged reapplies it so that a rotation or other
	 * configuration change keeps the chosen language.
	 */
	private Locale locale = null;
	private MyReceiver mReceiver;

	int latest_version = 0;
	int user_version = 0;
	/**
	 * When true, getRandom draws only from favourites (favV) instead of the whole fileList.
	 */
	boolean showingFav = false;
	private List<String> favV = new ArrayList<String>();
	/**
	 * Set by broadcast types 20 to 22; Timer keeps the progress bar visible while this or
	 * downloading is true.
	 */
	boolean getting;
	GoogleAnalyticsTracker tracker;
	/**
	 * Menu ids are consecutive: score 1, app wall 2, more 3, update 4, wallpaper 5, show fav 6,
	 * show all 7, exit 8, ok 9, cancel 10, info 11. The main menu and the exit submenu reuse the
	 * same ids, so onOptionsItemSelected treats an item from either menu the same way.
	 */
	private int scoreBtnId = 1;
	private int appWallBtnId = scoreBtnId + 1;
	private int moreBtnId = appWallBtnId + 1;
	private int updateBtnId = moreBtnId + 1;
	private int wallPaperBtnId = updateBtnId + 1;
	private int showFavBtnId = wallPaperBtnId + 1;
	private int showAllBtnId = showFavBtnId + 1;
	private int exitBtnId = showAllBtnId + 1;
	private int okBtnId = exitBtnId + 1;
	private int cancelBtnId = okBtnId + 1;
	private int infoBtnId = cancelBtnId + 1;
	/**
	 * Group 1 holds the top-level menu items and group 2 the exit submenu and its entries.
	 */
	private int group1Id = 1;
	private int group2Id = group1Id + 1;
	private static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREFS_LOAD = "MyPrefsLoad";
	private static final String PREFS_SIZE = "MyPrefsSize";
	private static final String PREFS_DATE = "MyPrefsDate";
	private static final String PREFS_DOWN = "MyPrefsDown";
	private static final String PREFS_LOCAL = "MyPrefsLocal";
	/**
	 * Name of the preferences file that stores the chosen "language"; onCreate opens it before
	 * languageS reads from it.
	 */
	public static final String PREFS_SMS_CAT = "T1";
	private PreferenceOperation PrefOpt;
	SharedPreferences prefs;
	LinearLayout mainLayout;
	/**
	 * Banner size in dp units before scaling. onCreate replaces diWidth with the display width,
	 * and getAdsMogoLayoutCode multiplies both values by density for the banner minimum size.
	 */
	int diWidth = 320;
	int diHeight = 53;

	/**
	 * Codes for activityHandler; only MESSAGE_ENCOUNTERED_ERROR and MESSAGE_NETWORK_ERROR have
	 * branches there.
	 */
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
	public static final int MESSAGE_NETWORK_ERROR = 1006;

	Location lastKnownLocation;
	Display display;
	/**
	 * Zero until startAd first runs, so the banner rotation is scheduled only once per activity.
	 */
	long mStartTime = 0;
	/**
	 * Drives mUpdateTimeTask, the banner flip loop; onDestroy removes its callbacks.
	 */
	private Handler mHandler2 = new Handler();
	private boolean showingBoolMF = true;
	private int viewCount = 0;
	/**
	 * setAnimation forces this and old_lock_bool to false before checking them, so page turns
	 * always use the slide animations.
	 */
	private boolean lock_bool = true;
	private boolean downloadComplete = false;
	private int nextImag = 0;
	LinearLayout layout;
	private boolean old_lock_bool;
	TextView tv;
	AdColonyVideoAd ad;
	String vc_name = "credits";

	/**
	 * Coin balance. It rises through onV4VCResult and by one on each completed page load, and it
	 * falls through deduction; setResultsText persists it.
	 */
	int total_amount;
	float density;
	String pid;
	Button but;
	boolean click2;

	Animation fadeIn; // 淡入
	Animation fadeOut; // 淡出
	Animation fadeInRight;
	Animation fadeInLeft;
	Animation fadeOutRight;
	Animation fadeOutLeft;

	PopupWindow popUp;
	SubMenu exitMenu;
	Dialog dialogInstruct;

	/**
	 * One-shot guard so that the service start, receiver registration and timers in onStart happen
	 * once per activity instance.
	 */
	private boolean AAinit = true;
	/**
	 * Stop flags for the AsynAAA (adYes1) and AsynAAD (adYes2) runnables. They are cleared when a
	 * sequence runs out and in onDestroy.
	 */
	boolean adYes1 = true;
	boolean adYes2 = true;
	private Handler mHandler6 = new Handler();
	private Handler mHandler5 = new Handler();

	/**
	 * Adds the reported amount to the balance, takes the reported currency name and persists both.
	 * success is only printed.
	 */
	public void onV4VCResult(boolean success, String name, int amount) {
		// VC Callback method
		System.out.println(success);
		vc_name = name;
		total_amount += amount;
		setResultsText();
	}

	/**
	 * Subtracts d only when the balance covers it. For example, a balance of 30 and d = 20 leave
	 * 10 and return true, while a balance of 15 is left unchanged and returns false. The file is
	 * written in both cases.
	 */
	public boolean deduction(int d) {
		boolean ok = false;
		if (total_amount >= d) {
			total_amount -= d;
			ok = true;
		}
		setResultsText();
		return ok;
	}

	/**
	 * Must run before any setResultsText call, because that method dereferences properties. Any
	 * failure, such as a missing file or a non-numeric amount, resets the values to "credits" and
	 * 0.
	 */
	void loadProperties() {
		properties = new Properties();
		try {
			properties.load(openFileInput("vc_info.properties"));
			vc_name = properties.getProperty("vc_name", "credits");
			total_amount = Integer.parseInt(properties.getProperty(
					"total_amount", "0"));
		} catch (Exception e) {
			vc_name = "credits";
			total_amount = 0;
		}
	}

	/**
	 * Created by loadProperties and reused by setResultsText as the in-memory copy of
	 * vc_info.properties.
	 */
	Properties properties;

	/**
	 * Overwrites the private file (mode 0) with both keys. Write errors are swallowed, so the file
	 * can lag behind the in-memory balance.
	 */
	void setResultsText() {
		properties.setProperty("vc_name", vc_name);
		properties.setProperty("total_amount", "" + total_amount);
		try {
			OutputStream outfile = openFileOutput("vc_info.properties", 0);
			properties.store(outfile, "vc info");
			outfile.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Duration that customInit applies to all six page-turn animations.
	 */
	private final int ANIMATIONDURATIONMSEC = 500;
	private int currentImage = 0;
	/**
	 * Shared fill-parent params for both ImageZoomViews and for the switcher inside warpperWV.
	 */
	RelativeLayout.LayoutParams fullScreenLayout = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

	/* Releases the bitmaps held by the image views */
	private void unloadBitmap() {
		// Runs during teardown, when views may already be gone; the whole block is guarded so that
		// teardown goes on.
		try {
			if (artView1 != null)
				artView1.clearRecycle();
			if (artView2 != null)
				artView2.clearRecycle();
			((ImageView) findViewById(R.id.back)).setImageBitmap(null);
			((ImageView) findViewById(R.id.go)).setImageBitmap(null);
			((ImageView) findViewById(R.id.imageView_lock)).setImageBitmap(null);

		} catch (Exception e) {
		}
	}

	/* 清除background */
	private void unloadBackground() {
		// A missing layout, for example when onCreate skipped setup, is tolerated by the null
		// check.
		RelativeLayout bgimg = (RelativeLayout) findViewById(R.id.relativeLayout2);
		if (bgimg != null) {
			bgimg.setBackgroundDrawable(null);
		}
	}

	/**
	 * Stops the repeating work first: running, adYes1 and adYes2 go false so that the Timer and
	 * banner-sequence runnables stop reposting. Then it unregisters the receiver, strips drawables
	 * and bitmaps, and clears the banner lists. Each stage has its own try, so one failure does
	 * not skip the rest.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		tracker.stopSession();
		running = false;
		adYes1 = false;
		adYes2 = false;
		try {
			// mReceiver is assigned only in onStart when an account was found, so this call is
			// guarded.
			unregisterReceiver(mReceiver);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			unbindDrawables(findViewById(R.id.relativeLayout2));
			unbindDrawables(findViewById(R.id.warpper2));
			unbindDrawables(findViewById(R.id.warpper3));
		} catch (Exception e) {
		}
		try {
			unloadBackground();
			unloadBitmap();
		} catch (Exception e) {
		}
		try {
			// Only the flip loop is removed by callback; the other loops end through their flags.
			mHandler2.removeCallbacks(mUpdateTimeTask);
		} catch (Exception e) {
		}
		try {
			// Each banner's clearThread is called before the lists are dropped. al1 entries are
			// also nulled one by one.
			for (int i = 0; i < al1.size(); i++) {
				if (al1.get(i) != null)
					al1.get(i).clearThread();
				al1.set(i, null);
			}
			al1 = null;
			for (int i = 0; i < al2.size(); i++) {
				if (al2.get(i) != null)
					al2.get(i).clearThread();
			}
			al2 = null;
			for (int i = 0; i < al3.size(); i++) {
				if (al3.get(i) != null)
					al3.get(i).clearThread();
			}
			al3 = null;
			for (int i = 0; i < al4.size(); i++) {
				if (al4.get(i) != null)
					al4.get(i).clearThread();
			}
			al4 = null;
		} catch (Exception e) {
		}
		try {
			artView1.setOnTouchListener(null);
			artView2.setOnTouchListener(null);
			artView1 = null;
			artView2 = null;
			imageSwitcher = null;
			lastKnownLocation = null;
		} catch (Exception e) {
		}
		System.gc();
	}

	/* clear canvas */
	private void unbindDrawables(View view) {
		// Walks the tree depth-first. It detaches each background drawable's callback and recurses
		// into the children before removeAllViews empties the group.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the main thread. noConn posts here so that the network-error toast can be requested
	 * from the background page-loading code.
	 */
	public Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_ENCOUNTERED_ERROR:
				if (null != msg.obj && msg.obj instanceof String) {
					downloadComplete = true;
				}
				break;

			case MESSAGE_NETWORK_ERROR:
				if (null != msg.obj && msg.obj instanceof String) {
					String message = (String) msg.obj;
					displayMessage(message);
					downloadComplete = true;
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Maps codes to banner actions: 1 to 4 go to caseAd1 to caseAd4, 5 to caseAd6, and 100 to 103
	 * to the empty caseAd10x methods. 800 shows the new-version toast, and 900 leaves favourite
	 * mode by showing favlogo, hiding slidelogo and clearing showingFav. getRandom runs off the UI
	 * thread, so it posts 900 here instead of touching views itself.
	 */
	public Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				caseAd1();
				break;
			case 2:
				caseAd2();
				break;
			case 3:
				caseAd3();
				break;
			case 4:
				caseAd4();
				break;
			case 5:
				caseAd6();
				break;
			case 100:
				caseAd100();
				break;
			case 101:
				caseAd101();
				break;
			case 102:
				caseAd102();
				break;
			case 103:
				caseAd103();
				break;
			case 800:
				showToast(getResources().getString(R.string.txtNewVersion));
				break;
			case 900:
				showToast(getResources().getString(R.string.noFav));
				findViewById(R.id.favlogo).setVisibility(View.VISIBLE);
				findViewById(R.id.slidelogo).setVisibility(View.INVISIBLE);
				findViewById(R.id.favlogo).setClickable(true);
				findViewById(R.id.slidelogo).setClickable(false);
				showingFav = false;
				break;
			default:
				break;
			}

		}
	};

	/**
	 * True when there is an active network that is connected or connecting.
	 */
	final boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The order matters here: setContentView comes before any findViewById, loadProperties before
	 * setResultsText, display is set before customInit reads its size, and prefs is assigned
	 * before languageS reads "language". Without a Google account, everything after the analytics
	 * setup is skipped and the layout stays bare.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(DownloadListActivity.this,
				"YOUR_BUGSENSE_API_KEY");

		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.forwarding);
		loadProperties();
		AdColony.configure(this, "1.0", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

		// Phones are held in portrait; tablets may rotate.
		if (!AdColony.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AdColony.addV4VCListener(this);

		setResultsText();
		// popCoins and checkAdVideo ask this instance whether a video is ready.
		ad = new AdColonyVideoAd();

		// 开启AppCircle服务
		FlurryAgent.enableAppCircle();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// 设置https连接
		FlurryAgent.setUseHttps(true);
		FlurryAgent.logEvent(getApplicationContext().getPackageName());
		FlurryAgent.onPageView();

		density = this.getResources().getDisplayMetrics().density;
		PrefOpt = new PreferenceOperation(this);

		// Any failure in the account lookup is swallowed and leaves acc_name empty, which disables
		// the rest of setup.
		try {
			final AccountManager accountManager = AccountManager.get(this);
			final Account account = getAccount(accountManager);

			if (account != null) {
				if (account.name != null) {
					acc_name = account.name;
					FlurryAgent.setUserId(acc_name);
				}
			}
		} catch (Exception e1) {
		}

		display = getWindowManager().getDefaultDisplay();

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", 20, this);

		if (!acc_name.equals("")) {

			density = this.getResources().getDisplayMetrics().density;
			findViewById(R.id.imageView_lock).setVisibility(View.INVISIBLE);
			findViewById(R.id.txt).setVisibility(View.INVISIBLE);

			// Initial image list; DownloadImageTask refreshes it on every page turn through
			// changeCurrentPageNumber.
			fileList = BitmapUtil.getImagesIdentifiersNew(
					getApplicationContext(), newDownload);

			pageNumber = getIntent().getIntExtra("pageNumber", 0);

			click = getIntent().getStringExtra("click");
			if (click != null && click.equals("back")) {
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			if (!loop) {
				if (pageNumber <= 0) {
					findViewById(R.id.go).setClickable(false);
				} else {
					findViewById(R.id.go).setClickable(true);
				}
				if (pageNumber >= fileList.size() - 1) {
					findViewById(R.id.back).setClickable(false);
				} else {
					findViewById(R.id.back).setClickable(true);
				}
			}

			customInit(this);
			SharedPreferences prefsX = getSharedPreferences(PREFS_NAME, 0);
			// pid round-trips through PREFS_NAME: it is read here and written back in onStop.
			pid = prefsX.getString("key", "");
			start = prefsX.getInt("downloadPointer", 0);
			prefs = getSharedPreferences(PREFS_SMS_CAT, 0);

			languageS(this);
			findViewById(R.id.go).setOnClickListener(mGoListener);
			((ImageView) findViewById(R.id.go)).setAlpha(200);
			findViewById(R.id.back).setOnClickListener(mBackListener);
			((ImageView) findViewById(R.id.back)).setAlpha(200);
			findViewById(R.id.zoomlogo).setOnClickListener(mZoomLogoListener);
			((ImageView) findViewById(R.id.zoomlogo)).setAlpha(200);
			findViewById(R.id.panlogo).setOnClickListener(mPanListener);
			((ImageView) findViewById(R.id.panlogo)).setAlpha(200);
			findViewById(R.id.resetlogo).setOnClickListener(mResetListener);
			((ImageView) findViewById(R.id.resetlogo)).setAlpha(200);
			findViewById(R.id.desktoplogo).setOnClickListener(mDesktopListener);
			((ImageView) findViewById(R.id.desktoplogo)).setAlpha(200);
			findViewById(R.id.starlogo).setOnClickListener(mStarLogoListener);
			((ImageView) findViewById(R.id.starlogo)).setAlpha(200);
			findViewById(R.id.schedulelogo).setOnClickListener(mScheduleListener);
			((ImageView) findViewById(R.id.schedulelogo)).setAlpha(200);
			findViewById(R.id.infologo).setOnClickListener(mInfoListener);
			((ImageView) findViewById(R.id.infologo)).setAlpha(200);
			findViewById(R.id.coinslogo).setOnClickListener(mCoinsListener);
			((ImageView) findViewById(R.id.coinslogo)).setAlpha(200);
			findViewById(R.id.slidelogo).setOnClickListener(mSlideListener);
			((ImageView) findViewById(R.id.slidelogo)).setAlpha(200);
			findViewById(R.id.favlogo).setOnClickListener(mFavListener);
			((ImageView) findViewById(R.id.favlogo)).setAlpha(200);
			findViewById(R.id.deletelogo).setOnClickListener(mDeleteListener);
			((ImageView) findViewById(R.id.deletelogo)).setAlpha(200);
			findViewById(R.id.undeletelogo).setOnClickListener(mUnDeleteAllListener);
			((ImageView) findViewById(R.id.undeletelogo)).setAlpha(200);

			// Display width in pixels picks the banner height: 800 gives 90, 480 gives 60 and 320
			// gives 53.
			diWidth = display.getWidth();

			// banner height depends on the screen width
			if ((diWidth >= 728)) {
				diHeight = 90;
			} else if (diWidth >= 468) {
				diHeight = 60;
			} else {
				diHeight = 53;
			}

			// Scales the dp height to pixels, e.g. 53 at density 1.5 gives 79 after truncating
			// 79.5.
			int dH = (int) (diHeight * density);
			// The wrapper and all five banner slots A0 to A4 get the same size because flipAd2
			// shows them one at a time in the same place.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.warpper2);
			rl.getLayoutParams().height = dH;
			rl.getLayoutParams().width = display.getWidth();

			findViewById(R.id.linearLayoutA0).getLayoutParams().height = dH;
			findViewById(R.id.linearLayoutA1).getLayoutParams().height = dH;
			findViewById(R.id.linearLayoutA2).getLayoutParams().height = dH;
			findViewById(R.id.linearLayoutA3).getLayoutParams().height = dH;
			findViewById(R.id.linearLayoutA4).getLayoutParams().height = dH;

			findViewById(R.id.linearLayoutA0).getLayoutParams().width = display
					.getWidth();
			findViewById(R.id.linearLayoutA1).getLayoutParams().width = display
					.getWidth();
			findViewById(R.id.linearLayoutA2).getLayoutParams().width = display
					.getWidth();
			findViewById(R.id.linearLayoutA3).getLayoutParams().width = display
					.getWidth();
			findViewById(R.id.linearLayoutA4).getLayoutParams().width = display
					.getWidth();

			// Loads the first image; changePage picks an index at random, so pageNumber does not
			// choose the image.
			changePage(true);

		}

	}

	/**
	 * The current image is written to disk before the 20 coins are checked. When the balance is
	 * short, the JPEG stays saved and the coin dialog appears instead of the success toast.
	 */
	private void saveToLocal(Context context) {
		int amount = 20;
		if (findViewById(R.id.imageView_lock).getVisibility() == View.VISIBLE) {
			showToast(getResources().getString(R.string.locked));
		} else {
			String savedLocation = saveFile();
			if (savedLocation == null || savedLocation.equals("")) {
				showToast(getResources()
						.getString(R.string.savedFailed));
			} else {
				boolean result = deduction(amount);
				if (result) {
					showToast(getResources().getString(
							R.string.savedTo)
							+ " " + savedLocation);
				} else {
					popCoins(amount);
				}
			}
		}
	}

	private void share(Context context) {
		int amount = 20;
		if (findViewById(R.id.imageView_lock).getVisibility() == View.VISIBLE) {
			showToast(getResources().getString(R.string.locked));
		} else {
			String savedLocation = saveFile();
			if (savedLocation == null || savedLocation.equals("")) {
				showToast(getResources().getString(R.string.savedFailed));
			} else {
				boolean result = deduction(amount);
				if (result) {
					// share
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					Uri uri = Uri.parse("file://" + savedLocation);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(intent,
							getResources().getString(R.string.title_share)));
				} else {
					popCoins(amount);
				}
			}
		}
	}

	/**
	 * Picks the first unused name in the app folder, save1.jpg, save2.jpg and so on; with save1
	 * and save2 present it writes save3.jpg. It then compresses the visible view's bitmap at
	 * quality 100. Any exception returns "", which callers treat as failure.
	 */
	private String saveFile() {
		String head = "save";
		String tail = ".jpg";
		int count = 1;
		String fileName = head + count + tail;
		try {
			DirectoryManager.createDirectory(getResources().getString(
					R.string.app_name));
			Bitmap image_saved = ((ImageZoomView) imageSwitcher
					.getCurrentView()).getBitmap();
			File f = DirectoryManager.constructFilePathsEnv(getResources()
					.getString(R.string.app_name), fileName);
			while (f.exists()) {
				count++;
				fileName = head + count + tail;
				f = DirectoryManager.constructFilePathsEnv(getResources()
						.getString(R.string.app_name), fileName);
			}
			// Rebuilds the path for the same fileName, so the stream writes to the file that f
			// names.
			FileOutputStream fOut = new FileOutputStream(DirectoryManager
					.constructFilePathsEnv(
							getResources().getString(R.string.app_name),
							fileName).getAbsolutePath());
			image_saved.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			return f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A numeric string is taken as a resource id and goes to saveFileInPack; anything else, e.g.
	 * "/dir/pic.jpgxy", fails to parse and goes to saveFileLocal as a path.
	 */
	private String saveFile(String src) {
		int fileName = 0;
		boolean inpack = false;
		try {
			fileName = Integer.parseInt(src);
			inpack = true;
		} catch (Exception e) {
		}

		if (inpack) {
			return saveFileInPack(fileName);
		} else {
			return saveFileLocal(src);
		}
	}

	/**
	 * Id 0 decodes the bundled drawable file0 and writes it as file0.jpg. Any other id streams
	 * that raw resource through FileDecryptor into the app folder. Failures return "".
	 */
	private String saveFileInPack(int fileName) {
		String outputLocation = "";

		if (fileName == 0) {
			try {

				Bitmap image_saved = BitmapFactory.decodeResource(
						getResources(), R.drawable.file0);
				outputLocation = Environment.getExternalStorageDirectory()
						+ "/" + getResources().getString(R.string.app_name)
						+ "/file0.jpg";
				FileOutputStream fOut = new FileOutputStream(outputLocation);
				image_saved.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				image_saved.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {

			BufferedInputStream buf = null;
			BufferedOutputStream buo = null;
			try {
				buf = new BufferedInputStream(getResources().openRawResource(
						fileName));
				String file = "";

				DirectoryManager.createDirectory(getResources().getString(
						R.string.app_name));
				outputLocation = Environment.getExternalStorageDirectory()
						+ "/" + getResources().getString(R.string.app_name)
						+ "/" + file + ".jpg";
				buo = new BufferedOutputStream(new FileOutputStream(
						outputLocation));
				// If decryption fails, both streams are closed and the partial output file is
				// deleted before returning "".
				try {
					FileDecryptor.main(buf, buo, "YOUR_DECRYPTION_KEY", true);
				} catch (Exception e1) {
					buf.close();
					buo.close();
					new File(outputLocation).delete();
					return "";
				}

			} catch (Exception e) {
				return "";
			}

			try {
				buf.close();
			} catch (Exception e) {
			}
			try {
				buo.flush();
				buo.close();
			} catch (Exception e) {
			}

		}
		return outputLocation;
	}

	/**
	 * Copies a local file through FileDecryptor into the app folder. The name is the part after
	 * the last slash minus its last two characters, so "/dir/pic.jpgxy" becomes "pic.jpg"; without
	 * a slash, the whole string is used unchanged. A null or empty name falls back to writing the
	 * bundled file0 image.
	 */
	private String saveFileLocal(String fileName) {

		String outputLocation = "";

		if (fileName != null && !fileName.equals("")) {
			try {
				BufferedInputStream buf = new BufferedInputStream(
						new FileInputStream(fileName));
				int lastSlash = fileName.lastIndexOf('/');
				String file = fileName;
				if (lastSlash >= 0) {
					file = fileName.substring(lastSlash + 1);
					file = file.substring(0, file.length() - 2);
				}
				DirectoryManager.createDirectory(getResources().getString(
						R.string.app_name));
				outputLocation = Environment.getExternalStorageDirectory()
						+ "/" + getResources().getString(R.string.app_name)
						+ "/" + file;
				BufferedOutputStream buo = new BufferedOutputStream(
						new FileOutputStream(outputLocation));

				try {
					FileDecryptor.main(buf, buo, "YOUR_DECRYPTION_KEY", true);
				} catch (Exception e1) {
					e1.printStackTrace();
					return "";
				}

				try {
					buf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					buo.flush();
					buo.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			try {
				Bitmap image_saved = BitmapFactory.decodeResource(
						getResources(), R.drawable.file0);
				outputLocation = Environment.getExternalStorageDirectory()
						+ "/" + getResources().getString(R.string.app_name)
						+ "/file0.jpg";
				FileOutputStream fOut = new FileOutputStream(outputLocation);
				image_saved.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				image_saved.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return outputLocation;
	}

	/**
	 * Fills the language spinner from R.array.language, whose entries have the form "code -
	 * label", then preselects the saved language, or the system one when none is saved. The
	 * listener is attached before setSelection, so the selected entry is applied and saved through
	 * switchLanguage.
	 */
	private void languageS(Context context) {
		String[] sMenuExampleNames = getResources().getStringArray(
				R.array.language);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				DownloadListActivity.this,
				android.R.layout.simple_spinner_item, sMenuExampleNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner mSpinner = (Spinner) findViewById(R.id.spinner1);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switchLanguage(parent.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		String language = prefs.getString("language", "");
		if (language.equals("")) {
			language = context.getResources().getConfiguration().locale
					.getLanguage();
		}

		// Chinese is split by the system country: China or Singapore codes give "zh-cn", and any
		// other country, such as TW, gives "zh-tw".
		if (language.equalsIgnoreCase("zh")) {
			String country = context.getResources().getConfiguration().locale
					.getCountry();

			if (country.equalsIgnoreCase("China")
					|| country.equalsIgnoreCase("CHN")
					|| country.equalsIgnoreCase("ZH-CN")
					|| country.equalsIgnoreCase("CN")
					|| country.equalsIgnoreCase("ZH-rCN")) {
				language = "zh-cn";
			} else if (country.equalsIgnoreCase("Singapore")
					|| country.equalsIgnoreCase("SGP")
					|| country.equalsIgnoreCase("ZH-SG")
					|| country.equalsIgnoreCase("SG")
					|| country.equalsIgnoreCase("ZH-rSG")) {
				language = "zh-cn";
			} else
				language = "zh-tw";
		}

		// Compares only the code before " - ", ignoring case; if several entries match, the last
		// one stays selected.
		for (int i = 0; i < sMenuExampleNames.length; i++) {
			String compare = sMenuExampleNames[i].split(" - ")[0];
			if (compare.equalsIgnoreCase(language)) {
				mSpinner.setSelection(i);
			}
		}
	}

	/**
	 * Takes the lowercase code before " - ". "zh-cn" splits at '-' into Locale("zh","cn"), and
	 * "en" gives Locale("en"). The configuration is updated only when the code differs from the
	 * current language; for "zh-cn" that is always so, because it never equals a bare language
	 * code. Any failure falls back to English, and the code is saved to prefs in every case.
	 */
	private void switchLanguage(String position) {
		Configuration config = getBaseContext().getResources()
				.getConfiguration();

		String lang = position;
		if (position.contains(" - ")) {
			lang = position.split(" - ")[0].toLowerCase();
		}
		try {
			if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
				if (lang.contains("_") || lang.contains("-")) {
					int sp = lang.indexOf("_");
					if (sp == -1) {
						sp = lang.indexOf("-");
					}
					String langu = lang.substring(0, sp);
					String country = lang.substring(sp + 1, lang.length());
					locale = new Locale(langu, country);

				} else {
					locale = new Locale(lang);

				}
				Locale.setDefault(locale);
				config.locale = locale;
				getBaseContext()
						.getResources()
						.updateConfiguration(
								config,
								getBaseContext().getResources()
										.getDisplayMetrics());
			}
		} catch (Exception e) {
			e.printStackTrace();
			lang = "en";
			locale = new Locale(lang);
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("language", lang);
		edit.commit();

	}

	/**
	 * Reapplies the chosen locale so that a configuration change does not revert the language
	 * picked through the spinner.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getBaseContext()
					.getResources()
					.updateConfiguration(newConfig,
							getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * doInBackground only posts a runnable to mHandler5, so the ticks run on the UI thread. Every
	 * 10 s publishProgress calls ad(ind): at 10 s caseAd6, then caseAd1, caseAd2 and caseAd3. At
	 * 50 s the default branch clears adYes2, and the next tick removes the runnable.
	 */
	private class AsynAAD extends AsyncTask<Void, Void, Void> {

		int ind = 0;

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			scheduleTimer();
			return null;
		}

		int delay = 10000;

		private void scheduleTimer() {
			mHandler5.postDelayed(mUpdateTimeTaskT, delay);
		}

		private Runnable mUpdateTimeTaskT = new Runnable() {

			public void run() {
				if (adYes2) {
					publishProgress();
					mHandler5.postDelayed(mUpdateTimeTaskT, delay);
				} else {
					mHandler5.removeCallbacks(mUpdateTimeTaskT);
				}
			}

		};

		@Override
		protected void onProgressUpdate(Void... values) {

			try {
				ad(ind);
				ind++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void ad(int i) {
			switch (i) {

			case 0:
				caseAd6();
				break;
			case 1:
				caseAd1();
				break;
			case 2:
				caseAd2();
				break;
			case 3:
				caseAd3();
				break;
			default:
				adYes2 = false;
				break;

			}
		}
	}

	/**
	 * Same timer pattern on mHandler6 with ind starting at 101. It calls caseAd101, caseAd102 and
	 * caseAd103 on successive 10 s ticks, and the third of these clears adYes1.
	 */
	private class AsynAAA extends AsyncTask<Void, Void, Void> {

		int ind = 101;

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			scheduleTimer();
			return null;
		}

		int delay = 10000;

		private void scheduleTimer() {
			mHandler6.postDelayed(mUpdateTimeTaskT, delay);
		}

		private Runnable mUpdateTimeTaskT = new Runnable() {

			public void run() {
				if (adYes1) {
					publishProgress();
					mHandler6.postDelayed(mUpdateTimeTaskT, delay);
				} else {
					mHandler6.removeCallbacks(mUpdateTimeTaskT);
				}
			}

		};

		@Override
		protected void onProgressUpdate(Void... values) {

			try {
				ad(ind);
				ind++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void ad(int i) {
			switch (i) {
			case 101:
				caseAd101();
				break;
			case 102:
				caseAd102();
				break;
			case 103:
				caseAd103();
				adYes1 = false;

				break;
			}

		}
	}

	private void initAD() {
		new AsynAAD().execute();
	}

	private void initAA() {
		new AsynAAA().execute();
	}

	/**
	 * Returns the first account of type com.google, or null when the device has none.
	 */
	private Account getAccount(AccountManager manager) {
		Account[] accounts = manager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * Opens the URI and finishes this activity. If no app can handle it, the exception is
	 * swallowed and the activity stays open.
	 */
	private void view(String libUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(libUrl));
			startActivity(intent);
			finish();
		} catch (Exception e) {
		}

	}

	/**
	 * Costs 20 coins. A visible lock image blocks it; otherwise the visible view's bitmap becomes
	 * the wallpaper, or the coin dialog opens when the balance is short.
	 */
	private void setWallPaper() {
		int amount = 20;
		try {
			if (findViewById(R.id.imageView_lock).getVisibility() == View.VISIBLE) {
				showToast(getResources().getString(R.string.locked));
			} else {
				boolean result = deduction(amount);
				if (result) {
					super.setWallpaper(((ImageZoomView) imageSwitcher
							.getCurrentView()).getBitmap());
					showToast(getResources()
							.getString(R.string.saveWallpaper));
				} else {
					popCoins(amount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles items from both the main menu and the exit submenu because they share ids. Exit and
	 * cancel are consumed with no action (exit opens its submenu itself), ok finishes the
	 * activity, and unknown ids return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;

		if (item.getItemId() == wallPaperBtnId) {
			setWallPaper();
		} else if (item.getItemId() == moreBtnId) {
			viewMore();
		} else if (item.getItemId() == scoreBtnId) {
			viewScoreLink();
		} else if (item.getItemId() == exitBtnId) {

		} else if (item.getItemId() == okBtnId) {
			DownloadListActivity.super.finish();

		} else if (item.getItemId() == cancelBtnId) {

		} else if (item.getItemId() == updateBtnId) {
			instruction();
		} else if (item.getItemId() == appWallBtnId) {
			viewAppWall();
		} else if (item.getItemId() == showFavBtnId) {
			showFavPic();
		} else if (item.getItemId() == showAllBtnId) {
			showAllPic();
		} else if (item.getItemId() == infoBtnId) {
			popInfo();
		} else {
			res = false;
		}
		return res;
	}

	private void showFavPic() {
		findViewById(R.id.favlogo).setVisibility(View.INVISIBLE);
		findViewById(R.id.slidelogo).setVisibility(View.VISIBLE);
		findViewById(R.id.favlogo).setClickable(false);
		findViewById(R.id.slidelogo).setClickable(true);
		showingFav = true;
		favV = getFav();
		if (favV == null || favV.size() <= 0) {
			try {
				Message msg = Message.obtain(adHandler, 900, 0, 0, "");
				adHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			changePage(true);
		}
	}

	private void showAllPic() {
		findViewById(R.id.favlogo).setVisibility(View.VISIBLE);
		findViewById(R.id.slidelogo).setVisibility(View.INVISIBLE);
		findViewById(R.id.favlogo).setClickable(true);
		findViewById(R.id.slidelogo).setClickable(false);
		showingFav = false;
		changePage(true);
	}

	private void viewAppWall() {
		view("http://ad.leadboltads.net/show_app_wall?section_id="
				+ "YOUR_LEADBOLT_SECTION_ID");
	}

	private void viewScoreLink() {
		String url = "market://details?id=" + getPackageName();
		view(url);
	}

	private void viewMore() {
		String url = "market://search?q=pub:" + "Example Studio";
		view(url);
	}

	/**
	 * Clears and rebuilds the menu each time it is shown, so both menus always match
	 * onCreateOptionsMenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return onCreateOptionsMenu(menu);
	}

	/**
	 * Adds each action twice: once at the top level, ordered by its id, and once inside the exit
	 * submenu, ordered 0 to 9.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(group1Id, scoreBtnId, scoreBtnId, R.string.score);
		menu.add(group1Id, appWallBtnId, appWallBtnId, R.string.moreApp);
		menu.add(group1Id, moreBtnId, moreBtnId, R.string.more);
		menu.add(group1Id, updateBtnId, updateBtnId, R.string.instruction);
		menu.add(group1Id, wallPaperBtnId, wallPaperBtnId, R.string.wallpaper);
		menu.add(group1Id, showFavBtnId, showFavBtnId, R.string.showFav);
		menu.add(group1Id, showAllBtnId, showAllBtnId, R.string.showAll);
		menu.add(group1Id, infoBtnId, infoBtnId, R.string.content_policy);
		exitMenu = menu
				.addSubMenu(group2Id, exitBtnId, exitBtnId, R.string.exit);
		exitMenu.add(group2Id, scoreBtnId, 0, R.string.score);
		exitMenu.add(group2Id, appWallBtnId, 1, R.string.moreApp);
		exitMenu.add(group2Id, moreBtnId, 2, R.string.more);
		exitMenu.add(group2Id, updateBtnId, 3, R.string.instruction);
		exitMenu.add(group2Id, wallPaperBtnId, 4, R.string.wallpaper);
		exitMenu.add(group2Id, showFavBtnId, 5, R.string.showFav);
		exitMenu.add(group2Id, showAllBtnId, 6, R.string.showAll);
		exitMenu.add(group2Id, okBtnId, 7, R.string.ok);
		exitMenu.add(group2Id, cancelBtnId, 8, R.string.cancel);
		exitMenu.add(group2Id, infoBtnId, 9, R.string.content_policy);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The positions 0..9 in the switch must follow the order of items.
	 */
	public void showDialog(Context context) {
		// Shown by the Back key. Indexes 0 to 6 and 9 repeat the menu actions, 7 finishes the
		// activity and 8 just closes the dialog.
		CharSequence[] items = { context.getResources()
				.getString(R.string.score),
				context.getResources().getString(R.string.moreApp),
				context.getResources().getString(R.string.more),
				context.getResources().getString(R.string.instruction),
				context.getResources().getString(R.string.wallpaper),
				context.getResources().getString(R.string.showFav),
				context.getResources().getString(R.string.showAll),
				context.getResources().getString(R.string.ok),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.content_policy) };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(context.getResources().getString(
				R.string.exit));
		builder
				.setItems(
						items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									viewScoreLink();
								} else if (which == 1) {
									viewAppWall();
								} else if (which == 2) {
									viewMore();
								} else if (which == 3) {
									instruction();
								} else if (which == 4) {
									setWallPaper();
								} else if (which == 5) {
									showFavPic();
								} else if (which == 6) {
									showAllPic();
								} else if (which == 7) {
									DownloadListActivity.this.finish();
								} else if (which == 8) {

								} else if (which == 9) {
									popInfo();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Index 0 sets the wallpaper, 1 shares and 2 saves; each of these costs the 20 coins the title
	 * shows.
	 */
	public void showSaveDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle("-20 : " + context.getResources().getString(R.string.menu_wallpaper) +
				" / " + context.getResources().getString(R.string.menu_share)
				 + " / " + context.getResources().getString(R.string.menu_save));
		builder.setIcon(R.drawable.coins);
		CharSequence[] items = {
				context.getResources().getString(R.string.menu_wallpaper),
				context.getResources().getString(R.string.menu_share),
				context.getResources().getString(R.string.menu_save)
		};
		builder
				.setItems(
						items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									setWallPaper();
								} else if (which == 2) {
									saveToLocal(context);
								} else if (which == 1) {
									share(context);
								}

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * zoom and pan have empty bodies, so the zoomlogo and panlogo buttons do nothing.
	 */
	private void zoom() {

	}

	private void pan() {

	}

	/**
	 * Back with the txt overlay hidden opens the exit chooser, and Back with it visible only hides
	 * it. Both cases return true, so Back never finishes the activity directly; other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (findViewById(R.id.txt).getVisibility() != View.VISIBLE)) {
			showDialog(this);
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (findViewById(R.id.txt).getVisibility() == View.VISIBLE)) {
			findViewById(R.id.txt).setVisibility(View.INVISIBLE);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/* Button Listener 集合处 */
	private OnClickListener mStarLogoListener = new OnClickListener() {
		// The click listeners below only forward to the matching methods; the buttons are bound to
		// them in onCreate.
		public void onClick(View v) {
			changeStarLogo();
		}
	};

	private OnClickListener mSlideListener = new OnClickListener() {
		public void onClick(View v) {
			showAllPic();

		}
	};

	private OnClickListener mFavListener = new OnClickListener() {
		public void onClick(View v) {
			showFavPic();

		}
	};
	private OnClickListener mDeleteListener = new OnClickListener() {
		public void onClick(View v) {
			deletePic();
		}
	};
	private OnClickListener mUnDeleteAllListener = new OnClickListener() {
		public void onClick(View v) {
			unDeleteAllPic();
		}
	};

	private OnClickListener mLanguageListener = new OnClickListener() {
		public void onClick(View v) {
			languageLogo();
		}
	};

	private OnClickListener mScheduleListener = new OnClickListener() {
		public void onClick(View v) {
			schedule();
		}
	};

	private OnClickListener mInfoListener = new OnClickListener() {
		public void onClick(View v) {
			instruction();
		}
	};

	private OnClickListener mCoinsListener = new OnClickListener() {
		public void onClick(View v) {
			popCoins(0);
		}
	};

	/**
	 * Dismisses the dialog that instruction() last created.
	 */
	private OnClickListener closeButton = new OnClickListener() {
		public void onClick(View v) {
			dialogInstruct.dismiss();
		}
	};

	/**
	 * dialogInstruct is assigned only by instruction(), so this must not be called before that.
	 */
	public void closeInstrction() {
		dialogInstruct.dismiss();
	}

	private OnClickListener mBackListener = new OnClickListener() {
		public void onClick(View v) {
			changePage(false);
		}
	};

	private OnClickListener mGoListener = new OnClickListener() {
		public void onClick(View v) {
			changePage(true);
		}
	};

	/* Toggles the favourite mark of the current image */
	private void changeStarLogo() {
		// Reads the current favourite flag, flips it, updates the star icon, saves the new flag
		// and tracks +1 or -1. Wherever fileList lookup throws, e.g. when the list is empty, the
		// key "file0" is used instead.
		boolean star = false;
		try {
			star = PrefOpt.getPreferenceFav(fileList.get(currentImage));
		} catch (Exception e) {
			star = PrefOpt.getPreferenceFav("file0");
		}

		star = !star;

		if (star) {
			((ImageView) findViewById(R.id.starlogo))
					.setImageResource(android.R.drawable.btn_star_big_on);
		} else {
			((ImageView) findViewById(R.id.starlogo))
					.setImageResource(android.R.drawable.btn_star_big_off);
		}
		if (star) {
			try {
				PrefOpt.updatePreferenceFavFile(fileList.get(currentImage));
			} catch (Exception e) {
				PrefOpt.updatePreferenceFavFile("file0");
			}
		} else {
			try {
				PrefOpt.updatePreferenceUnFavFile(fileList.get(currentImage));
			} catch (Exception e) {
				PrefOpt.updatePreferenceUnFavFile("file0");
			}
		}
		if (star) {
			try {
				tracker.trackEvent("Fav", "+1", getPackageName() + "/"
						+ fileList.get(currentImage), 1);
			} catch (Exception e) {
				tracker.trackEvent("Fav", "+1", getPackageName()
						+ "/file0" + ".jpg", 1);
			}
		} else {
			try {
				tracker.trackEvent("UnFav", "-1", getPackageName() + "/"
						+ fileList.get(currentImage), -1);
			} catch (Exception e) {
				tracker.trackEvent("UnFav", "-1", getPackageName()
						+ "/file0" + ".jpg", -1);
			}
		}
	}
	private View.OnClickListener mZoomLogoListener = new View.OnClickListener() {
		public void onClick(View v) {
			zoom();
		}
	};

	private OnClickListener mPanListener = new OnClickListener() {
		public void onClick(View v) {
			pan();
		}
	};

	private OnClickListener mResetListener = new OnClickListener() {
		public void onClick(View v) {

		}
	};

	/**
	 * Opens the wallpaper/share/save chooser only when the lock image is hidden.
	 */
	private OnClickListener mDesktopListener = new OnClickListener() {
		public void onClick(View v) {
			if (findViewById(R.id.imageView_lock).getVisibility() == View.VISIBLE) {
				showToast(getResources().getString(R.string.locked));
			} else {
				showSaveDialog(v.getContext());
			}
		}
	};

	boolean msgShow = false;

	/* 说明 */
	public void instruction() {
		// Builds a new instruction dialog on every call; closeButton dismisses whichever one was
		// built last.
		dialogInstruct = new Dialog(this);
		dialogInstruct.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogInstruct.setContentView(R.layout.instruction);
		dialogInstruct.findViewById(R.id.close_button).setOnClickListener(
				closeButton);
		dialogInstruct.show();
	}

	/**
	 * Non-cancelable dialog with the content-policy text and a single OK button.
	 */
	public void popInfo() {

		final AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setMessage(getResources().getString(R.string.content_policy_info))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = adb.create();
		alert.show();

	}

	/* 可以显示视频广告 */
	public void popCoins(int amount) {

		// The title shows the balance. When a video is ready, OK plays it, and the reward arrives
		// later through onV4VCResult; otherwise there is only an OK button. A fresh video ad
		// object replaces ad before the dialog is shown.
		final AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setIcon(R.drawable.coins);

		if (ad.isReady()) {
			adb.setTitle(
					" = " + total_amount + " "
							+ getResources().getString(R.string.earnmorecoins))
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							ad.show();
							dialog.dismiss();
						}
					}).setNegativeButton("No Thanks",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
		} else {
			adb.setTitle(" = " + total_amount).setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
		}
		ad = new AdColonyVideoAd();
		AlertDialog alert = adb.create();
		alert.show();
	}

	/**
	 * Called at the start of each page load; the coins button shows the bonus icon only while a
	 * video is ready.
	 */
	public void checkAdVideo() {
		if (ad != null && ad.isReady()) {
			((ImageView) findViewById(R.id.coinslogo)).setImageResource(R.drawable.bonus);
		} else {
			((ImageView) findViewById(R.id.coinslogo)).setImageResource(R.drawable.coins);
		}
	}

	/**
	 * Opens the PreferencesFromXml screen.
	 */
	public void schedule() {
		Intent i = new Intent(this, PreferencesFromXml.class);
		startActivity(i);

	}

	/* Restores all deleted images */
	private void unDeleteAllPic() {
		// After confirmation, passes the whole fileList to PrefOpt to clear every deleted mark,
		// then loads a new page. Cancel just closes the dialog.
		final String pkg = getPackageName();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.undeleteall))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								try {
									PrefOpt.updatePreferenceUnDeleteAll( fileList );
									try {
										tracker.trackEvent("UnDeleteAll", "+1",
												pkg, 1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								changePage(true);
							}
						}).setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/* 隐藏图片-删除 */
	private void deletePic() {
		// After confirmation, marks the current image as deleted and removes its favourite mark;
		// getRandom then skips it. A new page is loaded whether or not the updates succeeded.
		final String pkg = getPackageName();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.delete))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								try {
									PrefOpt.updatePreferenceDelete( fileList.get(currentImage) );
									PrefOpt.updatePreferenceUnFavFile(fileList
											.get(currentImage));
									try {
										tracker.trackEvent("Delete", "+1",
												pkg + "/"
														+ fileList
																.get(currentImage),
												1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								changePage(true);
							}
						}).setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/* 显示当前语言 */
	private void languageLogo() {
		// Opens the language spinner as if it had been tapped.
		findViewById(R.id.spinner1).performClick();
	}

	/* 显示说明 */
	private void showRead(String msg) {
		// Renders HTML in the txt overlay with tappable links; onKeyDown and onPause hide it
		// again.
		TextView mTextSample = (TextView) findViewById(R.id.txt);
		mTextSample.setVisibility(View.VISIBLE);
		mTextSample.setMovementMethod(LinkMovementMethod.getInstance());

		mTextSample.setText(Html.fromHtml(msg));

	}

	/* 显示敬告 */
	private void showToast(CharSequence notice) {
		Toast.makeText(this, notice, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides the text overlay and pauses AdColony; onResume resumes it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		findViewById(R.id.txt).setVisibility(View.INVISIBLE);
		AdColony.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdColony.resume( this );
	}

	/**
	 * Receives the download service's status broadcasts and updates the shared counters and flags
	 * that Timer reads on its next tick.
	 */
	public class MyReceiver extends BroadcastReceiver {

		Context mContext;

		@Override
		public void onReceive(Context context, Intent intent) {
			mContext = context;
			handleIntent(intent);
		}

		/**
		 * Acts only on the action "<package>.DownloadListActivity". A missing type extra gives -1,
		 * which matches no case. Types 0 and 9 always copy the counts, type 1 copies them only
		 * when "url" is non-empty, and all three recompute downloading: e.g. downloadsize 0 with
		 * workingsize 2 gives true. Types 20, 21 and 22 set the status label and the getting flag;
		 * type 6 reads extras with no effect.
		 */
		private void handleIntent(Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							mContext.getPackageName() + ".DownloadListActivity")) {
				int type = intent.getIntExtra("type", -1);
				switch (type) {
				case 0:
					completeCount = intent.getIntExtra("completesize", 0);
					workingCount = intent.getIntExtra("workingsize", 0);
					downloadingCount = intent.getIntExtra("downloadsize", 0);
					errorCount = intent.getIntExtra("errorsize", 0);
					pauseCount = intent.getIntExtra("pausesize", 0);
					if (downloadingCount == 0 && workingCount == 0) {
						downloading = false;
					} else {
						downloading = true;
					}
					break;
				case 1:
					String url0 = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url0)) {
						completeCount = intent.getIntExtra("completesize", 0);
						workingCount = intent.getIntExtra("workingsize", 0);
						downloadingCount = intent.getIntExtra("downloadsize", 0);
						errorCount = intent.getIntExtra("errorsize", 0);
						pauseCount = intent.getIntExtra("pausesize", 0);
					}
					newDownload = true;
					if (downloadingCount == 0 && workingCount == 0) {
						downloading = false;
					} else {
						downloading = true;
					}

					break;
				case 6:
					String url1 = intent.getStringExtra("url");
					boolean is_paused = intent
							.getBooleanExtra("is_paused", false);
					if (!TextUtils.isEmpty(url1)) {

					}
					break;
				case 9:
					intent.getStringExtra("url");
					completeCount = intent.getIntExtra("completesize", 0);
					workingCount = intent.getIntExtra("workingsize", 0);
					downloadingCount = intent.getIntExtra("downloadsize", 0);
					errorCount = intent.getIntExtra("errorsize", 0);
					pauseCount = intent.getIntExtra("pausesize", 0);
					newDownload = true;
					if (downloadingCount == 0 && workingCount == 0) {
						downloading = false;
					} else {
						downloading = true;
					}
					break;
				case 20:
					try {
						((TextView) findViewById(R.id.downloadLogo))
								.setText(getString(R.string.updating_txt));
						getting = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 21:
					try {
						((TextView) findViewById(R.id.downloadLogo))
								.setText(getString(R.string.downloading_txt));
						getting = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 22:
					try {
						((TextView) findViewById(R.id.downloadLogo))
								.setText("");
						getting = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	/**
	 * Checks the connection on every start. On the first start with an account it prepares file0,
	 * starts the download service with type 2, registers MyReceiver for the matching action, and
	 * starts Timer, the AsynAAD banner sequence and the banner flip loop.
	 */
	@Override
	protected void onStart() {
		tracker.trackPageView("/" + getPackageName() + "/landed");
		super.onStart();
		if (!isOnline()) {
			noConn();
		}
		if (!acc_name.equals("") && AAinit) {

			new InitUtil(this.getApplicationContext()).initFile0();

			Intent downloadIntent = new Intent(getPackageName()
					+ ".IDownloadService");
			downloadIntent.setPackage(getPackageName());
			downloadIntent.putExtra("type", 2);
			startService(downloadIntent);

			mReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getPackageName() + ".DownloadListActivity");
			this.registerReceiver(mReceiver, filter);
			Log.v("DEG", "START SERVICE3");
			new Timer().execute();

			initAD();
			startAd();
			AAinit = false;
		}
	}

	/**
	 * Posts rather than toasting directly, so it works when called from the background page task;
	 * activityHandler shows the toast on the main thread.
	 */
	final void noConn() {
		try {
			String errMsg = getString(R.string.error_message_network_off);
			Message msg = Message.obtain(activityHandler,
					MESSAGE_NETWORK_ERROR, 0, 0, errMsg);
			activityHandler.sendMessage(msg);

		} catch (Exception e) {
		}
	}

	/**
	 * Ends the Flurry and tracker sessions and writes pid back under "key" in PREFS_NAME.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		FlurryAgent.onEndSession(this);
		tracker.stopSession();

		editor.putString("key", pid);
		editor.commit();
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only id 99 yields a dialog, an indeterminate progress dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog loadingDialog = null;
		switch (id) {
		case 99: {
			loadingDialog = new ProgressDialog(this);
			((ProgressDialog) loadingDialog).setMessage(".....");
			((ProgressDialog) loadingDialog).setIndeterminate(true);
			break;
		}

		}
		return loadingDialog;
	}

	/**
	 * Warning dialog whose "learn more" button opens the help URL after the locale placeholders
	 * are filled in.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		final String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	/**
	 * Fills the placeholders from the default locale, e.g. fr_CA turns "/%lang%/%region%" into
	 * "/fr/ca"; a string without placeholders is returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		if (str.contains("%lang%") || str.contains("%region%")) {
			final Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * Null messages are ignored.
	 */
	private void displayMessage(String msg) {
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Takes the last GPS fix and falls back to the network provider when that is null; failures
	 * leave the previous value.
	 */
	private void location() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastKnownLocation == null) {
				lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Paints slot A1 black and appends a new banner to al1, built with an id drawn at random from
	 * numberValue.ids. It then attaches al1's views to the slot with wrap-content params. Errors
	 * are only logged.
	 */
	void caseAd1() {
		try {
			RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.linearLayoutA1);
			layout1.setBackgroundColor(Color.BLACK);
			al1.add(getAdsMogoLayoutCode(
					numberValue.ids[new Random().nextInt(numberValue.ids.length)], 1));
			for (int i = 0; i < al1.size(); i++) {
				layout1.addView(al1.get(i), layoutparams);
			}
			layout1.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as caseAd1 for al2 and slot A2; caseAd3 and caseAd4 repeat it for slots A3 and A4.
	 */
	void caseAd2() {
		try {
			RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.linearLayoutA2);
			layout2.setBackgroundColor(Color.BLACK);
			al2.add(getAdsMogoLayoutCode(
					numberValue.ids[new Random().nextInt(numberValue.ids.length)], 2));
			for (int i = 0; i < al2.size(); i++) {
				layout2.addView(al2.get(i), layoutparams);
			}
			layout2.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void caseAd3() {
		try {
			RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.linearLayoutA3);
			layout3.setBackgroundColor(Color.BLACK);
			al3.add(getAdsMogoLayoutCode(
					numberValue.ids[new Random().nextInt(numberValue.ids.length)], 3));
			for (int i = 0; i < al3.size(); i++) {
				layout3.addView(al3.get(i), layoutparams);
			}
			layout3.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void caseAd4() {
		try {
			RelativeLayout layout4 = (RelativeLayout) findViewById(R.id.linearLayoutA4);
			layout4.setBackgroundColor(Color.BLACK);
			al4.add(getAdsMogoLayoutCode(
					numberValue.ids[new Random().nextInt(numberValue.ids.length)], 4));
			for (int i = 0; i < al4.size(); i++) {
				layout4.addView(al4.get(i), layoutparams);
			}
			layout4.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills slot A0, the default slot that flipAd2 shows when no banner has loaded, with a Flurry
	 * AppCircle hook. A null hook leaves the slot black and empty.
	 */
	void caseAd6() {
		try {
			FlurryAgent.setCatalogIntentName(getPackageName() + ".Flurry");
			AppCircle appCircle = FlurryAgent.getAppCircle();
			RelativeLayout layout4 = (RelativeLayout) findViewById(R.id.linearLayoutA0);
			layout4.setBackgroundColor(Color.BLACK);
			String publisherId = "gtcp";
			View promoView = appCircle.getHook(this, publisherId, 1);
			appCircle.setDefaultNoAdsMessage("Thanks you for using.");
			appCircle.launchCatalogOnBannerClicked(true);
			if (promoView != null) {
				layout4.addView(promoView);
			}
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layout4.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * caseAd100 to caseAd103 have empty bodies; adHandler codes 100 to 103 and the AsynAAA
	 * sequence reach them.
	 */
	void caseAd100() {
	}

	void caseAd101() {
	}

	void caseAd102() {
	}

	void caseAd103() {
	}

	/* 切换图片 */
	private class DownloadImageTask extends AsyncTask<Boolean, Integer, String> {

		/**
		 * One page turn. onPreExecute disables the controls, and inAniL in customInit enables them
		 * again when the incoming animation ends. doInBackground picks the index and resolves the
		 * path into ul; progress 50 loads ul into the hidden view; onPostExecute flips to it.
		 */
		String ul = null;
		/**
		 * Set once the path is resolved; the one-second watchdog thread reads it through
		 * getCompleted.
		 */
		boolean completed = false;

		@Override
		protected void onPreExecute() {
			findViewById(R.id.go).setClickable(false);
			findViewById(R.id.back).setClickable(false);
			findViewById(R.id.starlogo).setClickable(false);
			findViewById(R.id.schedulelogo).setClickable(false);
			findViewById(R.id.zoomlogo).setClickable(false);
			findViewById(R.id.panlogo).setClickable(false);
			findViewById(R.id.slidelogo).setClickable(false);
			findViewById(R.id.favlogo).setClickable(false);
			findViewById(R.id.resetlogo).setClickable(false);
			findViewById(R.id.desktoplogo).setClickable(false);
			findViewById(R.id.deletelogo).setClickable(false);
			findViewById(R.id.undeletelogo).setClickable(false);

		}

		/**
		 * Runs on the UI thread. 0 shows the spinner and refreshes the coin icon. 50 adds one
		 * coin, saves it and loads ul into whichever view is not showing. 100 hides the spinner.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			try {
				if (progress[0] == 0) {
					findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
					checkAdVideo();
				}
				if (progress[0] == 50) {// 50 for earn amount
					total_amount++;
					setResultsText();

					// Throwable is caught as well so that an OutOfMemoryError while decoding a
					// large image does not stop the task.
					try {
						if (imageSwitcher.getCurrentView() == artView1) {
							try {
								artView2.setImage(ul);
							} catch (Exception e) {
								e.printStackTrace();

							}
						} else {
							try {
								artView1.setImage(ul);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						System.gc();
					} catch (Exception e3) {
						e3.printStackTrace();
					} catch (Throwable e3) {
						e3.printStackTrace();
						System.gc();
					}
				}
				if (progress[0] == 100) {
					findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * With exactly two children, showNext and showPrevious both switch to the other view. The
		 * star icon is then set from the new image's favourite flag.
		 */
		@Override
		protected void onPostExecute(String ul) {

			try {
				if (imageSwitcher.getCurrentView() == artView1) {
					imageSwitcher.showNext();
				} else {
					imageSwitcher.showPrevious();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			boolean star = false;
			try {
				star = PrefOpt.getPreferenceFav(fileList.get(currentImage));
			} catch (Exception e) {
			}

			try {
				if (star) {
					((ImageView) findViewById(R.id.starlogo))
							.setImageResource(android.R.drawable.btn_star_big_on);
				} else {
					((ImageView) findViewById(R.id.starlogo))
							.setImageResource(android.R.drawable.btn_star_big_off);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Reuses the progress path to hide the spinner once the flip has started.
			publishProgress(100);
		}

		boolean getCompleted() {
			return completed;
		}

		/**
		 * Publishes 0, picks the next index, sets the slide direction and resolves the path. It
		 * publishes 50 and only then marks completion, then logs the page to the tracker. The
		 * first argument is the direction, true for forward.
		 */
		@Override
		protected String doInBackground(Boolean... arg) {

			try {
				publishProgress(0);
				boolean pageRight = arg[0];
				changeCurrentPageNumber(pageRight);
				setAnimation(pageRight);
				try {
					ul = fileList.get(currentImage);
				} catch (Exception e) {
					ul = "";
				}

				completed = false;
				int count = 0;
				// Watchdog: if the path is still unresolved after one second, it publishes 0 again
				// to refresh the spinner and coin icon.
				Thread td = new Thread() {
					public void run() {
						try {
							sleep(1000);
							if (!getCompleted()) {
								publishProgress(0);
							}
						} catch (Exception e) {
						}
					}
				};
				td.start();
				ul = BitmapUtil.getPath(getApplicationContext(), ul);
				// Up to three more picks while the path is null or empty. If all three fail, ul
				// stays empty and that empty path is what gets loaded.
				while ((ul == null || ul.equals("")) && count < 3) {
					Log.i("RETRY", "" + ul);
					changeCurrentPageNumber(pageRight);
					try {
						ul = BitmapUtil.getPath(getApplicationContext(),
								fileList.get(currentImage));
					} catch (Exception e) {
						ul = "";
					}
					count++;
				}
				publishProgress(50);
				completed = true;
				try {
					tracker.trackEvent("Clicks", "ChangePage", imageSwitcher
							.getContext().getPackageName()
							+ "/"
							+ fileList.get(currentImage), 1);
					tracker.trackPageView(imageSwitcher.getContext()
							.getPackageName()
							+ "/"
							+ fileList
									.get(currentImage));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ul;
		}
	}

	/**
	 * Shows the new-version toast only when latest_version exceeds user_version; doInBackground
	 * does no work.
	 */
	class AsynVersion extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... url) {
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			if (latest_version > user_version) {
				showToast(getResources().getString(R.string.txtNewVersion));
			}
		}
	}

	/**
	 * Returns -1 for an empty list and 0 for a single item; otherwise it draws at random from
	 * fileList, or from favV in favourite mode, mapped back to a fileList index. A pick marked
	 * deleted triggers another recursive draw; occur counts those hits, and once it passes 5 it
	 * resets and index 0 is returned unchecked. With no favourites it posts 900, and the
	 * nextInt(0) that follows throws, so changeCurrentPageNumber's catch uses index 0.
	 */
	private int getRandom(boolean pageRight, boolean fav) {
		int ci = 0;

		if (fileList == null || fileList.size() == 0) {
			ci = -1;
		} else if (fileList.size() == 1) {
			ci = 0;
		} else {
			if (!fav) {
				ci = new Random().nextInt(fileList.size());
			} else {
				if (favV.size() == 0) {
					try {
						Message msg = Message.obtain(adHandler, 900, 0, 0, "");
						adHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (favV.size() == 1) {
					// A single favourite is returned directly when not deleted; a favourite
					// missing from fileList (-1) becomes 0. If it is deleted, 900 is posted and
					// the random draw below runs.
					ci = getFavIndexInIvl(0);
					if (ci < 0)
						ci = 0;
					boolean check = !PrefOpt.getPreferenceDelete(fileList.get(ci));
					if (check) {
						return ci;
					} else {
						try {
							Message msg = Message.obtain(adHandler, 900, 0, 0, "");
							adHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				ci = new Random().nextInt(favV.size());
				ci = getFavIndexInIvl(ci);
			}
			boolean check = !PrefOpt.getPreferenceDelete(fileList.get(ci));
			if (!check) {
				occur++;
				if (occur > 5) {
					occur = 0;
					ci = 0;
				} else {
					ci = getRandom(pageRight, fav);
				}
			}

		}

		return ci;
	}

	/**
	 * Maps a position in favV to that name's index in fileList; -1 when the name is no longer
	 * listed.
	 */
	private int getFavIndexInIvl(int index) {
		String il = favV.get(index);
		return fileList.indexOf(il);
	}

	/**
	 * Reverse mapping, from a fileList position to the index in favV, or -1 when the name is not a
	 * favourite.
	 */
	private int getFavIndex(int index) {
		String il = fileList.get(index);
		return favV.indexOf(il);
	}

	/**
	 * Both lock flags are forced false before the test, so the slide pair is always chosen:
	 * forward comes in from the left and goes out to the right, backward does the mirror.
	 */
	private void setAnimation(boolean pageRight) {
		old_lock_bool = lock_bool;
		old_lock_bool = false;
		lock_bool = false;
		try {
			if (lock_bool || old_lock_bool) {
				imageSwitcher.setInAnimation(fadeIn);
				imageSwitcher.setOutAnimation(fadeOut);
			} else {
				if (pageRight) {
					imageSwitcher.setInAnimation(fadeInLeft);
					imageSwitcher.setOutAnimation(fadeOutRight);
				} else {
					imageSwitcher.setInAnimation(fadeInRight);
					imageSwitcher.setOutAnimation(fadeOutLeft);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes fileList on every turn. newDownloadCount is checked before it is incremented, so
	 * counts 0, 5, 10 and so on set newDownload true for the next refresh; then an offline device
	 * with at most one image gets the network toast. The chosen index is clamped: -1 becomes
	 * size-1, and size or more becomes 0.
	 */
	private void changeCurrentPageNumber(boolean pageRight) {
		fileList = BitmapUtil.getImagesIdentifiersNew(getApplicationContext(),
				newDownload);
		if ((newDownloadCount % 5) == 0) {
			newDownload = true;
			if (fileList.size() <= 1 && !isOnline()) {
				noConn();
			}
		} else {
			newDownload = false;
		}
		newDownloadCount++;
		try {
			currentImage = getRandom(pageRight, showingFav);
		} catch (Exception e3) {
			currentImage = 0;
		}

		try {
			if (currentImage < 0) {
				currentImage = fileList.size() - 1;
			} else if (currentImage >= fileList.size()) {
				currentImage = 0;
			}
		} catch (Exception e3) {
			currentImage = 0;
		}
	}

	int newDownloadCount = 0;
	/**
	 * The initial task is never executed, so its status is PENDING and the first changePage call
	 * can start a fresh one.
	 */
	DownloadImageTask dit = new DownloadImageTask();

	/**
	 * Starts a new page task unless one is RUNNING, so taps made during a load are dropped rather
	 * than queued.
	 */
	public void changePage(boolean pageRight) {
		FlurryAgent.onPageView();
		if (dit.getStatus() != AsyncTask.Status.RUNNING) {
			dit = new DownloadImageTask();
			dit.execute(pageRight);
		}
	}

	/**
	 * Guarded by mStartTime so that the flip loop is scheduled only once; the first flip comes
	 * after 10 s.
	 */
	private void startAd() {
		if (mStartTime == 0L) {
			mStartTime = System.currentTimeMillis();
			mHandler2.removeCallbacks(mUpdateTimeTask);
			mHandler2.postDelayed(mUpdateTimeTask, 10000);
		}
	}

	/**
	 * Each tick posts flipAd2 to warpper2 and reschedules itself 8 s later while downloading, or 5
	 * s later otherwise. Only onDestroy's removeCallbacks stops it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {
				findViewById(R.id.warpper2).post(new Runnable() {
					
					@Override
					public void run() {
						try {
							flipAd2();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						
					}
				});
			} catch (Exception e) {
			}

			if (downloading) {
				mHandler2.postDelayed(mUpdateTimeTask, 8000);
			} else {
				mHandler2.postDelayed(mUpdateTimeTask, 5000);
			}
		}
	};

	/* 显示广告 */
	private AdsMogoLayout getAdsMogoLayoutCode(String id, final int i) {
		// i ties the callbacks to a banner slot: receiving an ad sets flag[i] and showingBoolAMi,
		// and a failure clears them. Any i other than 1, 2 or 3 is treated as slot 4. Clicks are
		// tracked, and when the lock image is visible they also trigger a page change. The minimum
		// size is the banner size scaled by density.
		final AdsMogoLayout am = new AdsMogoLayout(this, id, false);
		am.setAdsMogoListener(new AdsMogoListener() {
			public void onClickAd(String arg0) {
				Log.d(AdsMogoUtil.ADMOGO, "onClickAd=- " + i);
				try {
					tracker.trackEvent("Clicks", "AdMogo-Banner-Click",
							am.getContext().getPackageName()
									+ "/"
									+ DownloadListActivity.this.fileList
											.get(currentImage), 1);
					if (findViewById(R.id.imageView_lock).getVisibility() == View.VISIBLE) {
						changePage(true);
					}
				} catch (Exception e2) {
				}

			}

			public void onFailedReceiveAd() {
				Log.d(AdsMogoUtil.ADMOGO, "onFailedReceiveAd=- " + i);
				if (i == 1) {
					showingBoolAM1 = false;
					flag[1] = false;
				} else if (i == 2) {
					showingBoolAM2 = false;
					flag[2] = false;
				} else if (i == 3) {
					showingBoolAM3 = false;
					flag[3] = false;
				} else {
					showingBoolAM4 = false;
					flag[4] = false;
				}
			}

			public void onCloseMogoDialog() {
			}

			public void onReceiveAd(ViewGroup arg0, String arg1) {
				Log.d(AdsMogoUtil.ADMOGO, "onReceiveAd=-" + i);
				if (i == 1) {
					showingBoolAM1 = true;
					flag[1] = true;
				} else if (i == 2) {
					showingBoolAM2 = true;
					flag[2] = true;
				} else if (i == 3) {
					showingBoolAM3 = true;
					flag[3] = true;
				} else {
					showingBoolAM4 = true;
					flag[4] = true;
				}
			}

			public void onRealClickAd() {
				Log.d(AdsMogoUtil.ADMOGO, "onRealClickAd=-" + i);
				try {
					tracker.trackEvent("RealClicks", "AdMogo-Banner-Real-Click",
							am.getContext().getPackageName()
									+ "/"
									+ DownloadListActivity.this.fileList
											.get(currentImage), 1);
					if (findViewById(R.id.imageView_lock).getVisibility() == View.VISIBLE) {
						changePage(true);
					}
				} catch (Exception e2) {
				}

			}

			public void onRequestAd(String arg0) {
			}

			public void onCloseAd() {

			}
		});
		am.setMinimumWidth((int) (diWidth * density));
		am.setMinimumHeight((int) (diHeight * density));
		return am;
	}

	/**
	 * Per-slot load state kept in step with flag; flipAd2 chooses from flag.
	 */
	private boolean showingBoolAM1 = false;
	private boolean showingBoolAM2 = false;
	private boolean showingBoolAM3 = false;
	private boolean showingBoolAM4 = false;
	private boolean showingBoolMC = false;

	/**
	 * Banners created for each slot; caseAdN appends to them and onDestroy calls clearThread on
	 * each entry before dropping the lists.
	 */
	List<AdsMogoLayout> al1 = new ArrayList<AdsMogoLayout>();
	List<AdsMogoLayout> al2 = new ArrayList<AdsMogoLayout>();
	List<AdsMogoLayout> al3 = new ArrayList<AdsMogoLayout>();
	List<AdsMogoLayout> al4 = new ArrayList<AdsMogoLayout>();

	int count = 0;
	/**
	 * Counts deleted picks in getRandom; it is reset only after passing 5.
	 */
	int occur = 0;
	/**
	 * Entries 1 to 4 mark slots whose banner has loaded; entry 0 is only logged, since getFlagInd
	 * scans from 1.
	 */
	boolean[] flag = new boolean[5];
	/**
	 * Slot shown when no banner has loaded: 0, the Flurry slot A0.
	 */
	int defaultFlag = 0;

	/**
	 * Builds a digit string of loaded slots and picks one of them. Loaded slots 2 and 4 give "24"
	 * and a random choice of 2 or 4; none gives defaultFlag; one slot gives that slot. Slots never
	 * exceed 4, so each is a single digit.
	 */
	private int getFlagInd() {
		String trueS = "";
		for (int i = 1; i < flag.length; i++) {
			if (flag[i]) {
				trueS += i;
			}
		}

		Log.d(AdsMogoUtil.ADMOGO, "Status=- " + flag[0] + " "
				+ flag[1] + " " + flag[2] + " " + flag[3]
				+ " " + flag[4]);

		int flagInd = 0;
		if (trueS.equals("")) {
			flagInd = defaultFlag;
		} else if (trueS.length() == 1) {
			flagInd = Integer.parseInt(trueS);
		} else {
			int rd = new Random().nextInt(trueS.length());
			flagInd = Integer.parseInt(trueS.charAt(rd) + "");
		}
		return flagInd;

	}

	/**
	 * Makes slot g the only visible one of A0 to A4; a value outside 0 to 4 leaves the visibility
	 * unchanged.
	 */
	final void flipAd2() {
		int g = getFlagInd();
		Log.d(AdsMogoUtil.ADMOGO, "Flip=- " + g);
		try {
			if (g == 0) {
				findViewById(R.id.linearLayoutA0).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayoutA1).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA2).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA3).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA4).setVisibility(View.INVISIBLE);
			} else if (g == 1) {
				findViewById(R.id.linearLayoutA0).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA1).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayoutA2).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA3).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA4).setVisibility(View.INVISIBLE);
			} else if (g == 2) {
				findViewById(R.id.linearLayoutA0).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA1).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA2).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayoutA3).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA4).setVisibility(View.INVISIBLE);
			} else if (g == 3) {
				findViewById(R.id.linearLayoutA0).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA1).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA2).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA3).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayoutA4).setVisibility(View.INVISIBLE);
			} else if (g == 4) {
				findViewById(R.id.linearLayoutA0).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA1).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA2).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA3).setVisibility(View.INVISIBLE);
				findViewById(R.id.linearLayoutA4).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(AdsMogoUtil.ADMOGO, "FlipDone=- " + g);

	}

	/**
	 * Wrap-content params shared by every banner added in caseAd1 to caseAd4.
	 */
	RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	/* Periodically refreshes the download progress display */
	private class Timer extends AsyncTask<Void, Void, Void> {

		/**
		 * doInBackground only posts to mHandler3, so the ticks run on the UI thread every 3 s
		 * until running turns false. Each tick sets the bar from the counters, e.g. complete 3,
		 * working 1 and downloading 2 give progress 3 of max 6. It shows the bar and a network-off
		 * or downloading label while downloading or getting; otherwise it hides them.
		 */
		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {
			((ProgressBar) findViewById(R.id.progressBar2)).setProgress(0);

		}

		@Override
		protected Void doInBackground(Void... params) {
			scheduleTimer();
			return null;
		}

		int delay = 3000;

		private void scheduleTimer() {
			mHandler3.postDelayed(mUpdateTimeTaskT, delay);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			try {
				((ProgressBar) findViewById(R.id.progressBar2))
						.setProgress(completeCount);
				((ProgressBar) findViewById(R.id.progressBar2))
						.setMax(completeCount + workingCount
								+ downloadingCount);
				if (downloading || getting) {
					findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
					if (!isOnline()) {
						((TextView) findViewById(R.id.downloadLogo))
								.setText(getString(R.string.error_message_network_off));
					} else {
						((TextView) findViewById(R.id.downloadLogo))
								.setText(getString(R.string.downloading_txt));
					}
				} else {
					findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
					((TextView) findViewById(R.id.downloadLogo)).setText("");
				}
			} catch (Exception e) {
			}

		}

		private Runnable mUpdateTimeTaskT = new Runnable() {

			public void run() {
				if (running) {
					publishProgress();
					mHandler3.postDelayed(mUpdateTimeTaskT, delay);
				} else {
					mHandler3.removeCallbacks(mUpdateTimeTaskT);
				}
			}

		};

	}

	/**
	 * Returns the fileList names whose favourite flag is set, in fileList order; entries whose
	 * lookup throws are skipped.
	 */
	private List<String> getFav() {

		List<String> fav = new ArrayList<String>();
		for (int i = 0; i < fileList.size(); i++) {
			try {
				if (PrefOpt.getPreferenceFav(fileList.get(i))) {
					fav.add(fileList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fav;

	}

	/**
	 * Image names as returned by BitmapUtil; replaced on each page turn. Indexes such as
	 * currentImage point into it.
	 */
	List<String> fileList = new ArrayList<String>();

	/**
	 * Needs display and fileList set beforehand. It builds the ImageSwitcher with two
	 * ImageZoomViews that take turns as the visible and the preloading view, and adds the switcher
	 * to warpperWV.
	 */
	private void customInit(Context context) {

		imageSwitcher = new ImageSwitcher(context);

		fadeInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
		fadeOutRight = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);
		fadeInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		fadeOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
		fadeInLeft.setDuration(ANIMATIONDURATIONMSEC);
		fadeOutRight.setDuration(ANIMATIONDURATIONMSEC);
		fadeInRight.setDuration(ANIMATIONDURATIONMSEC);
		fadeOutLeft.setDuration(ANIMATIONDURATIONMSEC);

		fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeIn.setDuration(ANIMATIONDURATIONMSEC);
		fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOut.setDuration(ANIMATIONDURATIONMSEC);

		// Re-enables every control that DownloadImageTask.onPreExecute disabled, once an incoming
		// animation ends.
		Animation.AnimationListener inAniL = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.go).setClickable(true);
				findViewById(R.id.back).setClickable(true);
				findViewById(R.id.starlogo).setClickable(true);
				findViewById(R.id.schedulelogo).setClickable(true);
				findViewById(R.id.zoomlogo).setClickable(true);
				findViewById(R.id.panlogo).setClickable(true);
				findViewById(R.id.slidelogo).setClickable(true);
				findViewById(R.id.favlogo).setClickable(true);
				findViewById(R.id.resetlogo).setClickable(true);
				findViewById(R.id.desktoplogo).setClickable(true);
				findViewById(R.id.deletelogo).setClickable(true);
				findViewById(R.id.undeletelogo).setClickable(true);
			}
		};
		// Once an outgoing animation ends, recycles the drawing cache and image of the view that
		// just left, whichever is not current.
		Animation.AnimationListener outAniL = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					if (imageSwitcher.getCurrentView() == artView1) {
						artView2.getDrawingCache().recycle();
						artView2.clearRecycle();
						System.gc();
					} else {

						artView1.getDrawingCache().recycle();
						artView1.clearRecycle();
						System.gc();
					}
				} catch (Exception e) {
				}
			}
		};

		fadeInLeft.setAnimationListener(inAniL);
		fadeOutRight.setAnimationListener(outAniL);
		fadeInRight.setAnimationListener(inAniL);
		fadeOutLeft.setAnimationListener(outAniL);
		fadeIn.setAnimationListener(inAniL);
		fadeOut.setAnimationListener(outAniL);

		// The initial fades are replaced by setAnimation's slide pair on the first page turn.
		imageSwitcher.setInAnimation(fadeIn);
		imageSwitcher.setOutAnimation(fadeOut);

		artView1 = new ImageZoomView(context, null, display.getWidth(),
				display.getHeight());

		artView2 = new ImageZoomView(context, null, display.getWidth(),
				display.getHeight());

		// Preloads two images. An empty list gives "", one item fills both views, two items give
		// items 0 and 1, and longer lists give currentImage and the next one, wrapping, e.g. index
		// 4 of 5 pairs with 0.
		String ul1, ul2;
		try {
			if (fileList == null || fileList.size() == 0) {
				ul1 = "";
				ul2 = "";
			} else if (fileList.size() == 1) {
				ul1 = fileList.get(0);
				ul2 = fileList.get(0);
			} else if (fileList.size() == 2) {
				ul1 = fileList.get(0);
				ul2 = fileList.get(1);
			} else {
				ul1 = fileList.get(currentImage);
				if (currentImage >= fileList.size() - 1) {
					ul2 = fileList.get(0);
				} else {
					ul2 = fileList.get(currentImage + 1);
				}
			}
		} catch (Exception e2) {
			ul2 = ul1 = "";
		}

		artView1.setImage(BitmapUtil.getPath(getApplicationContext(), ul1));
		artView2.setImage(BitmapUtil.getPath(getApplicationContext(), ul2));
		artView1.setBackgroundColor(Color.BLACK);
		artView2.setBackgroundColor(Color.BLACK);

		imageSwitcher.setBackgroundColor(Color.BLACK);
		imageSwitcher.addView(artView1, 0, fullScreenLayout);
		imageSwitcher.addView(artView2, 1, fullScreenLayout);
		// artView1 starts visible, so the first page task loads into artView2 and flips to it.
		imageSwitcher.setDisplayedChild(0);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.warpperWV);
		rl.addView(imageSwitcher, fullScreenLayout);
	}

}

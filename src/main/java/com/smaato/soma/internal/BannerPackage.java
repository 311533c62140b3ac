/*
 * Builds and tears down the view that shows one received ad: a WebView for image, text and rich
 * media ads, or a VideoView for video ads. Callers set banner, then call createBannerPage, which
 * picks a page builder by ad type, sizes the HTML body in density-independent pixels, and installs
 * a one-shot WebViewClient that reports the end of loading to the loading state machine. Pages get
 * a JavaScript bridge object, and rich media pages also get an OrmmaConnector. Video plays in
 * VideoSubView for video ads, or in VideoChromeClient when page content asks the WebView for a
 * full-screen view; both move the VideoView into the activity's content frame. clear() and close()
 * stop that video, and clear() also destroys the WebView.
 */
package com.smaato.soma.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.statemachine.LoadingState;

/**
 * Holds the view and state for a single ad; fields are filled by createBannerPage and released by
 * clear.
 */
public class BannerPackage {

	public final String TAG = "BannerPackage";

	/**
	 * Created by createBannerPage; VideoChromeClient also uses it to find the activity's content
	 * frame. Set to null by clear.
	 */
	public WebView view = null;
	/**
	 * Must be set before createBannerPage, which returns without building anything while it is
	 * null.
	 */
	public ReceivedBannerInterface banner = null;
	/**
	 * Created only when a page is loaded, so it stays null for video ads.
	 */
	public OrmmaBridge ormmaBridge = null;
	public OrmmaConnector ormmaConnector = null;
	/**
	 * These flags are set by createBannerPage from the ad type and are not reset by clear.
	 */
	public boolean isRichMedia = false;
	public boolean isOrmma = false;
	public boolean isVideo = false;
	
	/**
	 * Set at the start of createBannerPage; the page builders and both video classes read it, so
	 * they only work after that call.
	 */
	private Context mContext = null;
	/**
	 * Only created when a page is loaded, so it is null for video ads.
	 */
	private VideoChromeClient mWebChromeClient = null;
	private VideoSubView mVideoSubView = null;
	
	/**
	 * Exceptions while stopping video are swallowed so that the WebView below is still torn down.
	 * One case is a video ad, whose mWebChromeClient was never created.
	 */
	public void clear() {
		try {
			if (isVideo) {
				mVideoSubView.closeVideo();
			}
			mWebChromeClient.closeVideo();
		} catch (Exception e) {
		}
		
		if (view != null) {
			// Stops the load and destroys the WebView, then drops the reference so the next
			// createBannerPage builds a fresh one.
			view.stopLoading();
			view.destroy();
			view = null;
		}
		
		banner = null;

		ormmaBridge = null;
	}
	
	/**
	 * Stops only the player that matches the ad type and leaves the WebView alone. For non-video
	 * ads it depends on mWebChromeClient having been created by a loaded page.
	 */
	public void close() {
		if (isVideo) {
			mVideoSubView.closeVideo();
		} else {
			mWebChromeClient.closeVideo();
		}
	}
	
	/**
	 * Builds the ad view for the current banner. Image, text and rich media ads produce an HTML
	 * page that is loaded into a new WebView. Video ads start a VideoView instead, leave page null
	 * and skip the loading block at the end.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void createBannerPage(Context context, final BannerView bannerView, final LoadingState mLoadingStateMachine, Handler handler) {
		mContext = context;
		
		if (banner == null) {
			return;
		}
		
		// The base WebView is created even for video ads, where it never gets a page.
		view = createBaseView();
		
		String page = null;
		
		switch (banner.getAdType()) {
		// ALL is handled exactly like IMAGE.
		case ALL:
		case IMAGE:
			// The banner view's pixel size is passed in, and the page builder converts it to CSS
			// pixels.
			page = createImagePage(banner, bannerView.getWidth(), bannerView.getHeight());
			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					mLoadingStateMachine.transitionFinishLoading();
					// disable the previous WebViewClient so that callbacks are not
					// made more than once
					view.setWebViewClient(new WebViewClient());
				}
			});
			break;
			
		case TEXT:
			page = createTextPage(banner, bannerView.getWidth(), bannerView.getHeight());
			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					mLoadingStateMachine.transitionFinishLoading();
					// disable the previous WebViewClient so that callbacks are not
					// made more than once
					view.setWebViewClient(new WebViewClient());
				}
			});
			break;
			
		case VIDEO:
			{
				// With page left null, no chrome client, bridge or HTML load is set up, and no
				// onPageFinished will call transitionFinishLoading.
				isVideo = true;
				mVideoSubView = new VideoSubView();
				// The VideoView is added over the activity content rather than into the WebView.
				mVideoSubView.startVideo(bannerView, banner.getMediaFile(),
						banner.getClickUrl());
			}
			break;
			
		case RICHMEDIA:
			// This flag makes the loading block below attach an OrmmaConnector to this WebView and
			// banner view.
			isRichMedia = true;
			page = createRichMediaPage(banner, bannerView.getWidth(), bannerView.getHeight());
			view.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("URL Override", "Requested url: " + url);
					return false;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					mLoadingStateMachine.transitionFinishLoading();
					// disable the previous WebViewClient so that callbacks are not
					// made more than once
					view.setWebViewClient(new WebViewClient());
				}
			});
			break;
		}
		
		if (page != null) {
			// A new chrome client per page lets a full-screen video requested by the page be moved
			// into the activity's content frame.
			mWebChromeClient = new VideoChromeClient();
			view.setWebChromeClient(mWebChromeClient);
			ormmaBridge = new OrmmaBridge(handler, mContext, this);
			// Registered before loadDataWithBaseURL, so scripts in the page that call legacyExpand
			// can find the bridge as soon as they run.
			view.addJavascriptInterface(ormmaBridge, "smaato_bridge");
			if (isRichMedia) {
				ormmaConnector = new OrmmaConnector(mContext);
				ormmaConnector.setBannerView(bannerView);
				ormmaConnector.setWebView(view);
			}
			view.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
		}
	}

	/**
	 * Returns a WebView with JavaScript, zoom, plugins, overview mode and wide viewport enabled.
	 * It fills its RelativeLayout parent and has scrollbars hidden.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private WebView createBaseView() {
		WebView view = new WebView(mContext);

		view.clearCache(true);
		view.setFocusable(true);
		
		WebSettings settings = view.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		
		// Build.VERSION.SDK is the API level as a string. For "7" or lower setPluginsEnabled is
		// used; for "8" the PluginState.ON branch runs.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 7) {
			settings.setPluginsEnabled(true);
		} else {
			settings.setPluginState(WebSettings.PluginState.ON);
		}
		
		// Level 7 gets both setPluginsEnabled above and overview mode here.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 7) {
			settings.setLoadWithOverviewMode(true);
		}
		settings.setUseWideViewPort(true);

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		view.setLayoutParams(webViewParams);
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);

		return view;
	}

	/**
	 * Returns an HTML page for image ads that can be loaded in the web view
	 **/
    private String createImagePage(ReceivedBannerInterface bannerPackage, int width, int height) {
        // Density converts device pixels to CSS pixels. For example, a 480x75 banner at density
        // 1.5 gives a 320px by 50px body.
        float scale = mContext.getResources().getDisplayMetrics().density;
        
        String htmlString = new String();
        htmlString += "<html>\n";
        htmlString += "    <head>\n";
        htmlString += "        <META name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />\n";
        htmlString += "        <style>body { margin: 0px; padding: 0px;\n";
        // The int cast truncates, so 100 pixels at density 1.5 gives 66px, not 67px.
        htmlString += "                width:" + (int) (width / scale) + "px;";
        htmlString += "                height:" + (int) (height / scale) + "px;";
        htmlString += "            }\n";
        htmlString += "        </style>\n";
        htmlString += "    </head>\n";
        htmlString += "    <body>\n";
        // The image is wrapped in a link to the click URL. Its onclick calls the bridge's
        // legacyExpand before the link navigates.
        htmlString += "        <a href=\"" + bannerPackage.getClickUrl() + "\">";
        htmlString += "            <center><img src='" + bannerPackage.getImageUrl() + "' border='0' vertical-align='top' onclick='smaato_bridge.legacyExpand();'></center>";
        htmlString += "        </a>";
        htmlString += "    </body>\n";
        htmlString += "</html>\n";
        
        return htmlString;
    }
    
    /**
     * Uses the same body sizing as the image page. A click anywhere on the body calls
     * legacyExpand. Two remote scripts are loaded, and then the ad's own markup is appended.
     */
    private String createRichMediaPage(ReceivedBannerInterface bannerPackage, int width, int height) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        
        String htmlString = new String();
        htmlString += "<html>\n";
        htmlString += "    <head>\n";
        htmlString += "        <META name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />\n";
        htmlString += "        <style>body { margin: 0px; padding: 0px;\n";
        htmlString += "                width:" + (int) (width / scale) + "px;";
        htmlString += "                height:" + (int) (height / scale) + "px;";
        htmlString += "            }\n";
        htmlString += "        </style>\n";
        htmlString += "<body onclick=\"smaato_bridge.legacyExpand();\">\n";
        htmlString += "<script src=\"https://soma.smaato.net/oapi/js/ormma_bridge.js\" type=\"text/javascript\"></script>\n";
        htmlString += "<script src=\"https://soma.smaato.net/oapi/js/ormma.js\" type=\"text/javascript\"></script>\n";
        htmlString += "<div id=\"ad-container\"></div>";
        // The rich media markup is inserted exactly as received, after the empty ad-container div.
        htmlString += bannerPackage.getRichMediaData();
        htmlString += "</html>\n";
        
        return htmlString;
    }

    /**
     * Returns an HTML page for text ads
     */
    
    private String createTextPage(ReceivedBannerInterface bannerPackage, int width, int height) {
        // The text page puts the ad text in an absolutely positioned div. On load, a script
        // shrinks the font until the text fits the window and then centers the div.
        float scale = mContext.getResources().getDisplayMetrics().density;
        
        String htmlString = new String();
        htmlString += "<html>\n";
        htmlString += "    <head>\n";
        htmlString += "        <META name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />\n";
        htmlString += "        <style type=\"text/css\">\n";
        htmlString += "         body {\n";
        htmlString += "             margin: 0px;\n";
        htmlString += "             padding: 0px;\n";
        htmlString += "             width:" + (int) (width / scale) +"px;";
        htmlString += "             height:" + (int) (height / scale) +"px;";
        htmlString += "         \tbackground: #f2f5f0; /* Old browsers */\n";
        htmlString += "         \tbackground: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#f2f5f0), color-stop(18%,#e9ece7), color-stop(71%,#bdc1bb), color-stop(94%,#aeb2ab), color-stop(100%,#acb0a9)); /* Chrome,Safari4+ */\n";
        htmlString += "         \tbackground: -webkit-linear-gradient(top, #f2f5f0 0%,#e9ece7 18%,#bdc1bb 71%,#aeb2ab 94%,#acb0a9 100%); /* Chrome10+,Safari5.1+ */\n";
        htmlString += "         \tbackground: linear-gradient(top, #f2f5f0 0%,#e9ece7 18%,#bdc1bb 71%,#aeb2ab 94%,#acb0a9 100%); /* W3C */\n";
        htmlString += "         }\n";
        htmlString += "         div.textBanner {\n";
        htmlString += "         \twhite-space: nowrap;\n";
        htmlString += "         \tmargin: 0px;\n";
        htmlString += "         \tpadding: 0px;\n";
        htmlString += "         }\n";
        htmlString += "         div.textBannerHidden {\n";
        htmlString += "         \tposition: absolute;\n";
        htmlString += "         \twhite-space: nowrap;\n";
        htmlString += "         \tmargin: 0px;\n";
        htmlString += "         \tpadding: 0px;\n";
        htmlString += "         }\n";
        htmlString += "        </style>\n";
        htmlString += "        <script type=\"text/javascript\">\n";
        htmlString += "            function shrink() {\n";
        htmlString += "                var oPlaceName = document.getElementById(\"place-name\");\n";
        htmlString += "                if (oPlaceName){\n";
        // The font starts at 64px and drops by 1px each step while the box is wider or taller than
        // the window. If the text fits at 40px, the loop runs 24 times.
        htmlString += "                    var fontSize = 64;\n";
        htmlString += "                    oPlaceName.style.fontSize = fontSize + \"px\";\n";
        htmlString += "                    var iHeight = oPlaceName.offsetHeight + 1;\n";
        htmlString += "                    var iWidth = oPlaceName.offsetWidth + 1;\n";
        htmlString += "                    var counter = 0;\n";
        // The counter caps the loop at 64 steps, so the font size bottoms out at 0px.
        htmlString += "                    while ((iWidth > window.innerWidth || iHeight > window.innerHeight) && counter++ < 64){\n";
        htmlString += "                        oPlaceName.style.fontSize = --fontSize + \"px\";\n";
        htmlString += "                        iWidth = oPlaceName.offsetWidth + 1;\n";
        htmlString += "                        iHeight = oPlaceName.offsetHeight + 1;\n";
        htmlString += "                    }\n";
        htmlString += "                    oPlaceName.class = \"textBanner\";\n";
        // Centers the div using the CSS body size. For a 50px-high body and a 30px-high box, top
        // becomes 10px.
        htmlString += "                    oPlaceName.style.top = ("+(int) (height / scale)+" - iHeight) / 2 + \"px\"\n";
        htmlString += "                    oPlaceName.style.left = ("+(int) (width / scale)+" - iWidth) / 2 + \"px\"\n";
        htmlString += "                }\n";
        htmlString += "            }\n";
        htmlString += "            function openLink() {\n";
        // A click first asks the bridge to expand and then navigates the WebView to the click URL.
        htmlString += "                document.body.style.height = \"auto\"\n";
        htmlString += "                smaato_bridge.legacyExpand();\n";
        htmlString += "                document.location='" + bannerPackage.getClickUrl() + "';\n";
        htmlString += "            }\n";
        htmlString += "        </script>\n";
        htmlString += "    </head>\n";
        htmlString += "    <body onLoad='shrink();'>\n";
        // The textBannerHidden class makes the div absolutely positioned, so the top and left
        // values set by shrink take effect.
        htmlString += "        <div id=\"place-name\" class=\"textBannerHidden\" onclick=\"openLink();\">\n";
        htmlString += bannerPackage.getAdText()+"\n";
        htmlString += "        </div>\n";
        htmlString += "    </body>\n";
        htmlString += "</html>\n";
        
        return htmlString;
    }
    
    
	/**
	 * Plays a video ad in a VideoView added to the activity's content frame. The video closes on
	 * completion, on error, or when the back key is released. A tap on the video or the banner
	 * opens the click URL with an ACTION_VIEW intent.
	 */
	class VideoSubView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		private VideoView mVideoView = null;
		private FrameLayout mNewParent = null;

	    @SuppressWarnings("deprecation")
		private FrameLayout findRootLayout(View v) {
	        return (FrameLayout)v.getRootView()
	                             .findViewById(android.R.id.content);
	    }
		
		/**
		 * Can be called repeatedly: after the first call mVideoView is null, so later calls only
		 * log. Failures while stopping or removing the video are ignored.
		 */
		public void closeVideo() {
			Log.d("VideoSubView", "closeVideo");
			if (mVideoView != null) {
				try {
					mVideoView.stopPlayback();
					mNewParent.removeView(mVideoView);
				} catch (Exception e) {
				}
				mVideoView = null;
			}		
		}
		
		public void startVideo(View view, String url, final String clickUrl) {
			mVideoView = new VideoView(mContext);
			
			mNewParent = findRootLayout(view);

			mNewParent.addView(mVideoView);
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if ((v != null) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						Log.d("VideoTest", "Back key pressed");
						closeVideo();
						handled = true;
					}
					return handled;
				}
			});
			// setVideoURI prepares asynchronously, so playback starts here once the player is
			// ready.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// The listener is set on the banner view itself, so tapping the banner area also opens
			// the click URL.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("BannerPackage", "Opening URL " + clickUrl + " in external browser.");
					try {
						Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
						mContext.startActivity(web);
					} catch (Exception e) {
						Log.e("BannerPackage", e.toString());
					}
				}
			});
			// The URL opens on ACTION_UP. Returning false leaves the touch unconsumed, so other
			// handlers still see it.
			mVideoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.d("BannerPackage", "Opening URL " + clickUrl + " in external browser.");
						try {
							Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
							mContext.startActivity(web);
						} catch (Exception e) {
							Log.e("BannerPackage", e.toString());
						}
					}
					return false;
				}
			});
			// Takes focus so that back key events reach the key listener above.
			mVideoView.requestFocus();
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			closeVideo();
			// Returning false leaves the error unhandled, so the completion callback may also run;
			// by then closeVideo finds mVideoView null and does nothing.
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			closeVideo();		
		}
		
	}
	
	/**
	 * Takes over the WebView's full-screen custom view when its focused child is a VideoView, and
	 * moves that video into the activity's content frame. It closes on completion, on error, or
	 * when the back key is released.
	 */
	class VideoChromeClient  extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		/**
		 * Stored from onShowCustomView; it is told when the custom view is hidden so the WebView
		 * can restore its state.
		 */
		private CustomViewCallback mViewCallback = null;
		private VideoView mVideoView = null;
		private FrameLayout mNewParent = null;

	    @SuppressWarnings("deprecation")
		private FrameLayout findRootLayout(View v) {
	        return (FrameLayout)v.getRootView()
	                             .findViewById(android.R.id.content);
	    }
		
		public void closeVideo() {
			Log.d("VideoChromeClient", "closeVideo");
			if (mVideoView != null) {
				try {
					mVideoView.stopPlayback();
					mNewParent.removeView(mVideoView);
					mViewCallback.onCustomViewHidden();
				} catch (Exception e) {
				}
				mVideoView = null;
			}		
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// The callback is stored even when the view holds no video. closeVideo only uses it
			// while mVideoView is set.
			mViewCallback = callback;
			
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				// Only a VideoView that is the frame's focused child is handled; any other custom
				// view is left as the WebView shows it.
				if (frame.getFocusedChild() instanceof VideoView) {
					mVideoView = (VideoView) frame.getFocusedChild();
					// A view can have only one parent, so the video must be removed from the
					// WebView's frame before it is added to the content frame.
					frame.removeView(mVideoView);
					    
					// move the video into the activity's content layout
					mNewParent = findRootLayout(BannerPackage.this.view);
					mNewParent.addView(mVideoView);	                

					mVideoView.setOnCompletionListener(this);
					mVideoView.setOnErrorListener(this);
					mVideoView.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean handled = false;
							if ((v != null) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
								Log.d("VideoTest", "Back key pressed");
								closeVideo();
								handled = true;
							}
							return handled;
						}
					});
					// The video source is already set up, so playback is started directly.
					mVideoView.start();
				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			closeVideo();		
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Removes the video from the content frame and tells the WebView its custom view is
			// gone. Returning false leaves the error unhandled.
			mNewParent.removeView(mVideoView);
			mViewCallback.onCustomViewHidden();	
			return false;
		}
	    
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result){
	        Log.i("Javascript", "JSAlert " + message);
	        return super.onJsAlert(view, url, message, result);
	    }

	};
	
}

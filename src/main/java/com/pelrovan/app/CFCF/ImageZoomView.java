package com.pelrovan.app.CFCF;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class ImageZoomView extends WebView {

	boolean inPack = false;
	private String fileName;
	int width;
	int height;
	/**
	 * width and height are used only by getBitmap as the decode size.
	 */
	public ImageZoomView(Context context, AttributeSet attrs,int width,int height) {
		super(context, attrs);
		this.width = width;
		this.height = height;
		getSettings().setJavaScriptEnabled(true); 
		getSettings().setBuiltInZoomControls(true);

		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);

		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAppCacheEnabled(true); 
		getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
	}

	public void setImage(String fullpath){

		fileName = fullpath.replaceAll("file://", "");
		
		// A scale of 0 uses the WebView default, which together with overview mode and a wide
		// viewport fits the page to the view.
		setInitialScale(0);
		
		File imgFile = new  File(fileName);
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String pkgName = getContext().getPackageName();
		System.out.println(imgFile+" "+!imgFile.exists()+" "+!imgFile.isFile()+" "+fileName.equals("file://"+sdcard+"/" + pkgName+"/"));
		// A zero-length file is replaced by the placeholder even though it exists.
		if(imgFile.exists() && imgFile.length()==0){
			// empty file: fall back to the bundled placeholder image
			fullpath = "file:///android_res/drawable/file0.jpg";
			File defaultFile = new  File(fullpath.replaceAll("file://", ""));
			if(!defaultFile.exists() || !defaultFile.isFile()){
				fullpath = "file:///android_res/drawable/file0.jpeg";
				defaultFile = new  File(fullpath.replaceAll("file://", ""));
			}
			if(!defaultFile.exists() || !defaultFile.isFile()){
				fullpath = "file:///android_res/drawable/file0.png";
				defaultFile = new  File(fullpath.replaceAll("file://", ""));
			}
			if(!defaultFile.exists() || !defaultFile.isFile()){
				fullpath = "file:///android_res/drawable/file0.gif";
			}
		}
		else if (fullpath.contains("android_res/drawable")){
		}
		else{
			if(!imgFile.exists() || !imgFile.isFile() || fileName.equals("file://"+sdcard+"/" + pkgName+"/")){
				fullpath = "file:///android_res/drawable/file0.jpg";
				imgFile = new  File(fullpath.replaceAll("file://", ""));
			}
			if(!imgFile.exists() || !imgFile.isFile()){
				fullpath = "file:///android_res/drawable/file0.jpeg";
				imgFile = new  File(fullpath.replaceAll("file://", ""));
			}
			if(!imgFile.exists() || !imgFile.isFile()){
				fullpath = "file:///android_res/drawable/file0.png";
				imgFile = new  File(fullpath.replaceAll("file://", ""));
			}
			if(!imgFile.exists() || !imgFile.isFile()){
				fullpath = "file:///android_res/drawable/file0.gif";
				imgFile = new  File(fullpath.replaceAll("file://", ""));
			}
		}
		
		// width="100%" scales the image to the view's width.
		String html = "<html>"
				+ "<head></head>"
				+ "<body><img src=\""
				+ fullpath
				+ "\" align=\"middle\" width=\"100%\"></body></html>";

		loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		System.out.println("html "+html);
		
	}
	
	
	public void clearRecycle() {
		System.gc();
	}

	/**
	 * If setImage was never called, this decodes the file0 resource and stores its id in fileName;
	 * otherwise it decodes the file at the constructor's width and height.
	 */
	public Bitmap getBitmap(){
		Bitmap result = null ;
		if( fileName == null|| fileName.equals("") ){
			result = BitmapUtil.readBitMap(getContext(),R.drawable.file0);
			fileName = R.drawable.file0+"";
		}else
			result = BitmapUtil.readBitMapLocal(getContext(),fileName.replaceAll("file://", ""),width,height);
		return result;
	}
}

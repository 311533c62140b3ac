/*
 * Loads bitmaps for display from packaged drawables or from files on external storage, and falls
 * back to the file0 drawable whenever a source is missing or decoding fails. readBitMapLocal
 * chooses the route. Packaged resources are streamed through FileDecryptor into a temporary .d
 * file. Other paths are mapped to a sibling .e file. Both routes then go through
 * decodeSampledBitmapFromResource, which uses calculateInSampleSize to shrink large images.
 * getImagesIdentifiersNew builds the combined list of image names kept in static fields, and
 * getPath turns one of those names into a URI string.
 */
package com.pelrovan.app.CFCF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelrovan.app.ini.NumberValue;
import com.galdetec.download.utils.DirectoryManager;
import com.galdetec.download.utils.FileDecryptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {
	
	static   NumberValue numberValue=new NumberValue();
	/**
	 * Cached name lists: fileOnline holds names from DirectoryManager, filePack holds
	 * "inpack_fileN" names, and fileList is their concatenation. getImagesIdentifiersNew returns
	 * fileList itself, so every caller shares one list that is cleared and refilled on each
	 * refresh.
	 */
	static	List<String> fileOnline= new ArrayList<String>();	
	static	List<String> filePack= new ArrayList<String>();	
	static	List<String> fileList= new ArrayList<String>();
	
	/**
	 * Decodes a raw resource at full size in RGB_565, which uses 2 bytes per pixel instead of 4.
	 * No sampling is applied here, and this is the method every fallback path uses for the file0
	 * image.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bm = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {}
		return bm;
	}

	/**
	 * Synchronized, so only one of these decodes runs at a time across threads. A purely numeric
	 * filename is taken as a resource id. A path containing "/android_res/drawable/" loses that
	 * prefix and everything from its first dot, so "/android_res/drawable/file3.jpg" becomes
	 * "file3", and is then resolved to a drawable id. Anything else is handled as an external file
	 * path.
	 */
	public static synchronized Bitmap readBitMapLocal(Context context, String filename,int reqWidth,int reqHeight){
		
		
			int resId=0;
		try{
			resId=Integer.parseInt(filename);
		}catch(Exception e){
			
		}
		boolean inpack=false;
		if(filename.contains("/android_res/drawable/")){
			filename=filename.replaceAll("/android_res/drawable/", "");
			filename=filename.substring(0, filename.indexOf("."));
			resId = context.getResources().getIdentifier(filename, "drawable",
					context.getPackageName());
			inpack=true;
		}
		Bitmap r=null;
		try {
			if(inpack) r=readBitMapLocalInPack(context,resId,reqWidth,reqHeight);
			else r=readBitMapLocalOnline(context,filename,reqWidth,reqHeight);
		} catch (Exception e) {
			System.gc();
			r=readBitMap(context, R.drawable.file0);
			
		}catch(Throwable e){
			System.gc();
			r=readBitMap(context, R.drawable.file0);
		}
		return r;
		 
		
	}
	 
	/**
	 * Uses the larger of the rounded height and width ratios so both sides end up near or below
	 * the requested size. For example, an image 1000 high and 800 wide with a 200x200 request
	 * gives iH=5 and iW=4, so inSampleSize is 5. Returns 1 when the image already fits, and the
	 * result is not rounded to a power of two.
	 */
	public static int calculateInSampleSize(
           BitmapFactory.Options options, int reqWidth, int reqHeight) {
   // Raw height and width of image
   final int height = options.outHeight;
   final int width = options.outWidth;
   int inSampleSize = 1;

   if (height > reqHeight || width > reqWidth) {
   	 final int iH = Math.round((float) height / (float) reqHeight);
        final int iW = Math.round((float) width / (float) reqWidth);
       if (iH < iW) {
           inSampleSize = iW;
       } else {
           inSampleSize = iH;
       }
   }
   return inSampleSize;
}
	
	
/**
 * Id 0, which getIdentifier returns for unknown names, gives the file0 drawable. Otherwise the raw
 * resource is streamed through FileDecryptor into <external storage>/<package>/<resId>.d. The
 * bitmap is decoded from that file and the file is then deleted. Any exception along the way also
 * ends in the fallback image.
 */
private static Bitmap readBitMapLocalInPack(Context context,int resId,int reqWidth,int reqHeight) {
		     
	
		
		
		InputStream is ;
		Bitmap bm;
		if (resId==0){
		   bm = readBitMap(context, R.drawable.file0); }
		
		else{
			try{
				is    = context.getResources().openRawResource(resId);
				BufferedInputStream buf = new BufferedInputStream(is);
				// Decrypted copy is written next to the downloads and removed after decoding
				BufferedOutputStream buo=new BufferedOutputStream(
		        		  new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+context.getPackageName()+"/"+resId+".d")); 
				try{
				    FileDecryptor.main(buf, buo, "DES_KEY_PLACEHOLDER", true);}
				catch(Exception e){
					// If FileDecryptor fails, both streams are closed and the partial .d file is
					// removed before returning the fallback, so nothing is left behind on storage.
					buf.close();
					buo.close();
					new File(Environment.getExternalStorageDirectory()+"/"+context.getPackageName()+"/"+resId+".d").delete();
					return readBitMap(context, R.drawable.file0);				
				}
				
				try {
					buf.close();
				} catch (Exception e) {}
				
				try {
					
					// Flushing and closing the output before decoding puts all buffered bytes on
					// disk before the decoder reads the file.
					buo.flush();
					buo.close();
				} catch (Exception e) {}
			
				
				bm=decodeSampledBitmapFromResource(context,Environment.getExternalStorageDirectory()+"/"+context.getPackageName()+"/"+resId+".d",reqWidth,reqHeight);
				// The temporary file is deleted only after the bitmap has been decoded from it.
				File outFile =new File(Environment.getExternalStorageDirectory()+"/"+context.getPackageName()+"/"+resId+".d");
				outFile.delete();
				System.gc();
		}catch(Exception e){
		e.printStackTrace();
			
			System.gc();
			bm=readBitMap(context, R.drawable.file0);
		
  }}
		
		
		return bm;
	}


	/**
	 * Decodes in two passes. A bounds-only pass reads the image size into options, then the real
	 * decode uses the computed inSampleSize. If the file cannot be opened, or getFD throws, the
	 * file0 drawable is decoded instead with the same options, so it is subsampled by that same
	 * factor.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Context context,
		                                                String file, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		FileInputStream fs = null;
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    options.inPurgeable = true;
		options.inInputShareable = true;
		// Gives the decoder a fixed 32 KB scratch buffer for this call.
		options.inTempStorage=new byte[32*1024];
		File f = new File(file);
		try {
	        fs = new FileInputStream(f);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();}
	     
		 if (fs != null) {
			    try {
			    	// The finally block closes the stream whether this decode returns or throws.
			    	return  BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
			    } catch (IOException e) {
			        e.printStackTrace();
			    } finally {
			    	if (fs != null) {
				    	try {
				    		fs.close();
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}
				    }
			    }  
			}  else
				
				if (fs != null) {
			    	try {
			    		fs.close();
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    }
		 
		 InputStream  is    = context.getResources().openRawResource(R.drawable.file0);
		Bitmap bm = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {}
		return bm;
	    
	}

	
	/**
	 * The existence check uses the given path, but the decode reads a derived path: the last two
	 * characters are dropped and ".e" is appended, so "a/b.d" becomes "a/b.e". A null, empty or
	 * non-file path gives the fallback image.
	 */
	private static Bitmap readBitMapLocalOnline(Context context,String file,int reqWidth,int reqHeight) {
		
	     
		Bitmap bm;
		if (file==null ||  file.equals("") || !new File(file).isFile())
			bm=readBitMap(context,R.drawable.file0);
		else {
			try{
				bm=decodeSampledBitmapFromResource(context,file.substring(0,file.length()-2)+".e",reqWidth,reqHeight);
			}catch(Exception e){
				e.printStackTrace();
				System.gc();
				bm=readBitMap(context, R.drawable.file0);
	   }}
		
		
		return bm;
	}
	
	private static 	List<String> getImagesIdentifiersOnline(Context context) {
		List<String> fileList = new ArrayList<String>();
		
		List<String> l = DirectoryManager.getFiles(context.getPackageName());
		for (int i = 0; i < l.size(); i++) {
			fileList.add(l.get(i));
		}

		return fileList;
	}
	
	/**
	 * Probes drawables named file1, file2 and so on, and stops at the first name getIdentifier
	 * cannot resolve. A gap in the numbering therefore hides every later image. Each found name is
	 * recorded as "inpack_fileN", the prefix getPath checks for.
	 */
	private static List<String> getImagesIdentifiersInPack(Context context) {
		int id;
		String number;
		int imgnum=1;
		List<String> fileList = new ArrayList<String>();
	        do{
	        	number=""+imgnum;
				id = context.getResources().getIdentifier(
						"file" +number, "drawable",
						context.getPackageName());
			
			if (id != 0) {System.out.println("inpack "+":"+"inpack_file" +  number) ;
				
				fileList.add("inpack_file" +  number);}
			imgnum+= 1;
		}while(id != 0);
		return fileList;
	}
	
	/**
	 * Online names are re-read only when newDownload is true, and packaged names only while
	 * filePack is empty. If neither happens, the previous list is returned unchanged. Online names
	 * come first in the result, then packaged ones.
	 */
	public static List<String> getImagesIdentifiersNew(Context context,boolean newDownload) {
		boolean hasdata=false;
		if (newDownload ){
			fileOnline=getImagesIdentifiersOnline(context);
			hasdata=true;
		}
		if (filePack.size()<=0){
			filePack=getImagesIdentifiersInPack(context);
			hasdata=true;
		}
		if (hasdata){
			fileList.clear();
			fileList.addAll(fileOnline);
			fileList.addAll(filePack);
			
		}
		return fileList;
	}
	public static String getPath(Context context, String string) {	
		boolean inpack=false;
		String r="";
		if (string.startsWith("inpack_")) {
			inpack=true;string=string.replace("inpack_", "");
		}
		System.out.println(string);
		String   basefolder= Environment.getExternalStorageDirectory().getAbsolutePath();
		String   packagename=context.getPackageName();
		String   uristringprofix="file://"+basefolder+"/"+packagename+"/";
		String   uristring=uristringprofix+URLEncoder.encode(string);
		String t="";File f;
		if (inpack){  uristring=uristringprofix= "file:///android_res/drawable/"+string;
						 f=new File(uristring);
						    
							if (f.exists() && f.isFile())		
							{
									if (f.exists() && f.isFile())  {
											if (f.exists() && f.isFile())  {
													if (f.exists() && f.isFile())  {
													         uristring="";
													}
													else { 
														f=new File((uristring+".gif").replaceAll("file://", ""));
														t=".gif";
													}
											}
											else 
												{  f=new File((uristring+".png").replaceAll("file://", ""));
													t=".png";
												}
									}
									else 
										{   f=new File((uristring+".jpeg").replaceAll("file://", ""));
											t=".jpeg";
										}
							} 
							else { 	f=new File((uristring+".jpg").replaceAll("file://", ""));
								t=".jpg";
							}
			
			 }
		
		
		 // The returned string is the URI built above followed by the suffix held in t, which
		 // stays empty for names without the prefix.
		 r=uristring+t;
		 
		 
		

		System.out.println("----"+r);
		return r;
	}
	
}

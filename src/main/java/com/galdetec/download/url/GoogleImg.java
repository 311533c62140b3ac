/*
 * Runs a keyword search through URLReaderXx and returns the URLs it gathered in its lhashSet,
 * dropping every URL that contains any of a fixed list of host fragments. An exception from the
 * search is printed, and the reader's set is still filtered and returned.
 */
package com.galdetec.download.url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GoogleImg
{
	/**
	 * kw is passed on as given; LoadPic2 replaces its spaces with '+' before calling.
	 */
	public static List<String> main(String kw) throws IOException, InterruptedException{		
		URLReaderXx ux = new URLReaderXx();		
		try
		{
			ux.main(kw);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		Set<String> urlsF = ux.lhashSet;
		List<String> urls = new ArrayList<String>();
		Iterator<String> itr = urlsF.iterator();
 		// Matching is a case-sensitive substring test anywhere in the URL, path included; result
 		// order follows the set's iteration order.
 		while(itr.hasNext()){
			String o = itr.next();
			
			if(o.contains("colourbox")) continue;
			if(o.contains("123rf")) continue;
			if(o.contains("shutterstock")) continue;
			if(o.contains("istockimg")) continue;
			if(o.contains("dreamstime")) continue;
			if(o.contains("mediafocus")) continue;
			if(o.contains("depositphotos")) continue;
			if(o.contains("crestock")) continue;
			if(o.contains("yaymicro")) continue;
			if(o.contains("clipartof")) continue;
			if(o.contains("istockphoto")) continue;
			if(o.contains("stockfresh")) continue;
			if(o.contains("imageenvision")) continue;
			if(o.contains("featurepics")) continue;
			if(o.contains("graphicleftovers")) continue;
			if(o.contains("canstockphoto")) continue;
			if(o.contains("alibaba")) continue;

			if(o.contains("freefoto")) continue;
			if(o.contains("sciencephoto")) continue;
			if(o.contains("gettyimages")) continue;
			if(o.contains("arkive")) continue;

			if(o.contains("aliexpress")) continue;

			if(o.contains("freakingnews")) continue;

			if(o.contains("clipartpal")) continue;

			if(o.contains("psmicrographs")) continue;
			if(o.contains("shutterpoint")) continue;			

			if(o.contains("nationalgeographic")) continue;
			if(o.contains("inkart")) continue;
			if(o.contains("oceanwideimages")) continue;
			if(o.contains("free-wallpapers-free")) continue;
			
			if(o.contains("vectorstock")) continue;
			
			
			if(o.contains("inkart")) continue;
			if(o.contains("oceanwideimages")) continue;
			if(o.contains("free-wallpapers-free")) continue;

			if(o.contains("photoexpress")) continue;	
				
			urls.add(o);
		}

		return urls;
	}
}

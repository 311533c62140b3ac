/*
 * Turns web pages into URLAddress lists: the plain-text lines between the post-content marker and
 * the next div are read, and a "date|rest" line is kept only when its date is before now, with
 * rest becoming the address. Lines whose date cannot be parsed keep the whole line and take the
 * caller's date. getAddressOne handles one page and prints parse failures; getAddress merges
 * several pages silently.
 */
package com.galdetec.download.url;

import android.text.Html;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LoadURL {
	
	/**
	 * A read or network error ends collection and returns the lines gathered so far; blank lines
	 * are kept.
	 */
	private List<String> getURL(String link){
		List<String> u = new ArrayList<String>();
		InputStream in = null;
		try{
			URL yahoo = new URL(link);
            in = yahoo.openStream();
            BufferedReader is = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String inputLine;
            boolean found = false;
            while ((inputLine = is.readLine()) != null){
            	if(found){
            		if(inputLine.contains("<div class=")) break;
            		u.add(Html.fromHtml(inputLine).toString().trim());
            	}
            	if (inputLine.contains("<div class=\"post-content\">")) found = true;
            }
        } catch(Exception e){} finally{
        	try{
        		in.close();
        	} catch(Exception e){}
        }
        return u;
	}
	
	public List<URLAddress> getAddressOne(String link,String date){
		List<String> u = new ArrayList<String>();
		u.addAll(getURL(link));
		List<URLAddress> url = new ArrayList<URLAddress>();
		for(int i=0;i<u.size();i++){
			String q = u.get(i);
			URLAddress ua = null;

			String qs[] = new String[0];
			
			try{
				qs = q.split("\\|");
			}
			catch(Exception e){
			}
			
			try{
				Time now = new Time();
				now.setToNow();
				
				Time rd =  new Time();
				String dt[] = qs[0].split("-");
				int yy = Integer.parseInt(dt[0].trim());
				int mm = Integer.parseInt(dt[1].trim()) - 1;
				int dd = Integer.parseInt(dt[2].trim());
				rd.set(dd, mm, yy);	
				
				// rd is midnight of its day, so a line dated today passes while a later date
				// leaves ua null and the line is dropped.
				if (Time.compare(rd, now) < 0){
					// Everything after the first '|' is kept, so option and crc fields reach
					// URLAddress for parsing.
					String readingED = q.substring(q.indexOf("|")+ 1, q.length());
					ua = new URLAddress(readingED,qs[0]);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				ua = new URLAddress(q,date);
			}			
			
			
			if(ua!=null) url.add(ua);
			
		}
		return url;
	}
	
	/**
	 * Lines from all links are joined in link order before the same parsing as getAddressOne.
	 */
	public List<URLAddress> getAddress(String[] links,String date){
		List<String> u = new ArrayList<String>();
		for(int i=0;i<links.length;i++){
			u.addAll(getURL(links[i]));
		}
		List<URLAddress> url = new ArrayList<URLAddress>();
		for(int i=0;i<u.size();i++){
			String q = u.get(i);
			URLAddress ua = null;

			String qs[] = new String[0];
			
			try{
				qs = q.split("\\|");
			}
			catch(Exception e){
			}
			
			try{
				Time now = new Time();
				now.setToNow();
				
				Time rd =  new Time();
				String dt[] = qs[0].split("-");
				int yy = Integer.parseInt(dt[0].trim());
				int mm = Integer.parseInt(dt[1].trim()) - 1;
				int dd = Integer.parseInt(dt[2].trim());
				rd.set(dd, mm, yy);	
				
				if (Time.compare(rd, now) < 0){
					String readingED = q.substring(q.indexOf("|")+ 1, q.length());
					ua = new URLAddress(readingED,qs[0]);
				}
			}
			catch(Exception e){
				ua = new URLAddress(q,date);
			}			
			
			
			if(ua!=null) url.add(ua);
			
		}
		return url;
	}
}

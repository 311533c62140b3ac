/*
 * Builds URLPost objects from web pages: each page is fetched, the plain-text lines in its
 * post-content block become "date|url" entries, and each entry becomes a URLDaily, which fetches
 * its own address list in turn. Lines without a parsable date receive the 1970-1-1 date instead of
 * being dropped.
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
import java.util.Vector;

public class LoadIndex {
	
	/**
	 * Returns the lines after the post-content div up to the next div, HTML stripped; blank lines
	 * and dated lines in the future are skipped.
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

            	// Collection starts on the line after the marker and stops at the next line
            	// holding a div class attribute.
            	if(found){            		
            		if(inputLine.contains("<div class=")) break;
            		String reading = Html.fromHtml(inputLine).toString().trim();
            		if (reading.length() == 0) continue;
            		
            		String q[] = new String[0];
            		try{
            			q = reading.split("\\|");
            		} catch (Exception e) {
            			e.printStackTrace();
        					}
            		try{    
            			Time now = new Time();
            			now.setToNow();
            			Time rd = new Time();

            			// A line without '|' has q[0] equal to the whole line; a non-numeric or
            			// missing date part throws and sends the line to the catch below.
            			String date[] = q[0].split("-");

            			int yy = Integer.parseInt(date[0].trim());
            			// Time months are 0-based, so a month field of 6 becomes 5.
            			int mm = Integer.parseInt(date[1].trim()) - 1;
            			int dd = Integer.parseInt(date[2].trim());
            			rd.set(dd, mm, yy);

            			// rd is midnight of its day, so a line dated today is kept and only later
            			// dates are dropped.
            			if (Time.compare(rd, now) < 0)
            				u.add(reading);
            		}
            		catch(Exception e){
            			u.add("1970-1-1|" + reading);
            		}
            	}
            	if (inputLine.contains("<div class=\"post-content\">")) found = true;
            	
            }
        } catch(Exception e){e.printStackTrace();} finally{
        	try{
        		// in is null when the URL is malformed or cannot be opened; that exception is
        		// caught and printed here.
        		in.close();
        	} catch(Exception e){
				e.printStackTrace();
        	}
        }
        return u;
	}
	
	/**
	 * A link that throws is skipped, so the result can be shorter than links.
	 */
	public Vector<URLPost> getIndex(String[] links){
		Vector<URLPost> ret = new Vector<URLPost>();
		
		for(int i=0;i<links.length;i++){
			try{
				URLPost ga = getPost(links[i]);
				if(ga!=null) ret.add(ga);
			} catch(Exception e){	
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * An entry without '|' keeps the whole line as its URL with the 1970-1-1 date; a URLDaily that
	 * throws is left out while the rest are still added.
	 */
	private URLPost getPost(String link) {
		List<String> contents = getURL(link);
		URLPost up =  new URLPost();
		for(int i=0;i<contents.size();i++){
			String c = contents.get(i);
			String date = "1970-1-1";
			String url = c;
			try{
				String cs[] = c.split("\\|");				
				date = cs[0];
				url = cs[1];	
			}
			catch(Exception e){
				e.printStackTrace();				
			}
			
			try{
				URLDaily dy = new URLDaily(url,date);
				up.daily.add(dy);
			}
			catch(Exception e){
				e.printStackTrace();
			}			
		}		
		return up;
	}
}

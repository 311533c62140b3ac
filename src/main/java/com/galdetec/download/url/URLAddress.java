/*
 * Parses one address entry into URL, date, option and crc, then derives a file name from the URL's
 * last path segment. When the option contains "U", the URL without its scheme prefix is replaced
 * by FileDecryptor.getString keyed with NumberValue's U field. fileOnDisk is the file name with
 * ".e" appended.
 */
package com.galdetec.download.url;

import com.pelrovan.app.ini.NumberValue;
import com.galdetec.download.utils.FileDecryptor;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLAddress {
	public String url, date, option, crc, fileOnDisk, fileName;
	
	/**
	 * Accepts "url|option[|crc]" or "date|url|option[|crc]"; when fields are missing, or neither of
	 * the first two holds "http", the whole string is the URL.
	 */
	public URLAddress(String q,String date)
	{
		this.date = date;
		
		String[] split = q.split("\\|");
		
		try
		{
			// A valid date in the first field wins; otherwise the date argument stays, valid or
			// not.
			if(isValid(split[0])){
				this.date = split[0];
			}
			else
				if(isValid(date)){
					this.date = date;
				}
			
			if(split[0].contains("http")){
				
				url = split[0];
				option = split[1];
				try
				{
					crc = split[2];
				} catch (Exception e)
				{
					crc = "";
				}
			}
			else if(split[1].contains("http")){
				url = split[1];
				option = split[2];
				try
				{
					crc = split[3];
				} catch (Exception e)
				{
					crc = "";
				}
			}
			else throw new IllegalArgumentException(q);
		}
		catch(Exception e){
			url = q;
			option = "";
			crc = "";
		}
		
		if(option.contains("U")){
			NumberValue n = new NumberValue();
			
			String key = n.U;
			
			String un_url = url.replaceAll("http://", "").replaceAll("https://", "");
			
			try{
				url = FileDecryptor.getString(un_url, key);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		url = url.trim();

		int lastSlash = url.lastIndexOf('/');
		
		fileOnDisk = "";
		fileName = "";

		if (lastSlash >= 0) {
			fileName = url.substring(lastSlash + 1);
			fileOnDisk = url.substring(lastSlash + 1)+ ".e";
		}
	}

	/**
	 * Needs a 19xx or 20xx year, month 1-12 and day 1-31 with optional leading zeros; the strict
	 * parse then rejects days such as February 30, and null gives false.
	 */
	private static boolean isValid(String text) {
		  final String regex = "^((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])$";
		  final Pattern pattern = Pattern.compile(regex);
		  boolean b = false;
		  if(text!=null){
		  final Matcher matcher = pattern.matcher(text);
		  if (matcher.matches()) {
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    df.setLenient(false);
		    try { 
		      df.parse(text);
		      b=true;
		    } catch(Exception e) {
		    }
		  }
		  }
		  return b;
	}
}

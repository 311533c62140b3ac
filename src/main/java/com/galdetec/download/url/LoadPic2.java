/*
 * Builds at most one URLPost holding a single URLDaily whose address list merges configured URLs
 * with image URLs found by keyword search. Keywords, exclusions and configured URLs come from an
 * Address loaded by index 0 or 1, chosen by a preference flag. Search results lose excluded and
 * already-known URLs and are dated one day apart from a fixed start date. The name of the first
 * "com.google" account, if any, is kept in acc_name; failures are printed and yield an empty list.
 */
package com.galdetec.download.url;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pelrovan.app.ini.Address;
import com.galdetec.download.utils.ConfigUtils;
import com.galdetec.download.utils.PreferenceOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoadPic2 {
	private Context c;
	private List<String> fod = new ArrayList<String>();

	public String acc_name="";

	public LoadPic2(Context c){
		this.c = c;
	}

	/**
	 * Returns the first account of the type, or null when none exists.
	 */
	private Account getAccount(AccountManager accountManager) {
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    Account account;
	    if (accounts.length > 0) {
	      account = accounts[0];
	    } else {
	      account = null;
	    }
	    return account;
	  }
	
	public List<URLPost> loadPic(){
		List<URLPost> u = new ArrayList<URLPost>();
		try{
		      AccountManager accountManager = AccountManager.get(c.getApplicationContext());
		      Account account = getAccount(accountManager);
		      // acc_name keeps "" when there is no account, no name, or the lookup throws.
		      if(account!=null) if(account.name!=null) acc_name = account.name;
		}
		catch(Exception e){
			
		}
		
		try{
			Address add = new Address();
			
			int boi=0;
			
			PreferenceOperation PrefOpt = new PreferenceOperation(c);
			
			// The preference flag selects index 1, otherwise 0.
			if (PrefOpt.getPreferenceVersion())
				boi=1;
			
			add.getIndex(boi);
			
			List<String> ugD = new ArrayList<String>();
			
			// The deprecated Date constructor counts years from 1900 and months from 0; this value
			// remains only if parsing str_date below fails.
			Date todaysDate = new Date(112,7,1);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    formatter.format(todaysDate);
	    
	    Set<String> ug = new
			HashSet<String>();
			if(add.keywords!=null)
			if(add.keywords.length>0){
				
				final long MILLIS_IN_DAY = 86400000L;
				
				String str_date = "2012-06-01";

			    for(int ni=0;ni<add.keywords.length;ni++){
			    	System.out.println("Keyword++");
			    	// Spaces become '+' for the search; the HashSet keeps a URL found for several
			    	// keywords only once.
			    	ug.addAll(GoogleImg.main(add.keywords[ni].replaceAll(" ","+")));
			    	
			    	
			    	System.out.println("Keyword--");

			    	
			    }
			    
			    System.out.println("UG SIZE "+ug.size());
			    
			    // Exclusions and the URLs from ConfigUtils are removed by exact string match.
			    ug.removeAll(
			    				new HashSet<String>(
								        Arrays.asList(add.exclude)
								    )
							);
			    
			    System.out.println("UGC SIZE "+ConfigUtils.getURLArray(c).size());
			    
			    ug.removeAll(
				    			new HashSet<String>(
				    						ConfigUtils.getURLArray(c))
				    	);
			    
			   
			    System.out.println("UG SIZE2 "+ug.size());

			    try
			    {
			        formatter = new SimpleDateFormat("yyyy-MM-dd");
			        todaysDate = formatter.parse(str_date);

			    }
			    catch (Exception e)
			    {
			        e.printStackTrace();
			    }
				
			    // each keyword result gets its own day, counting up from the start date
			    int dd = 0;
				for(String sg : ug){
					
					// Dates follow the set's iteration order; e.g. the third URL gets the start
					// date plus 2 × 86400000 ms, two days later.
					String formattedDate = formatter.format( todaysDate.getTime() + dd * MILLIS_IN_DAY );	
					dd++;
					
					ugD.add(formattedDate+"|"+sg);
				}
				
				
				
			}
			
			if((add.url!=null)||(ugD.size()>0)){
				// Without configured URLs the keyword results still make the post.
				if(add.url==null) add.url = new String[0];
				if(((add.url.length>0)||(ugD.size()>0))){
					
				
				URLPost up =  new URLPost();
				up.postURL = "";
				List<URLDaily> daily = new ArrayList<URLDaily>();
				// An empty link makes LoadURL's fetch fail quietly, so dy.urls starts empty and
				// collects both lists below.
				URLDaily dy = new URLDaily("");
				for(int i=0;i<add.url.length;i++){
					
					// Configured entries are "date|url"; an entry without a second field becomes
					// its own URL, dated with the start date.
					final String[] ss = add.url[i].split("\\|");
					try{
						dy.urls.add(new URLAddress(ss[1],ss[0]));
					}
					catch(Exception e){
						dy.urls.add(new URLAddress(add.url[i],formatter.format(todaysDate.getTime())));
					}
				}
				
				// add.url is reused for the dated search results, so the configured list is no
				// longer reachable through add.
				add.url = ugD.toArray(new String[0]);
				
				for(int i=0;i<add.url.length;i++){
					
					final String[] ss = add.url[i].split("\\|");
					try{
						dy.urls.add(new URLAddress(ss[1],ss[0]));
					}
					catch(Exception e){
						dy.urls.add(new URLAddress(add.url[i],formatter.format(todaysDate.getTime())));
					}
				}
				
				daily.add(dy);			
				up.daily = daily;		
				u.add(up);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return u;
	}
}

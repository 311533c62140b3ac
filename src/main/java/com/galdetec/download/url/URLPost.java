/*
 * Holds a post address and the URLDaily lists built from it, starting empty.
 */
package com.galdetec.download.url;

import java.util.ArrayList;
import java.util.List;

public class URLPost {
	public String postURL;
	public List<URLDaily> daily;
	
	public URLPost(){
		daily = new ArrayList<URLDaily>();
	}
}

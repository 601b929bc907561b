/*
 * Paged school list response: school_items of Http_get_school_item, plus inherited offset, size,
 * hasmore, ok and servertime.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_get_school extends HttpUtil_page_num  {
	
	/*offset(即有效页码)，size（页数）， hasmore（是否有更多） */
	public ArrayList<Http_get_school_item> school_items;
}

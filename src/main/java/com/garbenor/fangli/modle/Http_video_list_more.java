/*
 * Paged video list holding item_list entries, four HttpUtil_id_name filter lists (grade, course,
 * class and sort), and hasmore, offset and size.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class Http_video_list_more implements Serializable{
	
	//// hasmore": true, 
	// offset": 1,
	// size":1,//+ 
	
	public ArrayList<Http_video_list_more_item> item_list;
	public ArrayList<HttpUtil_id_name> grade_list,course_list,class_list,sort_list;
	public boolean hasmore;
	public int offset,size;
}

package com.garbenor.fangli.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class Http_video_favorites  implements Serializable{
	/*
	 * 分页
	 *  "hasmore": true,  
	 *  "offset": "2", 
	 *  "items": [ 
	 *  { 
	 *  "id": "1", 
	 *  "class_name": "语文", 
	 *  "course_name": "国一", 
	 *  "name": "第一课时：《花的学校》﻿—— 2013", 
	 *  "pic": "1", 
	 *  "hits": "1", 
	 *  }]
	 *  size
	 *  */
	
	public boolean hasmore;
	public int offset,size;
	public ArrayList<Http_video_list_more_item> items;
}

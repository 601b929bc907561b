/*
 * Top of a three-level tree: grade_items hold course_items, which in turn hold type_items, and
 * each level is an IdNameBean. It also carries school_id and current_school_grade_id.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_pro extends HttpUtil_ok_servicetime{
	/*{"grade_items":[{"course_items":[{"id":"2","name":"语文","type_items":[{"id":"1","name":"长文"}]}],"id":"2","name":"国一"}],"ok":true,"school_id":"305341","servertime":1395479691}*/
	public String school_id,current_school_grade_id;
	public ArrayList<Http_pro_grade> grade_items;
}

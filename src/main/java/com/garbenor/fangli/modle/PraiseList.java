/*
 * Adds a public list of HttpUtil_id_name entries to HttpUtil_ok_servicetime's fields.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

/**
 * 点赞列表
 * */
public class PraiseList extends HttpUtil_ok_servicetime{
	
	public ArrayList<HttpUtil_id_name> course_list;
	
}

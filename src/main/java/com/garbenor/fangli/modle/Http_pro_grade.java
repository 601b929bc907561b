/*
 * Grade level in the tree: IdNameBean fields plus its course_items list of Http_pro_grade_sub.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_pro_grade extends IdNameBean{
	public ArrayList<Http_pro_grade_sub> course_items;
}

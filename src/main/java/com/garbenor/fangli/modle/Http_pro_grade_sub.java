/*
 * Course level in the tree: IdNameBean fields plus its type_items list of Http_pro_grade_sub_type.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_pro_grade_sub extends IdNameBean{
	public ArrayList<Http_pro_grade_sub_type> type_items;
}

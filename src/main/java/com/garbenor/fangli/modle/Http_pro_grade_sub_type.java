/*
 * Leaf of the grade, course and type tree; it adds no members of its own to IdNameBean.
 */
package com.garbenor.fangli.modle;

public class Http_pro_grade_sub_type extends IdNameBean{
	
}

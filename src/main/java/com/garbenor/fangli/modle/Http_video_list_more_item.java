/*
 * Public-field holder for one video entry, adding counts, names, thumbnail and a numeric creation
 * time to HttpUtil_id_name's fields.
 */
package com.garbenor.fangli.modle;

public class Http_video_list_more_item  extends HttpUtil_id_name{
	public String  video_duration;
	public String course_name;
	public String  hits;
	public String  likes;
	public String  thumbpic;
	public long  create_time;
	public String  class_name;
	public String video_from;
	public String school_grade;

}

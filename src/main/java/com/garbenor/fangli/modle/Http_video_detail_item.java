/*
 * Video courseware details: it inherits id and name and holds every other value, such as hits,
 * likes, is_like and is_store, as a string. A flag therefore has to be compared as text, for
 * example "1".equals(is_like).
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_video_detail_item  extends HttpUtil_id_name{
//	"courseware":
//		{"class_name":"语文","course_name":"国一","hits":"50",
//			"id":"4","is_like":"0","is_store":"0","knowledge":"123",
//			"like_list":[{"avatar":"ad","user_id":"258503"}],
//			"name":"视频知识点","pic":"010101","school_grade":17,
//			"time":"2014-04-17 18:09:16","video":"video","video_duration":"123","video_from":"1"},
//	
//	"knowledge":"123","like_list":[{"avatar":"ad","user_id":"258503"}],"likes":"20",
//	"ok":true,"pic":"010101","school_grade":17,"servertime":1398218611,
//	"time":"2014-04-17 16:11:36","video":"video","video_duration":"123","video_from":"1"}
	public String hits,class_color,is_store,video_duration,video,knowledge,video_from,is_like,pic,time,school_grade,likes,class_name,course_name;
	/**
	 * Each entry pairs a user's avatar with a user_id.
	 */
	public ArrayList<Http_video_detail_like_user> like_list;
}

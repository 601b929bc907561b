package com.garbenor.fangli.modle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Counts such as comm_num, praise_num and mood_grade are kept as strings. pic_items pairs each
 * full picture with its thumbnail.
 */
public class Http_FindNew_Item implements Serializable {

//	"avatar_thumb " : 头像小图,
//	"gender" : 性别,
//	"course_name" : 课程信息,
//	"role" : 角色,
//	"id" : 心情动态ID,
//	"comm_num" : 评论数,
//	"name" : 真实姓名,
//	"mood_grade" : 心情热度排名,
//	"user_id" : 用户ID,
//	"pic_items" : [{"thumb_pic " : ",",
//					     "pic " : ","}]  大小图,
//	"province_abbr " : 省市名称,
//	"school_grade" : 学校年级,
//	"ispraise" : 是否点赞0，1,
//	"time" : 提交时间,
//	"content " : 心情内容,
//	"praise_num " : 点赞数,
//	"nickname " : 昵称"
	
	public String avatar_thumb,gender,course_name,role,id,
	comm_num,name,mood_grade,user_id,province_abbr,school_grade,time,content,praise_num,nickname;
	public ArrayList<HttpUtil_Big_Small_Pic> pic_items;
	/**
	 * Boolean field, though the sample describes the value as 0 or 1.
	 */
	public boolean ispraise;
	public ArrayList<Http_FindNew_Item_praise_item> praise_list;
}

/*
 * Extends the paged find list with newmsg, string profile fields for one user, and a topic_list of
 * Http_Topic_Item.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_FindNew extends Http_FindMore { 
	
	public int newmsg;
	public String user_id,nickname,cover,role,avatar_thumb,province_abbr,school_grade,total_mood,total_user,intro,intro_image,intro_type,name,upic;
	public ArrayList<Http_Topic_Item> topic_list;

}

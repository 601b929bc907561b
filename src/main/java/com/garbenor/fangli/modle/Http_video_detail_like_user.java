/*
 * One entry of like_list, holding a user's avatar string and user_id.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Http_video_detail_like_user implements Serializable{
	/**
	 * 	like_list：我喜好的视频列表
	 */
	public String avatar,user_id;
}

/*
 * One uploaded picture from an items array, holding the full-size pic URL and its thumb_pic
 * thumbnail URL.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class HttpUtil_Big_Small_Pic implements Serializable{
	/*{"code":"700","descroption":"成功",
		"objects":{
			"items":[{"pic":"pic","thumb_pic":"small_pic"},{"pic":"pic","thumb_pic":"small_pic"}]}}*/
	/**
	 * 上传图片的响应消息
	 */
	public String pic;
	public String thumb_pic;
}

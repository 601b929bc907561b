package com.garbenor.fangli.modle;

import java.util.ArrayList;

public class Http_FindQiPao extends HttpUtil_ok_servicetime {
	
	/*{
	    "hasmore": true,
	    "ok": "true",
	    "offset": "20140603171122",
	    "servertime": 1400082336,
	    "items": [{
	        "id": "2000", // 气泡ID
	        "time": "2014-05-23 16:05:23", // 发表气泡时间
	        "praise_num": 10, // 赞的人数
	        "comm_num": 10, // 评论人数
	        "bubble_pic": "http://www.baidu.com/xxx/xx.png", // 气泡图片
	        "nickname": "fubar", // 用户昵称
	        "user_id": "123455", // 用户ID
}]
}*/
//  bubble_pic 气泡图片  ，  comm_num  评论数 ，   id 气泡ID

	public boolean hasmore; 
	/**
	 * offset is a String here, matching the sample. Other paged responses use an int.
	 */
	public String offset; 
	/**
	 * Bubble entries; paging comes from hasmore and offset.
	 */
	public ArrayList<Http_FindQiPao_item> items;
	
}

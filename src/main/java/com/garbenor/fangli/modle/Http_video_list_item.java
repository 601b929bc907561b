package com.garbenor.fangli.modle;

import java.io.Serializable;

/**
 * Hot video entry. id is a String even though the sample shows a number.
 */
public class Http_video_list_item implements Serializable{
	private static final long serialVersionUID = 525416046962899383L;
//	  { 
//	  "id": 1, //视频ID
//	  "name": "李白和", //视频名称
//	  "pic": "", //图
//	  },
	public String id,name,pic;
}

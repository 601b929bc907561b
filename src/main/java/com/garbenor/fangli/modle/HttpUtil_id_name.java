package com.garbenor.fangli.modle;

import java.io.Serializable;

public class HttpUtil_id_name implements Serializable{
	/*{"code":"700","descroption":"成功",
		"objects":{
			"course_id":"2",
			"course_name":"国一",
			"courseware":{
				"items":[{"course_id":"2","course_name":"国一","id":"1","knowledge":0,"name":"第一课时：《花的学校》﻿—— 2013","provence_school_id":0,"province_city_id":0}]},
				"page":{"offset":0,"size":10}},
				"state":1}*/
	/**
	 * 描述里面带有id 和 name 字段
	 */
	public String id,name;
}

package com.garbenor.fangli.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class Http_Video_item implements Serializable{
	
	/*
	 * { "hot_list": [ // { // "id": 1, //视频ID // "name": "李白和", //视频名称
	 * $"pic": "", //图 }, // { // "id": 2, //视频ID // "name": "李白和1", //视频名称
	 * // "pic": "", //图 // }, // { // "id": 3, //视频ID // "name": "李白和2",
	 * //视频名称 // "pic": "", //图 // } ], "grade_list": [ // { // "id": 1, //
	 * "name": "李白和", // }, // { // "id": 2, // "name": "李白和1", // }, // { //
	 * "id": 3, // "name": "李白和2", // }, // ],
	 */
	private static final long serialVersionUID = 266898829461801740L;

	/**
	 * grade_list entries carry only id and name, while hot_list entries add pic. Both lists stay
	 * null unless filled.
	 */
	public ArrayList<Http_video_grade_list_item> grade_list;
	public ArrayList<Http_video_list_item> hot_list;

}

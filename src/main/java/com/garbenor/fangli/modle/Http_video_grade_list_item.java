/*
 * One grade choice with string id and name; the sample shows a numeric id, which is stored here as
 * text.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Http_video_grade_list_item implements Serializable {
	private static final long serialVersionUID = 8346959999299459011L;
	// { // "id": 1, // "name": "李白和",},
	public String id, name;
}

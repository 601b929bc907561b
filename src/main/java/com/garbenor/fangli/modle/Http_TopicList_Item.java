/*
 * Topic in a topic list, with an integer is_like flag and string topic_id, name, introduction and
 * logo.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Http_TopicList_Item implements Serializable {
	public int is_like;
	public String topic_id, name, introduction, logo;
}

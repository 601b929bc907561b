/*
 * Short topic reference with topic_id, name and logo, used in the topic_list of Http_FindNew.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Http_Topic_Item implements Serializable {

	public String topic_id, name, logo;
}

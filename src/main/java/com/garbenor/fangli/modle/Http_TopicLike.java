package com.garbenor.fangli.modle;

/**
 * Adds an int state to the ok and servertime base. The sample shows state 1.
 */
public class Http_TopicLike extends HttpUtil_ok_servicetime{
	/**
	 * 返回： { "ok": true, "state": 1, }
	 * */

	public int state;
}

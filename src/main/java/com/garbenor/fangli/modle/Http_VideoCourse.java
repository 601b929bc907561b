/*
 * Response whose items field is a single Http_Video_item object, not a list, alongside ok and
 * servertime.
 */
package com.garbenor.fangli.modle;

/**
 * 获取排行
 */
public class Http_VideoCourse extends HttpUtil_ok_servicetime {

	private static final long serialVersionUID = 5088948680096521924L;
	/*
	 * items: Http_Video_item
	 */
	public Http_Video_item items;
}

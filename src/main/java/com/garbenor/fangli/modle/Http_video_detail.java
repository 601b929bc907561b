/*
 * Video detail response: one courseware object of type Http_video_detail_item alongside ok and
 * servertime.
 */
package com.garbenor.fangli.modle;

public class Http_video_detail extends HttpUtil_ok_servicetime {
	public Http_video_detail_item courseware;
}

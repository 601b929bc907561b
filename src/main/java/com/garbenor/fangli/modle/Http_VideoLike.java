package com.garbenor.fangli.modle;

/**
 * is_like is 1 for liked and 0 for not liked, per the sample.
 */
public class Http_VideoLike extends HttpUtil_ok_servicetime {

	/*
		{
		"is_like": 标识是否喜欢 0 不喜欢 1 喜欢,
		"ok": 是否成功,
		"servertime":时间
	}*/
	public int is_like;
}

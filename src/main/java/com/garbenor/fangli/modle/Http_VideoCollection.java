package com.garbenor.fangli.modle;

/**
 * state is 0 when over the limit, 1 when added, 2 when removed, per the sample.
 */
public class Http_VideoCollection extends HttpUtil_ok_servicetime {
	/*
		{
		"state": 返回状态0 超过上限 1 添加成功 2 删除成功,
		"ok": 是否成功,
		"servertime":时间
	}*/

	public int state;
}

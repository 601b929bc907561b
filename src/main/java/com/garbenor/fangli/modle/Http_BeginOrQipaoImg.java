package com.garbenor.fangli.modle;

/**
 * 获取开始页或者气泡里面的图片的url地址
 */
public class Http_BeginOrQipaoImg extends HttpUtil_ok_servicetime {
	/*{
	    "ok": "true", // 成功
	    "picurl": "http://www.baidu.com/static/cloud/images/img-01.png", // 图片URL
	    "servertime": 1399458678 // 服务器时间
		}*/
	public String picurl;
}

/*
 * Base for responses carrying an ok flag and servertime; several Http_ classes here extend it.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class HttpUtil_ok_servicetime implements Serializable{
	/**返回信息里面带有“ok”,“servertime”
	 *  {"ok":true,"servertime":1398817733}*/
	public boolean ok;
	public String servertime;
}

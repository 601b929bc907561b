/*
 * Adds offset, size and hasmore paging fields to the ok and servertime response base.
 */
package com.garbenor.fangli.modle;

public class HttpUtil_page_num extends HttpUtil_ok_servicetime {
	/**同时带有分页信息 和 {“ok”：xxx，“servertime”：xxx}*/
	public int offset,size;
	public boolean hasmore;
}

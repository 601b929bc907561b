/*
 * School entry that adds a logo string to the id and name fields inherited from HttpUtil_id_name.
 */
package com.garbenor.fangli.modle;

public class Http_get_school_item extends HttpUtil_id_name{
	/*{"code":"700","descroption":"成功","objects":{"page":{"offset":1,"size":1},"items":[{"id":"1004","logo":"100","school":"二中"}]}}
	 */
	/**
	 * 返回学校列表
	 */
	public String logo;
}

package com.garbenor.fangli.modle;

import com.garbenor.core.XHttpPagination;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分页参数的类，里面包含了是否有更多,当前最后一条记录的id,也可以是分页的总页数
 */
public class HttpPageParam implements XHttpPagination,Serializable {
	
	private static final long serialVersionUID = 1L;

	/* response json data example ,类型一:使用hasmore获取是否有更多
	){
    "hasmore": true, //true:存在更多数据，false:不存在更多数据
    "last": "1399456328", //last:最后一条记录的id
    "ok": "true", // 成功
    "servertime": 1399879531, // 服务器时间
}
	 //类型2:特有结构
	{
		"errorid": 5033, // 业务逻辑错误
		"ok": false, // 失败
		"idlist": [1234, 1235, 1236, 1237, 1238, 1239, 1240],
		"total_count": 200,//总个数
		"page": 1, // 将要获得的页码，找不到或不足则是具体能取得的page值
		"pagesize": 7, // 每页条数
		"error": "data error" // 错误 
	}
	 */
	
	private boolean hasmore;
	private  String offset;
	/**
	 * hasmore and offset are filled from the response. Both keep their defaults when the key is
	 * absent.
	 */
	public HttpPageParam(JSONObject jo) throws JSONException {
		JsonParseUtils.parse(jo, this);
		if (jo.has("last")) {
			offset = jo.optString("last");
		}
	}
	
	/**
	 * Always returns 0 whatever the JSON holds. Paging relies on hasMore and getLast only.
	 */
	public int getTotalCount() {
		return 0;
	}

	/**
	 * Always 0, like getTotalCount.
	 */
	public int getCurrentCount() {
		return 0;
	}

	@Override
	public boolean hasMore() {
		return hasmore;
	}
	
	public String getLast() {
		return offset;
	}


}

/*
 * Logs a user in with phone and password from event parameters 0 and 1, and returns a User built
 * from the response, plus the child_list array as a JSON string when the response carries a
 * non-null one.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.User;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRunner extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception{
		//获取参数传过来的引入的参数值，0 表示第一个参数，1表示第二个参数 event.getParamAtIndex(x)
		String phone=(String)event.getParamAtIndex(0);
		String pass =(String)event.getParamAtIndex(1);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		//第一个 参数与json中的key一致
		valuesHashMap.put("phone",phone);
		valuesHashMap.put("pass",pass);
		//调用doPost方法，传入的参数放在一个hashmap里在，参数是url，传入的参数
		//方法返回的josn数据包对象data
		JSONObject josnObject=doPost("http://www.studyapp.example/fangli/start/userlogin", valuesHashMap);
		User user=new User(josnObject);
		event.addReturnParam(user);
		// Callers get this second return value only when child_list is present and non-null, so
		// they must check how many values were added.
		if(josnObject.has("child_list")
				&&!josnObject.isNull("child_list")){
			JSONArray jsonArray=josnObject.getJSONArray("child_list");
			event.addReturnParam(jsonArray.toString());
		}
		event.setSuccess(true);
	}
}

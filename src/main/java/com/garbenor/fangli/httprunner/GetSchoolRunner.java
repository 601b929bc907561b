/*
 * Searches schools by region and key, with paging. Each of the six string parameters goes into the
 * POST form only when it is non-null, so an omitted filter is left out of the request. The
 * response text is parsed by Gson into Http_get_school unless UtilMethod.isNull flags it, in which
 * case the event is marked failed.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_get_school;

import java.util.HashMap;

public class GetSchoolRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String province_id=(String) event.getParamAtIndex(0);
		String city_id=(String) event.getParamAtIndex(1);
		String area_id=(String) event.getParamAtIndex(2);
		String key=(String) event.getParamAtIndex(3);
		String offset=(String) event.getParamAtIndex(4);
		String size=(String) event.getParamAtIndex(5);
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		// For example, if only province_id "3" and offset "0" are given, the form holds exactly
		// those two keys.
		if(province_id!=null){
			valuesHashMap.put("province_id", province_id);
		}
		if(city_id!=null){
			valuesHashMap.put("city_id", city_id);
		}
		if(area_id!=null){
			valuesHashMap.put("area_id", area_id);
		}
		if(key!=null){
			valuesHashMap.put("key", key);
		}
		if(offset!=null){
			valuesHashMap.put("offset", offset);
		}
		if(size!=null){
			valuesHashMap.put("size", size);
		}
		String jsonObject= doPostToStr("http://www.learning-app.example/fangli/start/getschool", valuesHashMap);
		if(!UtilMethod.isNull(jsonObject)){
			Http_get_school httpGetschool=gson.fromJson(jsonObject, Http_get_school.class);
			event.addReturnParam(httpGetschool);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

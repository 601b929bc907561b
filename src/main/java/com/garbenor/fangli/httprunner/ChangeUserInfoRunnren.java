/*
 * Posts the seventeen profile parameters to the edit-data endpoint exactly as given, with no
 * fallback to locally stored values, and returns the reply's ok flag when present.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeUserInfoRunnren extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		// Parameters 0 to 15 are cast to String and must be Strings or null. Parameter 16 is read
		// through toString, so it may be any non-null object.
		String avatar = (String) event.getParamAtIndex(0);
		String avatar_thumb = (String)event.getParamAtIndex(1);
		String gender = (String) event.getParamAtIndex(2);
		String intro =  (String) event.getParamAtIndex(3);
		String cover =  (String) event.getParamAtIndex(4);
		String nickname = (String) event.getParamAtIndex(5);
		String province = (String) event.getParamAtIndex(6);
		String city =  (String) event.getParamAtIndex(7);
		String area = (String) event.getParamAtIndex(8);
		String birthday = (String) event.getParamAtIndex(9);
		String email = (String) event.getParamAtIndex(10);
		String tags =(String) event.getParamAtIndex(11);
		String name =(String) event.getParamAtIndex(12);
		String school_id =(String) event.getParamAtIndex(13);
		String school_grade_id =(String) event.getParamAtIndex(14);
		String grade_id =(String) event.getParamAtIndex(15);
		String course_id =event.getParamAtIndex(16).toString();
		// Every field except gender is put even when it is null or empty, so the map always holds
		// these sixteen keys, plus gender when one is given.
		valuesHashMap.put("avatar", avatar);
		valuesHashMap.put("avatar_thumb", avatar_thumb);
		// Gender is the only field dropped when null or empty, and it is checked directly here
		// rather than through UtilMethod.
		if (gender != null && !gender.equals("")) {
			valuesHashMap.put("gender", gender);
		}
		valuesHashMap.put("intro", intro);
		valuesHashMap.put("cover", cover);
		valuesHashMap.put("nickname", nickname);
		valuesHashMap.put("province_id", province);
		valuesHashMap.put("city_id", city);
		valuesHashMap.put("area_id", area);
		valuesHashMap.put("birthday", birthday);
		valuesHashMap.put("email", email);
		valuesHashMap.put("tags", tags);
		valuesHashMap.put("name", name);
		valuesHashMap.put("school_id", school_id);
		valuesHashMap.put("school_grade_id", school_grade_id);
		valuesHashMap.put("grade_id", grade_id);
		valuesHashMap.put("course_id", course_id);
		JSONObject jo =doPost("http://app-server.example/api/user/editdata", valuesHashMap);
		// A reply without ok gives no return value, but success is still set.
		if (jo.has("ok")) {
			boolean json = jo.getBoolean("ok");
			event.addReturnParam(json);
		}
		event.setSuccess(true);
	}

}

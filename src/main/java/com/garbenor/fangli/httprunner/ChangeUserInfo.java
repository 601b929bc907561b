/*
 * Sends the user's full profile to the edit-data endpoint and fills each blank field from the
 * locally stored user, so the server receives a complete record. Parameters 0 to 16 arrive in a
 * fixed order. Each non-blank value is used as given; otherwise FLApplication.getLocalUser()
 * supplies the current value. The reply's ok flag, when present, is the return value.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeUserInfo extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		// Parameters 0 to 15 are cast to String, so each must be a String or null, and the indices
		// must match the caller's order exactly.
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
		// Parameter 16 goes through toString instead of a cast, so it may be any object, such as
		// an Integer course id, but it must not be null.
		String course_id =event.getParamAtIndex(16).toString();
		
		
		// Blank checks use UtilMethod.isNull. For example, a null avatar sends the local user's
		// stored avatar, so the field is resent with the value the app already holds.
		if (! UtilMethod.isNull(avatar)) {
			valuesHashMap.put("avatar", avatar);
		}else{
			valuesHashMap.put("avatar", FLApplication.getLocalUser().getAvatar());
		}
		if (! UtilMethod.isNull(avatar_thumb)) {
			valuesHashMap.put("avatar_thumb", avatar_thumb);
		}else{
			valuesHashMap.put("avatar_thumb", FLApplication.getLocalUser().getAvatar_thumb());
		}
		// Gender has no fallback: a blank gender leaves the key out of the form entirely.
		if (! UtilMethod.isNull(gender)) {
			valuesHashMap.put("gender", gender);
		}
		
		if (! UtilMethod.isNull(intro)) {
			valuesHashMap.put("intro", intro);
		}else{
			valuesHashMap.put("intro", FLApplication.getLocalUser().getIntro());
		}
		
		if (! UtilMethod.isNull(cover)) {
			valuesHashMap.put("cover", cover);
		}else{
			valuesHashMap.put("cover", FLApplication.getLocalUser().getCover());
		}
		
		if (! UtilMethod.isNull(nickname)) {
			valuesHashMap.put("nickname", nickname);
		}else{
			valuesHashMap.put("nickname", FLApplication.getLocalUser().getNickName());
		}
		
		// Province, city and area are sent under province_id, city_id and area_id, with the local
		// user's matching id getters as the fallback.
		if (! UtilMethod.isNull(province)) {
			valuesHashMap.put("province_id", province);
		}else{
			valuesHashMap.put("province_id", FLApplication.getLocalUser().getProvince_id());
		}
		
		
		if (! UtilMethod.isNull(city)) {
			valuesHashMap.put("city_id", city);
		}else{
			valuesHashMap.put("city_id", FLApplication.getLocalUser().getCity_id());
		}
		
		if (! UtilMethod.isNull(area)) {
			valuesHashMap.put("area_id", area);
		}else{
			valuesHashMap.put("area_id", FLApplication.getLocalUser().getArea_id());
		}
		
		if (! UtilMethod.isNull(birthday)) {
			valuesHashMap.put("birthday", birthday);
		}else{
			valuesHashMap.put("birthday", FLApplication.getLocalUser().getBirthday());
		}
		
		if (! UtilMethod.isNull(email)) {
			valuesHashMap.put("email", email);
		}else{
			valuesHashMap.put("email", FLApplication.getLocalUser().getEmail());
		}
		
		// Tags, like gender, have no local fallback and are left out when blank.
		if (! UtilMethod.isNull(tags)) {
			valuesHashMap.put("tags", tags);
		}
		
		
			if (! UtilMethod.isNull(name)) {
				valuesHashMap.put("name", name);
			}else{
				valuesHashMap.put("name", FLApplication.getLocalUser().getName());
			}
		
			if (! UtilMethod.isNull(school_id)) {
				valuesHashMap.put("school_id", school_id);
			}else{
				valuesHashMap.put("school_id", FLApplication.getLocalUser().getSchool_id());
			}
		
			if (! UtilMethod.isNull(school_grade_id)) {
				valuesHashMap.put("school_grade_id", school_grade_id);
			}else{
				valuesHashMap.put("school_grade_id", FLApplication.getLocalUser().getSchool_grade_id());
			}
		
			if (! UtilMethod.isNull(grade_id)) {
				valuesHashMap.put("grade_id", grade_id);
			}else{
				valuesHashMap.put("grade_id", FLApplication.getLocalUser().getGrade_id());
			}
		
			// course_id is already a string from toString, so an empty result falls back to the
			// local user's course id.
			if (! UtilMethod.isNull(course_id)) {
				valuesHashMap.put("course_id", course_id);
			}else{
				valuesHashMap.put("course_id", FLApplication.getLocalUser().getCourse_id());
			}
			
			JSONObject jo =doPost("http://app-server.example/api/user/editdata", valuesHashMap);
			// Without an ok key the event gets no return value, yet success is still set, so
			// callers must check how many values came back before reading one.
			if (jo.has("ok")) {
				boolean json = jo.getBoolean("ok");
				event.addReturnParam(json);
			}
		
			event.setSuccess(true);
	}

}

/*
 * Loads a page of problem items filtered by a search key, a course and a known-state value. Each
 * optional event parameter falls back to a default when it is null, and all five are posted as
 * strings. The response's items become ProblemItem objects. Return values are added in a fixed
 * order: hasmore, offset, the item list, and then a CourseItem list only when the response carries
 * course_items, so callers get three or four values.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.CourseItem;
import com.garbenor.fangli.modle.ProblemItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProblemRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// Only the HTTP_GetProblem event code is handled; for any other code nothing is posted and
		// success is left unset.
		if(event.getEventCode()==FLEventCode.HTTP_GetProblem){
			//搜索的key String
			String searchStr="";
			if(event.getParamAtIndex(0)!=null){
				searchStr=(String) event.getParamAtIndex(0);
			}
			//课程 String
			String courseId="";
			if(event.getParamAtIndex(1)!=null){
				courseId=(String) event.getParamAtIndex(1);
			}
			//是否知道 String
			String isKnow="2";
			if(event.getParamAtIndex(2)!=null){
				isKnow=(String) event.getParamAtIndex(2);
			}
			//列表参数-偏移 int
			int offset=0;
			if(event.getParamAtIndex(3)!=null){
				// Indexes 3 and 4 must hold Integer objects when present; a String there fails the
				// cast with ClassCastException.
				offset=(Integer)event.getParamAtIndex(3);
			}
			//列表参数-数量 int
			int size=10;
			if(event.getParamAtIndex(4)!=null){
				size=(Integer)event.getParamAtIndex(4);
			}
			//POST提交参数
			HashMap<String, String> valuesHashMap=new HashMap<String, String>();
			valuesHashMap.put("k", searchStr);
			valuesHashMap.put("course_id", courseId);
			valuesHashMap.put("is_know", isKnow);
			valuesHashMap.put("offset", String.valueOf(offset));
			valuesHashMap.put("size", String.valueOf(size));
			//POST请求
			JSONObject jo=doPost("http://www.learning-app.example/fangli/problem", valuesHashMap);
			//返回参数
			Boolean hasmore=false;
			int roffset=0;
			List<ProblemItem> plist=new ArrayList<ProblemItem>();
			// If the hasmore or offset key is missing, the values stay false and 0 instead of
			// failing.
			if(jo.has("hasmore")){
				hasmore=jo.getBoolean("hasmore");
			}
			if(jo.has("offset")){
				roffset=jo.getInt("offset");
			}
			if(jo.has("items")){
				JSONArray ja=jo.getJSONArray("items");
				for (int i = 0; i < ja.length(); i++) {
					ProblemItem item=new ProblemItem(ja.getJSONObject(i));
					plist.add(item);
				}
			}
			event.addReturnParam(hasmore);
			event.addReturnParam(roffset);
			event.addReturnParam(plist);
			
			if(jo.has("course_items")){
				List<CourseItem> clist=new ArrayList<CourseItem>();
				JSONArray ja=jo.getJSONArray("course_items");
				for (int i = 0; i < ja.length(); i++) {
					CourseItem item=new CourseItem(ja.getJSONObject(i));
					clist.add(item);
				}
				event.addReturnParam(clist);
			}
			event.setSuccess(true);
		}
		
	}

}

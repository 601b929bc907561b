/*
 * Requests the province list with no form values and returns one List<IdNameBean>; the
 * province_items object and that list are both passed to an IdNameBean constructor.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.IdNameBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetProvincelistRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo=doPost("http://www.learning-app.example/fangli/public/provincelist", null);
		List<IdNameBean> list=new ArrayList<IdNameBean>();
		// Without province_items the caller receives an empty list.
		if(jo.has("province_items")){
			JSONObject jso=jo.getJSONObject("province_items");
			new IdNameBean(jso, list);
		}
		event.addReturnParam(list);
		event.setSuccess(true);
	}

}

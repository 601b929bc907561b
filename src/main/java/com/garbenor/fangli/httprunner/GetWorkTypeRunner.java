/*
 * Fetches the work categories from getcate_v2 with no form values and returns the Gson-parsed
 * Http_pro, or marks the event failed when UtilMethod.isNull flags the response text.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_pro;

//获取作业类型
public class GetWorkTypeRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String response=doPostToStr("http://www.learning-app.example/fangli/seatwork/getcate_v2", null);
		if(!UtilMethod.isNull(response)){
			Http_pro pro=gson.fromJson(response, Http_pro.class);
			event.addReturnParam(pro);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

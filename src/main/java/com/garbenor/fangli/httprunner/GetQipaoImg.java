/*
 * Fetches the bubble startup image data as raw text and parses any non-empty text with Gson into
 * Http_BeginOrQipaoImg; a null or empty response marks the event failed and adds no return value.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_BeginOrQipaoImg;

public class GetQipaoImg extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String httpRequest=doPostToStr("http://www.learning-app.example/fangli/startup/bubble", null);
		if(httpRequest!=null && !"".equals(httpRequest)){
			Http_BeginOrQipaoImg beginImg=gson.fromJson(httpRequest, Http_BeginOrQipaoImg.class);
			event.addReturnParam(beginImg);
			event.setSuccess(true);
		}else{
			event.setSuccess(false);
		}
	}

}

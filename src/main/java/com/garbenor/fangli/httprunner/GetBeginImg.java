/*
 * Fetches the startup image info as raw text and parses it with gson into an Http_BeginOrQipaoImg.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_BeginOrQipaoImg;

public class GetBeginImg extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String httpRequest = doPostToStr("http://app-server.example/api/startup", null);
		// A null or empty reply marks the event failed without parsing.
		if (httpRequest == null||"".equals(httpRequest)) {
			event.setSuccess(false);
		}else{
			Http_BeginOrQipaoImg qipaoImg = gson.fromJson(httpRequest, Http_BeginOrQipaoImg.class);
			event.addReturnParam(qipaoImg);
			event.setSuccess(true);
		}
	}

}

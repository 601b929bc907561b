/*
 * Posts to getcate_v2 without form values; the response is not read, and the event gets no return
 * value and no success flag.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;

public class HTTP_GetWorkType_v2 extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		doPost("http://www.learning-app.example/fangli/seatwork/getcate_v2", null);
	}

}

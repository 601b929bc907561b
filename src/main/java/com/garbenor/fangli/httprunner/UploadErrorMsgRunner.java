/*
 * Sends an error report. The nine fields of the Http_ErrorMsg in the first event parameter are
 * posted as form values to the log service. The response is discarded, and the event succeeds once
 * doPost returns without throwing.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_ErrorMsg;

import java.util.HashMap;

public class UploadErrorMsgRunner extends HttpRunner{
	public void onEventRun(Event event) throws Exception{

		// A null parameter throws NullPointerException on the first field read.
		Http_ErrorMsg phone = (Http_ErrorMsg)event.getParamAtIndex(0);
		HashMap<String,String> valuesHashMap = new HashMap<String,String>();
		valuesHashMap.put("MobileType", phone.MobileType);
		valuesHashMap.put("MobileModel", phone.MobileModel);
		valuesHashMap.put("MobileVersion", phone.MobileVersion);
		valuesHashMap.put("MobileAllRam", phone.MobileAllRam);
		valuesHashMap.put("MobileCurrentRam", phone.MobileCurrentRam);
		valuesHashMap.put("UserID", phone.UserID);
		valuesHashMap.put("UserAppVersion", phone.UserAppVersion);
		valuesHashMap.put("UserName", phone.UserName);
		valuesHashMap.put("errorMsg", phone.errorMsg);
		
		doPost("http://www.app-server.example/service/log/hang", valuesHashMap);
		event.setSuccess(true);
	}
}

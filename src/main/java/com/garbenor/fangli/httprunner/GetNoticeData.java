/*
 * Fetches one notice by id, sent as notice_id, and returns a Notify built from the whole reply.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Notify;

import java.util.HashMap;

import org.json.JSONObject;

public class GetNoticeData extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        // Param 0 must be a String; any other type fails the cast.
        String id = (String) event.getParamAtIndex(0);
        HashMap<String, String> valuesHashMap = new HashMap<String, String>();
        valuesHashMap.put("notice_id", id);
        JSONObject jsonObject = doPost("http://www.api-host.example/fangli/notice/det", valuesHashMap);
        Notify notify = new Notify(jsonObject);

        event.addReturnParam(notify);
        event.setSuccess(true);
    }
}

/*
 * Fetches one page of notices for a type_id with offset and size. It returns one Notify per entry
 * of items, then a HttpPageParam built from the whole reply.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.HttpPageParam;
import com.garbenor.fangli.modle.Notify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNotifyList extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        // All three params must be Strings because of the casts.
        String type_id = (String) event.getParamAtIndex(0);
        String offset = (String) event.getParamAtIndex(1);
        String size = (String) event.getParamAtIndex(2);
        HashMap<String, String> values = new HashMap<>();
        values.put("type_id", type_id);
        values.put("offset", offset);
        values.put("size", size);

        JSONObject jsonObject = doPost("http://www.api-host.example/fangli/notice/list", values);
        // items is required; getJSONArray throws when it is absent or not an array, so the event
        // is not marked successful.
        JSONArray jsonArray = jsonObject.getJSONArray("items");

        List<Notify> notify = new ArrayList<>();
        int leng = jsonArray.length();
        for (int i = 0; i < leng; i++) {
            // Each entry goes through the same Notify constructor that GetNoticeData applies to a
            // full reply.
            notify.add(new Notify(jsonArray.getJSONObject(i)));
        }
        event.addReturnParam(notify);
        event.addReturnParam(new HttpPageParam(jsonObject));
        event.setSuccess(true);
    }
}

/*
 * Fetches one moment with a page of its comments by posting moment_id, a last cursor and size. It
 * returns the paging flag, the next cursor, the CircleMood built from the whole reply and a list
 * of CircleReview from comm_list, in that order.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fangli.modle.CircleReview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMoodDetailsRunner extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        String moment_id = (String) event.getParamAtIndex(0);
        // last and size must be Integer values; unboxing a null throws NullPointerException.
        int last = (Integer) event.getParamAtIndex(1);
        int size = (Integer) event.getParamAtIndex(2);

        HashMap<String, String> valuesHashMap = new HashMap<String, String>();
        valuesHashMap.put("moment_id", moment_id);
        valuesHashMap.put("last", String.valueOf(last));
        valuesHashMap.put("size", String.valueOf(size));
        JSONObject jsonObject = doPost("http://www.api-host.example/fangli/moments/det", valuesHashMap);

        // hasmore and last default to false and 0 when absent, so such a reply reads as having no
        // more comments.
        boolean hasmore = false;
        if (jsonObject.has("hasmore")) {
            hasmore = jsonObject.getBoolean("hasmore");
        }
        int relast = 0;
        if (jsonObject.has("last")) {
            relast = jsonObject.getInt("last");
        }
        // The mood is read from the top-level reply, which also carries the paging fields and
        // comm_list.
        CircleMood circleMood = new CircleMood(jsonObject);
        List<CircleReview> circleReviews = new ArrayList<CircleReview>();
        // With no comm_list the review list is empty; each entry must be a JSON object or the cast
        // throws.
        if (jsonObject.has("comm_list")) {
            JSONArray jsonArray = jsonObject.getJSONArray("comm_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                circleReviews.add(new CircleReview((JSONObject) jsonArray.opt(i)));
            }
        }
        event.addReturnParam(hasmore);
        event.addReturnParam(relast);
        event.addReturnParam(circleMood);
        event.addReturnParam(circleReviews);
        event.setSuccess(true);
    }
}

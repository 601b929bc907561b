/*
 * Fetches the levels of one course by posting course_id and returns one Level for each entry of
 * the reply's list array.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class GetLevelList extends HttpRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        String course_id = (String) event.getParamAtIndex(0);
        HashMap<String, String> value = new HashMap<>();
        value.put("course_id", course_id);
        // list is required: getJSONArray throws JSONException when it is absent or not an array,
        // so no result is added and no success flag is set.
        JSONArray jsonArray = doPost("http://www.api-host.example/fangli/listen/levellist", value).getJSONArray("list");
        int length = jsonArray.length();
        List<Level> levels = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // getJSONObject throws if an entry is not a JSON object.
            levels.add(new Level(jsonArray.getJSONObject(i)));
        }
        event.addReturnParam(levels);
        event.setSuccess(true);
    }
}

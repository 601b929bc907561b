/*
 * Fetches one page of the user's collections by posting k, type, offset and size. It builds a
 * CollectionItem for each entry of the reply's list array, then returns a HttpPageParam built from
 * the whole reply, followed by the items.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.CollectionItem;
import com.garbenor.fangli.modle.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能介绍：收藏列表
 */
public class GetCollectionsRunner extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        HashMap<String, String> valuesHashMap = new HashMap<>();

        String k = (String) event.getParamAtIndex(0);
        String type = (String) event.getParamAtIndex(1);
        // offset and size must be Integer objects; the toString calls below throw on null.
        Integer offset = (Integer) event.getParamAtIndex(2);
        Integer size = (Integer) event.getParamAtIndex(3);
        valuesHashMap.put("k", k);
        valuesHashMap.put("type", type);
        valuesHashMap.put("offset", offset.toString());
        valuesHashMap.put("size", size.toString());

        JSONObject jo = doPost("http://www.api-host.example/fangli/user/collect", valuesHashMap);
        // Here list is required: getJSONArray throws JSONException when it is missing or not an
        // array, and the event is then not marked successful.
        JSONArray jsonArray = jo.getJSONArray("list");

        List<CollectionItem> collectionItems = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // getJSONObject throws if an entry is not a JSON object.
            collectionItems.add(new CollectionItem(jsonArray.getJSONObject(i)));
        }
        // Callers read results by position: paging info first, items second.
        event.addReturnParam(new HttpPageParam(jo));
        event.addReturnParam(collectionItems);
        event.setSuccess(true);
    }
}

/*
 * Fetches one page of moments for a type and topic and parses the reply text with gson. The first
 * page, at offset 0, and later pages are parsed into different classes, but callers always receive
 * an Http_FindNew.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_FindMore;
import com.garbenor.fangli.modle.Http_FindNew;

import java.util.HashMap;

public class GetFindNewRunner extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        String type = (String) event.getParamAtIndex(0);
        // offset and size must be Integer values; unboxing a null throws NullPointerException.
        int offset = (Integer) event.getParamAtIndex(1);
        int size = (Integer) event.getParamAtIndex(2);
        String topic_id = (String) event.getParamAtIndex(3);


        HashMap<String, String> valuesHashMap = new HashMap<String, String>();
        valuesHashMap.put("type", type);
        valuesHashMap.put("offset", String.valueOf(offset));
        valuesHashMap.put("size", String.valueOf(size));
        valuesHashMap.put("topic_id", topic_id);

        String reStr = doPostToStr("http://www.api-host.example/fangli/moments/list", valuesHashMap);
        // When the reply fails the UtilMethod.isNull check, the event is marked failed and nothing
        // is returned.
        if (!UtilMethod.isNull(reStr)) {
            Http_FindNew findNew;
            // Offset 0 parses the full Http_FindNew. Any other offset, such as 20, parses
            // Http_FindMore and copies its offset, hasmore and items into a fresh Http_FindNew,
            // leaving that object's other fields at their defaults.
            if (offset == 0) {
                findNew = gson.fromJson(reStr, Http_FindNew.class);
            } else {
                Http_FindMore findMore = gson.fromJson(reStr, Http_FindMore.class);
                findNew = new Http_FindNew();
                findNew.offset = findMore.offset;
                findNew.hasmore = findMore.hasmore;
                findNew.items = findMore.items;
            }
            event.addReturnParam(findNew);
            event.setSuccess(true);
        } else {
            event.setSuccess(false);
        }
    }
}

/*
 * Requests one page of bubble data with type, offset and size, and gson parses the reply text into
 * Http_FindQiPao. A null or empty reply marks the event failed instead.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_FindQiPao;

import java.util.HashMap;

/**
 * 功能介绍：气泡页面请求数据
 */
public class GetFindQiPao extends HttpRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        // Params go through toString, so any non-null object works; a null throws
        // NullPointerException.
        String typeStr = event.getParamAtIndex(0).toString();
        String offsetStr = event.getParamAtIndex(1).toString();
        String sizeStr = event.getParamAtIndex(2).toString();
        HashMap<String, String> valuesHashMap = new HashMap<String, String>();
        valuesHashMap.put("type", typeStr);
        valuesHashMap.put("offset", offsetStr);
        valuesHashMap.put("size", sizeStr);
        String httpRequest = doPostToStr("http://www.api-host.example/fangli/discovery/bubble", valuesHashMap);
        // The null test comes first, and "".equals also returns false for null, so a null reply
        // never reaches gson.
        if (httpRequest == null || "".equals(httpRequest)) {
            event.setSuccess(false);
        } else {
            Http_FindQiPao qipaoFind = gson.fromJson(httpRequest, Http_FindQiPao.class);
            event.addReturnParam(qipaoFind);
            event.setSuccess(true);
        }
    }
}

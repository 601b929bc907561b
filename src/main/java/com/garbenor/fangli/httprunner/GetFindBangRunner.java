/*
 * Fetches the bang data with no form values. When the reply text passes the UtilMethod.isNull
 * check, gson parses it into Http_FindNew, which is returned; otherwise the event is marked
 * failed.
 */
package com.garbenor.fangli.httprunner;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.Event;
import com.garbenor.fangli.modle.Http_FindNew;

public class GetFindBangRunner extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        String reStr = doPostToStr("http://www.api-host.example/fangli/moments/bang", null);
        if (!UtilMethod.isNull(reStr)) {
            // gson maps the JSON fields by name onto Http_FindNew.
            Http_FindNew findNew = gson.fromJson(reStr, Http_FindNew.class);
            event.addReturnParam(findNew);
            event.setSuccess(true);
        } else {
            event.setSuccess(false);
        }
    }
}

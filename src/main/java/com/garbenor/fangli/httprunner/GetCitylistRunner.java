/*
 * Loads the cities of one province: it takes an IdNameBean, posts its id as provinceid and returns
 * the city list followed by the province id.
 */
package com.garbenor.fangli.httprunner;

import com.garbenor.core.Event;
import com.garbenor.fangli.modle.IdNameBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetCitylistRunner extends HttpRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        String province_id = ((IdNameBean) event.getParamAtIndex(0)).getId();

        HashMap<String, String> valuesHashMap = new HashMap<String, String>();
        valuesHashMap.put("provinceid", province_id);
        JSONObject jsonObject = doPost("http://www.api-host.example/fangli/public/citylist", valuesHashMap);

        List<IdNameBean> cityList = new ArrayList<IdNameBean>();
        if (jsonObject.has("city_items")) {
            // The constructed IdNameBean is discarded and cityList is handed to its constructor,
            // so any cities reach the caller only through that list. The list stays empty when
            // city_items is absent, and city_items must be a JSON object here, not an array.
            new IdNameBean(jsonObject.getJSONObject("city_items"), cityList);
        }
        event.addReturnParam(cityList);
        // The province id is returned second, after the list.
        event.addReturnParam(province_id);
        event.setSuccess(true);
    }
}

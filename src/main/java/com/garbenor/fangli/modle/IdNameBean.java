package com.garbenor.fangli.modle;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An id and a name: a province, city or area, and the base of the Gson models Http_pro_grade*,
 * whose JSON keys are "id" and "name".
 */
public class IdNameBean {

	private String id;
	private String name;

	public IdNameBean() {
	}

	public IdNameBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads an object of the form {"<id>":"<name>",...} (province_items, city_items, area_items)
	 * and appends one bean per key to out, in the order of the reply.
	 */
	public IdNameBean(JSONObject items, List<IdNameBean> out) throws JSONException {
		Iterator<?> keys = items.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			out.add(new IdNameBean(key, items.getString(key)));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Collects SchoolItem entries built from JSON objects into the inherited items list and keeps two
 * error strings.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolModle extends CommonModle<SchoolItem> {

	private static final long serialVersionUID = 1L;
	/**
	 * Package-private, and set here only through the setters.
	 */
	String err;
	String errorid;
	
	/**
	 * Creates the list only if the superclass left items null.
	 */
	public SchoolModle() {
		if (items==null) {
			items = new ArrayList<SchoolItem>();
		}
	}
	
	@Override
	public void addItem(JSONObject jo) throws JSONException {
		SchoolItem item = new SchoolItem();
		if (jo.has("id")) {
			item.setId(jo.getString("id"));
		}
		if (jo.has("name")) {
			item.setName(jo.getString("name"));
		}
		if (jo.has("logo")) {
			item.setLogo(jo.getString("logo"));
		}
		
		items.add(item);
		
	}
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}

	@Override
	public String getErrorid() {
		return errorid;
	}

	@Override
	public void setErrorid(String errorid) {
		this.errorid = errorid;
	}

}

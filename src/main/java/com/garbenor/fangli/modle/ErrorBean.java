package com.garbenor.fangli.modle;

import org.json.JSONObject;

/**
 * The error of a reply with "ok" false: {"ok":false,"error":"<message>","errorid":<int>}.
 */
public class ErrorBean {

	private String error;

	public ErrorBean(JSONObject jo) {
		if (jo.has("error")) {
			error = jo.optString("error");
		}
	}

	/**
	 * Null when the reply carried no "error".
	 */
	public String getErrorMsg() {
		return error;
	}
}

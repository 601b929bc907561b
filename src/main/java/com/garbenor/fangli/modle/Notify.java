package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知: an item of /notice/list and the reply of /notice/det. time is in seconds, content is
 * HTML; iscollect and collect_id tell whether and under which id the user collected it.
 */
public class Notify {

	private String id;
	private String name;
	private long time;
	private String pic;
	private String content;
	private boolean iscollect;
	private String colloect_id;

	public Notify(JSONObject jo) throws JSONException {
		JsonParseUtils.parse(jo, this);
		if (jo.has("collect_id")) {
			colloect_id = jo.getString("collect_id");
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}

	public boolean isIscollect() {
		return iscollect;
	}

	public void setIscollect(boolean iscollect) {
		this.iscollect = iscollect;
	}

	public String getColloect_id() {
		return colloect_id;
	}

	public void setColloect_id(String colloect_id) {
		this.colloect_id = colloect_id;
	}
}

package com.garbenor.fangli.modle;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * The reply of /Start/checkversion: bUpdate tells whether a newer version than the one sent in
 * "ver" exists; then url (the package), version, time, content (what changed) and is_important
 * (an update the user may not refuse) describe it.
 */
public class UpdateInfo {

	private boolean bUpdate;
	private String url;
	private boolean is_important;
	private String version;
	private String time;
	private String content;

	public UpdateInfo(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}

	public boolean isbUpdate() {
		return bUpdate;
	}

	public String getUrl() {
		return url;
	}

	public boolean isIs_important() {
		return is_important;
	}

	public String getVersion() {
		return version;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}

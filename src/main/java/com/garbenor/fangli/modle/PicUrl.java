package com.garbenor.fangli.modle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture and its thumbnail: an item of "pic_items" ({"pic":..,"thumb_pic":..}). Serializable
 * because lists of it are passed to the photo screens in an Intent.
 */
public class PicUrl implements Serializable {
	private static final long serialVersionUID = 1L;

	private String picUrl;
	private String thumbUrl;

	public PicUrl() {
	}

	public PicUrl(JSONObject jo) throws JSONException {
		if (jo.has("pic")) {
			picUrl = jo.getString("pic");
		}
		if (jo.has("thumb_pic")) {
			thumbUrl = jo.getString("thumb_pic");
		}
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}

package com.garbenor.fangli.modle;

/**
 * What is sent to /user/addcollect. The collection type decides which fields AddCollect posts:
 * text and location the content, picture the url and thumbnail, audio the url and seconds, video
 * the url and its picture, push (a notice) the notice id as content. uid is the author of the
 * collected message.
 */
public class AddCollection {

	public static final int Type_TextChat = 1;
	public static final int Type_Picture = 2;
	public static final int Type_Audio = 3;
	public static final int Type_Vedio = 4;
	public static final int Type_Push = 5;
	public static final int Type_Location = 6;

	private int collectionType;
	private String content;
	private String uid;
	private String url;
	private String thumb_pic;
	private String second;
	private String vediopic;

	public AddCollection(int type) {
		this.collectionType = type;
	}

	public void setChatText(String content, String uid) {
		this.content = content;
		this.uid = uid;
	}

	public void setPicture(String url, String thumb, String uid) {
		this.url = url;
		this.thumb_pic = thumb;
		this.uid = uid;
	}

	public void setAuido(String url, String second, String uid) {
		this.url = url;
		this.second = second;
		this.uid = uid;
	}

	public void setVedio(String url, String vediopic, String uid) {
		this.url = url;
		this.vediopic = vediopic;
		this.uid = uid;
	}

	public void setPush(String id) {
		this.content = id;
	}

	public int getCollectionType() {
		return collectionType;
	}

	public String getContent() {
		return content;
	}

	public String getUid() {
		return uid;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb_pic() {
		return thumb_pic;
	}

	public String getSecond() {
		return second;
	}

	public String getVediopic() {
		return vediopic;
	}
}

/*
 * Builds one work entry from a JSON object and exposes its fields through getters and setters.
 * Most strings start as empty text so absent keys do not give null, but grade, comm_time and
 * has_new start null. The "pic_items" array is required, and each of its elements becomes a PicUrl
 * in piclist. picSum is never filled from JSON.
 */
package com.garbenor.fangli.modle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkItem {

    private final String defaultStr = "";
    private String id = "";
    private String title = "";
    /**
     * Keeps the placeholder "空" when the JSON has no "course" key.
     */
    private String course = "空";
    private String color = "";
    private String is_know = "";
    
    private String content = "";
    private String audio = "";
    private String time = "";
    /**
     * Package-private; the constructor always replaces it with a new list.
     */
    List<PicUrl> piclist;
    
	private String comName = "";
	private String comUserId = "";
	private int comSum = 0;
	/**
	 * Not set by the constructor, so it stays 0 unless setPicSum is called.
	 */
	private int picSum = 0;
	private String audioTime ="0";
	
	/**
	 * These three default to null, not empty text, so their getters can return null.
	 */
	private String grade;
	private String comm_time;//点评时间
	private String has_new;//有新消息
	

    /**
     * Optional keys are copied only when present. The remaining fields keep their defaults.
     */
    public WorkItem(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            this.id = jo.getString("id");
        }
        
        if (jo.has("title")) {
        	title = jo.getString("title");
        }
        if (jo.has("course")) {
            this.course = jo.getString("course");
        }
        
        if (jo.has("audiotime")) {
            this.audioTime = jo.getString("audiotime");
            // A JSON null comes back from getString as "null", so it and empty text both become
            // "0"; a value such as "12" is kept.
            if(this.audioTime.equals("") || this.audioTime.equals("null"))
            	this.audioTime = "0";
        }
        
        
        if (jo.has("color")) {
            this.color = jo.getString("color");
        }
        if (jo.has("grade")) {
            this.grade = jo.getString("grade");
        }
        if (jo.has("comm_time")) {
            this.comm_time = jo.getString("comm_time");
        }
        
        if (jo.has("has_new")) {
            this.has_new = jo.getString("has_new");
        }
        
        if (jo.has("is_know")) {
        	is_know = jo.getString("is_know");
        }
        
        
        // getJSONArray throws JSONException when "pic_items" is missing or not an array, so the
        // whole construction fails.
        JSONArray ja = jo.getJSONArray("pic_items");
        if (jo.has("content")) {
        	this.content = jo.getString("content");
        }
        if (jo.has("audio")) {
        	audio = jo.getString("audio");
        }
        
        if (jo.has("time")) {
            this.time = jo.getString("time");
        }
        
        // getInt accepts a number or a numeric string such as "3"; any other value throws
        // JSONException.
        if (jo.has("comm_num")) {
            this.comSum = jo.getInt("comm_num");
        }
        if (jo.has("uname")) {
        	this.comName = jo.getString("uname");
        }
        if (jo.has("uid")) {
            this.comUserId = jo.getString("uid");
        }
        // An empty array gives an empty list, not null. Elements keep their order, and a
        // non-object element makes getJSONObject throw.
        int length = ja.length();
        this.piclist = new ArrayList<PicUrl>();
        for (int i = 0; i < length; i++) {
        	PicUrl pp = new PicUrl(ja.getJSONObject(i));
            piclist.add(pp);
        }

    }
    
    public String getGrade() {
		
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
    
	public String getComm_time() {
		return comm_time;
	}

	public void setComm_time(String comm_time) {
		this.comm_time = comm_time;
	}
    
	
	public String getHas_new() {
		return has_new;
	}

	public void setHas_new(String has_new) {
		this.has_new = has_new;
	}
    
	

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIs_know() {
        return is_know;
    }

    public void setIs_know(String is_know) {
        this.is_know = is_know;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    
    
    public List<PicUrl> getPiclist() {
		return piclist;
	}

	/**
	 * Replaces the list outright, so null is accepted and getPiclist then returns null.
	 */
	public void setPiclist(List<PicUrl> piclist) {
		this.piclist = piclist;
	}
	
    public String getDefaultStr() {
		return defaultStr;
	}

	public int getPicSum() {
		return picSum;
	}

	public void setPicSum(int picSum) {
		this.picSum = picSum;
	}
	
	 public String getComName() {
			return comName;
	}

		public void setComName(String comName) {
			this.comName = comName;
		}

	 public String getComUserId() {
		return comUserId;
	}

	public void setComUserId(String comUserId) {
		this.comUserId = comUserId;
	}
	
	public int getComSum() {
		return comSum;
	}

	public void setComSum(int comSum) {
		this.comSum = comSum;
	}
	
	/**
	 * Returns "0" when the JSON had no usable audiotime.
	 */
	public String getAudioTime() {
		return audioTime;
	}
	
	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}
   
}

/*
 * Holds one level and its list of Content_List entries, built either from a JSON object or from a
 * database Cursor row. The JSON constructor also copies the scalar fields into a ContentValues
 * under DB_Level column names. setContent_list adds the list to it as a Java-serialized blob under
 * DB_Level.list. The Cursor constructor reverses this by reading each non-null column and
 * deserializing that blob. The ContentValues is transient, so readObject rebuilds it empty after
 * Java deserialization.
 */
package com.garbenor.fangli.modle;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.fangli.FLFilePaths;
import com.garbenor.fangli.db.FLDBColumns.DB_Level;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.JsonParseUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Level implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public static class Content_List implements Serializable{

		private static final long serialVersionUID = 1L;
		/**
		 * Per-character score read from the "char" and "score" keys. If "char" is missing, the
		 * exception skips both assignments, leaving word null and score 0. If only "score" is
		 * missing, word is set and score stays 0.
		 */
		public static class wordscore{
			public String word;
			public int score;
			public wordscore(JSONObject j){
				try {
					word = j.getString("char");
					score = j.getInt("score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		private String english;
		private String chinese;
		private String radio;
		private int sort;
		private Sex sex;
		
		public boolean canpaly = false;    // 是否能够播放。
		public boolean palying = false; //是否正在播放
		/**
		 * These public state flags are not changed anywhere in this class; they start false and
		 * score starts at 0.
		 */
		public boolean palyingrecord= false;
		public boolean paushpalying = false;//暂停播放
		public boolean paushpalyingrecord = false;
		public boolean recording= false;
		public int score = 0;
		public List<wordscore>  result;
		
		
		
		/**
		 * After JsonParseUtils.parse, sex is set from the "sex" key: "1" gives MALE, any other
		 * value such as "2" gives FEMALE, and a missing key leaves sex null.
		 */
		public Content_List(JSONObject jo) {
			JsonParseUtils.parse(jo, this);
	    	if (jo.has("sex")) {
	    		
				try {
					if ("1".equals(jo.getString("sex"))) {
						sex = Sex.MALE;
					}else {
						sex = Sex.FEMALE;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    	}
		}

		/**
		 * Only english and chinese are set; radio and sex stay null and sort stays 0.
		 */
		public Content_List(String str1,String str2) {
			english = str1;
			chinese = str2;
		}
		
		public Sex getSex() {
			return sex;
		}

		public int getSort() {
			return sort;
		}

		public String getEnglish() {
			return english;
		}

		public String getChinese() {
			return chinese;
		}

		public String getRadio() {
			return radio;
		}
		/**
		 * The parts are joined without a separator before hashing, so courseid "1" with levelid
		 * "23" gives the same input as "12" with "3". A null english appends the text "null", so
		 * pos 0 and english "hi" with ids "12" and "3" hash "1230hi".
		 */
		public String getAudioSavePath(String courseid,String levelid,int pos) {
			return FLFilePaths.getListenWorkRecordAudioFolderPath(Encrypter.encryptBySHA1(courseid+levelid+pos+english));
		}
	
	}
	
    private String level_id;
    private int sort;
    private String title;
    private String pic;
    private String isdo;
    private int score;
    private int star;
    private List<Content_List> content_list;
    /**
     * Filled by the JSON constructor and by setContent_list, but left empty by the Cursor
     * constructor.
     */
    private transient ContentValues cv = new ContentValues();
    /**
     * Public download state that this class never changes; persent starts at 0.
     */
    public boolean downing;
    public boolean hasedowned;
    public int persent = 0;
	
	/**
	 * content_list stays null when the key is absent. The seven puts run after parsing so they
	 * copy the parsed values, and the list itself is not put here.
	 */
	public Level(JSONObject jo) {
    	JsonParseUtils.parse(jo, this);
    	if (jo.has("content_list")) {
    		content_list = JsonParseUtils.parseArrays(jo,
    				"content_list",Content_List.class);
    	}
    	cv.put(DB_Level.level_id, level_id);
    	cv.put(DB_Level.sort, sort);
    	cv.put(DB_Level.title, title);
    	cv.put(DB_Level.pic, pic);
    	cv.put(DB_Level.isdo, isdo);
    	cv.put(DB_Level.score, score);
    	cv.put(DB_Level.star, star);
    	
	}
	
	/**
	 * A null cursor leaves every field at its default. Each column is read only when not SQL NULL,
	 * so a NULL score keeps 0 rather than failing.
	 */
	public Level(Cursor cursor){

		if (cursor != null) {
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.level_id)))
				level_id =  cursor.getString(cursor.getColumnIndex(DB_Level.level_id));
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.sort)))
				sort =  cursor.getInt(cursor.getColumnIndex(DB_Level.sort));
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.title)))
				title =  cursor.getString(cursor.getColumnIndex(DB_Level.title));
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.pic)))
				pic =  cursor.getString(cursor.getColumnIndex(DB_Level.pic));
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.isdo)))
				isdo =  cursor.getString(cursor.getColumnIndex(DB_Level.isdo));
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.score)))
				score =  cursor.getInt(cursor.getColumnIndex(DB_Level.score));
			if(!cursor.isNull(cursor.getColumnIndex(DB_Level.star)))
				star =  cursor.getInt(cursor.getColumnIndex(DB_Level.star));

			if (!cursor.isNull(cursor.getColumnIndex(DB_Level.list))) {
				// Reads back the blob written by setContent_list. A read or cast failure prints
				// the trace and leaves content_list null.
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex(DB_Level.list));
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(bais);
					content_list = (List<Content_List>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}



	// Only serializes the list into the content values; the field itself is left unchanged.
	public void setContent_list(List<Content_List> content_list) {
		
		// A null list adds no DB_Level.list entry, and a serialization failure also leaves the
		// entry out.
		if (content_list!=null) {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(content_list);
				cv.put(DB_Level.list,
						baos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}

	public String getLevel_id() {
		return level_id;
	}

	public int getSort() {
		return sort;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	/**
	 * True only for the exact string "true"; null, "1" or "TRUE" give false.
	 */
	public boolean getIsdo() {
		return "true".equals(isdo);
	}

	public int getScore() {
		return score;
	}

	public int getStar() {
		return star;
	}

	public List<Content_List> getContent_list() {
		return content_list;
	}


	public ContentValues getCv() {
		return cv;
	}

	/**
	 * cv is transient and comes back null, so it is recreated empty here. The scalar values are
	 * not put back into it.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cv = new ContentValues();
	}
	
}

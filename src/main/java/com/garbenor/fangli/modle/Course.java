/*
 * Holds one course built either from a server JSON object or from a database row. The JSON
 * constructor copies each present key into its field and, for most keys, also into cv under the
 * DB_Course column name, so getCv yields values for storing the row. The level list is turned into
 * bytes with Java serialization and put in cv as a blob, and the Cursor constructor turns that
 * blob back into levles. isnew and isdo are never put in cv, so a course read from a Cursor has
 * both false until setIsnew or setIsdo is called.
 */
package com.garbenor.fangli.modle;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.fangli.db.FLDBColumns;
import com.garbenor.fangli.db.FLDBColumns.DB_Course;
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

/**
 *  课程
 */
public class Course implements Serializable{

	private static final long serialVersionUID = 1L;
	public Course(JSONObject jsonObject) {
		// A JSONException is only printed: keys read before the failing one stay set in both the
		// fields and cv, and later ones keep their defaults.
		try {
			if(jsonObject.has("id")){
				id = jsonObject.getString("id");
				cv.put(DB_Course.id, id);
			}
			if(jsonObject.has("class_id")){
				class_id = jsonObject.getString("class_id");
				cv.put(DB_Course.class_id, class_id);
			}
			if(jsonObject.has("class_name")){
				class_name = jsonObject.getString("class_name");
				cv.put(DB_Course.class_name, class_name);
			}
			if(jsonObject.has("title")){
				title= jsonObject.getString("title");
				cv.put(FLDBColumns.DB_Course.title, title);
			}
			if(jsonObject.has("pic")){
				pic= jsonObject.getString("pic");
				cv.put(FLDBColumns.DB_Course.pic, pic);
			}
			
			// isnew becomes true only for the exact string "1"; "0" or any other text gives false.
			if(jsonObject.has("isnew")){
				isnew= "1".equals(jsonObject.getString("isnew"));
			}
			if(jsonObject.has("isdo")){
				isdo= "1".equals(jsonObject.getString("isdo"));
			}
			if(jsonObject.has("describe")){
				describe= jsonObject.getString("describe");
				cv.put(FLDBColumns.DB_Course.describe, describe);
			}
			// A non-integer value throws JSONException here, which stops all remaining keys from
			// being read.
			if(jsonObject.has("havestar")){
				havestar=jsonObject.getInt("havestar");
				cv.put(FLDBColumns.DB_Course.havestar, havestar);
			}
			if(jsonObject.has("allstar")){
				allstar=jsonObject.getInt("allstar");
				cv.put(FLDBColumns.DB_Course.allstar, allstar);
			}
			if(jsonObject.has("dolevelnum")){
				dolevelnum=jsonObject.getInt("dolevelnum");
				cv.put(FLDBColumns.DB_Course.dolevelnum, dolevelnum);
			}
			if(jsonObject.has("levelnum")){
				levelnum=jsonObject.getInt("levelnum");
				cv.put(FLDBColumns.DB_Course.levelnum, levelnum);
			}
			
			// If parseArrays returns null nothing is stored; if serialization throws, levles keeps
			// the parsed list but cv gets no list column.
			if(jsonObject.has("list")){
				levles = JsonParseUtils.parseArrays(jsonObject, "list", Course_Levle.class);
				if(levles!=null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						oos.writeObject(levles);
						byte[] listBytes = baos.toByteArray();
						cv.put(DB_Course.list, listBytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The field initializer runs before either constructor body despite its place in the file;
	 * transient keeps it out of Java serialization, so readObject below gives a deserialized
	 * Course a fresh, empty ContentValues.
	 */
	private transient ContentValues cv = new ContentValues();

	public ContentValues getCv() {
		return cv;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cv = new ContentValues();
	}

	/**
	 * Reads only the current row, so the caller positions the cursor first; a null cursor or an
	 * SQL NULL column leaves the field at null or 0, and cv stays empty.
	 */
	public Course (Cursor cursor){
		if(cursor!=null){
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.id))==false){
				id = cursor.getString(cursor.getColumnIndex(DB_Course.id));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.class_id))==false){
				class_id = cursor.getString(cursor.getColumnIndex(DB_Course.class_id));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.class_name))==false){
				class_name = cursor.getString(cursor.getColumnIndex(DB_Course.class_name));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.title))==false){
				title = cursor.getString(cursor.getColumnIndex(DB_Course.title));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.pic))==false){
				pic = cursor.getString(cursor.getColumnIndex(DB_Course.pic));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.describe))==false){
				describe = cursor.getString(cursor.getColumnIndex(DB_Course.describe));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.havestar))==false){
					havestar = cursor.getInt(cursor.getColumnIndex(DB_Course.havestar));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.allstar))==false){
				allstar = cursor.getInt(cursor.getColumnIndex(DB_Course.allstar));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.dolevelnum))==false){
				dolevelnum = cursor.getInt(cursor.getColumnIndex(DB_Course.dolevelnum));
			}
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.levelnum))==false){
				levelnum = cursor.getInt(cursor.getColumnIndex(DB_Course.levelnum));
			}
			
			
			
			// The blob must have been written by the JSON constructor's ObjectOutputStream; any
			// read or cast failure is printed and leaves levles null.
			if(cursor.isNull(cursor.getColumnIndex(DB_Course.list))==false){
				byte[] listBytes = cursor.getBlob(cursor.getColumnIndex(FLDBColumns.DB_Course.list));
				if(listBytes!=null){
					ByteArrayInputStream bais = new ByteArrayInputStream(listBytes);
					ObjectInputStream ois;
					try {
						ois = new ObjectInputStream(bais);
						levles=  (List<Course_Levle>) ois.readObject();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	
	public String getId() {
		return id;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public boolean isIsnew() {
		return isnew;
	}

	public boolean isIsdo() {
		return isdo;
	}

	public String getDescribe() {
		return describe;
	}

	public List<Course_Levle> getLevles() {
		return levles;
	}


	/**
	 * Setters return this so they chain, e.g. new Course(cursor).setIsnew(true).setIsdo(false).
	 */
	public Course setIsnew(boolean isnew) {
		this.isnew = isnew;
		return this;
	}

	public Course setIsdo(boolean isdo) {
		this.isdo = isdo;
		return this;
	}

	/**
	 * A level inside a course; it must stay Serializable because the whole list is stored as one
	 * serialized blob.
	 */
	public static class Course_Levle implements Serializable{
		private static final long serialVersionUID = 1L;
		private String sort;
		private String title;
		private String pic;
		public Course_Levle(JSONObject jsonObject) {
			JsonParseUtils.parse(jsonObject, this);
		}
		public String getSort() {
			return sort;
		}
		public String getTitle() {
			return title;
		}
		public String getPic() {
			return pic;
		}
	}
	private String id;// 课程ID号
	private String class_id;//": "2",<class_id课程分类ID号>
	private String class_name;//": "语文",<课程分类中文名>
	private String title;//<title 课程标题>
	private String pic;//<pic 课程图片>
	/**
	 * Not stored in cv or read from the Cursor; it is set only from JSON or by setIsnew.
	 */
	private boolean isnew;//":true,<isnew 是否新课程 1 新；0非新>
	private boolean isdo;//":false,<isdo 是否做过 1 做过；0没有>
	private String describe;//": "国一国"
	private int havestar;//":3,
	private int allstar;//":5,
	private int dolevelnum;//":3,
	private int levelnum;//":13
	private List<Course_Levle> levles;// <list 课程关卡列表>
	public String getClass_name() {
		return class_name;
	}
	public int getHavestar() {
		return havestar;
	}
	public int getAllstar() {
		return allstar;
	}
	public int getDolevelnum() {
		return dolevelnum;
	}
	public int getLevelnum() {
		return levelnum;
	}
	
}

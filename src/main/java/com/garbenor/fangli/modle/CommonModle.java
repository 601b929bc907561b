/*
 * Base for response models built from a JSON object. Each JSON constructor and setJson first hands
 * the object and this to JsonParseUtils.parse. Then, if the chosen array key (default "items") is
 * present, it replaces items with a new list and calls the subclass's addItem once per element, in
 * array order. The one-argument setJson also copies "error" into error. An absent key leaves items
 * untouched, so it stays null after construction or keeps an earlier list.
 */
package com.garbenor.fangli.modle;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的json解析数据
 * @param <E>
 */
public abstract class CommonModle<E extends CommonItem> extends PicUrlObject{

	private static final long serialVersionUID = 1L;

	String error;//用来获取Json的一些错误信息,有错才会出现
	String errorid;
	
	String more,ok,servertime;//json中会到到此info,就是一些状态信息
	
	protected ArrayList<E> items; //json中有时候会有items字段，就是说返回的就只是一个列表
	
	public CommonModle(String id) {
		super(id);
	}
	
	/**
	 * 直接是通过JSONObject构造对象，然后获取里面的状态字段，获取里面的item列表字段（因为perse中默认就是“items”）
	 * @param jo
	 * @throws JSONException
	 */
	public CommonModle(JSONObject jo) throws JSONException {
		super(null);
		
		JsonParseUtils.parse(jo, this); //直接获取本对象里面定义好的字段
		// addItem runs from inside the base constructor, before any subclass field initializers,
		// so it must not rely on subclass fields being set.
		if(jo.has("items")){
			items=new ArrayList<E>();
			
			// getJSONArray and getJSONObject throw JSONException if the value is not an array or
			// an element is not an object; an empty array gives an empty list.
			JSONArray jsonarray = jo.getJSONArray("items");
			
			int n = jsonarray.length();
			for(int s=0;s<n;s++){
				JSONObject testObj = jsonarray.getJSONObject(s);
				
				addItem(testObj);
			}
			
		}
	}
	
	//子类调用此方法的时候，先动态添加相关的item列表,会自动生成该对象
	public abstract void addItem(JSONObject jo) throws JSONException;
	//--------------------------------------------------------------构造函数
	public CommonModle() {
		super(null);
	}
	
	/**
	 * Same parse as the JSON constructor, meant for an object made with the no-argument
	 * constructor; calling it again replaces items only when the key exists.
	 */
	public void setJson(JSONObject jo)throws JSONException{
		JsonParseUtils.parse(jo, this);
		if(jo.has("items")){
			items=new ArrayList<E>();
			JSONArray jsonarray = jo.getJSONArray("items");
			int n = jsonarray.length();
			for(int s=0;s<n;s++){
				JSONObject testObj = jsonarray.getJSONObject(s);
				addItem(testObj);
			}
		}
		
		if(jo.has("error")){
			
			error = jo.getString("error");
		}
	}
	//解析items以外的Json的字段
	public void setJson(JSONObject jo,String itemname)throws JSONException{
		JsonParseUtils.parse(jo, this);
		if(jo.has(itemname)){
			items=new ArrayList<E>();
			
			JSONArray jsonarray = jo.getJSONArray(itemname);
			
			int n = jsonarray.length();
			for(int s=0;s<n;s++){
				JSONObject testObj = jsonarray.getJSONObject(s);
				
				addItem(testObj);
			}
			
		}
	}
	
	public CommonModle(JSONObject jo,String itemsname) throws JSONException {
		super(null);
		JsonParseUtils.parse(jo, this); //获取所有的字段
		if(jo.has(itemsname)){
			items=new ArrayList<E>();
			
			JSONArray jsonarray = jo.getJSONArray(itemsname);
			
			int n = jsonarray.length();
			for(int s=0;s<n;s++){
				JSONObject testObj = jsonarray.getJSONObject(s);
				
				addItem(testObj);
			}
			
		}
	}
	
	//-------------------------------------------------------------------成员getset方法
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public ArrayList<E> getItems() {
		return items;
	}

	public void setItems(ArrayList<E> items) {
		this.items = items;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getServertime() {
		return servertime;
	}

	public void setServertime(String servertime) {
		this.servertime = servertime;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public String getErrorid() {
		return errorid;
	}

	public void setErrorid(String errorid) {
		this.errorid = errorid;
	}
}

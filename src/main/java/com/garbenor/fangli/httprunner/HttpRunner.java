/*
 * Base for the app's request runners: each subclass reads its event's parameters, builds a HashMap
 * of fields and calls one of these doGet/doPost helpers. Every helper first passes the URL through
 * addUrlCommonParams, which opens a query string with device, version, signed device id, optional
 * user, signed timestamp and screen fields, so endpoint URLs must carry no query of their own. The
 * JSON helpers parse the body through onHandleHttpRet, which throws on an empty body or on an ok
 * field other than "true". The _needErrorMsg variants skip only the ok check, and the ToStr
 * variants return the raw body unchecked.
 */
package com.garbenor.fangli.httprunner;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garbenor.core.EventManager;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class HttpRunner implements EventManager.OnEventRunner {
	
	/**
	 * Shared Gson instance that subclasses use to map raw response strings onto model classes.
	 */
	protected Gson gson = new Gson();
	
	/**
	 * Returns the text between the "=" after "&name" and the next "&" or the end of the string;
	 * e.g. "u?a=1&id=42&k=2" with "id" gives "42". Only parameters preceded by "&" are found, so
	 * "a" here returns "", as does an absent name.
	 */
	protected String getUrlParam( String strUrl, String strParamName ){
		int nIndexStart = strUrl.indexOf("&" + strParamName );
		if( nIndexStart >= 0 ){
			nIndexStart = strUrl.indexOf("=", nIndexStart ) + 1;
			int nEnd = strUrl.indexOf("&", nIndexStart );
			if( nEnd == -1 ){
				nEnd = strUrl.length();
			}
			return strUrl.substring(nIndexStart, nEnd );
		}
		return "";
	}
	
	/**
	 * A missing ok key makes getString throw; the exception is printed and false returned, so
	 * absence counts as failure just like any value other than "true".
	 */
	protected boolean checkRequestSuccess( JSONObject jsonObject ){
		boolean bRet = false;
		try{
			bRet = "true".equals(jsonObject.getString("ok"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return bRet;
	}
	
	protected boolean checkRequestSuccess( String strJson ){
		boolean bRet = false;
		try{
			bRet = "true".equals(new JSONObject(strJson).getString("ok"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return bRet;
	}
	
	protected  JSONObject doGet( String url )throws Exception{
		String fixUrl = addUrlCommonParams(url);
		String ret = HttpUtils.doGetString(fixUrl);
		return onHandleHttpRet(ret);
	}
	/**
	 * 封装了添加的get 基本请求字段  
	 * @param url   请求的url
	 * @param mapValues  封装的get请求的内容  例如 &key1=value1&key2=value2
	 * 					该键值对对象 里面的值不能为NULL，可以为“ ”
	 * @return 返回服务器请求成功后的 josn对象。 但是 失败后会抛出异常
	 */
	protected  JSONObject doGet( String url , HashMap<String, String> mapValues )throws Exception{
		String fixUrl = addUrlCommonParams(url);
		StringBuffer stringBuffer = new StringBuffer(fixUrl);
		Set<String> keysSet = mapValues.keySet();
		// Pairs are appended as raw "&key=value" text with no URL encoding, in HashMap iteration
		// order; the "?" already added by addUrlCommonParams is what lets each field start with
		// "&".
		for(String key : keysSet){
			stringBuffer.append("&"+key+"="+mapValues.get(key));
		}
		String ret = HttpUtils.doGetString(stringBuffer.toString());
		return onHandleHttpRet(ret);
	}
	/**
	 * get请求且需要错误信息
	 */
	protected  JSONObject doGet_needErrorMsg( String url , HashMap<String, String> mapValues ) throws Exception{
		String fixUrl = addUrlCommonParams(url);
		StringBuffer stringBuffer = new StringBuffer(fixUrl);
		Set<String> keysSet = mapValues.keySet();
		for(String key : keysSet){
			stringBuffer.append("&"+key+"="+mapValues.get(key));
		}
		String ret = HttpUtils.doGetString(stringBuffer.toString());
		// Unlike doGet, a parsed response whose ok is not "true" is returned instead of thrown, so
		// the caller can read its error field.
		return onHandleHttpRet_needErrorMsg(ret);
	}
	
	public JSONObject doPost(String url,HashMap<String, String> mapValues) throws Exception{
		return doPost(url, mapValues,null);
	}
	
	protected String doPostToStr(String url,HashMap<String, String> mapValues) throws Exception{
		return doPostToStr(url, mapValues,null);
	}
	
	
	protected JSONObject doPost(String url
			,HashMap<String, String> mapValues,HashMap<String, String> mapFiles) throws Exception{
		return doPost(url, mapValues, mapFiles, null, null, null);
	}
	
	protected String doPostToStr(String url
			,HashMap<String, String> mapValues,HashMap<String, String> mapFiles) throws Exception{
		return doPostToStr(url, mapValues, mapFiles, null, null, null);
	}
	
	protected JSONObject doPost(String url,HashMap<String, String> mapValues,HashMap<String, String> mapFiles
			,HttpUtils.ProgressRunnable pr,Handler handler,AtomicBoolean cancel) throws Exception{
		String fixUrl = addUrlCommonParams(url);
		// A null field map is replaced by an empty one before HttpUtils.doPost receives it.
		String ret = HttpUtils.doPost(fixUrl, 
				mapValues == null ? new HashMap<String, String>() : mapValues, mapFiles, pr, handler, cancel);
		return onHandleHttpRet(ret);
	}
	
	protected String doPostToStr(String url,HashMap<String, String> mapValues,HashMap<String, String> mapFiles
			,HttpUtils.ProgressRunnable pr,Handler handler,AtomicBoolean cancel) throws Exception{
		String fixUrl = addUrlCommonParams(url);
		// The body is returned as-is: an empty reply or one with ok false is not turned into an
		// exception here.
		return HttpUtils.doPost(fixUrl, 
				mapValues == null ? new HashMap<String, String>() : mapValues, mapFiles, pr, handler, cancel);
	}
	
	protected JSONObject doPost_needErrorMsg( String url , HashMap<String, String> mapValues ) throws Exception{
		String fixUrl = addUrlCommonParams(url);
		String ret = HttpUtils.doPost(fixUrl, 
				mapValues == null ? new HashMap<String, String>() : mapValues, null, null, null, null);
		return onHandleHttpRet_needErrorMsg(ret);
	}
	
	/**
	 * 获取返回值
	 * @param ret
	 */
	protected JSONObject onHandleHttpRet(String ret) throws Exception{
		JSONObject jo = null;
		if(TextUtils.isEmpty(ret)){
			// An empty or null body is reported as a disconnect through a string-resource id
			// instead of message text.
			throw new StringIdException(R.string.toast_disconnect);
		}
		jo = new JSONObject(ret);
		// A failing response becomes a plain Exception carrying the server's error field, or an
		// empty message when that field is missing.
		if(!checkRequestSuccess(jo)){
			String error = "";
			if(jo.has("error")){
				error = jo.getString("error");
			}
			throw new Exception(error);
		}
		return jo;
	}
	
	/**
	 * 获取故障信息
	 * @param ret
	 */
	protected JSONObject onHandleHttpRet_needErrorMsg(String ret) throws Exception{
		JSONObject jo = null;
		if(TextUtils.isEmpty(ret)){
			throw new StringIdException(R.string.toast_disconnect);
		}
		jo = new JSONObject(ret);
		return jo;
	}
	
	
	/**
	 * 为请求的网络添加必要的参数 如：时间 设备信息
	 * @param url
	 */
	protected String addUrlCommonParams( String url ){
		StringBuilder buf = new StringBuilder(url);
		String strDeviceUUID = Encrypter.encryptBySHA1(
				SystemUtils.getDeviceUUID(XApplication.getApplication()));
		String strUser = FLApplication.userID;
		// FLApplication.userID takes precedence, the IM kernel's local user is the fallback, and
		// the user field is left out when both are empty.
		if( strUser == null ){
			strUser = IMKernel.getLocalUser();
		}
		// 添加时间戳            
		long lTime = System.currentTimeMillis();
		// Each signed field is value + "-" + encryptBySHA1(value + "20"); e.g. a timestamp of 1000
		// is sent as "1000-" followed by encryptBySHA1("100020"). The device UUID goes through
		// encryptBySHA1 once before being signed this way.
		buf.append("?device=android")
			.append("&ver=" + SystemUtils.getVersionName(XApplication.getApplication()))
		   .append("&deviceuuid="+ strDeviceUUID +"-" + Encrypter.encryptBySHA1(strDeviceUUID+"20"));
		if( !TextUtils.isEmpty(strUser) ){
			// Only the user field is URL-encoded, using the single-argument URLEncoder.encode and
			// its platform default charset.
			buf.append("&user="	+ URLEncoder.encode( strUser +"-" + Encrypter.encryptBySHA1(strUser+"20")));
		}
		buf.append("&timesign="+ lTime +"-" + Encrypter.encryptBySHA1(lTime+"20"));
		buf.append("&width=" + XApplication.getScreenWidth()
		+"&height=" + XApplication.getScreenHeight()
		+"&dpi=" + XApplication.getScreenDpi());
		return buf.toString();
	}
}

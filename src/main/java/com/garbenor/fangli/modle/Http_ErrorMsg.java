package com.garbenor.fangli.modle;

import java.io.Serializable;

/**
 * Holder for user and device details sent with a captured error. Every value is a String,
 * including the RAM sizes.
 */
public class Http_ErrorMsg implements Serializable{
	/**错误消息捕获的时候的用户信息
	 * 	PARAM_USER_ID：用户ID；<missing /> PARAM_APP_VERSION：版本号；<missing />
	 *  PARAM_ERROR：错误信息；<missing /> PARAM_USER_NAME：用户姓名；<missing />
	 *  PARAM_MOBILE_TYPE：手机类型； <missing /> PARAM_VERSION：手机版本；<missing />
	 *  PARAM_MODEL：手机型号；<missing /> PARAM_ALL_RAM：全部可用内存大小；<missing /> PARAM_CURRENT_RAM：当前可用内存大小*/
	
	public String UserID,UserAppVersion,errorMsg,UserName,MobileType,MobileVersion,MobileModel,MobileAllRam,MobileCurrentRam;
}

/*
 * One bubble entry; all its fields, including counts such as praise_num, are held as strings.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Http_FindQiPao_item implements Serializable {
	public String time,praise_num,comm_num,nickname,user_id,id,bubble_pic;
}

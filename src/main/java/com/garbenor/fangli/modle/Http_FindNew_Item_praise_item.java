/*
 * One user who praised an entry, set from user_id, nickname and avatar_thumb; the constructor
 * takes nickname before avatar_thumb.
 */
package com.garbenor.fangli.modle;

import java.io.Serializable;

public class Http_FindNew_Item_praise_item implements Serializable {
	
	public String user_id,nickname,avatar_thumb;
	
	public Http_FindNew_Item_praise_item(String user_id,String nickname, String avatar_thumb) {
		this.user_id=user_id;
		this.avatar_thumb=avatar_thumb;
		this.nickname=nickname;
	}
}

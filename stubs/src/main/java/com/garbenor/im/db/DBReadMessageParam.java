// Stand-in for the maker's chat framework class com.garbenor.im.db.DBReadMessageParam: the parameter of
// EventCode.DB_ReadMessage; the runner fills mMessages.
package com.garbenor.im.db;

import com.garbenor.im.XMessage;

import java.util.List;

public class DBReadMessageParam {

	public final String mChatId;
	/** IMDatabase.KIND_CHAT or KIND_FRIENDVERIFY. */
	public final int mKind;
	/** Position (oldest = 0) of the last message to read, and how many to read up to it. */
	public int mReadPosition;
	public int mReadCount;
	public List<XMessage> mMessages;

	public DBReadMessageParam(String chatId, int kind) {
		mChatId = chatId;
		mKind = kind;
	}
}

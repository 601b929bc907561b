// Stand-in for the maker's chat framework class com.garbenor.im.db.DBReadMessageCountParam: the parameter of
// EventCode.DB_ReadMessageCount; the runner sets mReturnCount.
package com.garbenor.im.db;

public class DBReadMessageCountParam {

	/** IMDatabase.KIND_CHAT or KIND_FRIENDVERIFY. */
	public final int mKind;
	public final String mChatId;
	public int mReturnCount;

	public DBReadMessageCountParam(int kind, String chatId) {
		mKind = kind;
		mChatId = chatId;
	}
}

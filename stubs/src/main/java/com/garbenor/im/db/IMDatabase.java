// Stand-in for the maker's chat framework's message store (com.garbenor.im.db): one SQLite database per user
// holding the messages (the JSON encoding of each XMessage plus its ext object) and the recent-chat rows.
package com.garbenor.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbenor.im.MessageFactory;
import com.garbenor.im.RecentChat;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMDatabase extends SQLiteOpenHelper {

	/** Message kinds: chat messages, and friend requests (from type 4). */
	public static final int KIND_CHAT = 1;
	public static final int KIND_FRIENDVERIFY = 2;

	public IMDatabase(Context context, String userId) {
		super(context, "im_" + userId + ".db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (id TEXT PRIMARY KEY, chat_id TEXT, kind INTEGER, type INTEGER,"
				+ " time INTEGER, data TEXT, ext BLOB)");
		db.execSQL("CREATE TABLE recentchat (id TEXT PRIMARY KEY, name TEXT, content TEXT, time INTEGER,"
				+ " unread INTEGER, activity_type INTEGER, local_avatar INTEGER, extra TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static int kindOf(XMessage m) {
		return m.getFromType() == 4 ? KIND_FRIENDVERIFY : KIND_CHAT;
	}

	public synchronized void saveMessage(XMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("id", m.getId());
		cv.put("chat_id", m.getOtherSideId());
		cv.put("kind", kindOf(m));
		cv.put("type", m.getType());
		cv.put("time", m.getSendTime());
		cv.put("data", m.toJson(true).toString());
		cv.put("ext", serialize((Serializable) m.getExtObj()));
		getWritableDatabase().insertWithOnConflict("message", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized boolean hasMessage(String id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT id FROM message WHERE id=?", new String[]{id});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** msgId null deletes the whole chat. */
	public synchronized void deleteMessage(String chatId, String msgId) {
		if (msgId == null) {
			getWritableDatabase().delete("message", "chat_id=?", new String[]{chatId});
		} else {
			getWritableDatabase().delete("message", "chat_id=? AND id=?", new String[]{chatId, msgId});
		}
	}

	public synchronized int countMessages(int kind, String chatId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE chat_id=? AND kind=?",
				new String[]{chatId, String.valueOf(kind)});
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Messages in time order, oldest at position 0: the nCount ones that end at nPosition (so position
	 * count-1 with the count reads them all).
	 */
	public synchronized List<XMessage> readMessages(String chatId, int kind, int nPosition, int nCount) {
		List<XMessage> list = new ArrayList<XMessage>();
		Cursor c = getReadableDatabase().rawQuery("SELECT type, data, ext, id FROM message WHERE chat_id=?"
				+ " AND kind=? ORDER BY time, rowid", new String[]{chatId, String.valueOf(kind)});
		try {
			int start = Math.max(0, nPosition - nCount + 1);
			if (c.moveToPosition(start)) {
				do {
					list.add(toMessage(c));
				} while (c.getPosition() < nPosition && c.moveToNext());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private XMessage toMessage(Cursor c) throws Exception {
		MessageFactory f = IMGlobalSetting.msgFactory;
		XMessage m = f.createXMessage(c.getString(3), c.getInt(0));
		m.readJson(new JSONObject(c.getString(1)));
		byte[] ext = c.getBlob(2);
		if (ext != null) {
			m.setExtObj((Serializable) new ObjectInputStream(new ByteArrayInputStream(ext)).readObject());
		}
		return m;
	}

	public synchronized void saveRecentChat(RecentChat rc) {
		ContentValues cv = new ContentValues();
		cv.put("id", rc.getId());
		cv.put("name", rc.getName());
		cv.put("content", rc.getContent());
		cv.put("time", rc.getTime());
		cv.put("unread", rc.getUnreadMessageCount());
		cv.put("activity_type", rc.getActivityType());
		cv.put("local_avatar", rc.getLocalAvatar());
		cv.put("extra", rc.getExtraObj() instanceof String ? (String) rc.getExtraObj() : null);
		getWritableDatabase().insertWithOnConflict("recentchat", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void deleteRecentChat(String id) {
		getWritableDatabase().delete("recentchat", "id=?", new String[]{id});
	}

	public synchronized void clearRecentChats() {
		getWritableDatabase().delete("recentchat", null, null);
	}

	public synchronized List<RecentChat> loadRecentChats() {
		List<RecentChat> list = new ArrayList<RecentChat>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name, content, time, unread, activity_type,"
				+ " local_avatar, extra FROM recentchat", null);
		try {
			while (c.moveToNext()) {
				RecentChat rc = new RecentChat(c.getString(0), c.getString(1), c.getInt(5));
				rc.setContent(c.getString(2));
				rc.setTime(c.getLong(3));
				rc.setUnreadMessageCount(c.getInt(4));
				rc.setLocalAvatar(c.getInt(6));
				rc.setExtraObj(c.getString(7));
				list.add(rc);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static byte[] serialize(Serializable o) {
		if (o == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

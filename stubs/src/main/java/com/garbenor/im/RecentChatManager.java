// Stand-in for the maker's chat framework class com.garbenor.im.RecentChatManager: the recent-chat list of the
// logged-in user, built from messages by the provider registered for their class and kept in the database.
package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.db.IMDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentChatManager {

	/** Makes the row for a message; the manager keeps the unread count. */
	public interface RecentChatProvider {
		RecentChat onCreateRecentChat(XMessage m);
	}

	private static final RecentChatManager sInstance = new RecentChatManager();

	private final Map<String, RecentChatProvider> mProviders = new HashMap<String, RecentChatProvider>();
	private final Map<String, RecentChat> mChats = new HashMap<String, RecentChat>();
	private String mViewingChatId;

	public static RecentChatManager getInstance() {
		return sInstance;
	}

	public void registerRecentChatProvider(String msgClassName, RecentChatProvider provider) {
		mProviders.put(msgClassName, provider);
	}

	/** Newest first. */
	public synchronized List<RecentChat> getRecentChats() {
		List<RecentChat> list = new ArrayList<RecentChat>(mChats.values());
		Collections.sort(list, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat a, RecentChat b) {
				return a.getTime() < b.getTime() ? 1 : (a.getTime() > b.getTime() ? -1 : 0);
			}
		});
		return list;
	}

	public synchronized RecentChat getRecentChat(String id) {
		return mChats.get(id);
	}

	public synchronized int getUnreadMessageTotalCount() {
		int n = 0;
		for (RecentChat rc : mChats.values()) {
			n += rc.getUnreadMessageCount();
		}
		return n;
	}

	public void deleteRecentChat(String id) {
		synchronized (this) {
			if (mChats.remove(id) == null) {
				return;
			}
			if (db() != null) {
				db().deleteRecentChat(id);
			}
		}
		notifyChanged();
	}

	/** rc may be null (nothing to clear). */
	public void clearUnreadMessageCount(RecentChat rc) {
		if (rc == null || rc.getUnreadMessageCount() == 0) {
			return;
		}
		synchronized (this) {
			rc.setUnreadMessageCount(0);
			if (db() != null) {
				db().saveRecentChat(rc);
			}
		}
		notifyChanged();
	}

	public void clearRecentChat() {
		synchronized (this) {
			mChats.clear();
			if (db() != null) {
				db().clearRecentChats();
			}
		}
		notifyChanged();
	}

	/** The chat on screen: its new messages count as read. */
	public synchronized void setViewingChat(String id) {
		mViewingChatId = id;
	}

	public synchronized boolean isViewingChat(String id) {
		return id != null && id.equals(mViewingChatId);
	}

	/** Updates the row of the message's chat; bUnread counts it as a new unread message. */
	public void onMessage(XMessage m, boolean bUnread) {
		RecentChatProvider p = mProviders.get(m.getClass().getName());
		if (p == null) {
			return;
		}
		RecentChat rc = p.onCreateRecentChat(m);
		if (rc != null) {
			putRecentChat(rc, bUnread && !m.isFromSelf());
		}
	}

	/** Adds or replaces a row, keeping the old row's unread count (plus one when bUnread). */
	public void putRecentChat(RecentChat rc, boolean bUnread) {
		synchronized (this) {
			RecentChat old = mChats.get(rc.getId());
			int unread = old == null ? 0 : old.getUnreadMessageCount();
			if (bUnread && !isViewingChat(rc.getId())) {
				++unread;
			}
			rc.setUnreadMessageCount(unread);
			if (rc.getExtraObj() == null && old != null) {
				rc.setExtraObj(old.getExtraObj());
			}
			mChats.put(rc.getId(), rc);
			if (db() != null) {
				db().saveRecentChat(rc);
			}
		}
		notifyChanged();
	}

	private IMDatabase db() {
		return IMKernel.getInstance().getDB();
	}

	synchronized void reload(List<RecentChat> chats) {
		mChats.clear();
		for (RecentChat rc : chats) {
			mChats.put(rc.getId(), rc);
		}
	}

	/** Any change of the list, read or unread, is told with UnreadMessageCountChanged. */
	private void notifyChanged() {
		AndroidEventManager.getInstance().pushEvent(EventCode.UnreadMessageCountChanged);
	}
}

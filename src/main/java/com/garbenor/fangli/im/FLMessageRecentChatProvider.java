package com.garbenor.fangli.im;

import android.content.Context;

import com.garbenor.core.XApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;

/**
 * The recent-chat row of a message. The from type is also the row's activity type (1 single, 2 group,
 * 3 organisation, 4 friend requests). Groups show the local group icon (1), organisations their own
 * picture (local avatar 2, fetched by the list), friend requests the "add" icon (3). The preview is the
 * text, or the kind of media, with the sender's name in front in groups and organisations.
 */
public class FLMessageRecentChatProvider implements RecentChatManager.RecentChatProvider {

	@Override
	public RecentChat onCreateRecentChat(XMessage m) {
		Context c = XApplication.getApplication();
		int fromType = m.getFromType();
		RecentChat rc;
		if (fromType == 4) {
			rc = new RecentChat(m.getOtherSideId(), c.getString(R.string.im_friendverify_name), 4);
			rc.setLocalAvatar(3);
			rc.setContent(c.getString(R.string.im_friendverify_content, m.getUserName()));
		} else {
			String name = m.getOtherSideName() == null ? m.getOtherSideId() : m.getOtherSideName();
			rc = new RecentChat(m.getOtherSideId(), name, fromType);
			if (fromType == 2) {
				rc.setLocalAvatar(1);
			} else if (fromType == 3) {
				rc.setLocalAvatar(2);
			}
			String preview = getPreview(c, m);
			if (fromType != 1 && !m.isFromSelf()) {
				preview = m.getUserName() + ": " + preview;
			}
			rc.setContent(preview);
		}
		rc.setTime(m.getSendTime());
		return rc;
	}

	private static String getPreview(Context c, XMessage m) {
		switch (m.getType()) {
		case 2:
			return c.getString(R.string.im_preview_voice);
		case 3:
			return c.getString(R.string.im_preview_photo);
		case 4:
			return c.getString(R.string.im_preview_video);
		case 6:
			return c.getString(R.string.im_preview_location);
		case 11:
			return c.getString(R.string.im_preview_locreq);
		default:
			return m.getContent() == null ? "" : m.getContent();
		}
	}
}

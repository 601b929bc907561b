// Stand-in for the maker's chat framework class com.garbenor.im.ui.StatusBarManager: the status-bar
// notification of received messages (the app's module replaces it through IMKernel.registerModule).
package com.garbenor.im.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garbenor.fanglijy.R;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;

public class StatusBarManager {

	private static final int NOTIFICATION_ID = 0x1a11;
	private static final StatusBarManager sDefault = new StatusBarManager();

	private Class<?> mJumpActivityClass;
	private int mIconResId = android.R.drawable.stat_notify_chat;

	public static StatusBarManager getInstance() {
		Object o = IMKernel.getInstance().getModule(StatusBarManager.class.getName());
		return o == null ? sDefault : (StatusBarManager) o;
	}

	/** The screen a tap on the notification opens. */
	public void setJumpActivityClass(Class<?> c) {
		mJumpActivityClass = c;
	}

	public void setIconResId(int resId) {
		mIconResId = resId;
	}

	/** A received message: notifies unless switched off, muted for its chat, or that chat is on screen. */
	public void onNewMessage(XMessage m) {
		IMConfigManager cfg = IMConfigManager.getInstance();
		if (!cfg.isReceiveNewMessageNotify() || mJumpActivityClass == null
				|| RecentChatManager.getInstance().isViewingChat(m.getOtherSideId()) || !isNotifyEnabled(m)) {
			return;
		}
		Context ctx = IMKernel.getInstance().getContext();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("im", ctx.getString(R.string.im_notify_channel),
					NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(ctx, "im");
		} else {
			b = new Notification.Builder(ctx);
		}
		Intent it = new Intent(ctx, mJumpActivityClass);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		RecentChat rc = RecentChatManager.getInstance().getRecentChat(m.getOtherSideId());
		int defaults = (cfg.isReceiveNewMessageSoundNotify() ? Notification.DEFAULT_SOUND : 0)
				| (cfg.isReceiveNewMessageVibrateNotify() ? Notification.DEFAULT_VIBRATE : 0);
		b.setSmallIcon(mIconResId).setAutoCancel(true).setDefaults(defaults)
			.setContentTitle(rc != null ? rc.getName() : m.getUserName())
			.setContentText(rc != null ? rc.getContent() : m.getContent())
			.setContentIntent(PendingIntent.getActivity(ctx, 0, it,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(NOTIFICATION_ID, b.build());
	}

	/** Hook: false keeps the message's chat silent. */
	protected boolean isNotifyEnabled(XMessage m) {
		return true;
	}
}

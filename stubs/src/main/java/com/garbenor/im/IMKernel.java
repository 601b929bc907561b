// Stand-in for the maker's chat framework class com.garbenor.im.IMKernel: module registry, the session with
// the chat relay (HTTP login + long-poll thread, see the relay protocol), message sending and receiving,
// and the runners of the framework's IM_* and DB_* event codes.
package com.garbenor.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.db.DBReadMessageCountParam;
import com.garbenor.im.db.DBReadMessageParam;
import com.garbenor.im.db.IMDatabase;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.StatusBarManager;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class IMKernel {

	/** Told on the main thread when a message arrives or a sent one changes its state. */
	public interface OnMessageListener {
		void onMessageChanged(XMessage m);
	}

	private static final int POLL_WAIT = 25000;
	private static final IMKernel sInstance = new IMKernel();
	private static volatile String sLocalUser;

	private final Map<String, Class<?>> mModuleClasses = new HashMap<String, Class<?>>();
	private final Set<String> mModulesAtInitial = new HashSet<String>();
	private final Map<String, Object> mModules = new HashMap<String, Object>();
	private Class<?> mIMSystemClass;
	private IMSystem mIMSystem = new IMSystem();
	private Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile IMDatabase mDB;
	private volatile Session mSession;
	private final Set<String> mFriends = Collections.synchronizedSet(new HashSet<String>());
	private final List<OnMessageListener> mMessageListeners = new ArrayList<OnMessageListener>();
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IMSender");
			t.setDaemon(true);
			return t;
		}
	});

	// waitIdle bookkeeping, guarded by mIdleLock
	private final Object mIdleLock = new Object();
	private int mBusy;
	private boolean mPollInFlight;
	private long mPollSentAt;
	private long mSendDoneAt;

	public static IMKernel getInstance() {
		return sInstance;
	}

	/** The kernel makes name's single instance from cls; bCreateAtInitial makes it in initial, else on first use. */
	public synchronized void registerModule(String name, Class<?> cls, boolean bCreateAtInitial) {
		mModuleClasses.put(name, cls);
		mModules.remove(name);
		if (bCreateAtInitial) {
			mModulesAtInitial.add(name);
		}
	}

	/** The instance registered under name, or null when none is. */
	public synchronized Object getModule(String name) {
		Object o = mModules.get(name);
		if (o == null && mModuleClasses.containsKey(name)) {
			try {
				o = mModuleClasses.get(name).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			mModules.put(name, o);
		}
		return o;
	}

	public void registerIMSystem(Class<?> cls) {
		mIMSystemClass = cls;
	}

	/**
	 * After the module registrations: starts from a clean state (no user, no chat settings yet: the app
	 * sets IMGlobalSetting's lists after this) and registers the runners.
	 */
	public void initial(Context context) {
		stopSession();
		sLocalUser = null;
		mContext = context.getApplicationContext();
		IMGlobalSetting.editViewExpProviders.clear();
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.clear();
		RecentChatManager.getInstance().setViewingChat(null);
		VoicePlayProcessor.getInstance().release();
		VoicePlayProcessor.getInstance().initial(mContext);
		synchronized (this) {
			mModules.clear();
			for (String name : mModulesAtInitial) {
				getModule(name);
			}
		}
		try {
			mIMSystem = mIMSystemClass == null ? new IMSystem() : (IMSystem) mIMSystemClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		mFriends.clear();
		mMessageListeners.clear();
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
		RecentChatManager.getInstance().reload(new ArrayList<RecentChat>());
		registerRunners();
		mIMSystem.onInitial(mContext);
	}

	public Context getContext() {
		return mContext;
	}

	/** Opens the user's message store at once and logs in on the session thread. */
	public void loginUserId(IMLoginInfo info, boolean bAutoReconnect) {
		stopSession();
		sLocalUser = info.getUser();
		if (mDB != null) {
			mDB.close();
		}
		mDB = new IMDatabase(mContext, info.getUser());
		RecentChatManager.getInstance().reload(mDB.loadRecentChats());
		mSession = new Session(info, bAutoReconnect);
		mSession.start();
	}

	/** Ends the session; the local user id and the message store stay until the next login. */
	public void logout() {
		final Session s = mSession;
		stopSession();
		mFriends.clear();
		if (s != null && s.mToken != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						post(s.mInfo, "logout", s.mToken, 0);
					} catch (Exception e) {
						// the relay drops the session by itself
					}
				}
			}).start();
		}
	}

	private void stopSession() {
		Session s = mSession;
		mSession = null;
		if (s != null) {
			s.mStopped = true;
			s.interrupt();
			s.setConnected(false);
		}
	}

	public static String getLocalUser() {
		return sLocalUser;
	}

	public static boolean isLocalUser(String id) {
		return id != null && id.equals(sLocalUser);
	}

	public boolean isFriend(String id) {
		return mFriends.contains(id);
	}

	public boolean isConnected() {
		Session s = mSession;
		return s != null && s.mConnected;
	}

	/** The logged-in user's message store (null before the first login). */
	public IMDatabase getDB() {
		return mDB;
	}

	public void addMessageListener(OnMessageListener l) {
		mMessageListeners.add(l);
	}

	public void removeMessageListener(OnMessageListener l) {
		mMessageListeners.remove(l);
	}

	/**
	 * Test hook: waits until the session is logged in, nothing is being sent or received, and the poll
	 * thread's poll has been waiting quietly for 200 ms since this call and since the last send ended (the
	 * relay answers a waiting poll as soon as it queues an item, so by then it had nothing queued). The
	 * main looper must still run the events the items raised. False on timeout.
	 */
	public boolean waitIdle(long timeoutMillis) throws InterruptedException {
		long start = System.currentTimeMillis();
		synchronized (mIdleLock) {
			while (true) {
				long now = System.currentTimeMillis();
				long quietSince = Math.max(start, Math.max(mPollSentAt, mSendDoneAt));
				if (mBusy == 0 && mPollInFlight && now - quietSince >= 200) {
					return true;
				}
				if (now - start >= timeoutMillis) {
					return false;
				}
				mIdleLock.wait(50);
			}
		}
	}

	/** A relay call with the session's token; relay errors come as XMPPException with their code. */
	public JSONObject request(String op, Object... keyValues) throws Exception {
		Session s = mSession;
		if (s == null || s.mToken == null) {
			throw new XMPPException("not logged in", new XMPPError(401, "not logged in"));
		}
		return post(s.mInfo, op, s.mToken, 0, keyValues);
	}

	private static JSONObject post(IMLoginInfo info, String op, String token, int readTimeout,
			Object... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (token != null) {
			sb.append("token=").append(URLEncoder.encode(token, "UTF-8"));
		}
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(keyValues[i]).append('=')
				.append(keyValues[i + 1] == null ? "" : URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
		}
		URL url = new URL("http", info.getIP(), info.getPort(), "/im/" + op);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(readTimeout > 0 ? readTimeout : 30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = c.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			if (in == null) {
				throw new java.io.IOException("HTTP " + c.getResponseCode());
			}
			JSONObject jo = new JSONObject(new String(readAll(in), "UTF-8"));
			if (jo.has("error")) {
				String text = jo.optString("error");
				throw new XMPPException(text, new XMPPError(jo.optInt("code"), text));
			}
			return jo;
		} finally {
			c.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void download(String url, String path) {
		if (url == null) {
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try {
				byte[] data = readAll(c.getInputStream());
				new File(path).getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(path);
				fos.write(data);
				fos.close();
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			// the row shows the download URL's picture or nothing
			e.printStackTrace();
		}
	}

	/** Stores the edited message, then uploads its media and sends it on the sender thread. */
	public void sendMessage(final XMessage m) {
		if (mDB == null) {
			m.setSendState(XMessage.STATE_FAIL);
			notifyMessage(m);
			return;
		}
		m.setSendState(XMessage.STATE_SENDING);
		mDB.saveMessage(m);
		RecentChatManager.getInstance().onMessage(m, false);
		synchronized (mIdleLock) {
			++mBusy;
		}
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (m.getType() == 3 && m.getPhotoDownloadUrl() == null) {
						PhotoMessageUploadProcessor.getInstance().upload(m);
					} else if (m.getType() == 2 && m.getVoiceDownloadUrl() == null) {
						VoiceMessageUploadProcessor.getInstance().upload(m);
					} else if (m.getType() == 4 && m.getVideoDownloadUrl() == null) {
						VideoMessageUploadProcessor.getInstance().upload(m);
					}
					request("send", "to", m.getOtherSideId(), "type", m.getFromType(), "body",
							m.toJson(false).toString());
					m.setSendState(XMessage.STATE_SENT);
				} catch (Exception e) {
					e.printStackTrace();
					m.setSendState(XMessage.STATE_FAIL);
				}
				IMDatabase db = mDB;
				if (db != null) {
					db.saveMessage(m);
				}
				notifyMessage(m);
				synchronized (mIdleLock) {
					--mBusy;
					mSendDoneAt = System.currentTimeMillis();
					mIdleLock.notifyAll();
				}
			}
		});
	}

	private void notifyMessage(final XMessage m) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnMessageListener l : new ArrayList<OnMessageListener>(mMessageListeners)) {
					l.onMessageChanged(m);
				}
			}
		});
	}

	private void loadRoster() throws Exception {
		JSONArray items = request("roster").optJSONArray("items");
		Set<String> ids = new HashSet<String>();
		for (int i = 0; items != null && i < items.length(); ++i) {
			ids.add(items.getJSONObject(i).getString("id"));
		}
		synchronized (mFriends) {
			mFriends.clear();
			mFriends.addAll(ids);
		}
	}

	private void handleItem(JSONObject item) throws Exception {
		String kind = item.optString("kind");
		if ("msg".equals(kind)) {
			onReceiveMessage(item);
		} else if ("friendverify".equals(kind)) {
			XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
			m.setFromType(4);
			m.setOtherSideId("friendverify");
			m.setUserId(item.getString("from"));
			m.setUserName(item.optString("fromName", m.getUserId()));
			m.setContent(item.optString("text"));
			m.setSendTime(item.optLong("time", System.currentTimeMillis()));
			onNewReceived(m);
		} else if ("roster".equals(kind)) {
			loadRoster();
		} else if ("group".equals(kind)) {
			String id = item.optString("id");
			RecentChat rc = RecentChatManager.getInstance().getRecentChat(id);
			if ("dissolve".equals(item.optString("op"))) {
				RecentChatManager.getInstance().deleteRecentChat(id);
			} else if ("rename".equals(item.optString("op")) && rc != null) {
				rc.setName(item.optString("name"));
				RecentChatManager.getInstance().putRecentChat(rc, false);
			}
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_GroupChatListChanged, id,
					item.optString("op"), item.optString("name"));
		} else if ("push".equals(kind)) {
			mIMSystem.onReceivePush(item);
		}
	}

	private void onReceiveMessage(JSONObject item) throws Exception {
		String from = item.getString("from");
		JSONObject body = new JSONObject(item.getString("body"));
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(body.getString("id"), body.getInt("type"));
		if (isLocalUser(from) || mDB.hasMessage(m.getId())) {
			return;
		}
		m.readJson(body);
		int fromType = item.getInt("type");
		m.setFromType(fromType);
		m.setUserId(from);
		m.setUserName(item.optString("fromName", from));
		m.setFromSelf(false);
		m.setOtherSideId(fromType == 1 ? from : item.getString("to"));
		if (fromType == 1) {
			m.setOtherSideName(m.getUserName());
		}
		m.setSendTime(item.optLong("time", System.currentTimeMillis()));
		IMFilePathManager fpm = IMFilePathManager.getInstance();
		if (m.getType() == 3) {
			m.setPhotoFilePath(fpm.getMessageFilePath(m.getOtherSideId(), "photo", m.getId() + ".jpg"));
			download(m.getPhotoDownloadUrl(), m.getPhotoFilePath());
		} else if (m.getType() == 2) {
			m.setVoiceFilePath(fpm.getMessageFilePath(m.getOtherSideId(), "voice", m.getId() + ".amr"));
			download(m.getVoiceDownloadUrl(), m.getVoiceFilePath());
		} else if (m.getType() == 4) {
			download(m.getVideoThumbDownloadUrl(), m.getVideoThumbFilePath());
		}
		onNewReceived(m);
	}

	private void onNewReceived(XMessage m) {
		mDB.saveMessage(m);
		RecentChatManager.getInstance().onMessage(m, true);
		StatusBarManager.getInstance().onNewMessage(m);
		notifyMessage(m);
	}

	private static String join(Object ids) {
		StringBuilder sb = new StringBuilder();
		for (Object id : (Collection<?>) ids) {
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		return sb.toString();
	}

	private static IMGroup toGroup(JSONObject jo) throws Exception {
		IMGroup g = new IMGroup(jo.getString("id"), jo.optString("name"));
		JSONArray members = jo.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); ++i) {
			JSONObject mo = members.getJSONObject(i);
			g.addMember(new IMContact(mo.getString("id"), mo.optString("name")), mo.optString("role"));
		}
		return g;
	}

	private void registerRunners() {
		EventManager.OnEventRunner runner = new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event e) throws Exception {
				runIMEvent(e);
				e.setSuccess(true);
			}
		};
		int[] codes = {EventCode.IM_GetGroupChatList, EventCode.IM_GetGroup, EventCode.IM_CreateGroupChat,
				EventCode.IM_AddGroupChatMember, EventCode.IM_DeleteGroupChatMember,
				EventCode.IM_ChangeGroupChatName, EventCode.IM_QuitGroupChat, EventCode.IM_DeleteGroupChat,
				EventCode.IM_AddFriendApply, EventCode.IM_AddFriendVerify, EventCode.IM_AddFriendConfirm,
				EventCode.IM_DeleteFriend, EventCode.IM_GetVerifyType, EventCode.IM_SetVerifyType,
				EventCode.DB_SaveMessage, EventCode.DB_DeleteMessage, EventCode.DB_ReadMessage,
				EventCode.DB_ReadMessageCount};
		for (int code : codes) {
			AndroidEventManager.getInstance().registerEventRunner(code, runner);
		}
	}

	private void runIMEvent(Event e) throws Exception {
		int code = e.getEventCode();
		Object p0 = e.getParamAtIndex(0);
		Object p1 = e.getParamAtIndex(1);
		if (code == EventCode.IM_GetGroupChatList) {
			List<IMGroup> groups = new ArrayList<IMGroup>();
			JSONArray items = request("group_list").optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); ++i) {
				groups.add(toGroup(items.getJSONObject(i)));
			}
			e.addReturnParam(groups);
		} else if (code == EventCode.IM_GetGroup) {
			e.addReturnParam(toGroup(request("group_get", "id", p0)));
		} else if (code == EventCode.IM_CreateGroupChat) {
			e.addReturnParam(request("group_create", "name", p0, "members", join(p1)).getString("id"));
		} else if (code == EventCode.IM_AddGroupChatMember) {
			request("group_add", "id", p0, "members", join(p1));
		} else if (code == EventCode.IM_DeleteGroupChatMember) {
			request("group_remove", "id", p0, "members", join(p1));
		} else if (code == EventCode.IM_ChangeGroupChatName) {
			request("group_rename", "id", p0, "name", p1);
		} else if (code == EventCode.IM_QuitGroupChat || code == EventCode.IM_DeleteGroupChat) {
			request(code == EventCode.IM_QuitGroupChat ? "group_quit" : "group_dissolve", "id", p0);
			RecentChatManager.getInstance().deleteRecentChat((String) p0);
		} else if (code == EventCode.IM_AddFriendApply) {
			request("friend_apply", "id", p0, "name", p1);
			mFriends.add((String) p0);
		} else if (code == EventCode.IM_AddFriendVerify) {
			request("friend_verify", "id", p0, "text", p1);
		} else if (code == EventCode.IM_AddFriendConfirm) {
			request("friend_confirm", "id", p0);
			mFriends.add((String) p0);
		} else if (code == EventCode.IM_DeleteFriend) {
			request("friend_delete", "id", p0);
			mFriends.remove(p0);
		} else if (code == EventCode.IM_GetVerifyType) {
			e.addReturnParam(VerifyType.fromRelayName(request("verify_get").optString("type")));
		} else if (code == EventCode.IM_SetVerifyType) {
			request("verify_set", "type", ((VerifyType) p0).mRelayName);
		} else if (code == EventCode.DB_SaveMessage) {
			mDB.saveMessage((XMessage) p0);
		} else if (code == EventCode.DB_DeleteMessage) {
			mDB.deleteMessage((String) p0, (String) p1);
		} else if (code == EventCode.DB_ReadMessageCount) {
			DBReadMessageCountParam cp = (DBReadMessageCountParam) p0;
			cp.mReturnCount = mDB.countMessages(cp.mKind, cp.mChatId);
		} else if (code == EventCode.DB_ReadMessage) {
			DBReadMessageParam rp = (DBReadMessageParam) p0;
			if (rp.mMessages == null) {
				rp.mMessages = new ArrayList<XMessage>();
			}
			rp.mMessages.addAll(mDB.readMessages(rp.mChatId, rp.mKind, rp.mReadPosition, rp.mReadCount));
		}
	}

	/** The logged-in session: logs in, then long-polls the relay until stopped. */
	private class Session extends Thread {

		final IMLoginInfo mInfo;
		final boolean mAutoReconnect;
		volatile String mToken;
		volatile boolean mStopped;
		volatile boolean mConnected;

		Session(IMLoginInfo info, boolean bAutoReconnect) {
			super("IMSession");
			setDaemon(true);
			mInfo = info;
			mAutoReconnect = bAutoReconnect;
		}

		void setConnected(final boolean b) {
			if (mConnected != b) {
				mConnected = b;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mIMSystem.onConnectionChanged(b);
					}
				});
			}
		}

		private void onPoll(boolean bSent) {
			synchronized (mIdleLock) {
				if (this != mSession) {
					return;
				}
				mPollInFlight = bSent;
				if (bSent) {
					mPollSentAt = System.currentTimeMillis();
				}
				mIdleLock.notifyAll();
			}
		}

		@Override
		public void run() {
			while (!mStopped) {
				try {
					if (mToken == null) {
						mToken = post(mInfo, "login", null, 0, "user", mInfo.getUser(), "pwd", mInfo.getPwd())
								.getString("token");
						loadRoster();
						setConnected(true);
					}
					onPoll(true);
					JSONObject jo = post(mInfo, "poll", mToken, POLL_WAIT + 10000, "wait", POLL_WAIT);
					synchronized (mIdleLock) {
						++mBusy;
					}
					onPoll(false);
					try {
						// the relay has handed these over: even a replaced session handles them, unless
						// another user has logged in since
						JSONArray items = jo.optJSONArray("items");
						for (int i = 0; items != null && i < items.length() && isLocalUser(mInfo.getUser()); ++i) {
							try {
								handleItem(items.getJSONObject(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} finally {
						synchronized (mIdleLock) {
							--mBusy;
							mIdleLock.notifyAll();
						}
					}
				} catch (Exception e) {
					onPoll(false);
					if (mStopped) {
						break;
					}
					setConnected(false);
					if (e instanceof XMPPException && ((XMPPException) e).getXMPPError() != null
							&& ((XMPPException) e).getXMPPError().getCode() == 401) {
						if (mToken == null) {
							// the relay refused the password: the user must log in again
							mStopped = true;
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									ActivityType.launch(mContext, 21, null, null);
								}
							});
							break;
						}
						mToken = null;
						continue;
					}
					if (!mAutoReconnect) {
						break;
					}
					try {
						Thread.sleep(3000);
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
		}
	}
}

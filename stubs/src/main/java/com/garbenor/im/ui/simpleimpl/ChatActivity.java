// Stand-in for the maker's chat framework's chat screen (base of SingleChatActivity and GroupChatActivity):
// the conversation with the chat "id" (extras "id", "name"), its messages from the store, the edit view,
// sending text, emoticons, voice, photos, videos and plugin messages, and the row menu (copy, delete).
package com.garbenor.im.ui.simpleimpl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.IMDatabase;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatEditView;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.IMMessageViewProviderFactory;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChatActivity extends XBaseActivity implements IMMessageViewProvider.OnViewClickListener,
		ChatEditView.OnEditListener, IMKernel.OnMessageListener {

	private static final int MENUID_COPY = 1;
	private static final int MENUID_DELETE = 2;
	private static final int REQUEST_VIDEO = 15100;

	protected String mId;
	protected String mName;
	protected ChatEditView mEditView;
	protected ListView mListView;
	private final List<XMessage> mMessages = new ArrayList<XMessage>();
	private MessageAdapter mAdapter;
	private File mVideoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.im_list);
		mEditView = (ChatEditView) findViewById(R.id.im_edit);
		mEditView.setOnEditListener(this);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		registerForContextMenu(mListView);
		addAndManageEventListener(EventCode.DB_DeleteMessage);
		IMKernel.getInstance().addMessageListener(this);
		IMDatabase db = IMKernel.getInstance().getDB();
		if (db != null) {
			int count = db.countMessages(IMDatabase.KIND_CHAT, mId);
			mMessages.addAll(db.readMessages(mId, IMDatabase.KIND_CHAT, count - 1, count));
		}
		showLatest();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = mName;
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.im_chat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		RecentChatManager.getInstance().setViewingChat(mId);
		RecentChatManager.getInstance().clearUnreadMessageCount(RecentChatManager.getInstance().getRecentChat(mId));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (RecentChatManager.getInstance().isViewingChat(mId)) {
			RecentChatManager.getInstance().setViewingChat(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IMKernel.getInstance().removeMessageListener(this);
		VoicePlayProcessor.getInstance().release();
	}

	/** 1 single chat; group screens say 2, organisation screens 3. */
	protected int getFromType() {
		return 1;
	}

	private void showLatest() {
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mMessages.size() - 1);
	}

	/** Makes m the user's message in this chat; bShow puts it on the list at once. */
	public void onNewMessageEdited(XMessage m, boolean bShow) {
		m.setFromType(getFromType());
		m.setOtherSideId(mId);
		m.setOtherSideName(mName);
		m.setUserId(IMKernel.getLocalUser());
		m.setFromSelf(true);
		m.setSendTime(System.currentTimeMillis());
		if (bShow && !mMessages.contains(m)) {
			mMessages.add(m);
			showLatest();
		}
	}

	/** Stores the message and sends it (its media uploaded first); the row follows its send state. */
	protected void saveAndSendMessage(XMessage m) {
		IMKernel.getInstance().sendMessage(m);
		if (!mMessages.contains(m)) {
			mMessages.add(m);
		}
		showLatest();
	}

	@Override
	public void onMessageChanged(XMessage m) {
		if (!m.getOtherSideId().equals(mId) || m.getFromType() != getFromType()) {
			return;
		}
		for (int i = 0; i < mMessages.size(); ++i) {
			if (mMessages.get(i).getId().equals(m.getId())) {
				mMessages.set(i, m);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
		mMessages.add(m);
		showLatest();
	}

	private XMessage newMessage(int type) {
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), type);
		onNewMessageEdited(m, true);
		return m;
	}

	@Override
	public void onSendText(String text) {
		XMessage m = newMessage(1);
		m.setContent(text);
		saveAndSendMessage(m);
	}

	@Override
	public void onSendVoice(String path, int seconds) {
		XMessage m = newMessage(2);
		String dst = IMFilePathManager.getInstance().getMessageFilePath(mId, "voice", m.getId() + ".amr");
		FileHelper.copyFile(dst, path);
		new File(path).delete();
		m.setVoiceFilePath(dst);
		m.setVoiceSeconds(seconds);
		saveAndSendMessage(m);
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		XMessage m = newMessage(3);
		String dst = IMFilePathManager.getInstance().getMessageFilePath(mId, "photo", m.getId() + ".jpg");
		FileHelper.copyFile(dst, filePath);
		m.setPhotoFilePath(dst);
		saveAndSendMessage(m);
	}

	/** Sends a recorded video of nDuration milliseconds, with a thumbnail of it. */
	protected XMessage sendVideo(String path, long nDuration) {
		XMessage m = newMessage(4);
		m.setVideoFilePath(path);
		m.setVideoSeconds((int) (nDuration / 1000));
		Bitmap bmp = SystemUtils.getVideoThumbnail(path, SystemUtils.dipToPixel(this, 125));
		if (bmp != null) {
			FileHelper.saveBitmapToFile(m.getVideoThumbFilePath(), bmp);
		}
		saveAndSendMessage(m);
		return m;
	}

	/** The edit view's plugin buttons: pictures, photos and videos here, other plugins make their message. */
	@Override
	public void onSendPlugin(SendPlugin sp) {
		if (sp instanceof TypeSendPlugin) {
			mEditView.hideAllPullUpView(true);
			if (((TypeSendPlugin) sp).getType() == TypeSendPlugin.TYPE_PICTURE) {
				launchPictureChoose();
			} else if (((TypeSendPlugin) sp).getType() == TypeSendPlugin.TYPE_SHOOT) {
				new android.app.AlertDialog.Builder(this).setItems(new CharSequence[]{getString(R.string.im_take_photo),
						getString(R.string.im_take_video)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							launchCamera(false);
						} else {
							mVideoFile = new File(IMFilePathManager.getInstance().getMessageFilePath(mId, "video",
									System.currentTimeMillis() + ".mp4"));
							Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideoFile));
							startActivityForResult(i, REQUEST_VIDEO);
						}
					}
				}).show();
			}
			return;
		}
		XMessage m = sp.onCreateXMessage();
		if (m != null) {
			onNewMessageEdited(m, true);
			saveAndSendMessage(m);
			if (sp.isHideEditPullUpView()) {
				mEditView.hideAllPullUpView(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && mVideoFile != null && mVideoFile.exists()) {
			long nDuration = 0;
			try {
				MediaMetadataRetriever r = new MediaMetadataRetriever();
				r.setDataSource(mVideoFile.getAbsolutePath());
				String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				r.release();
				nDuration = d == null ? 0 : Long.parseLong(d);
			} catch (Exception e) {
				// sent without a length
			}
			sendVideo(mVideoFile.getAbsolutePath(), nDuration);
		}
	}

	/** The photo full screen. */
	protected void viewDetailPhoto(XMessage m) {
		Dialog d = new Dialog(this, IMGlobalSetting.viewPictureActivityShowTitle ? android.R.style.Theme_Black
				: android.R.style.Theme_Black_NoTitleBar);
		d.setTitle(R.string.im_photo);
		ImageView iv = new ImageView(this);
		String path = m.getPhotoFilePath();
		XApplication.setBitmapEx(iv, path != null && new File(path).exists() ? path : m.getPhotoDownloadUrl(),
				R.drawable.im_picture);
		d.setContentView(iv);
		d.show();
	}

	/** The location on a map application. */
	protected void onLocationContentViewClicked(XMessage xm) {
		String[] loc = xm.getLocation();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + loc[0] + "," + loc[1] + "?q=" + loc[0]
					+ "," + loc[1] + "(" + Uri.encode(xm.getContent()) + ")")));
		} catch (Exception e) {
			mToastManager.show(R.string.im_toast_no_app);
		}
	}

	/** Row taps: the bubble opens or plays the content, the avatar the user's page, the failure mark resends. */
	@Override
	public void onViewClicked(final XMessage m, int viewId) {
		if (viewId == R.id.im_content) {
			if (m.getType() == 3) {
				viewDetailPhoto(m);
			} else if (m.getType() == 2) {
				VoicePlayProcessor.getInstance().play(m);
			} else if (m.getType() == 4) {
				String path = m.getVideoFilePath();
				Uri uri = path != null && new File(path).exists() ? Uri.fromFile(new File(path))
						: Uri.parse(m.getVideoDownloadUrl());
				try {
					startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
				} catch (Exception e) {
					mToastManager.show(R.string.im_toast_no_app);
				}
			} else if (m.getType() == 6) {
				onLocationContentViewClicked(m);
			}
		} else if (viewId == R.id.im_avatar) {
			ActivityType.launch(this, m.isFromSelf() ? 7 : 6, m.getUserId(), m.getUserName());
		} else if (viewId == R.id.im_fail) {
			if (IMGlobalSetting.msgReSendDialog) {
				showYesNoDialog(R.string.im_resend, R.string.im_cancel, R.string.im_resend_message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									saveAndSendMessage(m);
								}
							}
						});
			} else {
				saveAndSendMessage(m);
			}
		}
	}

	/** The long-pressed message becomes the tag (getTag) and gets copy (text) and delete. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			if (position >= 0 && position < mMessages.size()) {
				XMessage m = mMessages.get(position);
				setTag(m);
				if (m.getType() == 1) {
					menu.add(0, MENUID_COPY, 0, R.string.im_copy);
				}
				menu.add(0, MENUID_DELETE, 0, R.string.im_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (getTag() instanceof XMessage) {
			XMessage m = (XMessage) getTag();
			if (item.getItemId() == MENUID_COPY) {
				SystemUtils.copyToClipBoard(this, m.getContent());
				return true;
			} else if (item.getItemId() == MENUID_DELETE) {
				mEventManager.runEvent(EventCode.DB_DeleteMessage, mId, m.getId());
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.DB_DeleteMessage && event.isSuccess() && mId.equals(event.getParamAtIndex(0))) {
			Object msgId = event.getParamAtIndex(1);
			for (int i = mMessages.size() - 1; i >= 0; --i) {
				if (msgId == null || mMessages.get(i).getId().equals(msgId)) {
					mMessages.remove(i);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private class MessageAdapter extends BaseAdapter {

		private final Map<Integer, IMMessageViewProvider> mProviders = new HashMap<Integer, IMMessageViewProvider>();

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return IMMessageViewProvider.getIMMessageViewProviderFactory().getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return IMMessageViewProvider.getIMMessageViewProviderFactory().getViewType(mMessages.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			XMessage m = mMessages.get(position);
			IMMessageViewProviderFactory f = IMMessageViewProvider.getIMMessageViewProviderFactory();
			int viewType = f.getViewType(m);
			IMMessageViewProvider p = mProviders.get(viewType);
			if (p == null) {
				p = f.createViewProvider(m, ChatActivity.this, ChatActivity.this);
				mProviders.put(viewType, p);
			}
			return p.getView(m, convertView, parent);
		}
	}
}

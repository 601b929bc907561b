/*
 * Settings screen whose rows open other settings screens, check for updates, log out or clear
 * recent chats, and whose checkbox mirrors the IM friend verification mode. Work goes out through
 * pushEvent, and results come back in onEventRunEnd, which branches on the event code.
 * Verification runs as a loop: a get result sets the checkbox, a change of the checkbox sends a
 * set, and a successful set triggers a fresh get. When an update is available, a dialog leads to
 * DownloadDialog, which offers a retry each time a download fails.
 */
package com.garbenor.fangli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrolin.xuexibang.util.UtilMethod;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.modle.UpdateInfo;
import com.garbenor.fangli.view.DownloadDialog;
import com.garbenor.fanglijy.R;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.VerifyType;
import com.garbenor.im.ui.XBaseActivity;

public class SysSettingActivity extends XBaseActivity implements View.OnClickListener {

	private TextView mTextNotification;
	private TextView mTextBlackList;
	private TextView mTextHelp;
	private TextView mTextAbout;
	private TextView mTextUpdate;
	private TextView mTextAccount;
	private TextView setting_clearchathistory;
	private Button mBtnLogout;
	private CheckBox mCBFriendVerif;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onClick(View v) {
		// Dispatch is by view identity against the fields filled in initView, so initView must run
		// before any click arrives.
		if (v == mTextNotification) {
			SettingNotificationActivity.launch(this);
		} else if (v == mTextBlackList) {
			SettingBlackListActivity.launch(this);
		} else if (v == mTextHelp) {
			HelpActivity.launch(this);
		} else if (v == mTextAbout) {
			AboutActivity.launch(this);
		} else if (v == mTextUpdate) {
			pushEvent(FLEventCode.HTTP_CheckUpdate);
		} else if (v == mTextAccount) {
			SettingAccountActivity.launch(this);
		} else if (v == mBtnLogout) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// The session is ended before LoginActivity starts, so the login screen
						// opens with no user signed in.
						FLApplication.loginOut();
						LoginActivity.launch(SysSettingActivity.this);
					}
				}
			};
			showYesNoDialog(R.string.pwd_ok, R.string.sure_logout, listener);
		} else if (v == setting_clearchathistory) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						RecentChatManager.getInstance().clearRecentChat();
					}
				}
			};
			showYesNoDialog(R.string.pwd_ok, R.string.tab_chat_clearrecentchat, listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("ACTIVITY",getClass().getName());
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		// Every id here must exist in the current layout; a null result would throw at the
		// setOnClickListener calls below.
		mTextNotification = (TextView) findViewById(R.id.setting_notification);
		mTextBlackList = (TextView) findViewById(R.id.setting_blacklist);
		mTextHelp = (TextView) findViewById(R.id.setting_help);
		mTextAbout = (TextView) findViewById(R.id.setting_about);
		mTextUpdate = (TextView) findViewById(R.id.setting_version);
		mTextAccount = (TextView) findViewById(R.id.setting_account);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mCBFriendVerif = (CheckBox) findViewById(R.id.friend_verification);
		setting_clearchathistory = (TextView) findViewById(R.id.setting_clearchathistory);

		mTextNotification.setOnClickListener(this);
		mTextBlackList.setOnClickListener(this);
		mTextHelp.setOnClickListener(this);
		mTextAbout.setOnClickListener(this);
		mTextUpdate.setOnClickListener(this);
		mTextAccount.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		setting_clearchathistory.setOnClickListener(this);

		// The listener is attached before the first get is sent. If the get result changes the
		// checked state through setChecked, the listener fires and pushes a set.
		mCBFriendVerif.setOnCheckedChangeListener(mOnCheckedChangeListener);
		pushEvent(EventCode.IM_GetVerifyType);
	}

	/**
	 * As a field initializer, this runs during construction, so it is already non-null when
	 * initView attaches it in onCreate.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == mCBFriendVerif) {
				if (isChecked) {
					// Checked maps to TYPE_AUTH and unchecked to TYPE_FORBID; no state sends
					// TYPE_NONE.
					pushEvent(EventCode.IM_SetVerifyType, VerifyType.TYPE_AUTH);
				} else {
					pushEvent(EventCode.IM_SetVerifyType, VerifyType.TYPE_FORBID);
				}
			}
		}
	};

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.sys_setting_title;
		attribute.mAddBackButton = true;
	}

	public static void launch(Activity act) {
		Intent intent = new Intent(act, SysSettingActivity.class);
		((Activity) act).startActivity(intent);
		// The transition is applied to the launching activity's parent, so the caller must be
		// hosted inside a parent activity.
		act.getParent().overridePendingTransition(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.IM_GetVerifyType) {
			if (event.isSuccess()) {
				VerifyType verifyType = (VerifyType) event.getReturnParamAtIndex(0);
				// setChecked only notifies the listener when the state actually changes, which
				// ends the get/set loop. For example, with the box unchecked and an AUTH result,
				// the box is checked, a set to AUTH is sent, the next get returns AUTH, and
				// setChecked(true) fires nothing.
				if (verifyType.equals(VerifyType.TYPE_AUTH)) {
					mCBFriendVerif.setChecked(true);
				} else if (verifyType.equals(VerifyType.TYPE_NONE)) {
					// TYPE_NONE is turned into TYPE_AUTH on the server; the get that follows the
					// successful set then checks the box.
					pushEvent(EventCode.IM_SetVerifyType, VerifyType.TYPE_AUTH);
				} else if (verifyType.equals(VerifyType.TYPE_FORBID)) {
					mCBFriendVerif.setChecked(false);
				}
			}
		} else if (event.getEventCode() == EventCode.IM_SetVerifyType) {
			if (event.isSuccess()) {
				// The checkbox is only confirmed from the server's answer, never from the set
				// request itself.
				pushEvent(EventCode.IM_GetVerifyType);
			}
		} else if (event.getEventCode() == FLEventCode.HTTP_CheckUpdate) {
			if (event.isSuccess()) {
				final UpdateInfo info = (UpdateInfo) event.getReturnParamAtIndex(0);
				if (info.isbUpdate()) {
					ShowUpdateInfo(this, info);
				} else {
					// Shown when no update is needed: a head string, then element 1 of
					// getVersionMsg, then an end string.
					mToastManager.show(getString(R.string.update_already_new_head)
							+ UtilMethod.getVersionMsg(this)[1]
							+ getString(R.string.update_already_new_end));
				}
			}
		}
	}

	public void ShowUpdateInfo(Activity act, final UpdateInfo info) {
		if (info.isbUpdate()) {
			// Both buttons share one listener, and only the positive button starts the download.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						showDownloadDialog(info.getUrl());
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(act.getResources().getString(R.string.update_new) + " v"
					+ info.getVersion());
			builder.setMessage(act.getResources().getString(R.string.update_new_time) + " "
					+ info.getTime() + "\n" + info.getContent());
			builder.setPositiveButton(R.string.update_update, listener);
			builder.setNegativeButton(R.string.cancel, listener);
			builder.create();
			builder.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse of the slide used in launch.
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}

	public void showDownloadDialog(final String url) {
		new DownloadDialog(this, url, new DownloadDialog.DownLoadStatusListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFail() {
				// Each failure asks again, and a confirmed retry calls showDownloadDialog with the
				// same url, so retries continue for as long as the user accepts.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							showDownloadDialog(url);
						}
					}
				};
				showYesNoDialog(R.string.re_try, R.string.re_download, listener);
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}

}

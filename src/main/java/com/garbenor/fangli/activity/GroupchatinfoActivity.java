/*
 * Shows the settings screen for one group chat, taking the group id and name from the launching
 * intent. onCreate looks the group up through the event manager and closes the screen if the id is
 * empty or no group comes back. Otherwise it marks the local user as admin when their member role
 * is "1", binds the views and subscribes to group-name changes, which onEventRunEnd uses to keep
 * the cached name current. Clicks open the rename, add-member and member-list screens, clear the
 * chat history, switch voice output between receiver and speaker, toggle this group's
 * notifications, or leave the group.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.XBaseActivity;

public class GroupchatinfoActivity extends XBaseActivity implements View.OnClickListener{

	private TextView name,add,look,clear;
	/**
	 * Group id from the "id" extra; it keys every event run here and the per-group notification
	 * setting.
	 */
	private String id;
	/**
	 * Display name handed to the rename and member-list screens; replaced when a rename of this
	 * group succeeds.
	 */
	private String nam;
	// 是否是管理员
	private boolean mAdmin;
	private Button exit;
	private ImageView notify,receiverplay,speakerplay;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.i("ACTIVITY", this.getClass().getName());
		id = getIntent().getStringExtra("id");
		nam = getIntent().getStringExtra("nam");
		if(TextUtils.isEmpty(id)){
			finish();
		}else{
			// The event's result is read straight away, so a null first return value means no such
			// group was found.
			Event evt = mEventManager.runEvent(EventCode.IM_GetGroup, id);
			if(evt.getReturnParamAtIndex(0)==null){
				finish();
			}else{
				IMGroup mGroup = (IMGroup) evt.getReturnParamAtIndex(0);
				// The constant comes first in equals, so a null role simply leaves mAdmin false.
				if("1".equals(mGroup.getMemberRole(IMKernel.getLocalUser()))){
					mAdmin = true;
				}
				initControl();
			    addAndManageEventListener(EventCode.IM_ChangeGroupChatName);
			}
		}     
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.IM_ChangeGroupChatName) {
			if (event.isSuccess()) {
				String tagetid = (String) event.getParamAtIndex(0);
				// Renames of other groups are ignored; only a matching id updates nam.
				if (tagetid.equals(id)) {
					nam = (String) event.getParamAtIndex(1);
				}
			}
		}
	}
	public static void launch(Activity activity,String id, String nam) {
		Intent intent = new Intent(activity, GroupchatinfoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("nam", nam);
		activity.startActivity(intent);
	}
	protected void initControl() {
		add = (TextView) findViewById(R.id.add);
		look = (TextView) findViewById(R.id.look);
		name = (TextView) findViewById(R.id.name);
		clear = (TextView) findViewById(R.id.clear);
		notify = (ImageView) findViewById(R.id.notify);
		receiverplay = (ImageView) findViewById(R.id.receiverplay);
		speakerplay = (ImageView) findViewById(R.id.speakerplay);
		exit = (Button) findViewById(R.id.exit);
		add.setOnClickListener(this);
		look.setOnClickListener(this);
		name.setOnClickListener(this);
		clear.setOnClickListener(this);
		notify.setOnClickListener(this);
		exit.setOnClickListener(this);
		receiverplay.setOnClickListener(this);
		speakerplay.setOnClickListener(this);
		// The two output icons are kept mutually exclusive, and their starting state mirrors the
		// player's current speaker setting.
		if (VoicePlayProcessor.getInstance_2().isSpeakerOn()) {
			receiverplay.setSelected(false);
			speakerplay.setSelected(true);
		} else {
			receiverplay.setSelected(true);
			speakerplay.setSelected(false);
		}
		// Notifications default to on when nothing is stored yet under KEY_GroupNotify followed by
		// this group's id.
		notify.setSelected(SettingUtil.getSetting_Boo(
				this,
				SettingUtil.KEY_GroupNotify
						+ id,true));    
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.tab_chat_grouptitle;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.name:
			ChangeGroupNameActivity.lunchActivity(this, id, nam);
			break;
		case R.id.add:
			SelectMember.lunchActivity(this, id,"");
			break;
		case R.id.look:  
			LookMemberActivity.lunchActivity(this,id,nam,true, false);		
			break;
		case R.id.clear:
			showYesNoDialog(R.string.yes, R.string.no, R.string.toast_deleterecentchat, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Deletes stored messages for this id; the toast is shown without checking
						// the event's result.
						mEventManager.runEvent(EventCode.DB_DeleteMessage, id);
						mToastManager.show(R.string.toast_clearchatmessage);
					}
				}
			});
			break;
		case R.id.receiverplay:
			// Tapping either icon flips both; for example, tapping the selected receiver icon
			// selects the speaker and turns speaker output on.
			if (receiverplay.isSelected()) {
				receiverplay.setSelected(false);
				speakerplay.setSelected(true);
				VoicePlayProcessor.getInstance_2().setSpeakerOn(true);
			} else {
				receiverplay.setSelected(true);
				speakerplay.setSelected(false);
				VoicePlayProcessor.getInstance_2().setSpeakerOn(false);
			}
			// The player is released and initialised again after the mode change so that it picks
			// up the new output.
			VoicePlayProcessor.getInstance_2().release();
			VoicePlayProcessor.getInstance_2().initial(this);
			break;
		case R.id.speakerplay:
			if (speakerplay.isSelected()) {
				receiverplay.setSelected(true);
				speakerplay.setSelected(false);
				VoicePlayProcessor.getInstance_2().setSpeakerOn(false);
			} else {
				receiverplay.setSelected(false);
				speakerplay.setSelected(true);
				VoicePlayProcessor.getInstance_2().setSpeakerOn(true);
			}
			VoicePlayProcessor.getInstance_2().release();
			VoicePlayProcessor.getInstance_2().initial(this);
			break;
		case R.id.notify:
			// The stored setting and the icon state are flipped together so they stay in step.
			if (notify.isSelected()) { // 是选中状态
				SettingUtil.setSetting_Boo(this,SettingUtil.KEY_GroupNotify+ id, false);
				notify.setSelected(false);
			} else {
				SettingUtil.setSetting_Boo(this, SettingUtil.KEY_GroupNotify+ id, true);
				notify.setSelected(true);
			}
			break;
		case R.id.exit:
			showYesNoDialog(R.string.yes, R.string.no, R.string.toast_outanddismiss, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Admins delete the whole group chat while other members only quit; in
						// both cases CloseGroupActivity is fired with the id before this screen
						// finishes.
						if (mAdmin) {  
							mEventManager.runEvent(EventCode.IM_DeleteGroupChat, id);
						} else {
							mEventManager.runEvent(EventCode.IM_QuitGroupChat, id);
						}
						mEventManager.runEvent(FLEventCode.CloseGroupActivity, id);
						finish();
					}
				}
			});

			break;
		default:
			break;
		}
	}
	
}

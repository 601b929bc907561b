/*
 * Settings screen for one group chat, named by the id and name extras that launch passes. Its
 * click handler opens the member list, asks before deleting stored messages for the id, toggles a
 * saved notification preference, and switches voice playback between receiver and speaker. The two
 * playback buttons stay mutually exclusive, with exactly one selected to match
 * VoicePlayProcessor's speaker flag. Each switch then releases and re-initializes that shared
 * processor.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.XBaseActivity;

public class OrganizechatinfoActivity extends XBaseActivity implements
		View.OnClickListener {

	private TextView look;
	private TextView clear;
	private ImageView notify;
	private ImageView receiverplay;
	private ImageView speakerplay;
	private String id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", OrganizechatinfoActivity.this.getClass().getName());
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(id)) {
			// finish() does not return from onCreate, so initControl still runs with the empty id.
			finish();
		}
		initControl();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.tab_chat_grouptitle;
	}

	public static void launch(Activity activity, String id, String name) {
		Intent intent = new Intent(activity, OrganizechatinfoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

	protected void initControl() {
		look = (TextView) findViewById(R.id.look);
		clear = (TextView) findViewById(R.id.clear);
		notify = (ImageView) findViewById(R.id.notify);
		receiverplay = (ImageView) findViewById(R.id.receiverplay);
		speakerplay = (ImageView) findViewById(R.id.speakerplay);
		look.setOnClickListener(this);
		clear.setOnClickListener(this);
		notify.setOnClickListener(this);
		receiverplay.setOnClickListener(this);
		speakerplay.setOnClickListener(this);

		// The starting selection mirrors the processor's current speaker flag, not a saved
		// preference.
		if (VoicePlayProcessor.getInstance_2().isSpeakerOn()) {
			receiverplay.setSelected(false);
			speakerplay.setSelected(true);
		} else {
			receiverplay.setSelected(true);
			speakerplay.setSelected(false);
		}

		// With no saved value the notification switch starts selected, because the default is
		// true.
		notify.setSelected(SettingUtil.getSetting_Boo(this, SettingUtil.KEY_OrganizeNotify, true));
	}

	@Override
	public void onClick(View v) {
		if (v == look) {
			LookMemberActivity.lunchActivity(this, id, name, false, false);
		} else if (v == clear) {
			// Asks for confirmation first; only the positive button deletes.
			showYesNoDialog(R.string.yes, R.string.no,
					R.string.toast_deleterecentchat, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// The toast follows the runEvent call directly, without looking at
								// any result.
								mEventManager.runEvent(EventCode.DB_DeleteMessage, id);
								mToastManager
										.show(R.string.toast_clearchatmessage);
							}
						}
					});
		}else if(v == notify){
			// Flips the saved preference and the view's selected state together, so the two stay
			// in step.
			if(notify.isSelected()){
				SettingUtil.setSetting_Boo(this, SettingUtil.KEY_OrganizeNotify, false);
				notify.setSelected(false);
			}else{
				SettingUtil.setSetting_Boo(this, SettingUtil.KEY_OrganizeNotify, true);
				notify.setSelected(true);
			}
		}
		else if (v == receiverplay) {
			// Each playback button acts as a toggle, not a radio choice: tapping receiver while it
			// is already selected switches to speaker.
			if (receiverplay.isSelected()) {
				receiverplay.setSelected(false);
				speakerplay.setSelected(true);
				VoicePlayProcessor.getInstance_2().setSpeakerOn(true);
				
			} else {
				receiverplay.setSelected(true);
				speakerplay.setSelected(false);
				VoicePlayProcessor.getInstance_2().setSpeakerOn(false);
			}
			// Release and initial(this) run after the flag is set, so the processor is rebuilt
			// with the new setting.
			VoicePlayProcessor.getInstance_2().release();
			VoicePlayProcessor.getInstance_2().initial(this);
		} else if (v == speakerplay) {
			// Mirrors the receiver branch: tapping speaker while it is selected moves back to
			// receiver.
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
		}
	}




}

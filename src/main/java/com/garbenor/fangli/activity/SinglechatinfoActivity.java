/*
 * Settings screen for the chat whose id comes in the intent. It can start member selection with
 * that id, delete the chat's messages after a yes/no confirmation, and switch voice playback
 * between the receiver and the speaker. The two playback icons always show opposite selection
 * states that match VoicePlayProcessor's speaker flag, and each change restarts the processor. The
 * screen also closes when a ClearActivity event ends.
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

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.ui.XBaseActivity;

public class SinglechatinfoActivity extends XBaseActivity implements View.OnClickListener{

	private TextView add;
	private TextView clear;
	private ImageView receiverplay;
	private ImageView speakerplay;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ACTIVITY", this.getClass().getName());
		id = getIntent().getStringExtra("id");
		if (TextUtils.isEmpty(id)) {
			finish();
		}
		initControl();
		// Registers for ClearActivity so that onEventRunEnd can close this screen when that event
		// ends.
		addAndManageEventListener(FLEventCode.ClearActivity);
	}
	
	public static void launch(Activity activity, String id) {
		Intent it = new Intent(activity, SinglechatinfoActivity.class);
		it.putExtra("id", id);
		activity.startActivity(it);
	}

	protected void initControl(){
		add = (TextView) findViewById(R.id.add);
		clear = (TextView) findViewById(R.id.clear);
		receiverplay = (ImageView) findViewById(R.id.receiverplay);
		speakerplay = (ImageView) findViewById(R.id.speakerplay);
		add.setOnClickListener(this);
		clear.setOnClickListener(this);
		receiverplay.setOnClickListener(this);
		speakerplay.setOnClickListener(this);
		// Exactly one of the two icons starts selected, following the processor's current speaker
		// setting.
		if(VoicePlayProcessor.getInstance().isSpeakerOn()){
			receiverplay.setSelected(false);
			speakerplay.setSelected(true);
		}else{
			receiverplay.setSelected(true);
			speakerplay.setSelected(false);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.ClearActivity){
			finish();
		}
	}
	
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.more;

	}
	
	@Override
	public void onClick(View v) {
		if(add == v){
			// Passes an empty first argument and this chat's id.
			SelectMember.lunchActivity(this, "", id);
		}else if(clear == v){
			this.showYesNoDialog(R.string.yes, R.string.no, R.string.toast_deleterecentchat, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the yes button deletes; any other choice leaves the messages in place.
					if(which == DialogInterface.BUTTON_POSITIVE){
						// Deletes the stored messages for this chat id, then confirms with a
						// toast.
						mEventManager.runEvent(EventCode.DB_DeleteMessage, id);
						mToastManager.show(R.string.toast_clearchatmessage);
					}
				}
			});
			
		}else if(receiverplay == v){
			// Tapping the receiver icon toggles: if it was selected, output moves to the speaker,
			// otherwise it moves back to the receiver.
			if(receiverplay.isSelected()){
				receiverplay.setSelected(false);
				speakerplay.setSelected(true);
				VoicePlayProcessor.getInstance().setSpeakerOn(true);
			}else{
				receiverplay.setSelected(true);
				speakerplay.setSelected(false);
				VoicePlayProcessor.getInstance().setSpeakerOn(false);
			}
			// The processor is released and then initialised again after the speaker flag is set.
			VoicePlayProcessor.getInstance().release();
			VoicePlayProcessor.getInstance().initial(this);
		}else if(speakerplay == v){
			// The speaker icon toggles the same way, so tapping it while it is selected switches
			// output to the receiver.
			if(speakerplay.isSelected()){
				receiverplay.setSelected(true);
				speakerplay.setSelected(false);
				VoicePlayProcessor.getInstance().setSpeakerOn(false);
			}else{
				receiverplay.setSelected(false);
				speakerplay.setSelected(true);
				VoicePlayProcessor.getInstance().setSpeakerOn(true);
			}
			VoicePlayProcessor.getInstance().release();
			VoicePlayProcessor.getInstance().initial(this);
		}
	}
	
}

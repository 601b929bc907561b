/*
 * Loads a work item by id, plays its reference audio and has the user record its text line by line
 * with a speech engine that scores each take, then uploads the combined recording with the average
 * score. The HTTP_GetListenWorkDetail result goes to update(), which splits the text into lines.
 * prepareRecord() moves the highlighted line; stopRecord() advances it before the score arrives,
 * and onEventRunEnd() then adds the score and appends the take to the "result" file, or moves the
 * index back on failure. One FLMediaPlayer plays both the reference and the user's recording, and
 * three Scrollers drive the progress rings, with the static ScrollerID telling run() which ring to
 * animate. A new take can only start once cannext has been set again by the previous take's score
 * event.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.aispeech.android.HelloStreamHelper;
import com.melrolin.xuexibang.util.SettingUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLFilePaths;
import com.garbenor.fangli.FLMediaPlayer;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.view.CircleImageView;
import com.garbenor.fangli.view.PlayButton;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenworkDetailActivity extends XBaseActivity implements 
			View.OnClickListener,Runnable,FLMediaPlayer.AudioListener{
	
	/**
	 * Id sent with the detail request and the score post; onCreate closes the screen when the
	 * extra is missing or empty.
	 */
	private String work_id;
	private ProgressBar process;
	private PlayButton play,record;
	private Scroller scroller,playScroller,myRecordScroller;
	/**
	 * recordWhere is the index of the highlighted line, -1 before the first; alltime and pausetime
	 * are the playing file's length and resume position in milliseconds.
	 */
	private int recordWhere = -1,alltime,pausetime;
	private TextView content,name;
	/**
	 * Lines of the filtered text, produced by update() with split("\n"), so their lengths plus one
	 * newline each map back to offsets in word.content.
	 */
	private String[] contents;
	private HelloStreamHelper mInstance;
	private Button next,upload,restart;
	/**
	 * Mode ids compared with ScrollerID; as static fields they, like ScrollerID, are shared by
	 * every instance of this screen.
	 */
	private static int Play_ID = 1,Record_ID = 2,PlayRecord_ID = 4;
	private static int ScrollerID = 0;
	private FrameLayout avatar,recordview;
	private ImageView head;
	/**
	 * Sum of the "overall" scores of the takes so far; it is divided by the line count for display
	 * and upload.
	 */
	private int allScore = 0;
	private CircleImageView user;
	private TextView score;
	private PlayButton head_circle;
	private FLMediaPlayer mediaPlayer;
	private ProgressBar recordprocess;
	private ListenworkActivity.ListenWork word;
	/**
	 * False from the end of a take until its score event, so record and next clicks cannot start
	 * another take meanwhile.
	 */
	private boolean cannext = true;
	/**
	 * Set when restart is asked for while recording; the reset is then done when the engine's
	 * result event arrives, and run() stops drawing the record ring.
	 */
	private boolean restartflag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		if(getIntent().hasExtra("work_id")){
			work_id = getIntent().getStringExtra("work_id");
			if(TextUtils.isEmpty(work_id)){
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}else{
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		// Engine listeners are registered before super.onCreate, and initControl() runs after it,
		// because it looks up views that must already exist.
		mInstance = HelloStreamHelper.getInstance(IMKernel.getLocalUser());
		mediaPlayer = new FLMediaPlayer();
		mediaPlayer.setOnAudioLenthListener(this);
		addAndManageEventListener(FLEventCode.AIEnginNewFaile_HS);
		addAndManageEventListener(FLEventCode.AIEnginNewSuccess_HS);
		addAndManageEventListener(FLEventCode.AIEnginRecordFaile_HS);
		addAndManageEventListener(FLEventCode.AIEnginRecordResult_HS);
		super.onCreate(savedInstanceState);
		initControl();
		mInstance.onCreate(this);
		pushEvent(FLEventCode.HTTP_GetListenWorkDetail,work_id);
		scroller = new Scroller(this, new LinearInterpolator());
		myRecordScroller = new Scroller(this, new LinearInterpolator());
		playScroller = new Scroller(this, new LinearInterpolator());
		// Clears any combined recording left from before, since takes are appended to this file.
		FileHelper.deleteFile(FLFilePaths.getListenWorkRecordAudioFolderPath("result"));
	}
	
	@Override
	public void onBackPressed() {
		stopPlay();
		stopRecord();
		stopMyRecord();
		// Playback and recording are stopped and rings reset before the confirmation, so nothing
		// keeps running while the dialog is shown.
		record.setRadio(0);
		head_circle.setRadio(0);
		head.setImageResource(R.drawable.listen_btn_userplay);
		showYesNoDialog(R.string.yes, R.string.no, R.string.toast_ensuerexitlistenwork, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		FileHelper.deleteFile(FLFilePaths.getListenWorkRecordAudioFolderPath("result"));
		super.onDestroy();
	}

	protected void initControl() {
		name = (TextView) findViewById(R.id.name);
		play = (PlayButton) findViewById(R.id.play);
		play.setRadio(0);
		process = (ProgressBar) findViewById(R.id.process);
		content = (TextView) findViewById(R.id.content);
		recordview = (FrameLayout) findViewById(R.id.recordview);
		record = (PlayButton) findViewById(R.id.record);
		record.setRadio(0);
		recordprocess = (ProgressBar) findViewById(R.id.recordprocess);
		next = (Button) findViewById(R.id.next);
		avatar = (FrameLayout) findViewById(R.id.avatar);
		head = (ImageView) findViewById(R.id.head);
		user = (CircleImageView) findViewById(R.id.user);
		head.setImageResource(R.drawable.listen_btn_userplay);
		head_circle = (PlayButton) findViewById(R.id.head_circle);
		score = (TextView) findViewById(R.id.score);
		upload = (Button) findViewById(R.id.upload);
		restart = (Button) findViewById(R.id.restart);
		// Controls stay hidden until update() has the work data and the audio or engine is ready.
		play.setVisibility(View.GONE);
		record.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		avatar.setVisibility(View.GONE);
		score.setVisibility(View.INVISIBLE);
		upload.setVisibility(View.GONE);
		restart.setVisibility(View.GONE);
		record.setImgDrawable(R.drawable.listen_play_ring);
		head_circle.setImgDrawable(R.drawable.listen_play_ring);
		play.setImgDrawable(R.drawable.listen_play_ring);
		FLVCardProvider.getInstance_2().setAvatar(user, IMKernel.getLocalUser());
	}
	
	protected void update(){
		// Click listeners are attached only here, so taps before the detail arrives do nothing.
		if(word != null){
			name.setText(word.title);
			play.setOnClickListener(this);
			record.setOnClickListener(this);
			next.setOnClickListener(this);
			upload.setOnClickListener(this);
			restart.setOnClickListener(this);
			avatar.setOnClickListener(this);
			head.setOnClickListener(this);
			head_circle.setOnClickListener(this);
			// Three cases: a local copy shows the play button at once, a named but missing file is
			// downloaded (the HTTP_DownAudio event shows the button later), and no audio name
			// gives a toast.
			if(!TextUtils.isEmpty(word.audio) && FileHelper.isFileExists(
					FLFilePaths.getAudioFolderPath(word.audio))){
				process.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
			}else if(!TextUtils.isEmpty(word.audio)){ 
				pushEvent(FLEventCode.HTTP_DownAudio, word.audio,FLFilePaths.getAudioFolderPath(word.audio),
						null,null,null);
			}else{mToastManager.show(R.string.toast_listenworkfilenoexit);}
			if(!TextUtils.isEmpty(word.content)){
				// keep only the bytes accepted by FLUtils.normal
				StringBuffer sb = new StringBuffer();
				// Each byte of the platform-default encoding that FLUtils.normal accepts becomes
				// one char.
				byte[] bs = word.content.getBytes();
				int count = bs.length;
				for(int i = 0;i<count;i++){
					if(FLUtils.normal(bs[i])){
						sb.append((char)bs[i]);
					}
				}
				// The replace is a single pass, so "\n\n\n" becomes "\n\n" and split can still
				// give an empty line.
				word.content = sb.toString().replace("\n\n", "\n");
				contents = word.content.split("\n");
				prepareRecord();
				// If the engine is not ready yet, the AIEnginNewSuccess_HS event shows the record
				// button later.
				if(mInstance.hasEngin()){
					recordprocess.setVisibility(View.GONE);
					record.setVisibility(View.VISIBLE);
				}
			}
			// The tip dialog shows once; the flag is cleared right after it is shown.
			if(SettingUtil.getSetting_Boo(this,SettingUtil.KEY_FirstUserListen, true)){
				AlertDialog.Builder builder =new AlertDialog.Builder(this);
				builder.setTitle(R.string.toast_enterListenWorkTip);
				builder.setPositiveButton(R.string.toast_Iknow,null);
				builder.create().show();
				SettingUtil.setSetting_Boo(this,SettingUtil.KEY_FirstUserListen,false);
			}
		}
	}
	
	protected boolean canRecord(){
		// After the last line prepareRecord() leaves recordWhere on that index, so this stays true
		// for it.
		return contents != null && contents.length > recordWhere;
	}
	
	protected int getRecordTime(){
		String tem;
		int length = 0;
		if(canRecord()){
			tem = contents[recordWhere];
			// ASCII and full-width punctuation become spaces, so each token between spaces counts
			// as a word.
			tem = tem.replace(',', ' ')
				.replace('.', ' ')
				.replace('?', ' ')
				.replace('!', ' ')
				.replace('，', ' ')
				.replace('。', ' ')
				.replace('？', ' ')
				.replace('！', ' ');
			// Empty tokens between adjacent spaces count, and trailing ones are dropped; "Hello,
			// world." gives ["Hello","","world"], 3 tokens, so 3*1.2+0.5 = 4.1 and 4 seconds. An
			// all-space line splits to an empty array and gets 1.
			String[] lengths = tem.split(" ");
			if(lengths != null && lengths.length != 0)
				length = (int) (tem.split(" ").length * 1.2 + 0.5);
			else length = 1;
		}
		// Seconds; startRecord() multiplies by 1000 for the ring duration and run() stops the take
		// when it ends.
		return length;
	}
	
	protected String getRecordContent(){
		return canRecord() ? contents[recordWhere] : "";
	}
	
	protected void prepareRecord(){
		// Either advance the highlight, show the result panel after the last line, or, with no
		// lines, hide the recording controls.
		if(contents.length != 0)
			if(contents.length > recordWhere + 1){
				recordWhere++;
				int where = 0;
				// Start offset adds one per line for its newline: for "ab\ncde" and recordWhere 1,
				// where = 2+1 = 3 and end = 6, covering "cde".
				for(int i = 0 ;i < recordWhere; i++)where = where + contents[i].length() + 1;
				int end = where + contents[recordWhere].length();
				SpannableString message = new SpannableString(word.content);
				ForegroundColorSpan span =  new ForegroundColorSpan(Color.rgb(0, 0x5e, 0xa6));
				message.setSpan(span,where, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(message);
			}else{
				// No line is left, so recordWhere is not advanced and the panel for playing back
				// and uploading the user's recording replaces the recorder.
				avatar.setVisibility(View.VISIBLE);
				head.setVisibility(View.VISIBLE);
				head.setImageResource(R.drawable.listen_btn_userplay);
				head_circle.setVisibility(View.VISIBLE);
				head_circle.setRadio(0);
				upload.setVisibility(View.VISIBLE);
				score.setVisibility(View.VISIBLE);
				recordview.setVisibility(View.GONE);
				next.setVisibility(View.GONE);
				content.setText(word.content);
			}
		else {
			recordview.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		}
	}

	@Override
	public void run() {
		if(ScrollerID == Record_ID){
			if(scroller.computeScrollOffset()){
				// While recording the ring follows the scroller; if recording stopped or a restart
				// is pending, reposting ends.
				if(!restartflag && mInstance.isRecording()){
					record.post(this);
					record.setRadio(scroller.getCurrX());
				}
			}else stopRecord();
		}else if(ScrollerID == PlayRecord_ID){
			if(myRecordScroller.computeScrollOffset() && 
					mediaPlayer.isPlaying() && !mediaPlayer.isPause()){
				head_circle.post(this);
				head_circle.setRadio(myRecordScroller.getCurrX());
			}
		}else if(ScrollerID == Play_ID){
			if(playScroller.computeScrollOffset() && 
					mediaPlayer.isPlaying() && !mediaPlayer.isPause()){
				play.post(this);
				play.setRadio(playScroller.getCurrX());
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Next shares the record handler, so it starts the take for the line already highlighted
		// by stopRecord().
		if(v == play) onPlayButtonClicked();
		else if(v == record || v == next) onRecordButtonClicked();
		else if(v == restart) 
			showYesNoDialog(R.string.yes, R.string.no,
					R.string.toast_recordall, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						onRestartButtonClicked();
					}
				}
			});
		else if(v == upload){
			// When word.isdo is "1" a confirmation is asked before uploading; otherwise the upload
			// starts at once.
			if("1".equals(word.isdo))
				showYesNoDialog(R.string.yes, R.string.no, 
					R.string.toast_ensuerhasuploadscore,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						onUploadButtonClicked();
					}
				}
			}); 
			else 
				onUploadButtonClicked();
		}else if(v == avatar || v == head || v == head_circle) onMyRecordAudioClicked();
	}
	
	protected void onPlayButtonClicked(){
		// Coming from another mode, recording and the user's playback are stopped because both
		// share the player and the static mode.
		if(ScrollerID != Play_ID){
			stopRecord();
			stopMyRecord();
			record.setRadio(0);
			head_circle.setRadio(0);
			head.setImageResource(R.drawable.listen_btn_userplay);
		}
		ScrollerID = Play_ID;
		// Playing and not paused means this tap pauses; otherwise it resumes or starts.
		if(mediaPlayer.isPlaying() && !mediaPlayer.isPause()){
			play.setBackgroundResource(R.drawable.listen_btn_play);
			pushPlay();
		}else{
			play.setBackgroundResource(R.drawable.listen_btn_pause_green);
			startPlay();
		}
	}
	
	protected void startPlay(){
		if(mediaPlayer.isPause()){
			mediaPlayer.goOn();
			pausetime = mediaPlayer.getmMediaPlayer().getCurrentPosition();
			playScroller.forceFinished(true);
			// The ring resumes from the elapsed percent: pausetime 3000 of alltime 12000 gives
			// 25.5, so 25, then runs 75 more over the remaining 9000 ms.
			int startX = (int) ((double)pausetime/alltime*100 + 0.5);
			playScroller.startScroll(startX, 0, 100 - startX, 0, alltime - pausetime);
			// Any view can carry the post; run() picks the ring by ScrollerID.
			head_circle.post(this);
		}else{
			// A fresh play starts its ring only when AudioFilePlayMillisecTime reports the length.
			mediaPlayer.play(FLFilePaths.getAudioFolderPath(word.audio));
		}
	}
	
	protected void pushPlay(){
		mediaPlayer.paush();
	}
	
	protected void stopPlay(){
		// The player is shared, so this also stops playback of the user's recording.
		mediaPlayer.stop();
		play.setRadio(0);
		play.setBackgroundResource(R.drawable.listen_btn_play);
	}
	

    protected void onRecordButtonClicked(){
    	ScrollerID = Record_ID;
    	record.setRadio(0);
    	// The same button stops a running take; when not recording a new take starts only if the
    	// previous score has arrived.
    	if(mInstance.isRecording()){
    		stopRecord();
    	}else if(cannext){
    		startRecord();
    	}
    }
    
    protected void startRecord(){
    	if(canRecord()){
    		record.setBackgroundResource(R.drawable.listen_btn_stop);
    		next.setVisibility(View.GONE);
    		restart.setVisibility(View.GONE);
    		// Ring runs 0 to 100 over the line's estimated time; when it ends run() calls
    		// stopRecord().
    		scroller.startScroll(0, 0, 100, 0, getRecordTime()*1000);
    		record.post(this);
    		// The engine records to the "temp" path with the current line as the reference text;
    		// its result event carries the score and the take's audio.
    		mInstance.startRecord(FLFilePaths
        				.getListenWorkRecordAudioFolderPath("temp"),
        				getRecordContent());
    	}
    	// Runs even when no line is left, so the shared player is always stopped.
    	stopPlay();
    }
    
    protected void stopRecord(){
    	// Does nothing unless the engine is recording, so calls from back or play are harmless
    	// when idle.
    	if(mInstance.isRecording()){
    		next.setVisibility(View.VISIBLE);
    		restart.setVisibility(View.VISIBLE);
    		record.setBackgroundResource(R.drawable.listen_btn_record_grey);
    		mInstance.stopRecord();
    		record.setRadio(0);
    		// Blocks new takes and keeps a progress dialog up until the AIEnginRecordResult_HS
    		// event.
    		cannext = false;
    		showXProgressDialog();
    		// The highlight advances before the score is known; a failed result moves recordWhere
    		// back.
    		prepareRecord();
    	}
    }
    
    protected void onRestartButtonClicked(){
    	// When idle the reset happens at once; during a take the engine is stopped and the reset
    	// waits for its result event with restartflag set.
    	if(!mInstance.isRecording()){
    		restart.setVisibility(View.GONE);
    		avatar.setVisibility(View.GONE);
    		score.setVisibility(View.INVISIBLE);
    		upload.setVisibility(View.GONE);
    		next.setVisibility(View.GONE);
    		recordview.setVisibility(View.VISIBLE);
    		FileHelper.deleteFile(FLFilePaths
    				.getListenWorkRecordAudioFolderPath("result"));
    		allScore = 0;
    		recordWhere = -1;
    		prepareRecord();
    	}else{
    		showXProgressDialog();
    		restartflag = true;
    		mInstance.stopRecord();
    	}
		stopMyRecord();
		stopPlay();
    }
    
    protected void onMyRecordAudioClicked(){
		// Switching from the reference stops it because one player serves both.
		if(ScrollerID != PlayRecord_ID){
			stopPlay();
		}
		ScrollerID = PlayRecord_ID;
		if(mediaPlayer.isPlaying() && !mediaPlayer.isPause()){
			puaseMyRecord();
		}else{
			playMyRecord();
		}
    }
    
    protected void playMyRecord(){
    	// The head icon is cleared during playback and restored by puaseMyRecord() or
    	// AudioFilePlayOver().
    	head.setImageResource(0);
    	if(mediaPlayer.isPause()){
			mediaPlayer.goOn();
			pausetime = mediaPlayer.getmMediaPlayer().getCurrentPosition();
			myRecordScroller.forceFinished(true);
			// Same percent math as startPlay(), on the user's recording ring.
			int startX = (int) ((double)pausetime/alltime*100 + 0.5);
			myRecordScroller.startScroll(startX, 0, 100 - startX, 0, alltime - pausetime);
			head_circle.post(this);
		}else{
	    	// Plays the combined file of all successful takes.
	    	mediaPlayer.play(FLFilePaths.getListenWorkRecordAudioFolderPath("result"));
		}
    }
    
    protected void puaseMyRecord(){
    	head.setImageResource(R.drawable.listen_btn_userplay);
    	mediaPlayer.paush();
    }
    
    protected void stopMyRecord(){
    	mediaPlayer.stop();
    }

	@Override
	public void AudioFilePlayMillisecTime(long millisecond) {
		alltime = (int) millisecond;
		if(ScrollerID == PlayRecord_ID){
			myRecordScroller.startScroll(0, 0, 100, 0,alltime);
		}else if(ScrollerID == Play_ID){
			playScroller.startScroll(0, 0, 100, 0,alltime);
		}
		head_circle.post(this);
	}

	@Override
	public void AduioFilePlayFail() {
	}

	@Override
	public void AudioFilePlayOver() {
		// Only the ring of the mode that was playing is reset.
		if(ScrollerID == PlayRecord_ID){
			head_circle.setRadio(0);
			head.setImageResource(R.drawable.listen_btn_userplay);
		}else if(ScrollerID == Play_ID){
			play.setRadio(0);
			play.setBackgroundResource(R.drawable.listen_btn_play);
		}
	}
    
    protected void onUploadButtonClicked(){
    	stopMyRecord();
    	stopPlay();
    	// On success the upload event posts the average score.
    	pushEvent(FLEventCode.HTTP_UploadListenWorkWav, 
    			FLFilePaths.getListenWorkRecordAudioFolderPath("result"));
    }
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.listenwork_detail;
		ba.mAddBackButton = true;
	}
	
	public static void launch(Activity act,String work_id){
		Intent intent = new Intent(act, ListenworkDetailActivity.class);
		// The key must match the one onCreate reads.
		intent.putExtra("work_id", work_id);
		act.startActivity(intent);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_GetListenWorkDetail){
			if(event.isSuccess()){
				word = (ListenworkActivity.ListenWork) event.getReturnParamAtIndex(0);
				update();
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_DownAudio){
			// Download events for other files are ignored by comparing the first parameter with
			// this work's audio name.
			if(word != null &&
					word.audio.equals(event.getParamAtIndex(0))){
				if(event.isSuccess()){
					process.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);
				}
				else mToastManager.show(R.string.toast_listenworkfiledownfaile);
			}
		}else if(event.getEventCode() == FLEventCode.AIEnginNewSuccess_HS){
			// Covers an engine that finishes setting up after update() ran.
			if(word != null && !TextUtils.isEmpty(word.content) && mInstance.hasEngin()){
				record.setVisibility(View.VISIBLE);
				recordprocess.setVisibility(View.GONE);
			}
		}else if(event.getEventCode() == FLEventCode.AIEnginNewFaile_HS){
			mToastManager.show(R.string.toast_AIEgineNewFaile);
		}else if(event.getEventCode() == FLEventCode.AIEnginRecordFaile_HS){
			// The recording could not start, so the same line is recorded on the next tap.
			mToastManager.show(R.string.toast_AIEgineRecordFaile);
		}else if(event.getEventCode() == FLEventCode.AIEnginRecordResult_HS){
			dismissXProgressDialog();
			// The score event re-enables new takes whether or not it holds a score.
			cannext = true;
			try {
				// Success needs result.overall; a missing field or an exception falls through to
				// the failure handling below.
				if(((JSONObject)event.getParamAtIndex(0)).has("result") &&
						((JSONObject)event.getParamAtIndex(0)).getJSONObject("result").has("overall")){
					allScore = allScore + ((JSONObject)event.getParamAtIndex(0))
							.getJSONObject("result").getInt("overall");
					// Integer average over all lines, so unrecorded lines count as zero: scores 80
					// and 90 with 3 lines show 170/3 = 56.
					score.setText(allScore/contents.length + "" 
						+ getString(R.string.fen));
					// The take's audio, the second event parameter, is appended to the combined
					// file, so playback and upload hold every successful take in order.
					FLUtils.uniteWav(FLFilePaths.getListenWorkRecordAudioFolderPath("result"),
							(String) event.getParamAtIndex(1));
					// A restart asked for during this take is done now, also deleting the take
					// just appended.
					if(restartflag){
						restartflag = false;
						restart.setVisibility(View.GONE);
			    		avatar.setVisibility(View.GONE);
			    		score.setVisibility(View.INVISIBLE);
			    		upload.setVisibility(View.GONE);
			    		next.setVisibility(View.GONE);
			    		recordview.setVisibility(View.VISIBLE);
						record.setRadio(0);
						record.setBackgroundResource(R.drawable.listen_btn_record_grey);
			    		FileHelper.deleteFile(FLFilePaths
			    				.getListenWorkRecordAudioFolderPath("result"));
			    		allScore = 0;
			    		recordWhere = -1;
			    		prepareRecord();
			    		dismissXProgressDialog();
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mToastManager.show(R.string.toast_AIEgineRecordFaile);
			// A restart asked for during recording resets to the first line. Otherwise the take is
			// recorded again: back to its line, also when it was the last one.
			if(restartflag){
				restartflag = false;
				record.setRadio(0);
				record.setBackgroundResource(R.drawable.listen_btn_record_grey);
				restart.setVisibility(View.GONE);
				next.setVisibility(View.GONE);
				FileHelper.deleteFile(FLFilePaths
						.getListenWorkRecordAudioFolderPath("result"));
				allScore = 0;
				recordWhere = -1;
			}else
			recordWhere = recordview.getVisibility() == View.VISIBLE ? recordWhere - 2 : recordWhere - 1;
			recordview.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.GONE);
			upload.setVisibility(View.GONE);
			score.setVisibility(View.INVISIBLE);
			prepareRecord();
		}else if(event.getEventCode() == FLEventCode.HTTP_UploadListenWorkWav){
			if(event.isSuccess()){
				// The average sent uses the same integer division as the displayed score, with the
				// upload's first return value.
				pushEvent(FLEventCode.HTTP_PostListenScore,work_id,allScore/contents.length + "",
						event.getReturnParamAtIndex(0));
			}else mToastManager.show(R.string.toast_ListenWorkUploadFaile);
		}else if(event.getEventCode() == FLEventCode.HTTP_PostListenScore){
			if(event.isSuccess()){	
				mToastManager.show(R.string.toast_ListenWorkSocreSuccess);
				// The screen closes only after the score post succeeds; on failure the user stays
				// and can upload again.
				finish();
			}else{
				mToastManager.show(R.string.toast_ListenWorkSocreFaile);
			}
		}
	}

}

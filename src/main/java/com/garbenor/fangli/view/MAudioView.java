/*
 * A press-and-hold voice recorder that becomes a playback button once a recording exists. Touch
 * events drive a small state machine held in status. A press in the to-record state starts the
 * MediaRecordManager, and the release stops it and keeps the clip if it lasts at least 900 ms;
 * later taps play or stop the clip through the VoicePlayer. Player callbacks and VoicePlay events
 * on the AndroidEventManager return the view to the to-play state when playback ends elsewhere. An
 * optional RecordListener is told of each transition, and the background drawable follows the
 * state.
 */
package com.garbenor.fangli.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.common.VoicePath;
import com.garbenor.common.VoicePlayer;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.MediaRecordManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;

@SuppressLint("NewApi") 
public class MAudioView extends FrameLayout implements VoicePlayer.OnVoicePlayListener,EventManager.OnEventListener  {
	private RelativeLayout recordView;
	private  TextView recordTime;
	private  String audioPath;
    private  long audioTime;
    MediaRecordManager mMediaRecordManager;
    VoicePlayer player;
    /**
     * Holds one of the Status_ constants; every touch and callback handler branches on it.
     */
    int status=0; 
    final int Status_ToRecord=0;
    final int Status_Recording=1;
    final int Status_ToPlay=2;
    final int Status_Playing=3;
    final int Status_Stop=4;
    final int MAXRECORDTIME=60000;
    private boolean getAudio=false;
    private Context context;
    private long startTime=0;
    /**
     * Set when the 60 s limit ends a recording during a move, so the release that follows is
     * swallowed and does not start playback.
     */
    private boolean recordTooLong=false;
    VoicePath voicePath;
    private AndroidEventManager eventManager=AndroidEventManager.getInstance();
	public MAudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	public MAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public MAudioView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	/**
	 * Registers for VoicePlay events and player callbacks, and opens the recorder; both the
	 * recorder and the player are obtained through getInstance.
	 */
	private void init() {
		eventManager.addEventListener(FLEventCode.VoicePlay, this, false);
		recordView = (RelativeLayout) onCreateAudioView();
		recordTime = (TextView) recordView.findViewById(R.id.recordTime);
		recordTime.setText("");
		mMediaRecordManager=MediaRecordManager.getInstance(context);
		mMediaRecordManager.open();
		
		status=0;
		player=VoicePlayer.getInstance();
		player.initial(context);	
		player.addVoicePlayListener(this);
		// Playback asks for its file lazily, so every play goes through getAudioPath and its copy
		// step.
		voicePath=new VoicePath() {
		    public String getVoiceFilePath() {
				return getAudioPath();
		    }
		};
		addView(recordView);
	}
	
	public interface RecordListener{
		public void beginRecord();
		public void finishRecord();
		public void failedRecord();
		public void reRecord();
		public void playAudio();
		public void stopAudioPlay();
		public void DecChange(double dec);
	}
	
	RecordListener mlis;
	/**
	 * Tears the view down: clears the listener and recording data, closes the recorder and
	 * releases the player. The player cleanup after the try runs whether or not close throws.
	 */
	protected void stop(){
		getAudio=false;
		audioTime = 0;
		mlis = null;
		try {
				if (mMediaRecordManager!=null) {
					mMediaRecordManager.close();
				}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
			mlis = null;
			if (player != null) {
				player.removeVoicePlayListener(MAudioView.this); 
				player.release();
			}
		}
		mlis = null;
		if (player != null) {
			player.removeVoicePlayListener(MAudioView.this); 
			player.release();
		}
	}
	/**
	 * 创建自定义录音View，继承此类时，
	 * 需要在返回的view中包含一个ID为recordTime的TextView，
	 * 用作显示录音时间
	 * @return audioView
	 */
	protected View onCreateAudioView(){
		View audioView = LayoutInflater.from(getContext()).inflate(R.layout.maudioview,null);
		return audioView;
	}
	
	/**
	 * Reopens the recorder, returns to the to-record state, then tells the listener through
	 * reRecord.
	 */
	public void reset(){
		getAudio=false;
		audioTime=0;
		mMediaRecordManager.close();
		mMediaRecordManager.open();
		status=Status_ToRecord;	
		recordView.setBackgroundResource(R.drawable.study_record_n);
		recordTime.setText("");
		if(mlis!=null){
			mlis.reRecord();
		}
	}
	public void beginRecord() {
		recordView.setBackgroundResource(R.drawable.study_record_s);
		mMediaRecordManager.open();
		recordTime.setText("");
		status = Status_Recording;
		if (mlis != null) {
			mlis.beginRecord();
		}
		startTime = System.currentTimeMillis();
	}
	private void finishRecord(String audioPath, long audioTime) {
		// Clips under 900 ms are rejected. Seconds are rounded half up for the label, so 1499 ms
		// shows 1 and 1500 ms shows 2, followed by a double-quote mark.
		if (audioTime < 900) {
			failedRecord();
		}else{
			int timeInt=(int)audioTime/1000;
			if (audioTime%1000>=500) {
				timeInt++;
			}
			recordTime.setText(timeInt+"\"");
			this.audioPath=audioPath;
			recordView.setBackgroundResource(R.drawable.study_record_play);
			this.audioTime=audioTime;
			status=Status_ToPlay;
			if (mlis!=null) {
				mlis.finishRecord();
			}
			getAudio=true;
		}
	}
	private void failedRecord(){
		getAudio=false;
		mMediaRecordManager.stopRecord();
		recordView.setBackgroundResource(R.drawable.study_record_n);	
		recordTime.setText("");
		status=Status_ToRecord;
		if(mlis!=null){
			mlis.failedRecord();
		}
	}
	/**
	 * status becomes Playing before play starts, so onVoicePlayStarted, which requires ToPlay,
	 * does not notify the listener a second time.
	 */
	private void PlayAudio(){
		status=Status_Playing;
		player.setSpeakerOn(true);
		player.play(voicePath, false);
		if(mlis!=null){
			mlis.playAudio();
		}
		recordView.setBackgroundResource(R.drawable.study_record_stop);
	}
	/**
	 * Discards the current clip: stops playback, deletes the file last kept by finishRecord and
	 * returns to the to-record state without notifying the listener.
	 */
	public void reCordAudio(){
		if(player!=null){
			player.stop();
		}
		if(audioPath!=null){
			File file=new File(audioPath);
			if(file.exists()){
				file.delete();
			}
		}
		status=Status_ToRecord;
		recordView.setBackgroundResource(R.drawable.study_record_n);
		recordTime.setText("");		
		getAudio=false;
	}
	public void stopPlay(boolean reset){
		// reset is true when the player callbacks call this, because playback has already ended
		// and the player is not stopped again. The UI changes only if the view was playing.
		if(player!=null&&player.isPlaying(voicePath)&&(!reset)){
			player.stop();
		}
		if(status==Status_Playing){
			status=Status_ToPlay;
			if(recordView!=null){
				recordView.setBackgroundResource(R.drawable.study_record_play);
			}
			if (mlis!=null) {
				mlis.stopAudioPlay();
			}
		}
	}
	
	/**
	 * Unlike stopPlay(boolean), this updates only the state, background and listener and never
	 * touches the player.
	 */
	public void stopPlay(){
		
		status=Status_ToPlay;
		if(recordView!=null){
			recordView.setBackgroundResource(R.drawable.study_record_play);
		}
		if (mlis!=null) {
			mlis.stopAudioPlay();
		}
	}
	
	public void setRecordListener(RecordListener l){
		mlis=l;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (status == Status_ToRecord) {
				// Starting a recording first stops any playback and sends VoicePlay with -1, which
				// moves every view listening for that event out of its playing state.
				player.stop();
				eventManager.pushEvent(FLEventCode.VoicePlay,-1);
				if (SDAvailable()) {
					mMediaRecordManager.startRecord();
					beginRecord();
				}else{
					failedRecord();
				}	
			}
		}else if (action == MotionEvent.ACTION_UP) {
			if ( status == Status_Recording) {
				eventManager.pushEvent(FLEventCode.VoicePlay,4);
				// Both the wall-clock time since the press and the recorder's own time must exceed
				// 900 ms; a press that is too short shows a toast.
				if (System.currentTimeMillis() - startTime > 900) {					
					long audioTime = mMediaRecordManager.getRecordTime();
					mMediaRecordManager.stopRecord();
					if (audioTime < 900) {
						failedRecord();
					}else{
						finishRecord(mMediaRecordManager.getRecordFilePath(), audioTime);
					}
				}else{
					ToastManager.getInstance(context).show(R.string.recordShort);
					failedRecord();
				}
			}else if (recordTooLong) {
				// After an automatic stop at the limit, status is already ToPlay, and this branch
				// absorbs that release.
				recordTooLong=false;
			}else if (status == Status_ToPlay) {
				// Parameter 3 is the one value that onEventRunEnd ignores, so announcing this
				// playback does not reset views that are already playing.
				eventManager.pushEvent(FLEventCode.VoicePlay,3);
				PlayAudio();
			}else if (status == Status_Playing) {
				stopPlay(false);
			}
			
		}else if (action==MotionEvent.ACTION_MOVE) {
			if (status==Status_Recording&&mMediaRecordManager!=null) {
				//录音时间超过最大时长时结束录音
				if (System.currentTimeMillis()-startTime>MAXRECORDTIME) {
					// The limit is checked only while move events arrive.
					long audioTime = mMediaRecordManager.getRecordTime();
					mMediaRecordManager.stopRecord();
					finishRecord(mMediaRecordManager.getRecordFilePath(), audioTime);
					recordTooLong=true;
					Toast.makeText(context, context.getString(R.string.recordtoolong), 0).show();
				}else{
					// Below the limit, each move reports the current decibel level to the
					// listener.
					double dec =mMediaRecordManager.getCurrentDecibel();
					if (mlis!=null) {
						mlis.DecChange(dec);
					}
				}
			}	
		}
		// Returning true for every action keeps the whole gesture, so the move and up events
		// arrive after the down.
		return true;
	}
	public long getAudioTime(){
		
		// Returns 0 until a clip of at least 900 ms has been kept.
		if (!getAudio) {
			return 0;
		}
		return audioTime;
	}
	public String getAudioPath(){
		if (!getAudio) {
			return null;
		}
		// Each call hands the recorder's path and a new millisecond-timestamped .amr path under
		// the cache audios directory to FileHelper.copyFile, then returns the new path, so
		// repeated calls give different files.
		String res=mMediaRecordManager.getRecordFilePath();
		File file=new File(SystemUtils.getExternalCachePath(XApplication.getApplication())+File.separator+"audios");
		File chooseFile=new File(file.getAbsolutePath()+File.separator+System.currentTimeMillis()+".amr");
		FileHelper.copyFile(chooseFile.getAbsolutePath(),res);
		return chooseFile.getAbsolutePath();
	}
	@Override
	public void onVoicePlayStarted(VoicePath voicePath) {
		if (mlis!=null&&status==Status_ToPlay) {
			mlis.playAudio();
		}		
	}
	@Override
	public void onVoicePlayStoped(VoicePath voicePath) {
		//这里也要执行finish播放
		if (status == Status_Playing) {
			stopPlay(true);
		}
	}
	@Override
	public void onVoicePlayErrored(VoicePath voicePath) {
		if (status == Status_Playing) {
			stopPlay(true);
		}		
	}
	@Override
	public void onVoicePlayCompletioned(VoicePath voicePath) {
		if (status == Status_Playing) {
			stopPlay(true);
		}	
	}
	@Override
	public void onEventRunEnd(Event event) {
		if ( event.getEventCode()==FLEventCode.VoicePlay) {
			// Any VoicePlay parameter other than 3, such as -1 on a new recording or 4 on a
			// release, returns a playing view to ToPlay without stopping the player.
			int position=(Integer)event.getParamAtIndex(0);
			if (position!=3) {
				if (status == Status_Playing) {
					stopPlay();
				}
			}
		}
		
	}
	public boolean SDAvailable(){
		boolean res = false;
		// Shows a toast as a side effect when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			res=true;
		}else {
			ToastManager.getInstance(context).show(R.string.sdCanotUse);
		}
		return res;
	}
	
	

}

/*
 * Plays a voice clip inside a list row: it shows the clip's length, downloads the audio on first
 * tap into the app's file cache and plays it through VoicePlayer while animating a speaker icon.
 * The static lastvv marks the most recently tapped view across all instances. Tapping a different
 * view stops the old one and clears the new one's filePath, so its audio is fetched again.
 * Download results and VoicePlayer callbacks are posted to playHandler as DOWN_SUCCESS,
 * CHANGE_VOICE or PLAY_COM, so icon and playback changes run on the handler's thread. initData
 * must run before clicks or isPlaying, since it creates player, voicePath and the handler.
 */
package com.garbenor.fangli.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.VoicePath;
import com.garbenor.common.VoicePlayer;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.HttpUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ColVoiceView extends FrameLayout implements  View.OnClickListener,VoicePlayer.OnVoicePlayListener{

	private View area;
	public ImageView voice;
	private TextView time;
	private String audioUrl;
	private String audioTime;
	private String filePath;
	/**
	 * Shared by every instance; the handler and the download callback compare against it to decide
	 * which view plays and which icon changes.
	 */
	private static ColVoiceView lastvv;
	
	Handler playHandler;
	private VoicePlayer player;
	private VoicePath voicePath;
	/**
	 * Message codes for playHandler: download ready, animate while playing, and playback over.
	 */
	final private int DOWN_SUCCESS = 1;
	final private int CHANGE_VOICE = 2;
	final private int PLAY_COM = 3;
	
	private AnimationDrawable ad;
	private boolean isDownIng = false;
	/**
	 * When false, taps on the clip area are ignored even if a listener is already attached.
	 */
	private boolean bClick = true;
	private Context context;
	
	public ColVoiceView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public ColVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ColVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init(){
		View v = onCreateLayout();
		voice = (ImageView)v.findViewById(R.id.audiovoice);
		time = (TextView)v.findViewById(R.id.audioTime);
		area = v.findViewById(R.id.content_audio);
		time.setText("");
		this.addView(v);
	}
	
	private View onCreateLayout(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View mConvertView = inflater.inflate(R.layout.adapter_audiovoice,null);
		return mConvertView;
	}
	
	/**
	 * vv receives the visibility change, the click tag and the handler binding, while the url,
	 * time, player and voicePath are stored on this view; callers normally pass this view itself.
	 */
	public void initData(String audiourl,String audiotime,boolean canClick,ColVoiceView vv){
		bClick = canClick;
		if(!urlIsOk(audiourl)){
			vv.setVisibility(View.GONE);
		}else{
			if(canClick){
				area.setOnClickListener(this);
				area.setTag(vv);
			}
			audioUrl = audiourl;
			audioTime = parseTime(audiotime);
			time.setText(audioTime);
			vv.setVisibility(View.VISIBLE);
			
			player = VoicePlayer.getInstance();
			player.initial(context);
			player.addVoicePlayListener(this);
			// Reads filePath at call time, so playback uses whatever file the latest download
			// stored for this view.
			voicePath =  new VoicePath() {
				public String getVoiceFilePath() {
					return filePath;
				}
			};
			initHandler(vv);
		}
	}
	
	/**
	 * Numeric input gets a trailing double quote, for example "12" becomes 12"; anything
	 * unparsable, including null, shows 0".
	 */
	private String parseTime(String time){
		try{
			Integer.parseInt(time);
		}catch(Exception e){
			e.printStackTrace();
			return "0\"";
		}
		return time + "\"";
	}
	
	/**
	 * Paths starting with "/" count as local files; anything else needs the literal "http:"
	 * prefix, so an https address fails and the view is hidden.
	 */
	private boolean urlIsOk(String url){
		boolean res = false;
		if(url == null){
			res = false;
		}else if(url.startsWith("/")){
			res = true;
		}else{
			res = isUrl(url);
		}
		return res;
	}
	
	private boolean isUrl(String url){
		return url != null && url.length() >= 5 && url.startsWith("http:");
	}
	
	
	/**
	 * Stops only if this view's clip is playing, then unregisters and releases the player and
	 * clears the shared current view.
	 */
	public void stop(){
		if(player != null){
			if(player.isPlaying(voicePath)){
				player.stop();
			}
			player.removeVoicePlayListener(this);
			player.release();
		}
		lastvv = null;
	}
	
	public void stopPlay(){
		if(lastvv != null){
			stopPlay(lastvv,true);
		}
	}
	
	public void stopPlay(boolean finish){
		if(lastvv != null){
			stopPlay(lastvv,finish);
		}
	}
	
	public boolean isPlaying(){
		return player.isPlaying(voicePath);
	}
	
	/**
	 * With isFinish false, only the icon is reset to the played image and playback continues.
	 */
	private void stopPlay(ColVoiceView thisView,boolean isFinish){
		if(isFinish){
			thisView.player.stop();
		}
		thisView.voice.setImageResource(R.drawable.voice_played);
	}
	
	/**
	 * The first tapped view becomes current; switching to a different view stops the old one
	 * first. Either way the new view's filePath is cleared.
	 */
	private void setLastVoiceView(ColVoiceView clickv){
		if(clickv != null){
			if(lastvv == null){
				lastvv = clickv;
				lastvv.filePath = null;
			}else if(lastvv != clickv){//从一个view到另一个view
				resetLastVoiceView(clickv);
			}
		}
	}
	
	private void resetLastVoiceView(ColVoiceView clickv){
		//上一个音乐正在播放，那么停止掉，赋值最新的 view，再将数据清空
		lastvv.stopPlay(lastvv,true);
		lastvv = clickv;
		lastvv.filePath = null;
	}
	
	@Override
	public void onClick(View v) {
		if(v == area && bClick){
			ColVoiceView vv = (ColVoiceView)v.getTag();
			setLastVoiceView(vv);
			// Checks this view's own voicePath, so a second tap on a playing clip stops it instead
			// of restarting it.
			if(isPlaying()){
				vv.player.stop();
			}else{
				lastvv = vv;
				doDownLoad(audioUrl,vv);
			}
		}
	}
	
	protected void doDownLoad(final String url,final ColVoiceView thisView){
		// A stored file path replays straight away; otherwise isDownIng keeps a second tap from
		// starting another download while one is running.
		if(filePath != null && playHandler != null){
			playHandler.sendEmptyMessage(DOWN_SUCCESS);
		}else if(!isDownIng){
			new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String murl = params[0];
				String resfile = FLApplication.getOwnFileCachePath(murl);  
				HttpUtils.doDownload(murl, resfile, null,null,  
	                        new AtomicBoolean(false));
				// A missing file yields null, so DOWN_SUCCESS then finds no path and plays
				// nothing.
				if(resfile == null || !new File(resfile).exists()){
					return null;
				}
				return resfile;
			}

			@Override
			protected void onPreExecute() {
				isDownIng = true;
			}
			
			 @Override  
			 protected void onPostExecute(String Result) {  
				 // The result goes to the view that started the download; it plays only if that
				 // view is still current.
				 thisView.filePath = Result;
				 isDownIng = false;
				 if(lastvv == thisView){
					 thisView.playHandler.sendEmptyMessage(DOWN_SUCCESS);
				 }
			 }  
			 }.execute(url);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(final ColVoiceView thisView){
		// Created once per view. The no-argument Handler binds to the looper of the thread that
		// called initData, so the player callbacks below end up running there.
		if(playHandler ==null){
			playHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(lastvv == null){
						lastvv = thisView;
					}
					if(msg.what == DOWN_SUCCESS){//下载完毕
						if(lastvv.filePath != null){
							lastvv.player.setSpeakerOn(true);
							// Plays the path from this handler's own voicePath through the current
							// view's player, with the speaker on.
							lastvv.player.play(voicePath);
						}
					}else if(msg.what == CHANGE_VOICE){//播放开始
						// Once playback stops, the running animation is stopped and the loop ends;
						// while playing, the drawable is restarted and the message is re-posted
						// without delay.
						if(!lastvv.isPlaying()){
							if(ad != null){
								ad.stop();
							}
						}else{
							lastvv.voice.setImageResource(R.drawable.animlist_play_voice);
							ad = (AnimationDrawable)lastvv.voice.getDrawable();
							ad.start();
							//仍在播放时继续发送消息
							if(lastvv.isPlaying()){
								playHandler.sendEmptyMessage(CHANGE_VOICE);
							}
						}
					}else if(msg.what == PLAY_COM){//播放结束
						lastvv.voice.setImageResource(R.drawable.voice_played);
					}
				}
				
			};
		}
	}

	@Override
	public void onVoicePlayStarted(VoicePath path) {
		// All four player callbacks only post messages, so no view is touched from the player's
		// own thread.
		playHandler.sendEmptyMessage(CHANGE_VOICE);
	}

	@Override
	public void onVoicePlayStoped(VoicePath path) {
		playHandler.sendEmptyMessage(PLAY_COM);
	}

	@Override
	public void onVoicePlayErrored(VoicePath path) {
		playHandler.sendEmptyMessage(PLAY_COM);
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath path) {
		playHandler.sendEmptyMessage(PLAY_COM);
	}

}

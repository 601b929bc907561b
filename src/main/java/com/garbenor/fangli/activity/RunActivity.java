/*
 * Runs a timed two-part dialogue drill. The lines of a level are taken in pairs per round: one
 * side is played from an audio file while the user records the other, and a second pass swaps the
 * sides. After the intent ids are checked, a level-read event fills contents and a three-step
 * countdown animation starts playback or recording. The end callbacks of audio playback,
 * speech-engine results and animations then chain into one another through the shared role, time
 * and count fields. A Scroller run from 0 to 100 drives the progress ring, and at the end the
 * recordings are joined and the mean engine score goes to RunResultActivity.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.aispeech.android.HelloStreamHelper;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLFilePaths;
import com.garbenor.fangli.FLMediaPlayer;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.modle.Level;
import com.garbenor.fangli.view.PlayButton;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RunActivity extends XBaseActivity implements View.OnClickListener,
		Animation.AnimationListener,FLMediaPlayer.AudioListener,Runnable{
	private String courseid;
	private String levelid;
	private PlayButton up_play,down_play;
	private PlayButton up_record,down_record;
	private TextView up_contente,down_contente;
	private ImageView more;
	private ImageView up_user,down_user;
	private ImageView down_myhead,up_myhead;
	/**
	 * Duration in ms of the clip being played, set by AudioFilePlayMillisecTime; onResume uses it
	 * to turn the playback position into a 0-100 progress value.
	 */
	private int length;
	private FrameLayout ffup,ffdown;
	private FrameLayout ffrecordup,ffrecorddown;
	private LinearLayout llanimation;
	private ImageView pic1,pic2;
	private AnimationSet animationSet;
	private TranslateAnimation translateAnimation1,translateAnimation2;
	private int role = 1; // 1: play the upper line, record the lower one; 2: the reverse
	/**
	 * Dialogue lines: round time uses index (time-1)*2 for the upper line and (time-1)*2+1 for the
	 * lower one, so with 5 lines round 3 has only an upper line (index 4).
	 */
	private List<Level.Content_List> contents;
	/**
	 * 1-based round number; donext() allows rounds up to (contents.size()+1)/2.
	 */
	private int time = 1;
	private FLMediaPlayer mediaPlayer;
	/**
	 * True once the speech engine exists; onClick ignores every tap until then.
	 */
	private boolean AIEngin = false;
	private HelloStreamHelper mInstance;
	/**
	 * Third countdown step: it runs 800 ms after the second slide step ends, shows the go images
	 * and starts the scale-and-fade set, whose end (with count 3) starts playing or recording.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			count = 3;
			pic2.setImageResource(R.drawable.count_backwards_go);
			pic1.setImageResource(R.drawable.count_backwards_go);
			llanimation.startAnimation(animationSet);
		};
	};
	/**
	 * Countdown step: 1 and 2 for the two slide-down steps, 3 for the final fade; onAnimationEnd
	 * uses it to tell which step just ended.
	 */
	private int count = 0;
	/**
	 * Used only as a timer from 0 to 100; run() reads getCurrX() as the progress ring value.
	 */
	private Scroller scroller;
	/**
	 * Set by startrecord and cleared when recording is stopped or the engine reports; while it is
	 * set, run() stops the engine once the scroller runs out.
	 */
	private boolean recording = false;
	/**
	 * Set when showDialog interrupts a recording, so the engine result that follows is dropped
	 * instead of scored and advanced; that result clears it again.
	 */
	private boolean stop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		if (getIntent().hasExtra("courseid")) {
			courseid = getIntent().getStringExtra("courseid");
		}
		if (getIntent().hasExtra("levelid")) {
			levelid = getIntent().getStringExtra("levelid");
		}
		// super.onCreate must still run before finish, because Android requires it in every
		// onCreate; a missing id closes the screen at once.
		if (TextUtils.isEmpty(levelid) || TextUtils.isEmpty(courseid)) {
			super.onCreate(savedInstanceState);
			finish();
		} else {
			addAndManageEventListener(FLEventCode.AIEnginNewFaile_HS);
			addAndManageEventListener(FLEventCode.AIEnginNewSuccess_HS);
			addAndManageEventListener(FLEventCode.AIEnginRecordFaile_HS);
			addAndManageEventListener(FLEventCode.AIEnginRecordResult_HS);
			mInstance=HelloStreamHelper.getInstance(IMKernel.getLocalUser());
			super.onCreate(savedInstanceState);
			mInstance.onCreate(this);
			mRelativeLayoutTitle.setVisibility(View.GONE);
			ffup=(android.widget.FrameLayout) findViewById(R.id.ffup);
			up_user=(ImageView) findViewById(R.id.up_user);
			up_record=(com.garbenor.fangli.view.PlayButton) findViewById(R.id.up_record);
			up_record.setBackgroundResource(0);
			up_play=(com.garbenor.fangli.view.PlayButton) findViewById(R.id.up_play);
			up_contente=(TextView)findViewById(R.id.up_contente);
			ffdown=(android.widget.FrameLayout) findViewById(R.id.ffdown);
			down_play=(com.garbenor.fangli.view.PlayButton) findViewById(R.id.down_play);
			down_user=(ImageView) findViewById(R.id.down_user);
			down_record=(com.garbenor.fangli.view.PlayButton) findViewById(R.id.down_record);
			down_record.setBackgroundResource(0);
			down_contente=(TextView) findViewById(R.id.down_contente);
			more=(ImageView) findViewById(R.id.more);
			llanimation=(LinearLayout) findViewById(R.id.llanimation);
			pic1=(ImageView) findViewById(R.id.pic1);
			pic2=(ImageView) findViewById(R.id.pic2);
			ffrecordup=(android.widget.FrameLayout) findViewById(R.id.ffrecordup);
			ffrecordup.setVisibility(View.GONE);
			ffrecorddown=(android.widget.FrameLayout) findViewById(R.id.ffrecorddown);
			up_myhead=(ImageView) findViewById(R.id.up_myhead);
			down_myhead=(ImageView) findViewById(R.id.down_myhead);
			up_user.setImageResource(R.drawable.avatar_boy_100);
			down_user.setImageResource(R.drawable.avatar_girl_100);
			FLVCardProvider.getInstance_2().setAvatar(up_myhead,
					IMKernel.getLocalUser());
			FLVCardProvider.getInstance_2().setAvatar(down_myhead,
					IMKernel.getLocalUser());
			up_record.setOnClickListener(this);
			down_record.setOnClickListener(this);
			more.setOnClickListener(this);
			// Both number images slide down 130dp over 300 ms after a 700 ms hold, so each
			// countdown step takes about one second.
			translateAnimation1 = new TranslateAnimation(0,
					0, 0, SystemUtils.dipToPixel(this, 130));
			translateAnimation2 = new TranslateAnimation(0,
					0, 0, SystemUtils.dipToPixel(this, 130));
			translateAnimation1.setDuration(300);
			translateAnimation1.setFillAfter(true);
			translateAnimation2.setDuration(300);
			translateAnimation2.setFillAfter(true);
			translateAnimation1.setAnimationListener(this);
			translateAnimation2.setAnimationListener(this);
			translateAnimation1.setStartOffset(700);
			translateAnimation2.setStartOffset(700);
			llanimation.setVisibility(View.VISIBLE);
			
			animationSet = new AnimationSet(true);
			// Grows the box by screen width divided by 150dp with integer division, pivoting at
			// half of 150dp and 130dp; a 1080px screen at 3x density gives 1080/450 = 2.
			Animation m1 = new ScaleAnimation(1, XApplication.getScreenWidth()/SystemUtils.dipToPixel(this, 150), 1,
					XApplication.getScreenWidth()/SystemUtils.dipToPixel(this, 150),SystemUtils.dipToPixel(this, 150)/2, SystemUtils.dipToPixel(this, 130)/2);
			Animation m2 = new AlphaAnimation(1, 0);
			animationSet.addAnimation(m1);
			animationSet.addAnimation(m2);
			animationSet.setDuration(500);
			animationSet.setFillAfter(false);
			animationSet.setAnimationListener(this);
			mediaPlayer=new FLMediaPlayer();
			mediaPlayer.setOnAudioLenthListener(this);
			scroller=new Scroller(this,new LinearInterpolator());
			// Removes any earlier res file, the first path runover passes to FLUtils.uniteWav for
			// each recorded line.
			FileHelper.deleteFile(FLFilePaths
					.getListenWorkRecordAudioFolderPath("res"));
			// Without the engine the level is not read yet; the AIEnginNewSuccess_HS event hides
			// the progress dialog and reads it then.
			if(mInstance.hasEngin())
			{
				AIEngin=true;
				pushEvent(FLEventCode.DB_ReadLevel, courseid, levelid);
			}else
			{
				showXProgressDialog();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only a clip paused by onPause and restarts the ring where it stopped: at 1000 ms
		// of a 4000 ms clip, post is 25 and the ring goes from 25 to 100 over the remaining 3000
		// ms.
		if(mediaPlayer.isPlaying()&&mediaPlayer.isPause())
		{
			int postotalduration=mediaPlayer.getmMediaPlayer().getCurrentPosition();
			int post=postotalduration*100/length;
			mediaPlayer.goOn();
			scroller.startScroll(post, 0, 100-post, 0, length-mediaPlayer.getmMediaPlayer().getCurrentPosition());
			more.post(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mediaPlayer.paush();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
	}

	/**
	 * Starts this screen with the two ids onCreate requires; if either is missing or empty, the
	 * screen closes immediately.
	 */
	public static void lunch(Activity activity, String courseid, String levelid) {
		Intent intent = new Intent(activity,RunActivity.class);
		intent.putExtra("courseid", courseid);
		intent.putExtra("levelid", levelid);
		activity.startActivity(intent);
	}

	/**
	 * Halts the current step before the pause menu appears. A running recording is stopped with
	 * stop set so its coming result is ignored; otherwise any playing audio is stopped. The rings
	 * and the record highlight of the active side are then reset.
	 */
	private void showDialog() {
		if(mInstance.isRecording())
		{
			recording=false;
			mInstance.stopRecord();
			showXProgressDialog();
			stop=true;
		}else if(mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
		if(role==1)
		{
			up_play.setRadio(0);
			down_record.setBackgroundResource(0);
			down_record.setRadio(0);
		}else{
			down_play.setRadio(0);
			up_record.setBackgroundResource(0);
			up_record.setRadio(0);
		}
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_run, null);
		Button restart = (Button) view.findViewById(R.id.restart);
		Button btn_ok = (Button) view.findViewById(R.id.goon);
		Button btn_cancel = (Button) view.findViewById(R.id.exit);
		
		// Restart goes back to round 1 of the first pass and replays the countdown from its first
		// step.
		restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				role=1;
				time=1;
				nextdialogue();
				llanimation.setVisibility(View.VISIBLE);
			    pic1.setImageResource(R.drawable.count_backwards_2);
			    pic2.setImageResource(R.drawable.count_backwards_3);
			    count=1;
			    pic1.startAnimation(translateAnimation1);
			    pic2.startAnimation(translateAnimation2);
			    dialog.cancel();
			}
		});
		// Continue repeats the current round from its first step: pass 1 plays the upper line
		// again, and pass 2 records the upper line again even if the lower line was playing.
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(role==1)
				{
					playAudio();
				}else if (role==2) {
					startrecord();
				}
				dialog.cancel();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * Polls the scroller on the UI thread, reposting itself through more.post until the scroller
	 * finishes, and moves the ring of the playing side or of the recording side. When the
	 * recording time runs out, it stops the engine and waits on the progress dialog for the
	 * result.
	 */
	@Override
	public void run() {
		if(scroller.computeScrollOffset())
		{
			if(mediaPlayer.isPlaying())
			{
				if(role==1)
				{
					up_play.setRadio(scroller.getCurrX());
				}else{
					down_play.setRadio(scroller.getCurrX());
				}
			}else if (mInstance.isRecording()) {
				if(role==1)
				{
					down_record.setRadio(scroller.getCurrX());
				}else{
					up_record.setRadio(scroller.getCurrX());
				}
			}
			more.post(this);
		}else if (recording) {
			up_record.setRadio(0);
			down_record.setRadio(0);				
			mInstance.stopRecord();				
			showXProgressDialog();
		}
	}
	
	
	
	
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only translateAnimation1 advances the countdown, so the matching end of
		// translateAnimation2 does not count a step twice.
		if(count==1&&translateAnimation1==animation)
		{
		    pic1.setImageResource(R.drawable.count_backwards_1);
		    pic2.setImageResource(R.drawable.count_backwards_2);
		    count=2;
		    pic1.startAnimation(translateAnimation1);
		    pic2.startAnimation(translateAnimation2);
		}else if (count==2&&translateAnimation1==animation) {
			handler.sendEmptyMessageDelayed(1, 800);
		}
		else if (count==3&&animationSet==animation) {
			llanimation.setVisibility(View.GONE);
			if(role==1)
			{
				playAudio();
			}else {
				startrecord();
			}
			
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the highlighted record button while recording ends it early; the engine result
		// then scores it and moves on through recordover.
		if(AIEngin&&v==up_record&&mInstance.isRecording())
		{
				up_record.setRadio(0);
				down_record.setRadio(0);				
				mInstance.stopRecord();		
				recording=false;
				up_record.setBackgroundResource(0);
				showXProgressDialog();
		}else if (AIEngin&&v==down_record&&mInstance.isRecording()) {
			up_record.setRadio(0);
			down_record.setRadio(0);				
			mInstance.stopRecord();	
			recording=false;
			down_record.setBackgroundResource(0);
			showXProgressDialog();
		}
		else if(AIEngin&&v==more&&llanimation.getVisibility()==View.GONE)
		{
			showDialog();
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode()==FLEventCode.DB_ReadLevel&&event.isSuccess())
		{
			Level level=(Level) event.getReturnParamAtIndex(0);
			if(level!=null)
			{
				contents=level.getContent_list();
				time=1;
				role=1;
				// A level with no lines closes the screen; otherwise the first pass starts at
				// round 1 with the countdown.
				if(cando())
				{
					nextdialogue();
					llanimation.setVisibility(View.VISIBLE);
				    pic1.setImageResource(R.drawable.count_backwards_2);
				    pic2.setImageResource(R.drawable.count_backwards_3);
				    count=1;
				    pic1.startAnimation(translateAnimation1);
				    pic2.startAnimation(translateAnimation2);
				}else {
					finish();
				}
			}
		}else if (event.getEventCode()==FLEventCode.AIEnginNewSuccess_HS) {
			// The engine is ready after onCreate waited for it, and only now is the level read.
			AIEngin=true;
			dismissXProgressDialog();
			pushEvent(FLEventCode.DB_ReadLevel, courseid, levelid);
		}else if (event.getEventCode()==FLEventCode.AIEnginNewFaile_HS) {
			mToastManager.show(R.string.toast_AIEgineNewFaile);
			finish();
		}else if (event.getEventCode()==FLEventCode.AIEnginRecordFaile_HS) {
			mToastManager.show(R.string.toast_AIEgineRecordFaile);
			// Nothing records, so the ring's end waits for no result.
			recording=false;
		}else if (event.getEventCode()==FLEventCode.AIEnginRecordResult_HS) {
			dismissXProgressDialog();
			recording=false;
			// A result that arrives after showDialog stopped the recording is dropped without
			// scoring or advancing.
			if(!stop){
				// Stores the result.overall score under the second parameter, the recording path
				// that runover looks up for each tem file; a result without a result key gets no
				// score, but the drill still moves on.
				if(((JSONObject)event.getParamAtIndex(0)).has("result")){
					try {
						int score = ((JSONObject)event.getParamAtIndex(0)).getJSONObject("result").getInt("overall");
						pathToScoreHashMap.put(((String)event.getParamAtIndex(1)), score);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					up_record.setRadio(0);
					down_record.setRadio(0);							
					mInstance.stopRecord();		
				}
				
				recordover();
			}
			stop=false;
		}
		else if(event.getEventCode()==FLEventCode.HTTP_DownAudio&&event.getParamAtIndex(5) instanceof Level.Content_List)
		{
			// Only downloads started by playAudio carry a Content_List as the sixth parameter; the
			// clip plays from the index computed from the current time and role.
			dismissXProgressDialog();
			if(!event.isSuccess()){
				mToastManager.show(R.string.toast_audionoexit);
				finish();
				return;
			}
			mediaPlayer.play(FLFilePaths
					.getMyCourseLevleAudioSavePath(courseid, levelid, contents
							.get((time - 1) * 2+role-1).getRadio()));
		}
	}
	

	/**
	 * True when the level has at least one line.
	 */
	protected boolean cando() {
		if(contents.size()>0)
		{
			return true;
		}else {
			return false;			
		}
	}
	/**
	 * Rounds are pairs of lines, rounded up: 5 lines give (5+1)/2 = 3 rounds, so time 4 returns
	 * false.
	 */
	protected boolean donext() {
		if((contents.size()+1)/2>=time)
		{    
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Shows the play frame on the side being played and the record frame on the other side, then
	 * fills both texts for round time. When the lower line is missing, its text and both lower
	 * frames become INVISIBLE, which AudioFilePlayOver and recordover later check to end a pass.
	 */
	protected void nextdialogue() {
		if(role==1)
		{
			ffrecordup.setVisibility(View.GONE);
			ffup.setVisibility(View.VISIBLE);
			ffrecorddown.setVisibility(View.VISIBLE);
			ffdown.setVisibility(View.GONE);
			down_record.setBackgroundResource(0);
		}else {
			ffrecordup.setVisibility(View.VISIBLE);
			ffup.setVisibility(View.GONE);
			ffrecorddown.setVisibility(View.GONE);
			ffdown.setVisibility(View.VISIBLE);
			up_record.setBackgroundResource(0);
		}
		if(contents.size()>(time-1)*2+1)
		{
			down_contente.setText(contents.get((time-1)*2+1).getEnglish());
			down_contente.setVisibility(View.VISIBLE);
			if(role==1)
			{
				ffrecorddown.setVisibility(View.VISIBLE);
				ffdown.setVisibility(View.GONE);
			}else {
				ffrecorddown.setVisibility(View.GONE);
				ffdown.setVisibility(View.VISIBLE);
			}
			
		}else {
			down_contente.setVisibility(View.INVISIBLE);
			ffdown.setVisibility(View.INVISIBLE);
			ffrecorddown.setVisibility(View.INVISIBLE);
		}
		if(contents.size()>(time-1)*2)
		{
			up_contente.setText(contents.get((time-1)*2).getEnglish());
			up_contente.setVisibility(View.VISIBLE);
		}else {
			up_contente.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void AudioFilePlayMillisecTime(long millisec) {
		length=(int)millisec;
		scroller.startScroll(0, 0, 100, 0, length);
		more.post(this);
	}

	@Override
	public void AduioFilePlayFail() {
	}

	@Override
	public void AudioFilePlayOver() {
		up_play.setRadio(0);
		down_play.setRadio(0);
		if(role==1){
			if(down_contente.getVisibility()==View.INVISIBLE)
			{
				role=2;
				time=1;
				nextdialogue();
				llanimation.setVisibility(View.VISIBLE);
			    pic1.setImageResource(R.drawable.count_backwards_2);
			    pic2.setImageResource(R.drawable.count_backwards_3);
			    count=1;
			    pic1.startAnimation(translateAnimation1);
			    pic2.startAnimation(translateAnimation2);
			}else{
				startrecord();
			}
		}else {
			time++;
			if(donext()){
				nextdialogue();
				startrecord();
			}else {
				runover();
			}
		}
		
	}
	/**
	 * Joins each existing tem recording, from index 0 upward, into the res file and averages the
	 * stored scores with integer division: scores 80, 90 and 75 give 245/3 = 81. With no score, no
	 * result screen opens; an IOException from joining skips finish, and finally hides the
	 * progress dialog either way.
	 */
	protected void runover()
	{
		showXProgressDialog();
		try {
			int count = 0;
			int average = 0;
			int allscore = 0;
			int end = contents.size() - 1;
			for (int i = 0; i <= end; i++) {
				if (FileHelper.isFileExists(FLFilePaths.getListenWorkRecordAudioFolderPath("tem"+i))) {
					FLUtils.uniteWav(FLFilePaths.getListenWorkRecordAudioFolderPath("res"), FLFilePaths.getListenWorkRecordAudioFolderPath("tem"+i));
				}
				if(pathToScoreHashMap.containsKey(FLFilePaths
						.getListenWorkRecordAudioFolderPath("tem" + i)))
				{
					allscore = allscore+ pathToScoreHashMap.get(FLFilePaths
							.getListenWorkRecordAudioFolderPath("tem"+i));
					count++;
				}
			}
			if(count!=0)
			{
				average = allscore/count;
				RunResultActivity.lunch(this, levelid, courseid,average);
			}
			finish();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			dismissXProgressDialog();
		}
		
	
	}

	
	/**
	 * Plays the line for the current role (role 1 the upper, role 2 the lower); if play returns
	 * false, the clip is downloaded and played when HTTP_DownAudio succeeds (a failed download
	 * closes the test).
	 */
	protected void playAudio() {
		if (!mediaPlayer.play(FLFilePaths
				.getMyCourseLevleAudioSavePath(courseid, levelid, contents
						.get((time - 1) * 2+role-1).getRadio()))) {
			pushEvent(FLEventCode.HTTP_DownAudio,
					contents.get((time - 1) * 2+role-1).getRadio(), FLFilePaths
							.getMyCourseLevleAudioSavePath(courseid, levelid,
									contents.get((time - 1) * 2+role-1).getRadio()), null,
					null, null, contents.get((time - 1) * 2+role-1));
			showXProgressDialog();
		}
	}
	/**
	 * Engine scores keyed by recording path, filled by the AIEnginRecordResult_HS event and read
	 * by runover.
	 */
	HashMap<String, Integer> pathToScoreHashMap = new HashMap<String, Integer>();	
	protected void startrecord() {
	   String []contentes;
	   String content;
	   // Index of the line to record: the lower line in pass 1, the upper line in pass 2; it also
	   // names the tem file.
	   int pos=(time-1)*2+(role==1?1:0);
	   if(role==1)
	   {
		   down_record.setBackgroundResource(R.drawable.course_btn_record_green);
		   content=FLUtils.normalString(down_contente.getText().toString().trim());
		   // ASCII and full-width punctuation becomes spaces before the split, and the recording
		   // time is 1200 ms per piece, counting empty pieces between adjacent separators: a
		   // normalized Hi, you. becomes Hi  you and splits into 3 pieces, giving 3600 ms.
		   contentes = content.replace("，", " ").replace("。", " ").replace(",", " ").replace(".", " ")
				   .replace("?", " ").replace("？", " ").replace("！", " ").replace("!", " ").split(" ");
	   }else {
		   up_record.setBackgroundResource(R.drawable.course_btn_record_green);
		   content=FLUtils.normalString(up_contente.getText().toString().trim());
		   contentes = content.replace("，", " ").replace("。", " ").replace(",", " ").replace(".", " ")
				   .replace("?", " ").replace("？", " ").replace("！", " ").replace("!", " ").split(" ");
	   }
	   if(contentes!=null&&contentes.length!=0)
	   {
		   scroller.startScroll(0, 0, 100, 0, contentes.length*1200); 
	   }else {
		   scroller.startScroll(0, 0, 100, 0, 1200);
	   }
	   mInstance.startRecord(FLFilePaths.getListenWorkRecordAudioFolderPath("tem"+pos), content);
	   recording=true;
	   more.post(this);
	}
	/**
	 * Called from the engine result event. In pass 1 the recorded lower line ends the round, so
	 * the next upper line plays, or else pass 2 begins with the countdown. In pass 2 the upper
	 * line was recorded, so the lower line plays next, or the results are built when the round has
	 * none.
	 */
	protected void recordover() {
		if(role==1)
		{
			time++;
			if(donext())
			{
				nextdialogue();
				playAudio();
			}else{
				role=2;
				time=1;
				nextdialogue();
				llanimation.setVisibility(View.VISIBLE);
			    pic1.setImageResource(R.drawable.count_backwards_2);
			    pic2.setImageResource(R.drawable.count_backwards_3);
			    count=1;
			    pic1.startAnimation(translateAnimation1);
			    pic2.startAnimation(translateAnimation2);
			}
		}else{
			if(down_contente.getVisibility()==View.VISIBLE)
			{
				up_record.setBackgroundResource(0);
				playAudio();
			}else {
				runover();
			}
		}
	}
	
}

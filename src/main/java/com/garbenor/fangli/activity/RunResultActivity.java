/*
 * Shows the outcome of a finished level run: the level id, course id and score arrive as intent
 * extras, and the next level is looked up from the course's level list. A MediaPlayer loads the
 * recorded audio file only to read its length, and onPrepared then starts an event chain.
 * onEventRunEnd continues it: a successful audio upload triggers the level post, and a successful
 * level post fills the views from the returned runresult. A progress dialog opened in onCreate is
 * dismissed on the chain's failure branches or once the level post ends. share() draws the same
 * result into an off-screen layout and saves it as an image for ShareUtils.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLFilePaths;
import com.garbenor.fangli.FLMediaPlayer;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.ShareDialog;
import com.garbenor.fangli.ShareUtils;
import com.garbenor.fangli.modle.Level;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.JsonParseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RunResultActivity extends XBaseActivity implements FLMediaPlayer.AudioListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,View.OnClickListener{

	/**
	 * The extra keys must match the ones onCreate reads; a missing or empty level id or course id
	 * closes the screen at once.
	 */
	public static void lunch(Activity activity,String levelid,String courseid,int score){
		Intent it = new Intent(activity,RunResultActivity.class);
		it.putExtra("levelid", levelid);
		it.putExtra("courseid", courseid);
		it.putExtra("score", score);
		activity.startActivity(it);
	}
	private String levelid;
	private String courseid;
	/**
	 * Stays null until a level post succeeds, so the share button does nothing before then.
	 */
	private runresult item;
	private int Score;
	private TextView lookrank;
	private Button returnlevel;
	private Button restart;
	private Button next;
	private Level nextLevel;
	private ImageView share;
	/**
	 * Whole seconds of the recorded audio, set in onPrepared and sent with the level post.
	 */
	private int second = 0;
	@Override
	public void onClick(View v) {
		// Each navigation branch calls finish() after starting its target, so this result screen
		// is removed rather than kept below it.
		if(v == lookrank){
			RankListActivity.lunch(this, courseid, levelid);
			finish();
		}else if(v == returnlevel){
			LevelListActivity.lunchActivity(this, courseid);
			finish();
		}else if(v == restart){
			RunActivity.lunch(this, courseid, levelid);
			finish();
		}else if(v == next){
			// A next level with a content list is run directly; otherwise the level list opens
			// through lunchDownActivity with that level's id.
			if(nextLevel != null){
				if(nextLevel.getContent_list() != null){
					RunActivity.lunch(this, courseid, nextLevel.getLevel_id());
				}else{
					LevelListActivity.lunchDownActivity(this, courseid, nextLevel.getLevel_id());
				}
				finish();
			}
		}else if(v == share){
			if(item != null)
			new ShareDialog(this, new ShareDialog.OnShareDialogClickListener() {
				
				@Override
				public void ShareSuccess(Platform platform, int platform_int,
						HashMap<String, Object> data) {
				}
				
				@Override
				public void ShareFailed(Platform platform, int platform_int, Throwable t) {
				}
				
				@Override
				public void ShareCancle(Platform platform) {
				}
				
				@Override
				public void OnShareClick(int what) {
					// The image path comes from share(), which returns an empty string if nothing
					// could be saved.
					ShareUtils.doShare(what, getString(R.string.share_runtext, item.getScore()), null, share());
				}
			}, true).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		// Extras are read and checked first, so a missing or empty level or course id finishes the
		// activity right after super.onCreate.
		if(getIntent().hasExtra("levelid")){
			levelid = getIntent().getStringExtra("levelid");
		}
		if(TextUtils.isEmpty(levelid)){
			super.onCreate(savedInstanceState);
			finish();
			return;
		}else{
			if(getIntent().hasExtra("courseid")){
				courseid = getIntent().getStringExtra("courseid");
			}
			if (TextUtils.isEmpty(courseid)) {
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
			if(getIntent().hasExtra("score")){
				Score = getIntent().getIntExtra("score", 0);
			}
		}
		
		super.onCreate(savedInstanceState);
		pic = (ImageView) findViewById(R.id.pic);
		rusult = (TextView) findViewById(R.id.rusult);
		score = (TextView) findViewById(R.id.score);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		maxhight = (TextView) findViewById(R.id.maxhight);
		rank = (TextView) findViewById(R.id.rank);
		lookrank = (TextView) findViewById(R.id.lookrank);
		returnlevel = (Button) findViewById(R.id.returnlevel);
		restart = (Button) findViewById(R.id.restart);
		next = (Button) findViewById(R.id.next);
		share = (ImageView) findViewById(R.id.share);
		
		lookrank.setOnClickListener(this);
		returnlevel.setOnClickListener(this);
		restart.setOnClickListener(this);
		next.setOnClickListener(this);
		share.setOnClickListener(this);
		// These buttons stay hidden until onEventRunEnd gets a successful level post result.
		returnlevel.setVisibility(View.GONE);
		restart.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		
		showXProgressDialog();
		// The result is read right after runEvent returns, so the level list must already be in
		// the event when the call ends.
		Event event = mEventManager.runEvent(FLEventCode.DB_ReadLevel, courseid, null);
		List<Level> levles = (List<Level>) event.getReturnParamAtIndex(0);
		// If levelid is not in the list, index stays 0. For example, with levels [A, B, C] and id
		// B, index is 1 and the next level is C. With id C, index 2 equals size-1, so there is no
		// next level. With an unknown id, the next level is B.
		int index = 0;
		for(Level item:levles){
			if(item.getLevel_id().equals(levelid)){
				index = levles.indexOf(item);
				break;
			}
		}
		if(index<levles.size()-1){
			nextLevel = levles.get(index+1);
		}
		
		// The player is never started. It only supplies the duration, and the upload chain starts
		// from its onPrepared callback.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		try {
			// The same "res" path is passed to the upload event in onPrepared.
			mMediaPlayer.setDataSource(FLFilePaths.getListenWorkRecordAudioFolderPath("res"));
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			dismissXProgressDialog();
		}
	}
	

    private MediaPlayer mMediaPlayer;
    
	private ImageView pic;
	private TextView rusult;
	private TextView score;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private TextView maxhight;
	private TextView rank;

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Integer division truncates, so a 4500 ms recording gives 4.
		second = mp.getDuration()/1000;
		pushEvent(FLEventCode.HTTP_UploadListenWorkWav, FLFilePaths.getListenWorkRecordAudioFolderPath("res"));
		// The player is released once the duration is read and is not used again.
		mMediaPlayer.release();
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		dismissXProgressDialog();
		// Returning false reports the error as not handled.
		return false;
	}


	@Override
	public void AudioFilePlayMillisecTime(long millisec) {
		
	}


	@Override
	public void AudioFilePlayOver() {
		
	}


	@Override
	public void AduioFilePlayFail() {
		
	}
	
	
	/**
	 * Holds the level post's result. Its fields are filled by JsonParseUtils.parse from the given
	 * JSON object, and onEventRunEnd and share() read them directly.
	 */
	public static class runresult{
		private String pic;
		private boolean isok;
		private int score;
		private int bestscore;
		private int star;
		private String beatrate;
		private int sort;
		
		public runresult(JSONObject josn){
			JsonParseUtils.parse(josn, this);
		}

		public String getPic() {
			return pic;
		}

		public boolean isIsok() {
			return isok;
		}

		public int getScore() {
			return score;
		}

		public int getBestscore() {
			return bestscore;
		}

		public int getStar() {
			return star;
		}

		public String getBeatrate() {
			return beatrate;
		}

		public int getSort() {
			return sort;
		}

	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// Adds the back button and the title to the base activity's frame.
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.runresult;
	}


	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == FLEventCode.HTTP_UploadListenWorkWav){
			if(event.isSuccess()){
				// The arguments are the level id, the score as text, the value returned by the
				// upload, and the duration in seconds as text.
				pushEvent(FLEventCode.HTTP_LevelPost,levelid,Score+"",event.getReturnParamAtIndex(0),second+"");
			}else{
				dismissXProgressDialog();
			}
		}else if(event.getEventCode() == FLEventCode.HTTP_LevelPost){
			dismissXProgressDialog();
			if(event.isSuccess()){
				pushEvent(FLEventCode.RunSuccess);
				// The event's first return value is expected to be a runresult; the views below
				// are filled from it.
				item = (runresult) event.getReturnParamAtIndex(0);
				XApplication.setBitmapEx(pic, item.pic, R.drawable.default_pt);
				if(item.isok){
					rusult.setText(R.string.runresult_success);
				}else{
					rusult.setText(R.string.runresult_fail);
				}
				score.setText(item.getScore()+"");
				star1.setImageResource(R.drawable.through_star_grey);
				star2.setImageResource(R.drawable.through_star_grey);
				star3.setImageResource(R.drawable.through_star_grey);
				// falls through so every star up to the earned count is lit
				switch(item.star){
				case 3:
					star3.setImageResource(R.drawable.through_star_orange);
				case 2:
					star2.setImageResource(R.drawable.through_star_orange);
				case 1:
					star1.setImageResource(R.drawable.through_star_orange);
				}
				maxhight.setText(getString(R.string.runresult_maxscore, item.bestscore));
				if(item.isok){
					rank.setText(getString(R.string.runresult_rank, item.beatrate,item.sort));
				}else{
					rank.setText(getString(R.string.runresult_rank_fail, item.beatrate));
				}
				lookrank.setText(R.string.runresult_lookrank);
				// Next is shown only when a next level exists, the score or best score reaches 60,
				// and that level has a content list. For example, a score of 55 with a best of 70
				// passes the score check, while 55 with a best of 40 hides the button.
				if(nextLevel == null){
					next.setVisibility(View.GONE);
				}else if(item.score<60 && item.bestscore<60){
					next.setVisibility(View.GONE);
				}else if(nextLevel.getContent_list() != null){
					next.setVisibility(View.VISIBLE);
				}else{
					next.setVisibility(View.GONE);
				}
				// Return and restart become visible after any successful level post, whether or
				// not the level was passed.
				returnlevel.setVisibility(View.VISIBLE);
				restart.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds a share image from a fresh layout that mirrors the on-screen result. It returns the
	 * saved file path, or an empty string when item is null or saving throws.
	 */
	protected String share(){
		String path = "";
		if(item == null){
			return path;
		}
		// The layout is inflated without a parent and never attached, so it exists only to be
		// drawn into a file.
		View share = LayoutInflater.from(RunResultActivity.this).inflate(R.layout.share_runresult, null);
		TextView rusult = (TextView) share.findViewById(R.id.rusult);
		TextView score = (TextView) share.findViewById(R.id.score);
		ImageView star1 = (ImageView) share.findViewById(R.id.star1);
		ImageView star2 = (ImageView) share.findViewById(R.id.star2);
		ImageView star3 = (ImageView) share.findViewById(R.id.star3);
		TextView maxhight = (TextView) share.findViewById(R.id.maxhight);
		TextView rank = (TextView) share.findViewById(R.id.rank);
		if(item.isok){
			rusult.setText(R.string.runresult_success);
		}else{
			rusult.setText(R.string.runresult_fail);
		}
		score.setText(item.getScore()+"");
		star1.setImageResource(R.drawable.through_star_grey);
		star2.setImageResource(R.drawable.through_star_grey);
		star3.setImageResource(R.drawable.through_star_grey);
		// Same fall-through as the on-screen stars: star count 2 lights star2 and star1.
		switch(item.star){
		case 3:
			star3.setImageResource(R.drawable.through_star_orange);
		case 2:
			star2.setImageResource(R.drawable.through_star_orange);
		case 1:
			star1.setImageResource(R.drawable.through_star_orange);
		}
		maxhight.setText(getString(R.string.runresult_maxscore, item.bestscore));
		if(item.isok){
			rank.setText(getString(R.string.runresult_rank, item.beatrate,item.sort));
		}else{
			rank.setText(getString(R.string.runresult_rank_fail, item.beatrate));
		}
		try {
			// An IOException is caught and ignored, so path keeps its empty value.
			path = FLUtils.saveView(share);
		} catch (IOException e) {
		}
		return path;
	}
}

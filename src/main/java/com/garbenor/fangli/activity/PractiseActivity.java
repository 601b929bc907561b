/*
 * Runs a practice screen that lists a level's sentences. For each sentence it plays the reference
 * audio, records the user reading it for scoring by a speech engine, and plays that recording
 * back. The level arrives through an event and is fed to a shared adapter; its row holder draws
 * each row and sends button clicks back to the activity's play and record methods. Per-row flags
 * on Content_List hold the play, pause and record state, and each change ends with
 * notifyDataSetChanged so updateView redraws from those flags. One Scroller drives a 0 to 100
 * progress value that this Runnable copies onto animationButton.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.aispeech.android.HelloStreamHelper;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLFilePaths;
import com.garbenor.fangli.FLMediaPlayer;
import com.garbenor.fangli.FLMediaPlayer.AudioListener;
import com.garbenor.fangli.FLUtils;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.CommonBaseAdapter.CommonBaseAdaperInterface;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fangli.modle.Level;
import com.garbenor.fangli.modle.Level.Content_List;
import com.garbenor.fangli.modle.Level.Content_List.wordscore;
import com.garbenor.fangli.modle.Sex;
import com.garbenor.fangli.view.PlayButton;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.XBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PractiseActivity extends XBaseActivity implements OnItemClickListener, AudioListener,
		Runnable, CommonBaseAdaperInterface, OnClickListener {
	/**
	 * Speech engine helper; its tag holds the row being recorded, so the result event can find
	 * that row.
	 */
	private HelloStreamHelper mInstance;
	private ListView lv;
	private CommonBaseAdapter mCommonBaseAdapter;
	private String courseid, levelid;
	/**
	 * Button that currently shows progress, set by the play and record methods or picked in
	 * updateView from style for the selected row.
	 */
	PlayButton animationButton;
	private TextView practice, tip;
	private ImageView continueplay;
	private FLMediaPlayer mediaPlayer;
	/**
	 * True once the engine exists; decides whether rows show the record button or a spinner.
	 */
	private boolean AIEngin = false;
	private Scroller scroller;
	/**
	 * Length in ms that the player reported for the current clip, used to resume the progress
	 * animation.
	 */
	private int audiolength;
	/**
	 * False from the start of a recording until its result or failure event; this blocks a new
	 * recording and playback of recordings.
	 */
	private boolean Cannext = true;
	/**
	 * Continuous mode: when true, the end of a clip starts the next row.
	 */
	private boolean conplay = false;
	private List<Content_List> contents;
	/**
	 * Which button of the selected row becomes animationButton: 1 reference play, 2 record, 3
	 * playback of the recording.
	 */
	int style;
	private int selecte = 0;
	/**
	 * True between starting a reference clip and the player reporting its length; run shows no
	 * play progress meanwhile.
	 */
	private boolean prepare = false;
	/**
	 * True while this screen has a recording running; run then animates progress and stops the
	 * recording when the time window ends.
	 */
	private boolean recordstatues = false;
	private View topview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		if (getIntent().hasExtra("courseid")) {
			courseid = getIntent().getStringExtra("courseid");
		}
		if (getIntent().hasExtra("levelid")) {
			levelid = getIntent().getStringExtra("levelid");
		}
		// Both ids are required, or the screen closes at once; super.onCreate still runs first
		// because an activity must call it.
		if (TextUtils.isEmpty(levelid) || TextUtils.isEmpty(courseid)) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		// These four engine event codes are handled in onEventRunEnd.
		addAndManageEventListener(FLEventCode.AIEnginNewFaile_HS);
		addAndManageEventListener(FLEventCode.AIEnginNewSuccess_HS);
		addAndManageEventListener(FLEventCode.AIEnginRecordFaile_HS);
		addAndManageEventListener(FLEventCode.AIEnginRecordResult_HS);
		mInstance = HelloStreamHelper.getInstance(IMKernel.getLocalUser());
		super.onCreate(savedInstanceState);
		mInstance.onCreate(this);
		// The engine may already exist; if not, AIEngin becomes true later on
		// AIEnginNewSuccess_HS.
		if (mInstance.hasEngin()) {
			AIEngin = true;
		}

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setKeepScreenOn(true);
		continueplay = (ImageView) findViewById(R.id.continueplay);
		practice = (TextView) findViewById(R.id.practice);
		tip = (TextView) findViewById(R.id.tip);
		topview = findViewById(R.id.topview);
		// The top view stays hidden until continuous mode starts.
		topview.setVisibility(View.INVISIBLE);
		practice.setOnClickListener(this);
		continueplay.setOnClickListener(this);
		mCommonBaseAdapter = new CommonBaseAdapter();
		mCommonBaseAdapter.setOnBaseAdaperInterface(this);
		lv.setAdapter(mCommonBaseAdapter);
		// The level loads asynchronously, and rows arrive in onEventRunEnd under DB_ReadLevel; a
		// failed read or a null level leaves the list empty.
		pushEvent(FLEventCode.DB_ReadLevel, courseid, levelid);

		// The linear interpolator makes currX grow evenly with time, so it matches the percent of
		// the duration that has passed.
		scroller = new Scroller(this, new LinearInterpolator());
		mediaPlayer = new FLMediaPlayer();
		mediaPlayer.setOnAudioLenthListener(this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == FLEventCode.DB_ReadLevel && event.isSuccess()) {
			Level level = (Level) event.getReturnParamAtIndex(0);
			if (level != null) {
				contents = level.getContent_list();
				mCommonBaseAdapter.replaceAll(contents);
			}
		} else if (event.getEventCode() == FLEventCode.AIEnginNewSuccess_HS) {
			AIEngin = true;
			mCommonBaseAdapter.notifyDataSetChanged();
		} else if (event.getEventCode() == FLEventCode.AIEnginNewFaile_HS) {
			mToastManager.show(R.string.toast_AIEgineNewFaile);
		} else if (event.getEventCode() == FLEventCode.AIEnginRecordFaile_HS) {
			mToastManager.show(R.string.toast_AIEgineRecordFaile);
			// This screen's recording did not start, so the row can record again.
			if (recordstatues) {
				Cannext = true;
				recordstatues = false;
				((Content_List) mInstance.getTag()).recording = false;
				mCommonBaseAdapter.notifyDataSetChanged();
			}
		} else if (event.getEventCode() == FLEventCode.AIEnginRecordResult_HS) {
			// The result closes the progress dialog opened in stoprecord, and Cannext allows
			// recording again.
			dismissXProgressDialog();
			Cannext = true;
			Content_List item = (Content_List) mInstance.getTag();
			// A payload with "result" gives the overall score and one wordscore per details entry,
			// so {"result":{"overall":75,...}} sets score 75; a non-null item.result makes
			// updateView show the score and colour the words.
			if (((JSONObject) event.getParamAtIndex(0)).has("result")) {
				// 记录评测结果成功，更新UI
				try {
					item.score = ((JSONObject) event.getParamAtIndex(0)).getJSONObject("result").getInt(
							"overall");
					JSONArray jsonArray = ((JSONObject) event.getParamAtIndex(0)).getJSONObject("result")
							.getJSONArray("details");
					int length = jsonArray.length();
					List<wordscore> list = new ArrayList<Level.Content_List.wordscore>();
					for (int n = 0; n < length; n++) {
						list.add(new wordscore(jsonArray.getJSONObject(n)));
					}
					item.result = list;
					mCommonBaseAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 恢复程序界面
				mInstance.stopRecord();
				recordstatues = false;
				if (animationButton != null) {
					animationButton.setRadio(0);
				}
				item.recording = false;
				mCommonBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (continueplay == v) {
			// Turning continuous mode off stops the player and clears the selected row's play
			// flags.
			if (conplay) {
				topview.setVisibility(View.INVISIBLE);
				conplay = false;
				tip.setText(R.string.parctise_continue);
				mediaPlayer.stop();
				stopplay(animationButton, (Content_List) mCommonBaseAdapter.getItem(selecte));
				continueplay.setImageResource(R.drawable.listen_btn_play);
			} else {
				conplay = true;
				topview.setVisibility(View.VISIBLE);
				tip.setText(R.string.parctise_stop);
				((Content_List) mCommonBaseAdapter.getItem(selecte)).canpaly = true;
				mCommonBaseAdapter.notifyDataSetChanged();
				lv.setSelection(selecte);
				continueplay.setImageResource(R.drawable.listen_btn_pause_green);
			}
		} else if (practice == v) {
			// Opens RunActivity for the same level, stops any recording and playback, then closes
			// this screen.
			RunActivity.lunch(this, courseid, levelid);
			mInstance.stopRecord();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Tapping the row already selected does nothing; a new row becomes selected and starts its
		// reference audio through canpaly.
		if (this.selecte != arg2) {
			this.selecte = arg2;
			((Content_List) mCommonBaseAdapter.getItem(selecte)).canpaly = true;
			mCommonBaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void run() {
		// While the scroller is still running, currX (0 to 100) becomes the button's progress and
		// run reposts itself for the next frame.
		if (scroller.computeScrollOffset()) {
			// Play progress shows only once the clip is ready, playing and not paused, and no
			// recording is running; during a recording progress always shows.
			if (!prepare && animationButton != null && mediaPlayer.isPlaying() && !mediaPlayer.isPause()
					&& !recordstatues) {
				animationButton.setRadio(scroller.getCurrX());
			} else if (animationButton != null && recordstatues) {
				animationButton.setRadio(scroller.getCurrX());
			}
			continueplay.post(this);
		} else {
			// When the time window ends during a recording, the recording is stopped; a three-word
			// sentence stops after 3600 ms.
			if(recordstatues){
				stoprecord(animationButton, (Content_List) mCommonBaseAdapter.getItem(selecte));
			}
			
		}
	}

	/**
	 * Row holder; each button carries its row as a tag, so onClick knows which item it acts on.
	 */
	public class MyViewholder extends ViewHolder implements OnClickListener {
		private ImageView head;
		private TextView textup;
		private TextView textdown;
		private TextView score;
		private LinearLayout llmake;
		private PlayButton play, playrecord;
		private PlayButton record;
		private ImageView user;
		private ProgressBar process;
		private FrameLayout fluser;

		public MyViewholder(View view) {
			super(view);
			head = (ImageView) view.findViewById(R.id.head);
			textup = (TextView) view.findViewById(R.id.textup);
			textdown = (TextView) view.findViewById(R.id.textdown);
			score = (TextView) view.findViewById(R.id.score);
			llmake = (LinearLayout) view.findViewById(R.id.llmake);
			play = (PlayButton) view.findViewById(R.id.play);
			record = (PlayButton) view.findViewById(R.id.record);
			process = (ProgressBar) view.findViewById(R.id.process);
			fluser = (FrameLayout) view.findViewById(R.id.fluser);
			user = (ImageView) view.findViewById(R.id.user);
			playrecord = (PlayButton) view.findViewById(R.id.playrecord);

			// Every row shows the local user's avatar.
			FLVCardProvider.getInstance_2().setAvatar(user, IMKernel.getLocalUser());

			play.setOnClickListener(this);
			record.setOnClickListener(this);
			playrecord.setOnClickListener(this);
		}

		@Override
		public void updateView(Object data) {
			final Content_List item = (Content_List) data;
			// Views are recycled, so the selected row claims animationButton by style, and a
			// holder now showing another row drops animationButton if it still points at one of
			// its own buttons.
			if (mCommonBaseAdapter.indexOf(item) == selecte) {
				switch (style) {
				case 1:
					animationButton = play;
					break;
				case 2:
					animationButton = record;
					break;
				case 3:
					animationButton = playrecord;
					break;
				}
				mediaPlayer.setTag(animationButton);
			} else if (animationButton == play || animationButton == record
					|| animationButton == playrecord) {
				animationButton = null;
				mediaPlayer.setTag(null);
			}
			if (item.getSex().getIntValue() == Sex.MALE.getIntValue()) {
				head.setImageResource(R.drawable.avatar_boy_100);
			} else {
				head.setImageResource(R.drawable.avatar_girl_100);
			}
			play.setTag(item);
			record.setTag(item);
			playrecord.setTag(item);
			textdown.setText(item.getChinese());
			if (item.result != null) {
				score.setVisibility(View.VISIBLE);
				fluser.setVisibility(View.VISIBLE);
				score.setText(item.score + "");
				SpannableString ss = new SpannableString(item.getEnglish());
				int start = 0;
				for (wordscore i : item.result) {
					// Words are matched left to right starting after the previous match. A word
					// that is not found is skipped and does not move the start position.
					int p = item.getEnglish().indexOf(i.word, start);
					if (p != -1) {
						start = p;
					} else {
						continue;
					}
					if (i.score >= 80) {
						ss.setSpan(new ForegroundColorSpan(Color.rgb(46, 123, 14)), start,
								start + i.word.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (i.score >= 60) {
						ss.setSpan(new ForegroundColorSpan(Color.rgb(10, 10, 10)), start,
								start + i.word.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						ss.setSpan(new ForegroundColorSpan(Color.rgb(253, 0, 0)), start,
								start + i.word.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					start += i.word.length();
				}
				textup.setText(ss);
			} else {
				score.setVisibility(View.INVISIBLE);
				fluser.setVisibility(View.GONE);
				textup.setText(item.getEnglish());
			}

			// canpaly starts the selected row's reference audio once and is cleared, so later
			// redraws don't restart it.
			if (mCommonBaseAdapter.indexOf(item) == selecte) {
				if (item.canpaly) {
					item.recording = false;
					item.palyingrecord = false;
					item.paushpalyingrecord = false;
					item.palying = true;
					item.paushpalying = false;
					item.canpaly = false;
					startpaly(play, item);
				}
				llmake.setVisibility(View.VISIBLE);
			} else {
				llmake.setVisibility(View.GONE);
			}
			// Each background comes from the row's flags; an idle button also has its progress
			// reset to 0.
			if (item.palying) {// 正在播放
				play.setBackgroundResource(R.drawable.course_btn_pause);
			} else if (item.paushpalying) {
				play.setBackgroundResource(R.drawable.course_btn_stop);
			} else {
				play.setBackgroundResource(R.drawable.course_btn_play);
				play.setRadio(0);
			}

			if (item.recording) {// 正在录音
				record.setBackgroundResource(R.drawable.course_btn_stop);
			} else {
				record.setBackgroundResource(R.drawable.course_btn_record_grey);
				record.setRadio(0);
			}

			if (item.palyingrecord) {// 正在播放
				playrecord.setBackgroundResource(R.drawable.course_btn_pause);
			} else if (item.paushpalyingrecord) {
				playrecord.setBackgroundResource(R.drawable.course_btn_stop);
			} else {
				playrecord.setBackgroundResource(R.drawable.course_btn_userplay);
				playrecord.setRadio(0);
			}
			// Without an engine the record button is hidden and a spinner shows in its place.
			if (AIEngin) {
				process.setVisibility(View.GONE);
				record.setVisibility(View.VISIBLE);
			} else {
				process.setVisibility(View.VISIBLE);
				record.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// Play and playback-of-recording each cycle from start to pause to resume, clearing
			// the row's other flags first.
			Content_List item = (Content_List) v.getTag();
			if (v == play) {
				item.recording = false;
				item.palyingrecord = false;
				item.paushpalyingrecord = false;
				if (item.palying) {// 正在播放
					item.palying = false;
					item.paushpalying = true;
					paushplay(play);
				} else if (item.paushpalying) {
					item.palying = true;
					item.paushpalying = false;
					continueplay(play);
				} else {
					item.palying = true;
					item.paushpalying = false;
					startpaly(play, item);
				}
			} else if (v == record) {
				item.palying = false;
				item.paushpalying = false;
				item.palyingrecord = false;
				item.paushpalyingrecord = false;
				// Tapping while recording stops it; a new recording starts only if Cannext, so no
				// other one is running or awaiting its score.
				if (item.recording) {// 正在录音
					stoprecord(record, item);
				} else if (Cannext) {
					item.recording = true;
					startrecord(record, item);
				}
			} else if (v == playrecord) {
				// Playback of the recording is ignored until the last recording's result or
				// failure has arrived.
				if (!Cannext) {
					return;
				}
				item.palying = false;
				item.paushpalying = false;
				item.recording = false;
				if (item.palyingrecord) {// 正在播放
					item.palyingrecord = false;
					item.paushpalyingrecord = true;
					paushplayrecord(playrecord);
				} else if (item.paushpalyingrecord) {
					item.palyingrecord = true;
					item.paushpalyingrecord = false;
					continueplayrecord(playrecord);
				} else {
					item.palyingrecord = true;
					item.paushpalyingrecord = false;
					startpalyrecord(playrecord, item);
				}
			}
		}
	}

	@Override
	public View createItemView() {
		// Inflated without a parent; the adapter attaches it.
		return LayoutInflater.from(this).inflate(R.layout.adapter_practise, null);
	}

	@Override
	public ViewHolder createItemHolder(View view) {
		return new MyViewholder(view);
	}

	@Override
	public boolean checkeCreateNewView(View convertView) {
		// A recycled convertView is always reused, and a new view is made only when there is none.
		return convertView == null;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.practise;
	}

	/**
	 * Starts this screen with the two extras that onCreate requires.
	 */
	public static void lunch(Activity activity, String courseid, String levelid) {
		Intent it = new Intent(activity, PractiseActivity.class);
		it.putExtra("courseid", courseid);
		it.putExtra("levelid", levelid);
		activity.startActivity(it);
	}

	@Override
	public void AudioFilePlayMillisecTime(long time) {
		audiolength = (int) time;
		// Progress runs from 0 to 100 over the clip length; for a 3000 ms clip currX is 50 after
		// 1500 ms.
		scroller.startScroll(0, 0, 100, 0, audiolength);
		prepare = false;
		continueplay.post(this);
	}

	@Override
	public void AudioFilePlayOver() {
		// The ended clip may be the reference or the recording, so both stop methods run on the
		// selected row; the player's tag is the button that started it.
		stopplay((PlayButton) mediaPlayer.getTag(),
				(Content_List) mCommonBaseAdapter.getItem(selecte));
		stopplayrecord((PlayButton) mediaPlayer.getTag(),
				(Content_List) mCommonBaseAdapter.getItem(selecte));
		// In continuous mode the next row plays with no button, and updateView then picks its play
		// button through style 1; after the last row the mode turns off.
		if (conplay && selecte + 1 < mCommonBaseAdapter.getCount()) {
			selecte++;
			startpaly(null, (Content_List) mCommonBaseAdapter.getItem(selecte));
			lv.setSelection(selecte);
		} else if (conplay) {
			conplay = false;
			topview.setVisibility(View.INVISIBLE);
			tip.setText(R.string.parctise_continue);
			continueplay.setImageResource(R.drawable.listen_btn_play);
		}
	}

	@Override
	public void AduioFilePlayFail() {
	}

	/**
	 * Stops current audio and any running recording, then plays the row's reference clip from the
	 * level's audio folder. Failure clears the flags, shows a toast and ends continuous mode.
	 * Success sets prepare, so progress waits for the length callback.
	 */
	protected void startpaly(PlayButton play, Content_List item) {
		mediaPlayer.stop();
		if (animationButton != null) {
			animationButton.setRadio(0);
			if (recordstatues) {
				stoprecord(animationButton, (Content_List) animationButton.getTag());
			}
		}
		if (play != null) {
			animationButton = play;
			animationButton.setRadio(0);
		}
		style = 1;
		if (!mediaPlayer.play(FLFilePaths.getMyCourseLevleAudioSavePath(courseid, levelid,
				item.getRadio()))) {
			item.palying = false;
			item.paushpalying = false;
			mToastManager.show(R.string.toast_audioerror);
			conplay = false;
			topview.setVisibility(View.INVISIBLE);
			tip.setText(R.string.parctise_continue);
			continueplay.setImageResource(R.drawable.listen_btn_play);
		} else {
			item.palying = true;
			item.paushpalying = false;
			prepare = true;
			mediaPlayer.setTag(play);
			mCommonBaseAdapter.notifyDataSetChanged();
		}
	}

	protected void continueplay(PlayButton play) {
		animationButton = play;
		style = 1;
		mediaPlayer.goOn();
		// Restarts progress from the current fraction: with 4000 ms length at position 1000, radio
		// is 25 and progress runs from 25 to 100 over 3000 ms.
		int radio = mediaPlayer.getmMediaPlayer().getCurrentPosition() * 100 / audiolength;
		scroller.startScroll(radio, 0, 100 - radio, 0, audiolength * (100 - radio) / 100);
		continueplay.post(this);
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	protected void paushplay(PlayButton play) {
		animationButton = play;
		style = 1;
		// The scroller keeps running, but run stops updating the radius while the player is
		// paused.
		mediaPlayer.paush();
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Only clears the flags and progress; it does not stop the player.
	 */
	protected void stopplay(PlayButton play, Content_List item) {
		item.palying = false;
		item.paushpalying = false;
		if (play != null) {
			play.setRadio(0);
		}
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Recording and playback are stopped after the activity starts closing.
		mInstance.stopRecord();
		mediaPlayer.stop();
	}

	protected void startrecord(PlayButton play, Content_List item) {
		// Cannext stays false until the engine's result or failure event arrives.
		Cannext = false;
		recordstatues = true;
		mediaPlayer.stop();
		if (animationButton != null) {
			animationButton.setRadio(0);
		}
		animationButton = play;
		style = 2;
		// The recording is saved to a per-row path keyed by the row's position, with the
		// normalized English text as the reference to score against.
		mInstance.startRecord(item.getAudioSavePath(courseid, levelid,
				mCommonBaseAdapter.indexOf(item)), FLUtils.normalString(item.getEnglish().trim()));
		// Punctuation becomes spaces, and the pieces set the time window at 1200 ms each; "How are
		// you?" splits into 3 pieces, giving 3600 ms.
		String[] items = item.getEnglish()
				.trim()
				.replace("，", " ")
				.replace("。", " ")
				.replace(",", " ")
				.replace(".", " ")
				.replace("?", " ")
				.replace("？", " ")
				.replace("！", " ")
				.replace("!", " ")
				.split(" ");

		// Lets the result or failure event find this row.
		mInstance.setTag(item);
		// recording time allowed: 1200 ms per word
		if (items != null && items.length >= 1) {
			scroller.startScroll(0, 0, 100, 0, items.length * 1200);
		} else {
			scroller.startScroll(0, 0, 100, 0, 1200);
		}
		continueplay.post(this);
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	protected void stoprecord(PlayButton record, Content_List item) {
		// Acts only while the engine is recording; the dialog stays open until the result event,
		// and Cannext stays false until then.
		if(mInstance.isRecording()){
			showXProgressDialog();
			mInstance.stopRecord();
			recordstatues = false;
			if (record != null) {
				record.setRadio(0);
			}
			item.recording = false;
			mCommonBaseAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Plays the user's saved recording for this row; if it cannot play, the flags are cleared with
	 * no toast.
	 */
	protected void startpalyrecord(PlayButton play, Content_List item) {
		mediaPlayer.stop();
		if (animationButton != null) {
			animationButton.setRadio(0);
			if (recordstatues) {
				stoprecord(animationButton, (Content_List) animationButton.getTag());
			}
		}
		animationButton = play;
		style = 3;
		if (!mediaPlayer.play(item.getAudioSavePath(courseid, levelid,
				mCommonBaseAdapter.indexOf(item)))) {
			item.palyingrecord = false;
			item.paushpalyingrecord = false;

		} else {
			mediaPlayer.setTag(play);
			mCommonBaseAdapter.notifyDataSetChanged();
		}
	}

	protected void continueplayrecord(PlayButton play) {
		animationButton = play;
		style = 3;
		mediaPlayer.goOn();
		// Uses the same progress math as continueplay, based on audiolength.
		int radio = mediaPlayer.getmMediaPlayer().getCurrentPosition() * 100 / audiolength;
		scroller.startScroll(radio, 0, 100 - radio, 0, audiolength * (100 - radio) / 100);
		continueplay.post(this);
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	protected void paushplayrecord(PlayButton play) {
		animationButton = play;
		style = 3;
		// Pauses the recording's playback; the scroller keeps running, but run does not update the
		// progress while paused.
		mediaPlayer.paush();
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	protected void stopplayrecord(PlayButton play, Content_List item) {
		// Clears the playback flags and progress only; the player itself is left as it is.
		item.palyingrecord = false;
		item.paushpalyingrecord = false;
		if (play != null) {
			play.setRadio(0);
		}
		mCommonBaseAdapter.notifyDataSetChanged();
	}
}

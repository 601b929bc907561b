/*
 * Ranking screen for one course level, which needs both "level_id" and "courseid" extras or it
 * closes at once. Pull-down refresh and bottom loading both push HTTP_GetRanking with the level
 * id, an offset and a page size of 20. A refresh puts the first returned entry in a head section
 * and the rest in a body section; a bottom load appends to the body. Both sections are shown
 * through one SectionAdapter. Each entry's audio plays through a single shared FLMediaPlayer,
 * downloaded first with HTTP_DownAudio if it is not cached. The playing and downing flags on Rank,
 * plus the waiting field, tie the player, the downloads and the row views together. The praise
 * button sends HTTP_PraiseLevel and adjusts the entry's count from the reply.
 */
package com.garbenor.fangli.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fangli.FLFilePaths;
import com.garbenor.fangli.FLMediaPlayer;
import com.garbenor.fangli.FLVCardProvider;
import com.garbenor.fangli.adapter.CommonBaseAdapter;
import com.garbenor.fangli.adapter.ViewHolder;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RankListActivity extends BottomLoadActivity implements FLMediaPlayer.AudioListener,View.OnClickListener{
	
	private String level_id;
	private String courseid;
	
	private CommonBaseAdapter mCommonBaseAdapter;
	private CommonBaseAdapter headCommonBaseAdapter;
	private SectionAdapter sectionAdapter;
	
	private FLMediaPlayer mediaPlayer;
	
	/**
	 * Formats each entry's time for the body rows.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * True while an audio download pushed by playRankAuido is pending; play clicks are ignored
	 * until onEventRunEnd clears it.
	 */
	private boolean waiting;
	
	private TextView name;
	private TextView refreshrecord;
	private FrameLayout pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ACTIVITY", getClass().getName());
		if(getIntent().hasExtra("level_id")){
			level_id = getIntent().getStringExtra("level_id");
		}
		// super.onCreate is still called before finish on the early-exit paths, since an activity
		// must call it.
		if(TextUtils.isEmpty(level_id)){
			super.onCreate(savedInstanceState);
			finish();
		}else{
			if(getIntent().hasExtra("courseid")){
				courseid = getIntent().getStringExtra("courseid");
			}
			if(TextUtils.isEmpty(courseid)){
				super.onCreate(savedInstanceState);
				finish();
			}else{
				super.onCreate(savedInstanceState);
				name = (TextView) findViewById(R.id.name);
				pic = (FrameLayout) findViewById(R.id.pic);
				refreshrecord = (TextView) findViewById(R.id.refreshrecord);
				refreshrecord.setOnClickListener(this);
				sectionAdapter = new SectionAdapter();
				mCommonBaseAdapter = new CommonBaseAdapter<Rank>();
				mCommonBaseAdapter.setOnBaseAdaperInterface(new commoninterface());
				headCommonBaseAdapter = new CommonBaseAdapter<RankListActivity.Rank>();
				headCommonBaseAdapter.setOnBaseAdaperInterface(new headcommoninterface());
				// Head section first, then body, so the head entry comes before all body rows in
				// the combined list.
				sectionAdapter.addSection(headCommonBaseAdapter);
				sectionAdapter.addSection(mCommonBaseAdapter);
				mListView.setAdapter(sectionAdapter);
				mediaPlayer = new FLMediaPlayer();
				mediaPlayer.setOnAudioLenthListener(this);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here pairs with onResume, which continues only audio that is still marked as
		// playing and paused.
		mediaPlayer.paush();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(mediaPlayer.isPlaying() && mediaPlayer.isPause()){
			mediaPlayer.goOn();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.ranklist;
    }

	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			List<Rank> commonranks = (List<Rank>) event.getReturnParamAtIndex(0);
			mCommonBaseAdapter.addAll(commonranks);
			// The list is bound to sectionAdapter, so that is the adapter notified after the body
			// grows.
			sectionAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		// The list position is shifted by one before lookup, so position 1 maps to the section
		// adapter's first item, the head entry.
		Rank rank = (Rank) sectionAdapter.getItem(position - 1);
		CircleHomePageActivity.launch(this, rank.user_id);
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// Return values: 0 is the entry list, 1 the level title, 2 the picture, 3 whether a
			// record already exists (which picks the button text), and 4 the level number shown
			// after "lv".
			String title = (String) event.getReturnParamAtIndex(1);
			String pic = (String) event.getReturnParamAtIndex(2);
			Boolean isdoBoolean = (Boolean) event.getReturnParamAtIndex(3);
			String sort = (String) event.getReturnParamAtIndex(4);
			if(isdoBoolean){
				refreshrecord.setText(R.string.listencourse_refreshrecord);
			}else{
				refreshrecord.setText(R.string.listencourse_createrecord);
			}
			// Runs synchronously and returns its Event. The button is shown only when that check
			// succeeds and answers true.
			Event event2  = AndroidEventManager.getInstance().runEvent(FLEventCode.DB_JudgeLevelDown, courseid,level_id);
			if(event2.isSuccess()){
				boolean needRefresh = (Boolean) event2.getReturnParamAtIndex(0);
				if(needRefresh){
					refreshrecord.setVisibility(View.VISIBLE);
				}else{
					refreshrecord.setVisibility(View.GONE);
				}
			}else{
				refreshrecord.setVisibility(View.GONE);
			}
			name.setText("lv"+sort + " " + title);
			XApplication.setBitmapEx(this.pic,pic,R.drawable.default_pt);
			List<Rank> commonranks = (List<Rank>) event.getReturnParamAtIndex(0);
			List<Rank> headRanks = new ArrayList<Rank>();
			// remove(0) takes the first entry out of the returned list. For example, 5 entries
			// give 1 head row and 4 body rows. An empty list leaves both adapters with their
			// previous contents.
			if(commonranks.size() >= 1){
				// the first entry is shown in the head section
				headRanks.add(commonranks.remove(0));
				mCommonBaseAdapter.replaceAll(commonranks);
				headCommonBaseAdapter.replaceAll(headRanks);
				sectionAdapter.notifyDataSetChanged();
			}
		}
	}
	
	



	@Override
	public void onClick(View v) {
		if(v == refreshrecord){
			RunActivity.lunch(this,courseid,level_id);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A Rank at parameter 5 marks downloads started by playRankAuido, which passes the rank as
		// its sixth argument. Other HTTP_DownAudio events are ignored.
		if(event.getEventCode() == FLEventCode.HTTP_DownAudio && event.getParamAtIndex(5) instanceof Rank){
			// The flags are cleared whether or not the download succeeded; whether the file now
			// exists decides between playing and an error toast.
			waiting = false;
			Rank rank = (Rank) event.getParamAtIndex(5);
			rank.downing = false;
			if(FileHelper.isFileExists(FLFilePaths.getAudioFolderPath(rank.getRadio()))){
				if(mediaPlayer.play(FLFilePaths.getAudioFolderPath(rank.getRadio()))){
					mediaPlayer.setTag(rank);
					rank.playing = true;
				}else{
					mToastManager.show(R.string.toast_audioerror);				}
			}else{
				mToastManager.show(R.string.toast_audionoexit);
			}
			mCommonBaseAdapter.notifyDataSetChanged();
		}else if(event.getEventCode() == FLEventCode.HTTP_PraiseLevel){
			if(event.isSuccess()){
				String type = (String) event.getReturnParamAtIndex(0);
				Rank rank = (Rank) event.getParamAtIndex(1);
				// "1" adds a praise and "2" removes one. Any other reply leaves the count and
				// highlight unchanged.
				if("1".equals(type)){
					rank.ispraise = true;
					rank.praisenum = rank.praisenum + 1;
				}else if("2".equals(type)){
					rank.ispraise = false;
					rank.praisenum = rank.praisenum - 1;
				}
				mCommonBaseAdapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void AudioFilePlayMillisecTime(long milliseconds) {
		
	}

	@Override
	public void AduioFilePlayFail() {
		// The tag is the Rank set by the last successful play, or null if nothing has played yet.
		Rank rank = (Rank) mediaPlayer.getTag();
		if(rank != null){
			rank.downing = false;
			rank.playing = false;
			mCommonBaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void AudioFilePlayOver() {
		Rank rank = (Rank) mediaPlayer.getTag();
		if(rank != null){
			rank.playing = false;
		}
		mCommonBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Continues from the offset kept in mHttpPageParam, whereas a refresh always starts at
		// "0".
		pushEventLoad(FLEventCode.HTTP_GetRanking, level_id,mHttpPageParam.getLast(),"20");
		
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(FLEventCode.HTTP_GetRanking, level_id,"0","20");
	}
	
	/**
	 * Arguments are the course id first, then the level id.
	 */
	public static void lunch(Activity context,String courseid,String id){
		Intent intent = new Intent(context, RankListActivity.class);
		intent.putExtra("level_id", id);
		intent.putExtra("courseid", courseid);
		context.startActivity(intent);
	}
	
	/**
	 * A cached file plays at once and becomes the player's tag, so completion and failure
	 * callbacks can reset that rank. Otherwise a download is pushed with the rank as its sixth
	 * argument. The rank is marked downing, so its row shows a progress bar, and waiting blocks
	 * other plays until onEventRunEnd handles the download.
	 */
	protected void playRankAuido(Rank rank){
		if(FileHelper.isFileExists(FLFilePaths.getAudioFolderPath(rank.getRadio()))){
			if(mediaPlayer.play(FLFilePaths.getAudioFolderPath(rank.getRadio()))){
				mediaPlayer.setTag(rank);
				rank.playing = true;
				rank.downing = false;
			}else{
				mToastManager.show(R.string.toast_audioerror);				
			}
		}else{
			pushEvent(FLEventCode.HTTP_DownAudio,rank.getRadio(), FLFilePaths.getAudioFolderPath(rank.getRadio()),null,null,null,rank);
			rank.playing = false;
			rank.downing = true;
			waiting = true;
		}
		sectionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the single head row. createItemView inflates the view once and returns that same view
	 * on every later call.
	 */
	public class headcommoninterface implements CommonBaseAdapter.CommonBaseAdaperInterface{
		private View view;
		@Override
		public View createItemView() {
			if(view == null){
				view =  LayoutInflater.from(RankListActivity.this).inflate(R.layout.head_ranklist, null);
				return view;
			}else{
				return view;
			}
		}

		@Override
		public ViewHolder createItemHolder(View itemView) {
			return new HeadViewHolder(itemView);
		}

		/**
		 * True when the offered view cannot be reused: it is null, untagged, or holds the other
		 * section's holder type. Both sections recycle views within the same list.
		 */
		@Override
		public boolean checkeCreateNewView(View contentView) {
			return contentView == null || contentView.getTag() == null || !(contentView.getTag() instanceof HeadViewHolder);
		}
		
	}
	
	public class HeadViewHolder extends ViewHolder implements View.OnClickListener{
		
		private ImageView head;
		private ImageView play;
		private ProgressBar process;
		
		private TextView percent;
		
		private TextView score;
		
		public HeadViewHolder(View view) {
			super(view);
			head = (ImageView) view.findViewById(R.id.head);
			process = (ProgressBar) view.findViewById(R.id.process);
			play = (ImageView) view.findViewById(R.id.play);
			score = (TextView) view.findViewById(R.id.score);
			percent = (TextView) view.findViewById(R.id.percent);
			play.setOnClickListener(this);
		}

		/**
		 * The avatar comes from the local user rather than the entry's user id. While downing, a
		 * progress bar replaces the play button; otherwise the button shows only if the entry has
		 * audio.
		 */
		@Override
		public void updateView(Object obj) {
			Rank rank = (Rank) obj;
			if(rank != null){
				play.setTag(rank);
				FLVCardProvider.getInstance_2().setAvatar(head, IMKernel.getLocalUser());
				if(rank.playing){
					play.setImageResource(R.drawable.chart_btn_userstop);
				}else{
					play.setImageResource(R.drawable.chart_btn_userplay);
				}
				if(rank.downing){
					process.setVisibility(View.VISIBLE);
					play.setVisibility(View.GONE);
				}else{
					process.setVisibility(View.GONE);
					if(TextUtils.isEmpty(rank.radio)){
						play.setVisibility(View.GONE);
					}else{
						play.setVisibility(View.VISIBLE);
					}
				}
				
				score.setText(rank.getScore());
				percent.setText(rank.getBeatrate() + " ");
				
				
			}
		}

		/**
		 * Ignored while a download is pending. If another entry is playing, its flags are reset
		 * and the player stops before the new entry starts. Clicking the entry already playing
		 * therefore restarts it. If the player is busy but its tag is not a Rank, nothing happens.
		 */
		@Override
		public void onClick(View view) {
			if(view == play){
				if(!waiting){
					Rank newrankRank = (Rank) play.getTag();
					if(mediaPlayer.isPlaying() && mediaPlayer.getTag() != null && mediaPlayer.getTag() instanceof Rank){
						Rank rank = (Rank) mediaPlayer.getTag();
						rank.playing = false;
						rank.downing = false;
						mediaPlayer.stop();
						playRankAuido(newrankRank);
					}else if(!mediaPlayer.isPlaying()){
						playRankAuido(newrankRank);
					}
				}
				
				
			}
		}
		
	}
	
	
	
	/**
	 * Inflates a fresh view for each body row, unlike the head section.
	 */
	public class commoninterface implements CommonBaseAdapter.CommonBaseAdaperInterface{

		@Override
		public View createItemView() {
			View view =  LayoutInflater.from(RankListActivity.this).inflate(R.layout.adapter_ranklist, null);
			return view;
		}

		@Override
		public ViewHolder createItemHolder(View itemView) {
			return new CommonViewHolder(itemView);
		}

		@Override
		public boolean checkeCreateNewView(View contentView) {
			return contentView == null || contentView.getTag() == null || !(contentView.getTag() instanceof CommonViewHolder);
		}
		
	}
	
	public class CommonViewHolder extends ViewHolder implements View.OnClickListener{
		
		private ImageView head;
		private ImageView play;
		private ProgressBar process;
		
		private TextView rank;
		private TextView name;
		private TextView time;
		
		private TextView score;
		private TextView num;
		
		public CommonViewHolder(View view) {
			super(view);
			head = (ImageView) view.findViewById(R.id.head);
			play = (ImageView) view.findViewById(R.id.play);
			process = (ProgressBar) view.findViewById(R.id.process);
			rank = (TextView) view.findViewById(R.id.rank);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			score = (TextView) view.findViewById(R.id.score);
			num = (TextView) view.findViewById(R.id.num);
			play.setOnClickListener(this);
			num.setOnClickListener(this);
		}

		@Override
		public void updateView(Object obj) {
			Rank rank = (Rank) obj;
			if(rank != null){
				play.setTag(rank);
				num.setTag(rank);
				FLVCardProvider.getInstance_2().setAvatar(head, rank.getUser_id());
				if(rank.playing){
					play.setImageResource(R.drawable.chart_btn_userstop);
				}else{
					play.setImageResource(R.drawable.chart_btn_userplay);
				}
				if(rank.downing){
					process.setVisibility(View.VISIBLE);
					play.setVisibility(View.GONE);
				}else{
					process.setVisibility(View.GONE);
					if(TextUtils.isEmpty(rank.radio)){
						play.setVisibility(View.GONE);
					}else{
						play.setVisibility(View.VISIBLE);
					}
				}
				// The number is the position within the body section plus one. The first body
				// entry shows "1" even though the head entry comes before it in the list.
				this.rank.setText(mCommonBaseAdapter.indexOf(rank) + 1 + "");
				this.name.setText(rank.getUnickname());
				// time is in seconds and is scaled to milliseconds; the long type keeps the
				// multiplication from overflowing.
				this.time.setText(dateFormat.format(new Date(rank.getTime()*1000)));
				score.setText(rank.getUscore());
				num.setText(rank.getPraisenum() + "");
				if(rank.ispraise){
					num.setTextColor(Color.rgb(252, 125, 40));
					num.setBackgroundResource(R.drawable.chart_btn_good_orange);
				}else{
					num.setTextColor(Color.rgb(156, 156, 156));
					num.setBackgroundResource(R.drawable.chart_btn_good_grey);
				}
				
				// Body positions 0 to 3 each get their own background, and every later row shares
				// chart_bg_5.
				switch (mCommonBaseAdapter.indexOf(rank)) {
				case 0:
					mParentView.setBackgroundResource(R.drawable.chart_bg_1);
					break;
				case 1:
					mParentView.setBackgroundResource(R.drawable.chart_bg_2);
					break;
				case 2:
					mParentView.setBackgroundResource(R.drawable.chart_bg_3);
					break;
				case 3:
					mParentView.setBackgroundResource(R.drawable.chart_bg_4);
					break;

				default:
					mParentView.setBackgroundResource(R.drawable.chart_bg_5);
					break;
				}
			}
			
		}

		@Override
		public void onClick(View view) {
			if(view == play){
				if(!waiting){
					Rank newrankRank = (Rank) play.getTag();
					if(mediaPlayer.isPlaying() && mediaPlayer.getTag() != null && mediaPlayer.getTag() instanceof Rank){
						Rank rank = (Rank) mediaPlayer.getTag();
						rank.playing = false;
						rank.downing = false;
						mediaPlayer.stop();
						playRankAuido(newrankRank);
					}else if(!mediaPlayer.isPlaying()){
						playRankAuido(newrankRank);
					}
				}
				
				
			}else if(view == num){
				Rank rank = (Rank) num.getTag();
				// The rank comes back as parameter 1 in onEventRunEnd, where its praise state and
				// count are updated.
				pushEvent(FLEventCode.HTTP_PraiseLevel, rank.leveldo_id,rank);
			}
		}
		
	}
	
	/**
	 * Holds one ranking entry; JsonParseUtils.parse fills its fields from the JSON object. playing
	 * and downing are changed by the activity to drive each row's play button and progress bar.
	 */
	public static class Rank{
		private boolean ispraise;
		
		private String leveldo_id;
		private String user_id;
		private String pic;
		private String radio;
		private String audiotime;
		private String uname;
		private String unickname;
		private long time;
		private String score;
		private String beatrate;
		private String uscore;
		private int praisenum;
		
		public boolean playing;
		public boolean downing;
		
		public Rank(JSONObject jsonObject){
			JsonParseUtils.parse(jsonObject, this);
		}

		public String getLeveldo_id() {
			return leveldo_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getPic() {
			return pic;
		}

		public String getRadio() {
			return radio;
		}

		public String getAudiotime() {
			return audiotime;
		}

		public String getUname() {
			return uname;
		}

		public String getUnickname() {
			return unickname;
		}

		public void setUnickname(String unickname) {
			this.unickname = unickname;
		}

		public long getTime() {
			return time;
		}

		public String getUscore() {
			return uscore;
		}

		public boolean isIspraise() {
			return ispraise;
		}

		public int getPraisenum() {
			return praisenum;
		}

		public String getScore() {
			return score;
		}

		public String getBeatrate() {
			return beatrate;
		}
		
		
		
	}
	

}

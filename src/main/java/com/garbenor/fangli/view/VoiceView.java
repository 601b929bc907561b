/*
 * Shows one voice clip as an icon with a duration label, downloads its audio on click and plays it
 * through the shared VoicePlayer. A static lastvv, shared by every instance, marks the one view
 * that is current, and clicking a different view stops the previous one first. The download runs
 * in an AsyncTask, and on success playHandler plays the file and swaps the icon every 500 ms while
 * playback lasts. initData must run before any click, because it registers the listeners, the
 * VoicePath and the handler. VoicePlay events pushed through AndroidEventManager turn clicking on
 * or off across views.
 */
package com.garbenor.fangli.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.common.VoicePath;
import com.garbenor.common.VoicePlayer;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.FLApplication;
import com.garbenor.fangli.FLEventCode;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.HttpUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceView extends FrameLayout implements View.OnClickListener,VoicePlayer.OnVoicePlayListener,EventManager.OnEventListener {
    private ImageView voice;
    private TextView time;
    private View area;
    private Context context;
    private String audioUrl;
    private String audioTime;
    private AndroidEventManager eventManager;
    
    private VoicePlayer player;
    private String filePath;
    private VoicePath voicePath;
    Handler playHandler;
    /**
     * Static, so one slot serves all instances; handler messages act on this view rather than on
     * the view that owns the handler.
     */
    private static VoiceView lastvv;
    private final int DOWN_SUCCESS = 1;
    private final int CHANGE_VOICE = 2;
    private final int PLAY_COM = 3;
    /**
     * Delay in milliseconds both between icon frames and before the icon is reset after playback
     * ends.
     */
    private final int PostDelayTimeMill = 500;
    private ProgressBar pbar;
    /**
     * Stops a second download from starting while this view's task is still running.
     */
    private boolean isDownIng = false;
    /**
     * Icon frame index, which cycles 0, 1, 2.
     */
    private int voicebg = 0;
    /**
     * bClick comes from initData, while canCLick is switched by VoicePlay events in onEventRunEnd.
     */
    private boolean bClick = true;
    private boolean canCLick = true;
    
	public VoiceView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}

	public VoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.init();
	}
	
	private void init() {
		View v = onCreateLayout();
		voice = (ImageView) v.findViewById(R.id.audiovoice);
		time = (TextView) v.findViewById(R.id.audioTime);
		area = v.findViewById(R.id.content_audio);
		pbar = (ProgressBar) v.findViewById(R.id.pb);
		time.setText("");
		addView(v);
	}
	
	private View onCreateLayout() {
		// Inflated with no parent, so the root's XML layout attributes are not applied; init
		// attaches the result with addView.
		return LayoutInflater.from(context).inflate(R.layout.audioview, null);
	}
	
	/**
	 * An unusable URL only hides vv and returns, so player, voicePath and playHandler stay null
	 * for this view.
	 */
	public void initData(String audiourl,String audiotime,boolean canClick,VoiceView vv){
		 this.bClick = canClick;
		if(!urlIsOk(audiourl)){
		    vv.setVisibility(View.GONE);
		}else{
		    if (canClick) {
	            eventManager = AndroidEventManager.getInstance();
	            eventManager.addEventListener(FLEventCode.VoicePlay, this, false);
	            area.setOnClickListener(this);
	            area.setTag(vv);
            }
		    this.audioUrl = audiourl;
	        this.audioTime = parseTime(audiotime);
	        time.setText(audioTime);
		    vv.setVisibility(View.VISIBLE);
		    player = VoicePlayer.getInstance();
	        player.initial(context);
	        player.addVoicePlayListener(this);
	        // Reads filePath each time it is asked, so it returns whatever path a later download
	        // stores.
	        voicePath = new VoicePath() {
                @Override
                public String getVoiceFilePath() {
                    return filePath;
                }
            };
            initHandler(vv);
		}
	}

    /**
     * The string is only checked, not reformatted: "12" gives 12", while "abc" or null gives 0".
     */
    private String parseTime(String time) {
        try {
            Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
            return "0\"";
        }


        return time + "\"";
    }
    
    private boolean urlIsOk(String url) {
        if (url == null) {
            return false;
        } else if (url.startsWith("/")) {
            return true;
        }
        if (isUrl(url)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isUrl(String url) {
        if (url != null && url.length() >= "http:".length() && url.startsWith("http:")) {
            return true;
        }
        return false;
    }
    
    /**
     * Releases the shared player and clears lastvv for all views, not just this one.
     */
    public void stop(){
    	 if (player != null) {
             if (player.isPlaying(voicePath)) {
                 player.stop();
             }
             player.removeVoicePlayListener(this);
             player.release();
         }
		 lastvv = null;
    }
    
    /**
     * Acts on lastvv, which may be a different view from this one.
     */
    public void stopPlay() {
        if (lastvv != null) {
            stopPlay(lastvv,true);
        }
    }
    
    public void stopPlay(boolean finish) {
        if (lastvv != null) {
            stopPlay(lastvv,finish);
        }
    }
    public boolean isPlaying() {
        return player.isPlaying(voicePath);
    }

    /**
     * With isFinish false only the icon is reset; onEventRunEnd uses this when playback elsewhere
     * takes over.
     */
    private void stopPlay(VoiceView thisView,boolean isFinish) {
        if (isFinish) {
            thisView.player.stop();
        }
        thisView.voice.setImageResource(R.drawable.voice_played);
    }

    /**
     * Making a view current clears its filePath, so doDownLoad fetches the file again; clicking
     * the current view again keeps its cached path.
     */
    private void setLastVoiceView(VoiceView clickv){
        if (clickv != null) {
        if (lastvv == null) {
            lastvv = (VoiceView) clickv;
            lastvv.filePath = null;
        } else {
            if (lastvv != clickv) {
                lastvv.resetLastVoiceView(clickv);
            }
        }
    }
    }
    private void resetLastVoiceView(VoiceView clickv) {
        lastvv.stopPlay(lastvv,true);
        lastvv = clickv;
        lastvv.filePath = null;
    }
	@Override
	public void onClick(View v) {
		if(canCLick){
	        if (v == area && bClick ) {
	            VoiceView vv = (VoiceView) v.getTag();
	            setLastVoiceView(vv);
	
	            // A second click while playing stops playback; otherwise this view becomes current
	            // and its audio is fetched or replayed.
	            if (isPlaying()) {
	                vv.player.stop();
	            } else {
	                lastvv = vv;
	                doDownLoad(audioUrl, vv);
	            }
	        }
		}
	}

	/**
	 * A known filePath skips the network and goes straight to DOWN_SUCCESS; the filePath,
	 * isDownIng and pbar checked and changed here belong to this instance, while the result goes
	 * to thisView.
	 */
	protected void doDownLoad(String url,VoiceView thisView) {
        if (filePath != null && playHandler !=null) {
            playHandler.sendEmptyMessage(DOWN_SUCCESS);
        } else if(isDownIng != true){
            new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... params) {
                    final String murl = params[0];
                    // The cache path comes from the URL, and the download counts as successful
                    // only if that file exists afterwards.
                    final String resfile = FLApplication.getOwnFileCachePath(murl);
                    HttpUtils.doDownload(murl, resfile, null, null, new AtomicBoolean(false));
                    if (resfile == null || !new File(resfile).exists()) {
                        return null;
                    }
                    return resfile;
                }

                @Override
                protected void onPreExecute() {
                    isDownIng = true;
                    pbar.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    int vlaue = values[0];
                    pbar.setProgress(vlaue);
                }

                @Override
                protected void onPostExecute(String Result) {
                    // The result goes to the view that started the download, and plays only if
                    // that view is still lastvv.
                    thisView.filePath = Result;
                    isDownIng = false;
                    if (lastvv == thisView) {
                        thisView.playHandler.sendEmptyMessage(DOWN_SUCCESS);
                    }
                    pbar.setVisibility(View.GONE);
                }
            }.execute(url);

        }
    }
	
	private void initHandler(final VoiceView thisView){
		if(playHandler ==  null){
        // A no-argument Handler uses the Looper of the thread that builds it, so messages run on
        // the UI thread when initData is called from there.
        playHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                 // Falls back to the owning view if stop() has cleared lastvv.
                 if(lastvv == null){
                    lastvv = thisView;
                }
                 if(msg.what == DOWN_SUCCESS){
                     if(lastvv.filePath != null){
                         // Value 2 is skipped by the stop branch in onEventRunEnd, so announcing
                         // this playback does not stop views that receive it.
                         eventManager.pushEvent(FLEventCode.VoicePlay, 2);
                         lastvv.player.setSpeakerOn(true);
                         // voicePath is the enclosing view's, so the file played is the one its
                         // filePath holds at this moment.
                         lastvv.player.play(voicePath);
                     }
                }else if(msg.what == CHANGE_VOICE){
                    if (lastvv.isPlaying()) {
                        // 设置播放图标
                        if(lastvv.voicebg == 0){
                            lastvv.voice.setImageResource(R.drawable.voice_playing_3);
                            lastvv.voicebg = 1;
                        }else if(lastvv.voicebg == 1){
                            lastvv.voice.setImageResource(R.drawable.voice_playing_2);
                            lastvv.voicebg = 2;
                        }else if(lastvv.voicebg == 2){
                            lastvv.voice.setImageResource(R.drawable.voice_playing_1);
                            lastvv.voicebg = 0;
                        }
                        if (lastvv.isPlaying()) {
                            // Rescheduled only while still playing, so the animation ends on its
                            // own once playback stops.
                            playHandler.sendEmptyMessageDelayed(CHANGE_VOICE, PostDelayTimeMill);
                        }
                      } 
                }else if(msg.what == PLAY_COM){
                	 lastvv.voice.setImageResource(R.drawable.voice_played);
                     lastvv.voicebg = 0;
                }
            }
        };
		}
	 }

	@Override
	public void onVoicePlayStarted(VoicePath path) {
		// Every view with a valid URL listens on the shared player, so only the current one starts
		// the animation.
		if (lastvv == this) {
			playHandler.sendEmptyMessage(CHANGE_VOICE);
		}
	}

	@Override
	public void onVoicePlayStoped(VoicePath path) {
		// Each listening view posts PLAY_COM, and every one resets lastvv's icon.
		playHandler.sendEmptyMessageDelayed(PLAY_COM, PostDelayTimeMill);
	}

	@Override
	public void onVoicePlayErrored(VoicePath path) {
		playHandler.sendEmptyMessageDelayed(PLAY_COM, PostDelayTimeMill);
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath path) {
		playHandler.sendEmptyMessageDelayed(PLAY_COM, PostDelayTimeMill);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == FLEventCode.VoicePlay) {
	            int values = (Integer) event.getParamAtIndex(0);
	            if(values != 2 && values > 0){
	                 stopPlay(false);
	                 canCLick = true;
	            }else if(values < 0){
	                canCLick = false;
	            }
	        }
	}
}

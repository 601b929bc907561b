/*
 * Plays HTTP videos through a local cache file that a background thread fills while playback reads
 * the part written so far. setVideoPath starts or joins one Downloader per URL and records the
 * view in two static weak maps: one for the URL and one for a PlayState that holds the resume
 * position and error flags. The Downloader appends bytes and posts messages to the static handler,
 * which reopens the cache file on the main side when enough data is ready or after a playback
 * error. Internal MediaPlayer listeners in PlayState forward to the user's listeners, seek back to
 * the saved position, and hide errors until the download ends.
 */
package com.garbenor.fangli.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.garbenor.core.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class XVideoView extends VideoView{
	
	/**
	 * Bytes that must arrive after a playback error before the file is reopened, scaled by the
	 * error count.
	 */
	private static final int CACHE_BUFF = 512*1000;
	/**
	 * Bytes that must be written before a view still waiting is first pointed at the cache file.
	 */
	private static final int READY_BUFF = 2048*1000;
	
	/**
	 * Message codes for mHandler; each message carries a PlayState in obj.
	 */
	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	private static final int VIDEO_STATE_UPDATE = 4;
	
	
	/**
	 * Holds only running downloads: Downloader.start adds the entry and run removes it in its
	 * finally block.
	 */
	private static Map<String, Downloader> mapDownloadingUrls = new ConcurrentHashMap<String, Downloader>();
	
	/**
	 * The weak keys let discarded views be collected, and the synchronized wrappers allow access
	 * from the download thread.
	 */
	private static Map<VideoView, String> mapViewToUrl
		= Collections.synchronizedMap(new WeakHashMap<VideoView, String>());
	private static Map<VideoView, PlayState> mapViewToPlayState
		= Collections.synchronizedMap(new WeakHashMap<VideoView, PlayState>());
	
	/**
	 * Records whether playback was requested, so the handler restarts only views that were
	 * playing.
	 */
	private boolean mNeedPlay;
	
	/**
	 * Stored so the internal listeners installed by PlayState can forward to them.
	 */
	MediaPlayer.OnPreparedListener mOnPreparedListener;
	MediaPlayer.OnErrorListener mOnErrorListener;
	OnBufferCacheListener mOnCacheListener;

	public XVideoView(Context context) {
		super(context);
		init();
	}

    public XVideoView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		init();
	}

    public XVideoView(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
		init();
	}
    
    private void init(){
    	
    }
    
    @Override
	public void setVideoPath(String path) {
		// Only http paths go through the cache; any other path, or null, goes straight to
		// VideoView.
		if(path != null && path.startsWith("http")){
			Downloader d = mapDownloadingUrls.get(path);
			if(d == null){
				d = new Downloader(path);
				PlayState ps = mapViewToPlayState.get(this );
				// The old state is kept only if it still points at the same cache file and was not
				// cancelled or finished.
				if( ps == null || ps.isCancel || ps.isDownloadFinish || !d.mLocalUrl.equals(ps.localUrl) ){
					ps = new PlayState(this,d.mLocalUrl);
					mapViewToPlayState.put(this, ps);
				}
				File cacheFile = new File(d.mLocalUrl);
				// Bytes left from an earlier run are playable at once; otherwise the view waits
				// for CACHE_VIDEO_READY.
				if(cacheFile.exists() && cacheFile.length() > 0){
					super.setVideoPath(d.mLocalUrl);
				}
				// Registered before d.start() so the downloader's findVideoViewByUrl sees this
				// view.
				mapViewToUrl.put(this, path);
				d.start();
			}else{
				PlayState ps = mapViewToPlayState.get(this );
				if( ps == null || ps.isCancel || !d.mLocalUrl.equals(ps.localUrl) ){
					ps = new PlayState(this,d.mLocalUrl);
					mapViewToPlayState.put(this, ps);
				}
				// A download is already running, so the partly written file is opened directly.
				super.setVideoPath(d.mLocalUrl);
			}
		}else{
			super.setVideoPath(path);
		}
	}
    
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
    	// Once a PlayState exists, its internal listener stays on VideoView and the user's
    	// listener is only stored and called from it.
    	if(mapViewToPlayState.get(this) == null)
    		super.setOnPreparedListener(l);
    	mOnPreparedListener = l;
    }
    
    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    	if(mapViewToPlayState.get(this) == null)
    		super.setOnErrorListener(l);
    	mOnErrorListener = l;
    }
    
    public void setOnBufferCacheListener(OnBufferCacheListener l){
    	mOnCacheListener = l;
    }
    
    protected void internalSetOnPreparedListener(MediaPlayer.OnPreparedListener l){
    	super.setOnPreparedListener(l);
    }
    
    protected void internalSetOnErrorListener(MediaPlayer.OnErrorListener l){
    	super.setOnErrorListener(l);
    }
    
    @Override
    public void stopPlayback(){
    	super.stopPlayback();
    	// A cancelled state lets the downloader stop once no view it serves is still active.
    	mNeedPlay = false;
    	PlayState ps = mapViewToPlayState.get(this);
    	if(ps != null)
    		ps.isCancel = true;
    }
    
    @Override
    public void start(){
    	super.start();
    	mNeedPlay = true;
    }
    
    @Override
    public void pause(){
    	super.pause();
    	mNeedPlay = false;
    }
    
    private static Collection<VideoView> findVideoViewByUrl(String url){
		List<VideoView> vvs = new ArrayList<VideoView>();
		// Iterating a synchronizedMap requires holding its lock.
		synchronized(mapViewToUrl){
    	for(Map.Entry<VideoView, String> e:mapViewToUrl.entrySet()){
    		if(e.getValue().equals(url)){
    			vvs.add(e.getKey());
    		}
    	}
		}
    	return vvs;
    }
    
	private static final Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			PlayState ps = (PlayState) msg.obj;
			XVideoView vv = ps.videoView.get();
			// A view that is no longer used has been collected, and nothing is left to update.
			if(vv == null){
				return;
			}
			switch(msg.what){
				// First batch is ready: the state is marked ready and the file is reopened, which
				// now includes the new data.
				case CACHE_VIDEO_READY:
					ps.isready = true;
					vv.setVideoPath(ps.localUrl);
					if(vv.mNeedPlay)
						vv.start();
					break;
				// Reopens only after a playback error; the internal onPrepared then seeks back to
				// currentPos.
				case CACHE_VIDEO_UPDATE:
					if(ps.iserror){
						vv.setVideoPath(ps.localUrl);
						if(vv.mNeedPlay)
							vv.start();
						ps.iserror = false;
					}
					break;
				case CACHE_VIDEO_END:
					// Also covers files that ended before READY_BUFF bytes arrived, which never
					// got a READY message.
					if(ps.iserror || ps.isready == false){
						vv.setVideoPath(ps.localUrl);
						if(vv.mNeedPlay)
							vv.start();
						ps.iserror = false;
					}
					break;
				case VIDEO_STATE_UPDATE:
					// Passes on only changed percentages, since the downloader posts one after
					// every chunk.
					if(ps.mCachePercetage != msg.arg1){
						ps.mCachePercetage = msg.arg1;
						if(vv.mOnCacheListener != null){
							vv.mOnCacheListener.onCacheBufferUpdate(msg.arg1);
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private static class Downloader extends Thread{
		
    	private String mUrl;
    	private String mLocalUrl;
    	
    	public Downloader(String url){
    		mUrl = url;
    		mLocalUrl = FilePaths.getUrlFileCachePath(mUrl);
    	}
    	
    	@Override
    	public synchronized void start() {
    		mapDownloadingUrls.put(mUrl, this);
    		super.start();
    	}
    	
    	@Override
    	public void run() {
    		InputStream is = null;
    		FileOutputStream out = null;
    		
    		try {
    			String localUrl = FilePaths.getUrlFileCachePath(mUrl);
    			File cacheFile = new File(localUrl);
    			if(cacheFile.exists() == false){
    				cacheFile.getParentFile().mkdirs();
    				cacheFile.createNewFile();
    			}
    			
    			// Resumes from the cache file's length, and the stream opens in append mode.
    			long readSize = cacheFile.length();
    			out = new FileOutputStream(cacheFile, true);
    			
    			URL url = new URL(mUrl);
    			HttpURLConnection httpConnection = (HttpURLConnection) url
    					.openConnection();
    			httpConnection.setRequestProperty("User-Agent", "NetFox");
    			httpConnection.setRequestProperty("RANGE", "bytes=" + readSize
    					+ "-");
    			is = httpConnection.getInputStream();
    			// This is the length of the remaining part, or -1 if the server does not send it.
    			int mediaLength = httpConnection.getContentLength();
    			// A server that ignores the range sends the whole file, so the cache restarts.
    			if(readSize > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
    				out.getChannel().truncate(0);
    				readSize = 0;
    			}
    			
    			// With no known length no percentage can be computed; the download still runs but
    			// sends no percentage updates.
    			if(mediaLength != -1){
    				// Converts to the full file size; for example, 1,000,000 cached plus 3,000,000
    				// remaining gives 4,000,000.
    				mediaLength += readSize;
    			}
    			byte buf[] = new byte[8192];
    			int len;
    			long lastReadSize = 0;
    			
    			// Views are looked up once, so only views registered for the URL by this point get
    			// messages from this run.
    			Collection<VideoView> vvs = findVideoViewByUrl(mUrl);
    			while(true){
    				if((len = is.read(buf)) == -1){
        				for(VideoView vv :vvs){
        					PlayState ps = mapViewToPlayState.get(vv);
        					if(ps != null){
        						ps.isDownloadFinish = true;
        						mHandler.sendMessage(mHandler.obtainMessage(CACHE_VIDEO_END, ps));
        					}
        				}
    					break;
    				}
    				
    				try{
    					out.write(buf, 0, len);
    					readSize += len;
    				}catch(Exception e){
    					e.printStackTrace();
    					// Rethrown so the outer catch marks the views finished and sends
    					// CACHE_VIDEO_END.
    					throw e;
    				}
    				
    				boolean bCancel = false;
    				boolean bActive = false;
    				for(VideoView vv :vvs){
    					PlayState ps = mapViewToPlayState.get(vv);
    					if(ps != null){
    						if(ps.isCancel){
    							bCancel = true;
    						}else{
    							bActive = true;
    						}
    						if(ps.isready == false){
        						// lastReadSize is shared by all views of the URL, so one message
        						// resets the count for all of them.
        						if(readSize - lastReadSize > READY_BUFF){
        							lastReadSize = readSize;
        							mHandler.sendMessage(mHandler.obtainMessage(CACHE_VIDEO_READY, ps));
        						}
    						}else{
        						// With errorCnt 2, more than 512000*3 = 1,536,000 new bytes are
        						// needed before the next reopen.
        						if(readSize - lastReadSize > CACHE_BUFF*(ps.errorCnt+1)){
        							lastReadSize = readSize;
        							mHandler.sendMessage(mHandler.obtainMessage(CACHE_VIDEO_UPDATE, ps));
        						}
    						}
    						// For example, 1,000,000 of 4,000,000 bytes gives 25.
    						if(mediaLength > 0)
    						mHandler.sendMessage(mHandler.obtainMessage(VIDEO_STATE_UPDATE,
    								(int)(readSize*100/mediaLength),0,ps));
    					}
    				}
					// Stops only when some view cancelled and none is active; if no state is
					// found, both stay false and the download continues.
					if(bCancel && !bActive){
						break;
					}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			// A failure is handled like the end, so views reopen whatever is cached.
    			Collection<VideoView> vvs = findVideoViewByUrl(mUrl);
				for(VideoView vv :vvs){
					PlayState ps = mapViewToPlayState.get(vv);
					if(ps != null){
						ps.isDownloadFinish = true;
						mHandler.sendMessage(mHandler.obtainMessage(CACHE_VIDEO_END, ps));
					}
				}
    		} finally {
    			// Unregistering lets a later setVideoPath start a new Downloader that resumes from
    			// the file length.
    			mapDownloadingUrls.remove(mUrl);
    			if (out != null) {
    				try {
    					out.close();
    				} catch (IOException e) {
    					
    				}
    			}
    			if (is != null) {
    				try {
    					is.close();
    				} catch (IOException e) {
    				}
    			}
    		}
    	}
    }
	
	public interface OnBufferCacheListener{
		
		public void onCaching(XVideoView v);
		
		public void onCacheBufferUpdate(int percentage);
		
	}
	
	/**
	 * Per-view playback state shared by the internal listeners, the handler and the download
	 * thread.
	 */
	static class PlayState{
		// Weak, as the state is the value of the view's entry in mapViewToPlayState.
		public WeakReference<XVideoView> videoView;
		public String localUrl;
		public int mCachePercetage;
		
		
		public boolean iserror = false;
		public boolean isDownloadFinish;
		public boolean isready;
		/**
		 * The position at the last error, which is restored when the file is prepared again.
		 */
		public int currentPos;
		public boolean isCancel;
		/**
		 * Each error raises the amount of new data needed before the next reopen.
		 */
		public int errorCnt = 0;
		
		public PlayState(XVideoView vv,String localUrl){
			vv.internalSetOnPreparedListener(new MediaPlayer.OnPreparedListener() {//用于内部处理的接口
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					if(videoView.get().mOnPreparedListener != null)
						videoView.get().mOnPreparedListener.onPrepared(mp);
					mp.seekTo(currentPos);
				}
			});
			vv.internalSetOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if(videoView.get().mOnErrorListener != null)
						videoView.get().mOnErrorListener.onError(mp, what, extra);
					
					currentPos = mp.getCurrentPosition();
					iserror = true;
					errorCnt ++;
					// Returning false lets VideoView's own error handling run. Returning true
					// while downloading treats the error as handled until the next reopen message.
					if(isDownloadFinish){
						return false;
					}else{
						if(videoView.get().mOnCacheListener != null)
							videoView.get().mOnCacheListener.onCaching(videoView.get());
						return true;
					}
				}
			});
			// Assigned after the listeners are installed, which is allowed because they read it
			// only when they are called.
			videoView = new WeakReference<XVideoView>(vv);
			this.localUrl = localUrl;
		}
	}
}

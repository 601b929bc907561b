/*
 * Runs a multi-file post as a chain of events. Each UploadTask pushes one HTTP_PostFile per file,
 * in list order, and passes itself as the event's listener. When an event ends, the task's
 * onEventRunEnd records the returned url, reports progress and pushes the next file. After the
 * last file it pushes the caller's final post event, and the end of that event raises
 * PostComplete(true). Any failed event ends the task with PostComplete(false). Running tasks sit
 * in mListTasks so that stopUpload can set their AtomicBoolean, which also goes with each file
 * request.
 */
package com.garbenor.fangli;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.modle.PicUrl;
import com.garbenor.fangli.modle.UploadInfo;
import com.garbenor.fangli.modle.WorkCommentItem;
import com.garbenor.fangli.modle.WorkItemDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Uploads the files of a post one after the other (HTTP_PostFile), then sends the post with the
 * returned urls. PostPerChange(done, file path, total) follows each file; PostComplete(Boolean
 * success, course id) ends the request.
 */
public class UploadManager {

	private static UploadManager sInstance;

	private List<UploadTask> mListTasks = new ArrayList<UploadTask>();

	public static UploadManager getInstance() {
		if (sInstance == null) {
			sInstance = new UploadManager();
		}
		return sInstance;
	}

	/**
	 * eventCode is HTTP_WorkPost or HTTP_ProblemPost.
	 */
	public void RequestUploadWork(List<UploadInfo> infos, final WorkItemDetail detail, final int eventCode) {
		// The course id comes back as PostComplete's second param, so listeners can tell which
		// work finished.
		new UploadTask(infos, detail.getCourseId()) {
			@Override
			protected void post(String audioUrl, List<PicUrl> pics) {
				pushEvent(eventCode, detail.getTitle(), detail.getCourseId(), detail.getIs_know(),
						detail.getContent(), audioUrl, pics, detail.getAudioTime(),
						detail.getGrade_id(), detail.getType_id());
			}
		}.start();
	}

	/**
	 * eventCode is HTTP_WorkCom. The item's time is the audio length.
	 */
	public void RequestUpComment(List<UploadInfo> infos, final WorkCommentItem item, final int eventCode) {
		// A comment has no course id, so its PostComplete carries null.
		new UploadTask(infos, null) {
			@Override
			protected void post(String audioUrl, List<PicUrl> pics) {
				pushEvent(eventCode, item.getWorkId(), item.getContent(), pics, audioUrl,
						item.getTime(), item.getReplyUserId());
			}
		}.start();
	}

	/**
	 * Cancels every running upload; no PostComplete follows for them.
	 */
	public void stopUpload() {
		for (UploadTask task : mListTasks) {
			// Once the flag is set, the task returns early on every later event end, so neither
			// next nor complete runs again.
			task.mCancel.set(true);
		}
		mListTasks.clear();
	}

	private abstract class UploadTask implements EventManager.OnEventListener {
		final AtomicBoolean mCancel = new AtomicBoolean(false);
		private final List<UploadInfo> mInfos;
		private final String mCourseId;
		/**
		 * Index of the file now uploading; it advances only after that file's event succeeds.
		 */
		private int mIndex;
		/**
		 * Stays empty when no file is audio; with several audio files, the last one's url is kept.
		 */
		private String mAudioUrl = "";
		private List<PicUrl> mPics = new ArrayList<PicUrl>();

		UploadTask(List<UploadInfo> infos, String courseId) {
			mInfos = infos;
			mCourseId = courseId;
		}

		void start() {
			mListTasks.add(this);
			next();
		}

		protected abstract void post(String audioUrl, List<PicUrl> pics);

		/**
		 * Passing this as the listener routes the end of the event back to onEventRunEnd.
		 */
		protected void pushEvent(int code, Object... params) {
			AndroidEventManager.getInstance().pushEventEx(code, this, params);
		}

		private void next() {
			// An empty infos list sends the post at once, with an empty audio url and no pictures.
			if (mIndex < mInfos.size()) {
				UploadInfo info = mInfos.get(mIndex);
				pushEvent(EventCode.HTTP_PostFile, String.valueOf(info.getFileType()),
						info.getFilePath(), null, null, mCancel);
			} else {
				post(mAudioUrl, mPics);
			}
		}

		private void complete(boolean success) {
			// Removed here so that stopUpload no longer touches a task that has finished.
			mListTasks.remove(this);
			AndroidEventManager.getInstance().pushEvent(FLEventCode.PostComplete, success, mCourseId);
		}

		@Override
		public void onEventRunEnd(Event event) {
			if (mCancel.get()) {
				return;
			}
			// A failure of any file, or of the final post, ends the task, and the remaining files
			// are not sent.
			if (!event.isSuccess()) {
				complete(false);
			} else if (event.getEventCode() == EventCode.HTTP_PostFile) {
				UploadInfo info = mInfos.get(mIndex);
				String url = (String) event.getReturnParamAtIndex(0);
				// Type 1 is a picture, and its url plus the thumb url at return param 1 become one
				// PicUrl. Any other type is taken as the audio. If building the JSON throws, that
				// picture is dropped but the upload goes on.
				if (info.getFileType() == 1) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("pic", url);
						jo.put("thumb_pic", event.getReturnParamAtIndex(1));
						mPics.add(new PicUrl(jo));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mAudioUrl = url;
				}
				mIndex++;
				// With 3 files, after the second one succeeds this reports (2, its path, 3).
				AndroidEventManager.getInstance().pushEvent(FLEventCode.PostPerChange, mIndex,
						info.getFilePath(), mInfos.size());
				next();
			} else {
				// Any other successful event is the final post, so the task ends as a success.
				complete(true);
			}
		}
	}
}

package com.garbenor.fangli;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.modle.Level;
import com.garbenor.im.IMKernel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Downloads levels: their content through HTTP_DownLevel, then the audio of each line through
 * HTTP_DownAudio. A finished level is stored (DB_SaveLevel). The Down_* events report the
 * progress with the course id and the level id as params 0 and 1. An IMKernel module.
 */
public class FLDownLevelHelper implements EventManager.OnEventListener {

	/** "courseid/levelid" of every level asked for and not finished yet. */
	private Set<String> mSetDowningKeys = new HashSet<String>();
	/** Levels whose audio is downloading, keyed by course id then level id. */
	private Map<String, Map<String, Level>> mMapCourseToLevels = new LinkedHashMap<String, Map<String, Level>>();

	public static FLDownLevelHelper getInstance() {
		return (FLDownLevelHelper) IMKernel.getInstance().getModule(FLDownLevelHelper.class.getName());
	}

	/**
	 * Downloads one level, or every level of the course when levelid is null.
	 */
	public void DownLevel(String courseid, String levelid) {
		if (levelid != null && !mSetDowningKeys.add(courseid + "/" + levelid)) {
			AndroidEventManager.getInstance().pushEvent(FLEventCode.Down_LevelHasAddToDownList,
					courseid, levelid, false);
			return;
		}
		AndroidEventManager.getInstance().pushEventEx(FLEventCode.HTTP_DownLevel, this, courseid, levelid);
	}

	/**
	 * The levels of the course whose audio is downloading, with their percent; null when none.
	 */
	public List<Level> GetDowningCourseAllLevel(String courseid) {
		Map<String, Level> levels = mMapCourseToLevels.get(courseid);
		if (levels == null) {
			return null;
		}
		return new ArrayList<Level>(levels.values());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		String courseid = (String) event.getParamAtIndex(0);
		String levelid = (String) event.getParamAtIndex(1);
		if (!event.isSuccess()) {
			mSetDowningKeys.remove(courseid + "/" + levelid);
			AndroidEventManager.getInstance().pushEvent(FLEventCode.Down_LevelHasAddToDownList,
					courseid, levelid, true);
			return;
		}
		List<Level> levels;
		if (levelid != null) {
			levels = Collections.singletonList((Level) event.getReturnParamAtIndex(0));
		} else {
			levels = (List<Level>) event.getReturnParamAtIndex(0);
		}
		for (Level level : levels) {
			String id = levelid != null ? levelid : level.getLevel_id();
			if (levelid == null && !mSetDowningKeys.add(courseid + "/" + id)) {
				continue;
			}
			if (level.getContent_list() == null || level.getContent_list().isEmpty()) {
				mSetDowningKeys.remove(courseid + "/" + id);
				AndroidEventManager.getInstance().pushEvent(FLEventCode.Down_LevelContentNoexit,
						courseid, id);
				continue;
			}
			Map<String, Level> map = mMapCourseToLevels.get(courseid);
			if (map == null) {
				map = new LinkedHashMap<String, Level>();
				mMapCourseToLevels.put(courseid, map);
			}
			level.persent = 0;
			map.put(id, level);
			new DownAudioTask(courseid, id, level).next();
		}
	}

	private void onDownEnd(String courseid, String levelid) {
		mSetDowningKeys.remove(courseid + "/" + levelid);
		Map<String, Level> map = mMapCourseToLevels.get(courseid);
		if (map != null) {
			map.remove(levelid);
			if (map.isEmpty()) {
				mMapCourseToLevels.remove(courseid);
			}
		}
	}

	/**
	 * Downloads the audio of a level's lines one after the other.
	 */
	private class DownAudioTask implements EventManager.OnEventListener {
		private final String mCourseId;
		private final String mLevelId;
		private final Level mLevel;
		private int mIndex;

		DownAudioTask(String courseid, String levelid, Level level) {
			mCourseId = courseid;
			mLevelId = levelid;
			mLevel = level;
		}

		void next() {
			List<Level.Content_List> contents = mLevel.getContent_list();
			while (mIndex < contents.size()) {
				String radio = contents.get(mIndex).getRadio();
				String path = FLFilePaths.getMyCourseLevleAudioSavePath(mCourseId, mLevelId, radio);
				if (!TextUtils.isEmpty(radio) && !new File(path).isFile()) {
					// The task is param 5, so the screens that download audio themselves skip it.
					AndroidEventManager.getInstance().pushEventEx(FLEventCode.HTTP_DownAudio, this,
							radio, path, null, null, null, this);
					return;
				}
				++mIndex;
				onPercent();
			}
			onDownEnd(mCourseId, mLevelId);
			// Level(JSONObject) leaves the content out of the stored values.
			mLevel.setContent_list(mLevel.getContent_list());
			List<Level> list = new ArrayList<Level>();
			list.add(mLevel);
			AndroidEventManager.getInstance().runEvent(FLEventCode.DB_SaveLevel, list, mCourseId);
			AndroidEventManager.getInstance().pushEvent(FLEventCode.Down_DownLevelSuccess,
					mCourseId, mLevelId, mLevel);
		}

		private void onPercent() {
			mLevel.persent = mIndex * 100 / mLevel.getContent_list().size();
			AndroidEventManager.getInstance().pushEvent(FLEventCode.Down_percentChanged,
					mCourseId, mLevelId, mLevel.persent);
		}

		@Override
		public void onEventRunEnd(Event event) {
			if (event.isSuccess()) {
				++mIndex;
				onPercent();
				next();
			} else {
				onDownEnd(mCourseId, mLevelId);
				AndroidEventManager.getInstance().pushEvent(FLEventCode.Down_DownLevelFail,
						mCourseId, mLevelId);
			}
		}
	}
}

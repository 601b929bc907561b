package com.garbenor.fangli.db;

import android.database.Cursor;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.db.FLDBColumns.DB_Level;
import com.garbenor.fangli.modle.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Params 0: course id, 1: level id or none. Without a level id it returns 0: List<Level> of the
 * course ordered by sort; with one it returns 0: that Level (null when it is not stored).
 */
public class ReadLevel implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String courseId = (String) event.getParamAtIndex(0);
		String levelId = (String) event.getParamAtIndex(1);
		List<Level> levels = new ArrayList<Level>();
		Cursor cursor;
		if (levelId == null) {
			cursor = FLDBColumns.getDatabase().query(DB_Level.TABLE, null,
					DB_Level.course_id + "=?", new String[] { courseId }, null, null, DB_Level.sort);
		} else {
			cursor = FLDBColumns.getDatabase().query(DB_Level.TABLE, null,
					DB_Level.course_id + "=? AND " + DB_Level.level_id + "=?",
					new String[] { courseId, levelId }, null, null, null);
		}
		try {
			while (cursor.moveToNext()) {
				levels.add(new Level(cursor));
			}
		} finally {
			cursor.close();
		}
		if (levelId == null) {
			event.addReturnParam(levels);
		} else {
			event.addReturnParam(levels.isEmpty() ? null : levels.get(0));
		}
		event.setSuccess(true);
	}
}

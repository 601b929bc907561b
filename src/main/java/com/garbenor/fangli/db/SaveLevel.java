package com.garbenor.fangli.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.db.FLDBColumns.DB_Level;
import com.garbenor.fangli.modle.Level;

import java.util.List;

/**
 * Params 0: List<Level>, 1: course id. A stored level is updated with the values the Level
 * carries, so content saved earlier stays when the Level brings none.
 */
public class SaveLevel implements EventManager.OnEventRunner {

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		List<Level> levels = (List<Level>) event.getParamAtIndex(0);
		String courseId = (String) event.getParamAtIndex(1);
		SQLiteDatabase db = FLDBColumns.getDatabase();
		db.beginTransaction();
		try {
			for (Level level : levels) {
				ContentValues cv = new ContentValues(level.getCv());
				cv.put(DB_Level.course_id, courseId);
				cv.put(DB_Level.level_id, level.getLevel_id());
				if (db.update(DB_Level.TABLE, cv, DB_Level.course_id + "=? AND " + DB_Level.level_id + "=?",
						new String[] { courseId, level.getLevel_id() }) == 0) {
					db.insert(DB_Level.TABLE, null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		event.setSuccess(true);
	}
}

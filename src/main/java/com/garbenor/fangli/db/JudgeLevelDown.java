/*
 * Event runner that looks for the level row matching the course id and level id whose list column
 * is not NULL. It returns the result as the event's first return value: a missing row or a NULL
 * list gives false.
 */
package com.garbenor.fangli.db;

import android.database.Cursor;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.db.FLDBColumns.DB_Level;

/**
 * Params 0: course id, 1: level id. Returns 0: Boolean, true when the level's content is stored.
 */
public class JudgeLevelDown implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String courseId = (String) event.getParamAtIndex(0);
		String levelId = (String) event.getParamAtIndex(1);
		Cursor cursor = FLDBColumns.getDatabase().query(DB_Level.TABLE,
				new String[] { DB_Level.level_id },
				DB_Level.course_id + "=? AND " + DB_Level.level_id + "=? AND " + DB_Level.list + " IS NOT NULL",
				new String[] { courseId, levelId }, null, null, null);
		// Only the row count is read. The finally block closes the cursor even if adding the
		// return value throws.
		try {
			event.addReturnParam(cursor.getCount() > 0);
		} finally {
			cursor.close();
		}
		event.setSuccess(true);
	}
}

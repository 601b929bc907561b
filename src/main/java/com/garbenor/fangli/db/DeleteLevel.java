/*
 * Event runner that deletes every stored level row whose course_id equals param 0. It marks the
 * event successful even when no row matched.
 */
package com.garbenor.fangli.db;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.db.FLDBColumns.DB_Level;

/**
 * Param 0: course id. Deletes the stored levels of the course.
 */
public class DeleteLevel implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String courseId = (String) event.getParamAtIndex(0);
		FLDBColumns.getDatabase().delete(DB_Level.TABLE, DB_Level.course_id + "=?",
				new String[] { courseId });
		event.setSuccess(true);
	}
}

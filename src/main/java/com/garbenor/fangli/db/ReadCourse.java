/*
 * Loads every row of the course table into Course objects and returns the list as the event's only
 * return value; an empty table returns an empty list.
 */
package com.garbenor.fangli.db;

import android.database.Cursor;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.db.FLDBColumns.DB_Course;
import com.garbenor.fangli.modle.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns 0: List<Course>, the stored courses in the order they were saved.
 */
public class ReadCourse implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		List<Course> courses = new ArrayList<Course>();
		Cursor cursor = FLDBColumns.getDatabase().query(DB_Course.TABLE, null, null, null,
				null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				courses.add(new Course(cursor));
			}
		} finally {
			// Closing in finally keeps the cursor from leaking when a Course constructor throws;
			// the exception then leaves onEventRun before setSuccess(true) runs.
			cursor.close();
		}
		event.addReturnParam(courses);
		event.setSuccess(true);
	}
}

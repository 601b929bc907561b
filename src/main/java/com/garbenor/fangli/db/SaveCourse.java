/*
 * Replaces the whole course table with the given list in one SQLite transaction, so the table
 * holds either the old courses or the new ones, never a mix.
 */
package com.garbenor.fangli.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.fangli.db.FLDBColumns.DB_Course;
import com.garbenor.fangli.modle.Course;

import java.util.List;

/**
 * Param 0: List<Course>, the first page of the course list. It replaces the stored courses.
 */
public class SaveCourse implements EventManager.OnEventRunner {

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		List<Course> courses = (List<Course>) event.getParamAtIndex(0);
		SQLiteDatabase db = FLDBColumns.getDatabase();
		db.beginTransaction();
		try {
			// Deleting first means an empty list clears the table. If anything in the block
			// throws, setTransactionSuccessful is skipped and endTransaction rolls back this
			// delete too.
			db.delete(DB_Course.TABLE, null, null);
			for (Course course : courses) {
				db.insert(DB_Course.TABLE, null, course.getCv());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		event.setSuccess(true);
	}
}

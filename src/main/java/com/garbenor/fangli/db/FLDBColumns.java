/*
 * Names the two tables and their columns, and opens one SQLiteOpenHelper on "fangli.db" at version
 * 1, creating both tables when the file is first made. getDatabase is synchronized and returns a
 * writable database on every call. Runners such as DeleteLevel and JudgeLevelDown use it.
 */
package com.garbenor.fangli.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbenor.core.XApplication;

/**
 * Tables and columns of the app's own database (courses and levels of the listening lessons).
 */
public class FLDBColumns {

	public static class DB_Course {
		public static final String TABLE = "course";
		public static final String id = "id";
		public static final String class_id = "class_id";
		public static final String class_name = "class_name";
		public static final String title = "title";
		public static final String pic = "pic";
		public static final String describe = "describe";
		public static final String havestar = "havestar";
		public static final String allstar = "allstar";
		public static final String dolevelnum = "dolevelnum";
		public static final String levelnum = "levelnum";
		public static final String list = "list";
	}

	public static class DB_Level {
		public static final String TABLE = "level";
		public static final String course_id = "course_id";
		public static final String level_id = "level_id";
		public static final String sort = "sort";
		public static final String title = "title";
		public static final String pic = "pic";
		public static final String isdo = "isdo";
		public static final String score = "score";
		public static final String star = "star";
		public static final String list = "list";
	}

	private static SQLiteOpenHelper sHelper;
	private static Context sContext;

	/**
	 * The database of the running application.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		// The helper is rebuilt whenever the application object is not the same reference as the
		// cached one, so it is always tied to the current Application.
		if (sHelper == null || sContext != XApplication.getApplication()) {
			sContext = XApplication.getApplication();
			// onUpgrade is empty, so raising this version number would leave the existing tables
			// unchanged.
			sHelper = new SQLiteOpenHelper(sContext, "fangli.db", null, 1) {

				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + DB_Course.TABLE + " ("
							+ DB_Course.id + " TEXT PRIMARY KEY, "
							+ DB_Course.class_id + " TEXT, "
							+ DB_Course.class_name + " TEXT, "
							+ DB_Course.title + " TEXT, "
							+ DB_Course.pic + " TEXT, "
							+ DB_Course.describe + " TEXT, "
							+ DB_Course.havestar + " INTEGER, "
							+ DB_Course.allstar + " INTEGER, "
							+ DB_Course.dolevelnum + " INTEGER, "
							+ DB_Course.levelnum + " INTEGER, "
							+ DB_Course.list + " BLOB)");
					// The primary key is the pair (course_id, level_id), so each level can be
					// stored only once per course. A row whose list is NULL counts as not
					// downloaded in JudgeLevelDown.
					db.execSQL("CREATE TABLE " + DB_Level.TABLE + " ("
							+ DB_Level.course_id + " TEXT, "
							+ DB_Level.level_id + " TEXT, "
							+ DB_Level.sort + " INTEGER, "
							+ DB_Level.title + " TEXT, "
							+ DB_Level.pic + " TEXT, "
							+ DB_Level.isdo + " TEXT, "
							+ DB_Level.score + " INTEGER, "
							+ DB_Level.star + " INTEGER, "
							+ DB_Level.list + " BLOB, "
							+ "PRIMARY KEY (" + DB_Level.course_id + ", " + DB_Level.level_id + "))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// The helper opens or creates the database file on first use and can throw if it cannot be
		// opened. Later calls reuse the open connection.
		return sHelper.getWritableDatabase();
	}
}

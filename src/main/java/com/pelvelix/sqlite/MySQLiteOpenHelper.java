/*
 * Creates and upgrades the local "pelvelix.db" SQLite database. It holds the banners table, the
 * topic, question, body, option, option-content and explanation tables, and the push message
 * table. getInstance hands out one shared helper. onCreate makes every table with "if not exists",
 * so onUpgrade can drop only the tables whose layout changed since the old version and then call
 * onCreate to rebuild them. The other tables keep their data.
 */
package com.pelvelix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static MySQLiteOpenHelper slop = null;

	public MySQLiteOpenHelper(Context context, int versionDb) {
		super(context, "pelvelix.db", null, versionDb);
	}
	
	/**
	 * The first call fixes the context and version; later calls return the same helper whatever
	 * versionDb they pass.
	 */
	public static MySQLiteOpenHelper getInstance(Context context,int versionDb) {
		if (slop == null) slop = new MySQLiteOpenHelper(context,versionDb);
		return slop;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists banners "
				+ "(myid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "bid INTEGER,"
				+ "title NTEXT,"
				+ "content NTEXT,"
				+ "url NTEXT,"
				+ "linkUrl NTEXT,"
				+ "type INTEGER,"
				+ "order_asc INTEGER);");

		db.execSQL("create table if not exists topicInfo "
				+ "(tid INTEGER,"
				+ "title NTEXT,"
				+ "catetory INTEGER,"
				+ "course INTEGER DEFAULT(0),"
				+ "course_name NTEXT,"
				+ "password NTEXT,"
				+ "reward INTEGER DEFAULT(0),"
				+ "maxRewardNumber INTEGER DEFAULT(0),"
				+ "seconds INTEGER DEFAULT(0),"
				+ "showAnswer INTEGER DEFAULT(0));");

		db.execSQL("create table if not exists questionInfo "
				+ "(qid INTEGER,"
				+ "tid INTEGER,"
				+ "question_id INTEGER DEFAULT(0),"
				+ "type INTEGER,"
				+ "score INTEGER);");

		db.execSQL("create table if not exists bodyInfo "
				+ "(qid INTEGER,"
				+ "type NTEXT,"
				+ "content NTEXT);");

		db.execSQL("create table if not exists optionInfo "
				+ "(qid INTEGER,"
				+ "label NTEXT,"
				+ "is_right INTEGER,"
				+ "type NTEXT,"
				+ "content NTEXT);");

		db.execSQL("create table if not exists optionContentInfo "
				+ "(qid INTEGER,"
				+ "oid INTEGER,"
				+ "type NTEXT,"
				+ "content NTEXT);");

		db.execSQL("create table if not exists explainInfo "
				+ "(qid INTEGER,"
				+ "type NTEXT,"
				+ "content NTEXT);");

		db.execSQL("create table if not exists xg_message "
				+ "(myid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type NTEXT,"
				+ "title NTEXT,"
				+ "content NTEXT,"
				+ "extend NTEXT,"
				+ "create_time DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ "is_read INTEGER DEFAULT(0));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			Log.w("new_db", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");

			// 按旧版本号删除结构已变的表，再统一重建
			if (oldVersion < 4) {
				db.execSQL("drop table if exists optionInfo;");
				db.execSQL("drop table if exists bodyInfo;");
				db.execSQL("drop table if exists optionContentInfo;");
				db.execSQL("drop table if exists explainInfo;");
			}

			if (oldVersion < 5) {
				db.execSQL("drop table if exists questionInfo;");
			}

			if (oldVersion < 6) {
				db.execSQL("drop table if exists topicInfo;");
			}

			if (oldVersion < 9) {
				db.execSQL("drop table if exists xg_message;");
			}

			// Recreates only the tables dropped above, because "if not exists" skips the ones
			// still present.
			onCreate(db);
		}
	}
}

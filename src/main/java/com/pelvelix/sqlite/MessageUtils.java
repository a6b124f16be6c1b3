/*
 * Keeps push messages in the "xg_message" table and supports inserting, paged reading, deleting,
 * marking as read and counting unread messages per type. myid and create_time come from the table
 * defaults, so insertToDb supplies only type, extend, title and content. create_time is stored by
 * CURRENT_TIMESTAMP in UTC. Reads and time-based deletes convert it with
 * datetime(create_time,'localtime'), so they work in local time. The insert, query, read-flag and
 * count methods catch exceptions and report failure through their return values.
 */
package com.pelvelix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvelix.model.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUtils {

	public static boolean insertToDb(SQLiteDatabase db, MessageInfo msg) {
		boolean success = true;
		if (msg == null) success = false;
		else {
			try {
				ContentValues values = new ContentValues();
				values.put("type", msg.getType());
				values.put("extend", msg.getExtend());
				values.put("title", msg.getTitle());
				values.put("content", msg.getContent());
				db.insert("xg_message", null, values);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	/**
	 * 从数据库中读取数据
	 *
	 * @param db
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static List<MessageInfo> queryDBFromDB(SQLiteDatabase db, String type, int pageIndex, int pageSize) {

		StringBuffer sql = new StringBuffer("select myid,title,content,extend,is_read,type,datetime(create_time,'localtime') as create_time from xg_message");
		String[] selectionArgs = null;
		if(!TextUtils.isEmpty(type)) {
			sql.append(" where type=?");
			selectionArgs = new String[]{type};
		}
		// Rows come newest first by myid, and pageIndex is zero-based: pageIndex 2 with pageSize
		// 10 gives "limit 10 OFFSET 20", which returns rows 21 to 30.
		sql.append(" order by myid desc limit ")
				.append(pageSize)
				.append(" OFFSET ")
				.append(pageIndex * pageSize)
				.append(";");

		Cursor cursor = null;
		List<MessageInfo> msgs = null;
		try {
			cursor = db.rawQuery(sql.toString(), selectionArgs);
			if (cursor == null) return msgs;
			// An empty page leaves msgs null, not an empty list.
			if (cursor.getCount() > 0) {
				msgs = new ArrayList<>();
				int nID = cursor.getColumnIndex("myid");
				int nTITLE = cursor.getColumnIndex("title");
				int nCONTENT = cursor.getColumnIndex("content");
				int nEXTEND = cursor.getColumnIndex("extend");
				int nREAD = cursor.getColumnIndex("is_read");
				int nTYPE = cursor.getColumnIndex("type");
				int nCreateTime = cursor.getColumnIndex("create_time");

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					MessageInfo msg = new MessageInfo();
					msg.setmId(cursor.getInt(nID));
					msg.setContent(cursor.getString(nCONTENT));
					msg.setIsRead(cursor.getInt(nREAD));
					msg.setType(cursor.getString(nTYPE));
					msg.setTitle(cursor.getString(nTITLE));
					msg.setExtend(cursor.getString(nEXTEND));

					try {
						String createTimeStr = cursor.getString(nCreateTime);
						// The pattern matches the "YYYY-MM-DD HH:MM:SS" text that SQLite's
						// datetime() produces, already in local time, so no time-zone shift is
						// applied. A value that fails to parse gets the current time instead.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date createDate = sdf.parse(createTimeStr);
						msg.setCreateTime(createDate);
					} catch (Exception e) {
						e.printStackTrace();
						msg.setCreateTime(new Date());
					}
					msgs.add(msg);
				}
			}
			return msgs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		// 出错时返回已读取的部分数据
		return msgs;
	}

	public static boolean delete(SQLiteDatabase db, String type, Date endTime) {
		boolean success = true;
		String whereClause = "";
		String[] whereArgs = null;
		if (!TextUtils.isEmpty(type)) {
			whereClause = "type=?";
			whereArgs = new String[]{type};
		}

		// With endTime set, the where clause is rebuilt to keep only rows whose local create_time
		// is earlier. Plain text comparison orders these correctly because both sides use the same
		// zero-padded pattern. With neither type nor endTime, the clause stays empty and every
		// message is deleted.
		if(endTime != null) {
			if(!TextUtils.isEmpty(type)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				whereClause = "type=? and datetime(create_time,'localtime')<?";
				whereArgs = new String[]{type,sdf.format(endTime)};
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				whereClause = " datetime(create_time,'localtime')<?";
				whereArgs = new String[] {sdf.format(endTime)};
			}
		}

		int lines = db.delete("xg_message", whereClause, whereArgs);
		// success is not changed above, so the result is true unless the reported row count is
		// negative.
		return lines < 0 ? false : success;
	}

	public static boolean delete(SQLiteDatabase db, int mId) {
		String whereClause = "myid=?";
		String[] whereArgs = new String[]{String.valueOf(mId)};
		int lines = db.delete("xg_message", whereClause, whereArgs);
		return lines < 0 ? false : true;
	}

	public static boolean setReadFlag(SQLiteDatabase db, int uid, int isRead){
		boolean success = true;

		String whereClause = "myid=?";

		String[] whereArgs = new String[]{String.valueOf(uid)};

		try {
			ContentValues values = new ContentValues();
			values.put("is_read", isRead);

			int lines = db.update("xg_message", values, whereClause, whereArgs);
			// Returns false when no row has that myid, as well as when the update throws.
			if(lines == 0) success = false; //没有更新
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;

	}

	public static Map<String, Integer> statMessage(SQLiteDatabase db){
		// Counts only unread rows (is_read=0), one entry per type. For example, two unread "sys"
		// messages and one unread "order" message give {sys=2, order=1}.
		StringBuffer sql = new StringBuffer("select type,count(1) as total from xg_message where is_read=0 group by type");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(), null);
			Map<String, Integer> type2count = null;
			if (cursor == null) return type2count;
			// Returns null when nothing is unread or the query fails, never an empty map.
			if (cursor.getCount() > 0) {
				type2count = new HashMap<String, Integer>();
				int nTYPE = cursor.getColumnIndex("type");
				int nTOTAL = cursor.getColumnIndex("total");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					type2count.put(cursor.getString(nTYPE), cursor.getInt(nTOTAL));
				}
			}
			return type2count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
}

/*
 * Stores banner ad lists in the local "banners" table, grouped by a type string. insertToDb writes
 * one row per AdInfo along with its array position, and queryDBFromDB rebuilds the array in that
 * order. delete clears one type, or every row when the type is empty. insertToDb only appends, so
 * rows already stored for a type stay unless delete runs first.
 */
package com.pelvelix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivevan.pelvelix.api.infos.AdInfo;

public class BannerUtils {

	public static boolean insertToDb(SQLiteDatabase db, AdInfo[] adInfos, String type) {
		boolean success = true;
		if (adInfos == null) success = false;
		else {
			// All rows go in one transaction. If any step throws, endTransaction runs without
			// setTransactionSuccessful, so the whole batch is rolled back.
			db.beginTransaction();
			try {
				for (int i = 0; i < adInfos.length; i++) {
					ContentValues values = new ContentValues();
					AdInfo adInfo = adInfos[i];
					values.put("bid", adInfo.getId());
					values.put("title", adInfo.getTitle());
					values.put("content", adInfo.getContent());
					values.put("url", adInfo.getUrl());
					values.put("linkUrl", adInfo.getLinkUrl());
					values.put("type", type);
					// The array index is the sort key: for three ads, order_asc is 0, 1 and 2, and
					// the query's "order_asc asc" returns them in the same order.
					values.put("order_asc", i); 
					db.insert("banners", null, values);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				db.endTransaction();
			}
		}
		return success;
	}

	/**
	 * 从数据库中读取数据
	 * 
	 * @param db
	 * @param type
	 * @return
	 */
	public static AdInfo[] queryDBFromDB(SQLiteDatabase db, String type) {
		Cursor cursor = null;
		String[] columns = new String[] { "title", "content", "url", "type","bid","linkUrl" };
		String selection = "";
		String[] selectionArgs = null;
		// An empty or null type leaves the selection empty, so rows of every type are read.
		if (!TextUtils.isEmpty(type)) {
			selection = "type=?";
			selectionArgs = new String[] { type };
		}
		AdInfo[] adInfos = null;
		try {
			cursor = db.query("banners", columns, selection, selectionArgs, null, null, "order_asc asc");
			if (cursor == null) return adInfos;
			// When no row matches, adInfos stays null rather than becoming an empty array; after a
			// failure mid-loop, the unfilled slots remain null.
			if(cursor.getCount() > 0) {
				adInfos = new AdInfo[cursor.getCount()];
				int nID = cursor.getColumnIndex("bid");
				int nTITLE = cursor.getColumnIndex("title");
				int nCONTENT = cursor.getColumnIndex("content");
				int nURL = cursor.getColumnIndex("url");
				int nTYPE = cursor.getColumnIndex("type");
				int nLinkUrl = cursor.getColumnIndex("linkUrl");
				int i = 0;
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					AdInfo adInfo = new AdInfo();
					adInfo.setId(cursor.getLong(nID));
					adInfo.setTitle(cursor.getString(nTITLE));
					adInfo.setContent(cursor.getString(nCONTENT));
					adInfo.setUrl(cursor.getString(nURL));
					adInfo.setLinkUrl(cursor.getString(nLinkUrl));
					adInfo.setType(cursor.getString(nTYPE));
					adInfos[i++] = adInfo; 
				}
			}
			return adInfos;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
		}
		// 出错时返回已读取的部分数据
		return adInfos;
	}

	public static boolean delete(SQLiteDatabase db, String type){
		String whereClause = "";
		String[] whereArgs = null;
		// With an empty type the where clause stays empty and every banner row is deleted.
		if (!TextUtils.isEmpty(type)) {
			whereClause = "type=?";
			whereArgs = new String[] { type };
		}
		int lines = db.delete("banners", whereClause, whereArgs);
		return lines < 0 ? false : true;
	}
}
